/*
 * Holds the server base URLs, endpoint names, request parameter keys and default values that the
 * request-building code reads. Both base URLs are read from system properties once, when the class
 * loads, so an override must be set before first use. The class cannot be instantiated.
 */
package com.solrinex.api;

/**
 * Constants used by the API.
 * 
 */
public final class Constants {

	/* RESPONSE CODE */
	public static final int HTTP_OK = 200;

	/* REQUEST */
	public static final String BASE_URL = System.getProperty("solrinex.base_url", "http://im.solrinex.com/api/");
	/**
	 * getBaseUrl picks this URL while secure mode is on, which is the default. Some calls, such as
	 * getTopContent and search, always use the plain BASE_URL instead.
	 */
	public static final String SECURE_BASE_URL = System.getProperty("solrinex.secure_base_url", "https://im.solrinex.com/api/");

	/* METHODS */
	public static final String METHOD_AUTHENTICATE = "authenticate";
	public static final String METHOD_CONNECT_ACCOUNTS = "connectaccounts";
	public static final String METHOD_GET_TOP_CONTENT = "getTopContent";
	public static final String METHOD_GET_TOP_VIDEOS = "getTopVideos";
	public static final String METHOD_GET_ID = "getId";
	public static final String METHOD_GET_LAST_BYTE = "getLastByte";
	/**
	 * Used by both uploadChunked and buildBaseUploadRequest.
	 */
	public static final String METHOD_UPLOAD_AND_POST = "upload";
	public static final String METHOD_UPLOAD_PIC_AND_POST = "uploadPic";

	public static final String METHOD_SEARCH = "search";
	public static final String METHOD_GET_CONTENT = "getContent";
	public static final String METHOD_GET_VIDEOS = "getVideos";
	public static final String METHOD_DELETE = "delete";
	public static final String METHOD_GET_EMAIL = "getEmail";
	public static final String METHOD_GET_CATEGORIES = "getCategories";

	/* PARAMETERS */
	public static final String PARAM_FORMAT = "format";
	public static final String PARAM_TOKEN = "token";
	public static final String PARAM_FB_TOKEN = "fb_auth_token";
	public static final String PARAM_CONNECT_TOKEN = "connection_auth_token";
	public static final String PARAM_CONNECT_USER_ID = "connection_user_id";
	/**
	 * PARAM_USER_ID and PARAM_USERNAME send the same key, so the server cannot tell them apart.
	 */
	public static final String PARAM_USER_ID = "username";
	public static final String PARAM_USERNAME = "username";
	public static final String PARAM_PASSWORD = "password";
	public static final String PARAM_SOURCE = "source";
	public static final String PARAM_PAGE = "page";
	public static final String PARAM_PAGE_SIZE = "page_size";
	public static final String PARAM_ORDER_BY = "order_by";
	public static final String PARAM_MEDIA_ID = "media_id";
	public static final String PARAM_MEDIA = "media";
	public static final String PARAM_MESSAGE = "message";
	/**
	 * Keys are sent with the exact casing shown, and their values are always "1" or "0".
	 */
	public static final String PARAM_POST_TO_TWITTER = "sendToTwitter";
	public static final String PARAM_POST_TO_FACEBOOK = "sendtofacebook";
	public static final String PARAM_LATITUDE = "geo_latitude";
	public static final String PARAM_LONGITUDE = "geo_longitude";
	public static final String PARAM_QUERY = "q";
	/**
	 * uploadChunked sends chunkSize only when it is positive. totalSize and bytepos are always
	 * sent, as decimal strings.
	 */
	public static final String PARAM_CHUNK_SIZE = "chunkSize";
	public static final String PARAM_TOTAL_SIZE = "totalSize";
	public static final String PARAM_BYTEPOS = "bytepos";

	/* FORMATS */
	public static final String FORMAT_JSON = "json";
	public static final String FORMAT_XML = "xml";

	/* DEFAULT PARAMETERS VALUE */
	public static final int DEFAULT_PAGE = 1;
	/**
	 * addPagination replaces any page or page size below 1 with these defaults. For example, page
	 * 0 and size -5 become page 1 and size 20.
	 */
	public static final int DEFAULT_PAGE_SIZE = 20;
	/**
	 * getPaginatedContent uses this when Values has no default order.
	 */
	public static final String ORDER_BY_DATE = "date";
	public static final String ORDER_BY_VIEWS = "views";
	public static final String DEFAULT_SOURCE = "SolriNex for Java";

	/**
	 * Private constructor in order to avoid instantiating this class.
	 */
	private Constants() {
		// Do nothing, just make sure this class cannot be instantiated.
	}
}
