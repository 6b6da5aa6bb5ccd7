package com.solrinex.api;

import com.solrinex.api.bean.Session;
import com.solrinex.api.bean.TwitterAuthPack;
import com.solrinex.api.bean.Values;
import com.solrinex.api.net.HttpClientExecutor;
import com.solrinex.api.net.MultipartUploadExecutor;
import com.solrinex.api.net.Request;
import com.solrinex.api.net.RequestExecutor;
import com.solrinex.api.net.RequestMethod;
import com.solrinex.api.net.Response;
import com.solrinex.api.net.UploadItem;
import com.solrinex.api.net.UploadListener;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * Performs calls to the SolriNex API.
 * 
 */
public class RawSolrinexApi {

	/**
	 * call() always executes through this field. Every public method sets it before building its
	 * request, so the upload executor chosen for one upload does not handle the next plain
	 * request.
	 */
	private RequestExecutor mCurrentExecutor;
	private final RequestExecutor mPlainExecutor;
	private final MultipartUploadExecutor mUploadExecutor;
	private Values values;
	/**
	 * Secure URLs are on by default. Only the two authenticate methods and the calls that use
	 * getBaseUrl() follow this flag; getTopContent, getTopVideos, getPaginatedContent and search
	 * always use BASE_URL.
	 */
	private boolean mSecureUrlEnabled = true;

	/**
	 * Constructs a new API with the given {@link Values}.
	 * 
	 * @param values
	 *            Values to be used to perform requests.
	 */
	public RawSolrinexApi(Values values) {
		// setValues runs first, so null Values or a null session fails before any executor is
		// created.
		setValues(values);

		mPlainExecutor = HttpClientExecutor.getInstance();
		mUploadExecutor = new MultipartUploadExecutor();

		// Starting with the plain executor means call() never sees a null executor.
		setExecutor(mPlainExecutor);
	}

	/**
	 * Call to the server.
	 * 
	 * @param request
	 *            Request to use to make the call.
	 * @return Raw and unparsed String returned by the server, could be a XML or
	 *         JSON.
	 * @throws ApiException
	 *             If any problem occurs on the API, for example, an
	 *             IOException, whenever an exception is thrown, an
	 *             {@link ApiException} is thrown instead.
	 */
	private String call(Request request) throws ApiException {
		return call(request, true);
	}

	/**
	 * Only getPaginatedContent passes addSource as false, so its requests carry no source
	 * parameter. Format and source are added after the caller's own parameters.
	 */
	private String call(Request request, boolean addSource) throws ApiException {
		if (request == null)
			throw new ApiException("Invalid request",
					new IllegalArgumentException("request is null"));

		request.addParameter(Constants.PARAM_FORMAT, values.getFormat());

		if (addSource)
			request.addParameter(Constants.PARAM_SOURCE, values.getSource());

		Response result;
		try {
			// Any exception from the executor is printed and then wrapped as the cause.
			result = mCurrentExecutor.execute(request);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ApiException(
					"Something went wrong on execute the request.", e);
		}

		// A null response, or any status other than 200, becomes an ApiException with a null
		// cause. The body of a non-200 response is not returned.
		if (result == null) {
			throw new ApiException("Null response", null);
		}

		if (result.getCode() != Constants.HTTP_OK) {
			throw new ApiException("Unable to read from server ["
					+ result.getCode() + "]", null);
		}

		return result.toString();
	}

	/**
	 * Call to the server using the current {@link Session} to validate the
	 * request.
	 * 
	 * @param request
	 *            Request to use to make the call.
	 * @return Raw and unparsed String returned by the server, could be a XML or
	 *         JSON.
	 * @throws ApiException
	 *             If any problem occurs on the API, for example, an
	 *             IOException, whenever an exception is thrown, an
	 *             {@link ApiException} is thrown instead.
	 */
	private String callWithSession(Request request) throws ApiException {
		if (request == null)
			throw new ApiException("Invalid request",
					new IllegalArgumentException("request is null"));

		// setValues only accepts Values whose session was non-null at that time. An invalid
		// session fails here, before any request is sent. The token is added before call() appends
		// format and source.
		Session session = values.getSession();
		if (session.isValid()) {
			request.addParameter(Constants.PARAM_TOKEN, session.getToken());
		} else {
			throw new ApiException("Invalid session, authenticate first!",
					new IllegalArgumentException("Session is invalid"));
		}

		return call(request);
	}

