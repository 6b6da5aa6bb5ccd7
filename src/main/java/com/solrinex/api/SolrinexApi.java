package com.solrinex.api;

import com.solrinex.api.bean.ApiResponse;
import com.solrinex.api.bean.CategoriesResponse;
import com.solrinex.api.bean.DeleteResponse;
import com.solrinex.api.bean.EmailResponse;
import com.solrinex.api.bean.IdResponse;
import com.solrinex.api.bean.LastByteResponse;
import com.solrinex.api.bean.SearchResult;
import com.solrinex.api.bean.Session;
import com.solrinex.api.bean.TwitterAuthPack;
import com.solrinex.api.bean.SolrinexMedia;
import com.solrinex.api.bean.UploadResponse;
import com.solrinex.api.bean.Values;
import com.solrinex.api.inflate.AutomatedInflater;
import com.solrinex.api.net.UploadItem;
import com.solrinex.api.net.UploadListener;

import java.util.ArrayList;
import java.util.List;

import twitter4j.internal.org.json.JSONException;
import twitter4j.internal.org.json.JSONObject;

/**
 * Wrapper for {@link RawSolrinexApi}.
 * Every item gets inflated.
 */
public class SolrinexApi {

    /**
     * All requests go through this raw client. Its Values object is shared, so every public method
     * forces the format back to JSON before calling it, because the parsing here only understands
     * JSON.
     */
    private final RawSolrinexApi rawSolrinexApi;

    /**
     * The raw client is built around the caller's Values object, and its format is overwritten to
     * "json" right away.
     */
    public SolrinexApi(Values values) {
        this.rawSolrinexApi = new RawSolrinexApi(values);

        // We are going to wrap the raw API, so set the format to JSON.
        setJsonAsFormat();
    }

    public Session authenticate(
            TwitterAuthPack authPack
    ) throws ApiException {
        // Authentication settings
        setJsonAsFormat();

        // First get the json response
        JSONObject jsonResponse = getJsonResponse(rawSolrinexApi.authenticate(authPack));

        // Now inflate the response
        return AutomatedInflater.getBean(jsonResponse, Session.class);
    }

    /**
     * This and the listing methods below all share the private getContent(String) parser, so they
     * get the same list rules.
     */
    public List<SolrinexMedia> getTopContent(
            int page,
            int videosPerPage
    ) throws ApiException {
        setJsonAsFormat();
        return getContent(rawSolrinexApi.getTopContent(page, videosPerPage));
    }

    public List<SolrinexMedia> getTopVideos(
            int page,
            int videosPerPage
    ) throws ApiException {
        setJsonAsFormat();
        return getContent(rawSolrinexApi.getTopVideos(page, videosPerPage));
    }

    /**
     * Parses a media listing. The response must first pass getJsonResponse and checkResponse, or
     * an ApiException is thrown. If there is no "video" object, the result is an empty list rather
     * than an error.
     */
    private List<SolrinexMedia> getContent(String data)
            throws ApiException {
        // JSON Format
        setJsonAsFormat();

        // First get the json response
        JSONObject jsonResponse = getJsonResponse(data);

        // Now inflate the response
        ApiResponse response = AutomatedInflater.getBean(jsonResponse, ApiResponse.class);

        // Check for errors
        checkResponse(response);

        List<SolrinexMedia> solrinexMedias = new ArrayList<SolrinexMedia>();
        JSONObject media;
        try {
            media = jsonResponse.getJSONObject("video");
        } catch (JSONException e) {
            return solrinexMedias;
        }

        int count = 0;
        // Entries are keyed "0", "1", "2" and so on, and the scan stops at the first missing key.
        // With keys 0, 1 and 3, only two items come back.
        while (media.has(String.valueOf(count))) {
            try {
                solrinexMedias.add(AutomatedInflater.getBean(media.getJSONObject(String.valueOf(count)), SolrinexMedia.class));
            } catch (JSONException ignored) {
                // We can ignore this. The reason it will reach this state
                // is if the object is not in the correct format.
            }
            // The index advances even when an entry is skipped, so one malformed item does not end
            // the scan.
            count++;
        }

        return solrinexMedias;
    }

