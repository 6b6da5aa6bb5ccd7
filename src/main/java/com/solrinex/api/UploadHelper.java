/*
 * Uploads a SolrinexPost through SolrinexApi after checking that the session is valid and getting
 * a media id that every request for the post shares. A video is sent in chunks, and after each one
 * the next byte position comes from the server's last-byte reply, or from a separate last-byte
 * query as a fallback. A picture is sent in a single request, and a status other than ok is turned
 * into an ApiException.
 */
package com.solrinex.api;

import com.solrinex.api.bean.Session;
import com.solrinex.api.bean.UploadResponse;
import com.solrinex.api.net.FileUploadItem;

import java.io.File;

import twitter4j.internal.org.json.JSONException;
import twitter4j.internal.org.json.JSONObject;

public class UploadHelper {

    private final SolrinexApi api;

    public UploadHelper(SolrinexApi api) {
        this.api = api;
    }

    public boolean upload(SolrinexPost solrinexPost) throws Exception {
        final Session session = api.getValues().getSession();
        if (!session.isValid()) {
            throw new IllegalStateException("Invalid account");
        }

        final File file = solrinexPost.getFile();
        // Offset into the file of the next byte to send; the loop moves it forward only to
        // positions the server reports.
        long bytePosition = 0;
        long totalSize = file.length();

        // Get the video id which identifies the video later
        final String mediaId = getMediaId();
        if (mediaId == null) {
            throw new NullPointerException("Got invalid id");
        }

        final FileUploadItem item = new FileUploadItem(file);
        // The item is given the current byte position before the first request and again after
        // every request, successful or failed.
        item.skip(bytePosition);

        boolean complete = false;
        if (solrinexPost.isVideo()) {
            int errorCount = 0;

            // Upload the chunks
            while (bytePosition < totalSize) {
                // Make sure the byte position is not beyond the end of the file
                final long remainingBytes = totalSize - bytePosition;
                if (remainingBytes < 0) {
                    throw new IllegalStateException("Invalid remaining bytes: " + remainingBytes);
                }

                // Get the chunk size it will upload this go
                final long chunkSize = Math.min(remainingBytes, solrinexPost.getChunkSize());
                // Example: totalSize 10,000,000 with a chunk size of 4,000,000 sends 4,000,000,
                // then 4,000,000, then 2,000,000 bytes.
                UploadResponse response;
                try {
                    response = api.uploadChunked(item, mediaId, solrinexPost.getMessage(), solrinexPost.getLatitude(), solrinexPost.getLongitude(),
                            chunkSize, totalSize, bytePosition, solrinexPost.isPostToTwitter(), solrinexPost.isPostToFacebook(), solrinexPost.getListener());

                    try {
                        try {
                            // The server's last byte becomes the next start position; a number
                            // that can't be parsed becomes -1, which sends the code to the
                            // last-byte query.
                            bytePosition = response.getLastByte();
                        } catch (NumberFormatException e) {
                            bytePosition = -1;
                        }

                        // This should rarely be called
                        if (bytePosition == -1) {
                            bytePosition = getLastUploadedByte(mediaId);
                        }
                    } catch (Exception e) {
                        // Any other failure, such as a null response, also falls back to the
                        // query; if that throws here, the exception leaves upload.
                        bytePosition = getLastUploadedByte(mediaId);
                    }

                    item.skip(bytePosition);
                } catch (ApiException e) {
                    // Allow 3 errors before throwing the exception
                    errorCount++;
                    // errorCount counts every ApiException during the whole upload, not only ones
                    // in a row; on the third the exception is rethrown, and before that the same
                    // position is retried.
                    if (errorCount >= 3) {
                        throw e;
                    }
                    item.skip(bytePosition);
                }
            }

            // Indicate if the upload was completed
            complete = bytePosition == totalSize;
        } else {
            // Image - just a single upload
            final UploadResponse response = api.uploadPic(item,
                    mediaId, solrinexPost.getMessage(), solrinexPost.getLatitude(), solrinexPost.getLongitude(), solrinexPost.isPostToTwitter(), solrinexPost.isPostToFacebook(), solrinexPost.getListener()
            );

            // Complete if the status is ok
            complete = "ok".equals(response.getStatus());

            // A picture whose status is not ok always throws here, so upload returns false only
            // for a video whose final position passed totalSize.
            if (!complete) {
                inflateErrorAndThrow(new JSONObject().put("err", response.getError()));
            }
        }

        return complete;
    }

    /**
     * A reply of -1 becomes IllegalStateException rather than ApiException, so the retry counter
     * in upload does not catch it.
     */
    private long getLastUploadedByte(String mediaId) throws ApiException {
        final long bytePosition = api.getLastByte(mediaId).getLastByte();

        // Something went wrong
        if (bytePosition == -1) {
            throw new IllegalStateException("Exception getting last byte");
        }

        return bytePosition;
    }

    private String getMediaId() throws ApiException {
        return api.getId().getMediaId();
    }

    /**
     * optString and optInt leave missing fields as an empty string and 0, so msg "Too large" with
     * code 5 gives "Too large [5]".
     */
    private void inflateErrorAndThrow(JSONObject jsonResponse) throws JSONException, ApiException {
        final JSONObject errorObject = jsonResponse.getJSONObject("err");
        final String msg = errorObject.optString("msg") + " [" + errorObject.optInt("code") + "]";
        final Exception exception = new Exception(msg);

        throw new ApiException(msg, exception);
    }

}