	/**
	 * Authenticates on the server through Twitter OAuth Echo, and returns a
	 * JSON or XML with a new {@link Session} for later requests.
	 * 
	 * @param twitterAuthPack
	 *            Twitter consumer and OAuth credentials used to make the
	 *            authentication.
	 * @return Returns a raw string with the result of the operation. This
	 *         result can be a XML or JSON depending on the {@link Values} of
	 *         the {@link RawSolrinexApi} used.
	 * @throws ApiException
	 *             If any problem occurs on the API, for example, an
	 *             IOException, whenever an exception is thrown, an
	 *             {@link ApiException} is thrown instead.
	 */
	public String authenticate(TwitterAuthPack twitterAuthPack)
			throws ApiException {
		setExecutor(mPlainExecutor);
		try {
			Request request = ApiHelper.getOauthEchoRequest(twitterAuthPack,
					mSecureUrlEnabled);
			if (request == null) {
				return null;
			}
			return call(request);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Authenticates on the server with the given token, and return a JSON or
	 * XML with a new {@link Session} where the given token is included for
	 * later requests.
	 * 
	 * @param fb_auth_token
	 *            Token to include on the session and used to make the
	 *            authentication.
	 * @return Returns a raw string with the result of the operation. This
	 *         result can be a XML or JSON depending on the {@link Values} of
	 *         the {@link RawSolrinexApi} used.
	 * @throws ApiException
	 *             If any problem occurs on the API, for example, an
	 *             IOException, whenever an exception is thrown, an
	 *             {@link ApiException} is thrown instead.
	 */
	public String facebookAuthenticate(String fb_auth_token)
			throws ApiException {
		setExecutor(mPlainExecutor);


		// The URL is chosen from mSecureUrlEnabled, the same way getBaseUrl() chooses it.
		Request request = new Request(RequestMethod.POST,
				!mSecureUrlEnabled ? Constants.BASE_URL : Constants.SECURE_BASE_URL,Constants.METHOD_AUTHENTICATE);
		request.addParameter(Constants.PARAM_FB_TOKEN, fb_auth_token);
		return call(request);
	}

	/**
	 * Connects the given account_id with the current session.
	 * 
	 * @param auth_token
	 *            SolriNex token to connect the account id.
	 * @param connection_auth_token
	 *            Account token to connect.
	 * @param connection_user_id
	 *            Account ID to connect.
	 * @return Returns a raw string with the result of the operation. This
	 *         result can be a XML or JSON depending on the {@link Values} of
	 *         the {@link RawSolrinexApi} used.
	 */
	public String connectAccounts(String auth_token,
			String connection_auth_token, String connection_user_id) {
		setExecutor(mPlainExecutor);

		// The token comes from the argument, not from the session. This method declares no
		// exception: any ApiException is printed and null is returned, so callers must check for
		// null.
		Request request = new Request(RequestMethod.POST, getBaseUrl(),
				Constants.METHOD_CONNECT_ACCOUNTS);
		request.addParameter(Constants.PARAM_TOKEN, auth_token);
		request.addParameter(Constants.PARAM_CONNECT_TOKEN, connection_auth_token);
		request.addParameter(Constants.PARAM_CONNECT_USER_ID, connection_user_id);
		try {
			return call(request);
		} catch (ApiException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Gets the content from the server.
	 * 
	 * @param page
	 *            Results page to get
	 * @param pageSize
	 *            Size of results page
	 * @return Returns a raw string with the result of the operation. This
	 *         result can be a XML or JSON depending on the {@link Values} of
	 *         the {@link RawSolrinexApi} used.
	 * @throws ApiException
	 *             If any problem occurs on the API, for example, an
	 *             IOException, whenever an exception is thrown, an
	 *             {@link ApiException} is thrown instead.
	 */
	public String getTopContent(int page, int pageSize) throws ApiException {
		setExecutor(mPlainExecutor);

		Request request = new Request(RequestMethod.POST, Constants.BASE_URL,
				Constants.METHOD_GET_TOP_CONTENT);
		ApiHelper.addPagination(request, page, pageSize);
		return call(request);
	}

	/**
	 * Gets the video from the server.
	 * 
	 * @param page
	 *            Results page to get
	 * @param pageSize
	 *            Size of results page
	 * @return Returns a raw string with the result of the operation. This
	 *         result can be a XML or JSON depending on the {@link Values} of
	 *         the {@link RawSolrinexApi} used.
	 * @throws ApiException
	 *             If any problem occurs on the API, for example, an
	 *             IOException, whenever an exception is thrown, an
	 *             {@link ApiException} is thrown instead.
	 */
	public String getTopVideos(int page, int pageSize) throws ApiException {
		setExecutor(mPlainExecutor);

		Request request = new Request(RequestMethod.POST, Constants.BASE_URL,
				Constants.METHOD_GET_TOP_VIDEOS);
		ApiHelper.addPagination(request, page, pageSize);
		return call(request);
	}

	/**
	 * Gets the content for the given username; if no username is given, the
	 * current session user_id is used.
	 * 
	 * @param username
	 *            User to query the content, if null, the user_id from the
	 *            current session is used.
	 * @param page
	 *            Result page.
	 * @param pageSize
	 *            Result page size.
	 * @return Returns a raw string with the result of the operation. This
	 *         result can be a XML or JSON depending on the {@link Values} of
	 *         the {@link RawSolrinexApi} used.
	 * @throws ApiException
	 *             If any problem occurs on the API, for example, an
	 *             IOException, whenever an exception is thrown, an
	 *             {@link ApiException} is thrown instead.
	 */
	public String getContent(String username, int page, int pageSize)
			throws ApiException {
		return getPaginatedContent(Constants.METHOD_GET_CONTENT, username, page,
				pageSize);
	}

	/**
	 * Gets the videos for the given username; if no username is given, the
	 * current session user_id is used.
	 * 
	 * @param username
	 *            User to query the content, if null, the user_id from the
	 *            current session is used.
	 * @param page
	 *            Result page.
	 * @param pageSize
	 *            Result page size.
	 * @return Returns a raw string with the result of the operation. This
	 *         result can be a XML or JSON depending on the {@link Values} of
	 *         the {@link RawSolrinexApi} used.
	 * @throws ApiException
	 *             If any problem occurs on the API, for example, an
	 *             IOException, whenever an exception is thrown, an
	 *             {@link ApiException} is thrown instead.
	 */
	public String getVideos(String username, int page, int pageSize)
			throws ApiException {
		return getPaginatedContent(Constants.METHOD_GET_VIDEOS, username, page,
				pageSize);
	}

	/**
	 * Creates and executes the paginated request. This request is composed by
	 * the method and user_id given. If no user_id is given, the session user_id
	 * is used. If none is found, an {@link ApiException} is thrown.
	 * 
	 * @param method
	 *            Method to use on the request.
	 * @param userId
	 *            User to query the content, if null, the user_id from the
	 *            current session is used.
	 * @param page
	 *            Result page.
	 * @param pageSize
	 *            Result page size.
	 * @return Returns a raw string with the result of the operation. This
	 *         result can be a XML or JSON depending on the {@link Values} of
	 *         the {@link RawSolrinexApi} used.
	 * @throws ApiException
	 *             If any problem occurs, for example, an IOException, whenever
	 *             an exception is thrown, an {@link ApiException} is thrown
	 *             instead.
	 */
	private String getPaginatedContent(String method, String userId, int page,
			int pageSize) throws ApiException {
		setExecutor(mPlainExecutor);

		// A null userId falls back to the session's complete user id, and the call fails if that
		// is null too. An empty string is not null, so it is sent as given.
		if (userId == null) {
			Session session = values.getSession();
			if (session != null) {
				userId = session.getCompleteUserId();
			}
			if (userId == null) {
				throw new ApiException("Invalid username",
						new IllegalArgumentException());
			}
		}

		Request request = new Request(RequestMethod.POST, Constants.BASE_URL,
				method);
		ApiHelper.addPagination(request, page, pageSize);
		// The user id is sent under the username key.
		request.addParameter(Constants.PARAM_USERNAME, userId);
		String orderBy = values.getDefaultOrder();
		request.addParameter(Constants.PARAM_ORDER_BY,
				orderBy == null ? Constants.ORDER_BY_DATE : orderBy);

		// No session token is added here, unlike in callWithSession, and the source parameter is
		// left out.
		return call(request, false);
	}

	/**
	 * Performs the search to retrieve the entries matching the given query.
	 * 
	 * @param query
	 *            Query to search.
	 * @param page
	 *            Result page.
	 * @param pageSize
	 *            Result page size.
	 * @return Returns a raw string with the result of the operation. This
	 *         result can be a XML or JSON depending on the {@link Values} of
	 *         the {@link RawSolrinexApi} used.
	 * @throws ApiException
	 *             If any problem occurs on the API, for example, an
	 *             IOException, whenever an exception is thrown, an
	 *             {@link ApiException} is thrown instead.
	 */
	public String search(String query, int page, int pageSize)
			throws ApiException {
		// Only null is rejected; an empty query is sent to the server.
		if (query == null) {
			throw new ApiException("Invalid query", new IllegalArgumentException());
		}

		setExecutor(mPlainExecutor);

		Request request = new Request(RequestMethod.POST, Constants.BASE_URL,
				Constants.METHOD_SEARCH);
		request.addParameter(Constants.PARAM_QUERY, query);
		ApiHelper.addPagination(request, page, pageSize);
		return call(request);
	}

	/**
	 * Deletes the media pointed by the given media id.
	 * 
	 * @param media_id
	 *            Media id pointing to the content to delete.
	 * @return Returns a raw string with the result of the operation. This
	 *         result can be a XML or JSON depending on the {@link Values} of
	 *         the {@link RawSolrinexApi} used.
	 * @throws ApiException
	 *             If any problem occurs on the API, for example, an
	 *             IOException, whenever an exception is thrown, an
	 *             {@link ApiException} is thrown instead.
	 */
	public String delete(String media_id) throws ApiException {
		if (media_id == null) {
			throw new ApiException("Invalid media_id",
					new IllegalArgumentException());
		}

		setExecutor(mPlainExecutor);

		Request request = new Request(RequestMethod.POST, getBaseUrl(),
				Constants.METHOD_DELETE);
		request.addParameter(Constants.PARAM_MEDIA_ID, media_id);
		return callWithSession(request);
	}

	/**
	 * Returns the email of the current user.
	 * 
	 * @return Returns a raw string with the result of the operation. This
	 *         result can be a XML or JSON depending on the {@link Values} of
	 *         the {@link RawSolrinexApi} used.
	 * @throws ApiException
	 *             If any problem occurs on the API, for example, an
	 *             IOException, whenever an exception is thrown, an
	 *             {@link ApiException} is thrown instead.
	 */
	public String getEmail() throws ApiException {
		setExecutor(mPlainExecutor);

		Request request = new Request(RequestMethod.POST, getBaseUrl(),
				Constants.METHOD_GET_EMAIL);
		return callWithSession(request);
	}

	/**
	 * Gets the list of categories for the current user.
	 * 
	 * @return Returns a raw string with the result of the operation. This
	 *         result can be a XML or JSON depending on the {@link Values} of
	 *         the {@link RawSolrinexApi} used.
	 * @throws ApiException
	 *             If any problem occurs on the API, for example, an
	 *             IOException, whenever an exception is thrown, an
	 *             {@link ApiException} is thrown instead.
	 */
	public String getCategories() throws ApiException {
		setExecutor(mPlainExecutor);

		Request request = new Request(RequestMethod.POST, getBaseUrl(),
				Constants.METHOD_GET_CATEGORIES);
		return callWithSession(request);
	}

	/**
	 * Gets the current user ID of the server related to the current session.
	 * 
	 * @return Returns a raw string with the result of the operation. This
	 *         result can be a XML or JSON depending on the {@link Values} of
	 *         the {@link RawSolrinexApi} used.
	 * @throws ApiException
	 *             If any problem occurs on the API, for example, an
	 *             IOException, whenever an exception is thrown, an
	 *             {@link ApiException} is thrown instead.
	 */
	public String getId() throws ApiException {
		setExecutor(mPlainExecutor);

		Request request = new Request(RequestMethod.POST, getBaseUrl(),
				Constants.METHOD_GET_ID);
		return callWithSession(request);
	}

	/**
	 * Gets the last bytes uploaded to the server.
	 * 
	 * @param media_id
	 *            Media id of the upload we want the info.
	 * @return Returns a raw string with the result of the operation. This
	 *         result can be a XML or JSON depending on the {@link Values} of
	 *         the {@link RawSolrinexApi} used.
	 * @throws ApiException
	 *             If any problem occurs on the API, for example, an
	 *             IOException, whenever an exception is thrown, an
	 *             {@link ApiException} is thrown instead.
	 */
	public String getLastByte(String media_id) throws ApiException {
		if (media_id == null) {
			throw new ApiException("Invalid media id",
					new IllegalArgumentException());
		}

		setExecutor(mPlainExecutor);
		Request request = new Request(RequestMethod.POST, getBaseUrl(),
				Constants.METHOD_GET_LAST_BYTE);
		request.addParameter(Constants.PARAM_MEDIA_ID, media_id);
		return callWithSession(request);
	}

	/**
	 * Uploads a video by blocks of at most chunkSize bytes. The chunk size is
	 * also sent as a post parameter when it is positive.
	 * 
	 * @param item
	 *            Uploading item
	 * @param mediaId
	 *            Media ID
	 * @param message
	 *            Message
	 * @param latitude
	 *            Geo latitude
	 * @param longitude
	 *            Geo longitude
	 * @param chunkSize
	 *            Size of chunks
	 * @param totalSize
	 *            Total upload file size
	 * @param bytepos
	 *            Bytepos
	 * @param shareTwitter
	 *            Enable twitter share
	 * @param shareFacebook
	 *            Enable facebook share
	 * @param listener
	 *            Upload listener
	 * @return Returns a raw string with the result of the operation. This
	 *         result can be a XML or JSON depending on the {@link Values} of
	 *         the {@link RawSolrinexApi} used.
	 * @throws ApiException
	 *             If any problem occurs on the API, for example, an
	 *             IOException, whenever an exception is thrown, an
	 *             {@link ApiException} is thrown instead.
	 */
	public String uploadChunked(UploadItem item, String mediaId,
			String message, String latitude, String longitude, long chunkSize,
			long totalSize, long bytepos, boolean shareTwitter,
			boolean shareFacebook, UploadListener listener) throws ApiException {

		// The same MultipartUploadExecutor serves every upload. init() is called on it before the
		// new item, listener and byte limit are set.
		mUploadExecutor.init();
		mUploadExecutor.setUploadItem(item);
		mUploadExecutor.setListener(listener);
		// The limit receives chunkSize even when it is zero or negative. The chunkSize parameter
		// below is sent only when it is positive.
		mUploadExecutor.setMaxBytesUploaded(chunkSize);


		setExecutor(mUploadExecutor);

		Request request = new Request(RequestMethod.POST, getBaseUrl(),
				Constants.METHOD_UPLOAD_AND_POST);
		request.addParameter(Constants.PARAM_MEDIA_ID, mediaId);
		ApiHelper.addIfNotNull(request, Constants.PARAM_MESSAGE, message);
		ApiHelper.addIfNotNull(request, Constants.PARAM_LATITUDE, latitude);
		ApiHelper.addIfNotNull(request, Constants.PARAM_LONGITUDE, longitude);
		if (chunkSize > 0) {
			request.addParameter(Constants.PARAM_CHUNK_SIZE,
					Long.toString(chunkSize));
		}
		// The share flags are sent as "1" or "0".
		request.addParameter(Constants.PARAM_POST_TO_TWITTER,
						String.valueOf(shareTwitter ? 1 : 0));
		request.addParameter(Constants.PARAM_POST_TO_FACEBOOK,
						String.valueOf(shareFacebook ? 1 : 0));
		// totalSize and bytepos are always sent. For example, resuming a 5242880-byte file after
		// 1048576 bytes sends totalSize=5242880 and bytepos=1048576.
		request.addParameter(Constants.PARAM_TOTAL_SIZE,
				Long.toString(totalSize));
		request.addParameter(Constants.PARAM_BYTEPOS, Long.toString(bytepos));

		return callWithSession(request);
	}

	/**
	 * Uploads and posts a picture to the server.
	 * 
	 * @param uploadItem
	 *            Uploading item to upload.
	 * @param mediaId
	 *            Media ID obtained from the server.
	 * @param message
	 *            Picture description.
	 * @param latitude
	 *            Geo latitude to associate to the picture.
	 * @param longitude
	 *            Geo longitude to associate to the picture.
	 * @param shareTwitter
	 *            Enables the twitter share.
	 * @param shareFacebook
	 *            Enables the facebook share.
	 * @param listener
	 *            Upload listener
	 * @return Returns a raw string with the result of the operation. This
	 *         result can be a XML or JSON depending on the {@link Values} of
	 *         the {@link RawSolrinexApi} used.
	 * @throws ApiException
	 *             If any problem occurs on the API, for example, an
	 *             IOException, whenever an exception is thrown, an
	 *             {@link ApiException} is thrown instead.
	 */
	public String uploadPic(UploadItem uploadItem, String mediaId,
			String message, String latitude, String longitude,
			boolean shareTwitter, boolean shareFacebook,
			UploadListener listener) throws ApiException {

		// Unlike uploadChunked, no byte limit is set here, and media_id is left out when it is
		// null.
		mUploadExecutor.init();
		mUploadExecutor.setUploadItem(uploadItem);
		mUploadExecutor.setListener(listener);
		
		setExecutor(mUploadExecutor);

		Request request = new Request(RequestMethod.POST,
				getBaseUrl(), Constants.METHOD_UPLOAD_PIC_AND_POST);

		ApiHelper.addIfNotNull(request, Constants.PARAM_MEDIA_ID, mediaId);
		ApiHelper.addIfNotNull(request, Constants.PARAM_MESSAGE, message);
		ApiHelper.addIfNotNull(request, Constants.PARAM_LATITUDE, latitude);
		ApiHelper.addIfNotNull(request, Constants.PARAM_LONGITUDE, longitude);
		
		request.addParameter(Constants.PARAM_POST_TO_TWITTER,
				String.valueOf(shareTwitter ? 1 : 0));
		request.addParameter(Constants.PARAM_POST_TO_FACEBOOK,
				String.valueOf(shareFacebook ? 1 : 0));

		return callWithSession(request);
	}

	/**
	 * Gets the current values used by the API
	 * 
	 * @return API values
	 */
	public Values getValues() {
		return values;
	}

	/**
	 * Sets the values used by the API.
	 * 
	 * @param values
	 *            Values to be used on the API.
	 */
	public void setValues(Values values) {
		// A rejected value throws and leaves the previous values in place. In the constructor, the
		// exception stops construction.
		if (values == null || values.getSession() == null) {
			throw new IllegalArgumentException(
					"Invalid API values, must not be null and must have a not null session");
		} else {
			this.values = values;
		}
	}

	/**
	 * Sets the request executor to be used in all next requests.
	 * 
	 * @param requestExecutor
	 *            Request executor to use to execute requests
	 */
	private void setExecutor(RequestExecutor requestExecutor) {
		// A null executor is rejected, so mCurrentExecutor is never null once the constructor has
		// run.
		if (requestExecutor == null) {
			throw new IllegalArgumentException("Invalid request executor");
		}
		mCurrentExecutor = requestExecutor;
	}
	
	/**
	 * The flag takes effect on the next request; no request already built is changed.
	 */
	public void setSecureUrlEnabled(boolean enabled) {
		mSecureUrlEnabled = enabled;
	}

	private String getBaseUrl() {
		return mSecureUrlEnabled ? Constants.SECURE_BASE_URL : Constants.BASE_URL;
	}
}