    /**
     * Public listing by filter. The result follows the same rules as the private parser: an empty
     * list when "video" is absent.
     */
    public List<SolrinexMedia> getContent(
            String username,
            int page,
            int videosPerPage
    ) throws ApiException {
        // JSON Format
        setJsonAsFormat();

        return getContent(rawSolrinexApi.getContent(username, page, videosPerPage));
    }

    public List<SolrinexMedia> getVideos(
            String username,
            int page,
            int videosPerPage
    ) throws ApiException {
        // JSON Format
        setJsonAsFormat();

        return getContent(rawSolrinexApi.getVideos(username, page, videosPerPage));
    }

    public SearchResult search(
            String query,
            int page,
            int videosPerPage
    ) throws ApiException {
        // JSON Format
        setJsonAsFormat();

        // First get the json response
        JSONObject jsonResponse = getJsonResponse(rawSolrinexApi.search(query, page, videosPerPage));

        // Now inflate the response
        return AutomatedInflater.getBean(jsonResponse, SearchResult.class);
    }

    public DeleteResponse delete(
            String videoId
    ) throws ApiException {
        // JSON Format
        setJsonAsFormat();

        // First get the json response
        JSONObject jsonResponse = getJsonResponse(rawSolrinexApi.delete(videoId));

        // Now inflate the response
        return AutomatedInflater.getBean(jsonResponse, DeleteResponse.class);
    }

    public EmailResponse getEmail() throws ApiException {
        // JSON Format
        setJsonAsFormat();

        // First get the json response
        JSONObject jsonResponse = getJsonResponse(rawSolrinexApi.getEmail());

        // Next inflate response
        return AutomatedInflater.getBean(jsonResponse, EmailResponse.class);
    }

    public CategoriesResponse getCategories() throws ApiException {
        // JSON Format
        setJsonAsFormat();

        // First get the json response
        JSONObject jsonResponse = getJsonResponse(rawSolrinexApi.getCategories());

        // Next inflate response
        return AutomatedInflater.getBean(jsonResponse, CategoriesResponse.class);
    }

    public IdResponse getId() throws ApiException {
        // JSON Format
        setJsonAsFormat();

        // First get the json response
        JSONObject jsonResponse = getJsonResponse(rawSolrinexApi.getId());

        // Next inflate response
        return AutomatedInflater.getBean(jsonResponse, IdResponse.class);
    }

    public LastByteResponse getLastByte(
            String mediaId
    ) throws ApiException {
        // JSON Format
        setJsonAsFormat();

        // First get the json response
        JSONObject jsonResponse = getJsonResponse(rawSolrinexApi.getLastByte(mediaId));

        // Next inflate response
        return AutomatedInflater.getBean(jsonResponse, LastByteResponse.class);
    }

    public UploadResponse uploadChunked(
            UploadItem item,
            String mediaId,
            String caption,
            String lat,
            String lon,
            long chunkSize,
            long totalSize,
            long bytepos,
            boolean postToTwitter,
            boolean postToFacebook,
            UploadListener listener
    ) throws ApiException {
        // JSON Format
        setJsonAsFormat();

        // First get the json response
        JSONObject jsonResponse = getJsonResponse(rawSolrinexApi.uploadChunked(
                item, mediaId, caption, lat, lon, chunkSize, totalSize, bytepos, postToTwitter, postToFacebook, listener));

        // Next inflate response
        return AutomatedInflater.getBean(jsonResponse, UploadResponse.class);
    }

    public UploadResponse uploadPic(
            UploadItem item,
            String mediaId,
            String caption,
            String lat,
            String lon,
            boolean postToTwitter,
            boolean postToFacebook,
            UploadListener listener
    ) throws ApiException {
        // JSON Format
        setJsonAsFormat();

        // First get the json response
        JSONObject jsonResponse = getJsonResponse(rawSolrinexApi.uploadPic(
                item, mediaId, caption, lat, lon, postToTwitter, postToFacebook, listener));

        // Next inflate response
        return AutomatedInflater.getBean(jsonResponse, UploadResponse.class);
    }

    public Session facebookAuthenticate(String facebookToken) throws ApiException {
        // JSON Format
        setJsonAsFormat();

        // First get the json response
        JSONObject jsonResponse = getJsonResponse(rawSolrinexApi.facebookAuthenticate(facebookToken));

        // Next inflate response
        return AutomatedInflater.getBean(jsonResponse, Session.class);
    }

    /**
     * This result is returned as the raw response string. Unlike the other calls, it is not
     * parsed, not status-checked and never throws ApiException.
     */
    public String connectAccounts(
            String solrinexAuthToken,
            String newAuthToken,
            String newAccountUserId
    ) {
        // JSON Format
        setJsonAsFormat();

        return rawSolrinexApi.connectAccounts(solrinexAuthToken, newAuthToken, newAccountUserId);
    }

    /**
     * This is the live object used by the raw client, so changes made to it affect every later
     * request.
     */
    public Values getValues() {
        return rawSolrinexApi.getValues();
    }

    /**
     * Only the default order, session and source are carried over into a fresh Values. The format
     * is always "json", whatever the argument holds.
     */
    public void setValues(Values values) {
        Values newValues = new Values();
        newValues.setFormat(Constants.FORMAT_JSON);
        newValues.setDefaultOrder(values.getDefaultOrder());
        newValues.setSession(values.getSession());
        newValues.setSource(values.getSource());
        rawSolrinexApi.setValues(newValues);
    }

    public void setSecureUrlEnabled(boolean enabled) {
        rawSolrinexApi.setSecureUrlEnabled(enabled);
    }

    /**
     * Every response must be an object with an "rsp" member holding a "stat" string. If either is
     * missing or the text is not JSON, an ApiException is thrown that contains the whole raw text.
     */
    private static JSONObject getJsonResponse(String jsonStr)
            throws ApiException {
        try {
            JSONObject json = new JSONObject(jsonStr).getJSONObject("rsp");
            String stat = json.getString("stat");

            // Check for failure
            if ("fail".equals(stat)) {
                String message;
                try {
                    // If there is a fail in the status, there should be an error object
                    JSONObject errorObject = json.getJSONObject("err");
                    // The message takes the form "<msg>, error code: <code>". If "err", "msg" or
                    // "code" is missing, it becomes "Unknown".
                    message = errorObject.getString("msg") + ", error code: " + errorObject.getInt("code");
                } catch (JSONException e) {
                    // If there is no error object just set the message to unknown
                    message = "Unknown";
                }
                // This exception is thrown inside the try block. It is an ApiException, not a
                // JSONException, so the catch below does not replace it.
                throw new ApiException(message, new RuntimeException("A Solrinex API error occurred"));
            }

            return json;
        } catch (JSONException e) {
            throw new ApiException("Invalid response: " + jsonStr, e);
        }
    }

    /**
     * A listing is accepted only when the inflated status id is exactly 1111 and the status is
     * "ok". A null bean is rejected too, because the fields below would be read from it.
     */
    private void checkResponse(ApiResponse response) throws ApiException {
        if (response == null) {
            throw new ApiException("Null response", new NullPointerException());
        }

        if (response.getStatusId() != 1111) {
            String message = "Invalid status id: " + response.getStatusId();
            throw new ApiException(message, new IllegalStateException(message));
        }

        if (!("ok".equals(response.getStatus()))) {
            String message = "Invalid status: " + response.getStatus();
            throw new ApiException(message, new IllegalStateException(message));
        }
    }

    /**
     * This mutates the shared Values object, so it also changes what getValues() callers see.
     */
    private void setJsonAsFormat() {
        rawSolrinexApi.getValues().setFormat(Constants.FORMAT_JSON);
    }
}
