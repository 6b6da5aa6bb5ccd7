package com.solrinex.api;

import com.solrinex.api.bean.TwitterAuthPack;
import com.solrinex.api.net.Request;
import com.solrinex.api.net.RequestMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import twitter4j.internal.http.BASE64Encoder;
import twitter4j.internal.http.HttpParameter;

/**
 * Helper class with a series of useful methods used by the API.
 * 
 */
class ApiHelper {

	static final String HMAC_SHA1 = "HMAC-SHA1";
	static final String HMAC_SHA1_ALT = "HmacSHA1";
	static final String ENC = "UTF-8";
	static final String VERIFY_CREDENTIALS_URL = "http://api.twitter.com/1/account/verify_credentials.json";
	static final String OAUTH_CONSUMER_KEY = "oauth_consumer_key";
	static final String OAUTH_NONCE = "oauth_nonce";
	static final String OAUTH_SIGNATURE = "oauth_signature";
	static final String OAUTH_SIGNATURE_METHOD = "oauth_signature_method";
	static final String OAUTH_TIMESTAMP = "oauth_timestamp";
	static final String OAUTH_TOKEN = "oauth_token";
	static final String OAUTH_VERSION = "oauth_version";
	static final String OAUTH_VERSION_VALUE = "1.0";
	static final String EQUAL = "=\"";
	static final String CLOSE = "\", ";
	static final String X_AUTH_SERVICE_PROVIDER = "x_auth_service_provider";
	static final String X_VERIFY_CREDENTIALS_AUTHORIZATION = "x_verify_credentials_authorization";

	/**
	 * Builds and returns the request to make the authorization to the server.
	 * 
	 * @param twitterAuthPack
	 *            Twitter consumer and OAuth credentials.
	 * @param secureUrlEnabled
	 *            Whether the secure base URL is used.
	 * @return Request to be used to get authorized on the server.
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	static Request getOauthEchoRequest(
			TwitterAuthPack twitterAuthPack, boolean secureUrlEnabled)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException {

		// The nonce is a random integer in [0, 100000000). The timestamp is in Unix seconds, e.g.
		// 1234567890123 ms gives "1234567890".
		String nonce = String.valueOf((int) (Math.random() * 100000000));
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

		// Pairs are added in ascending name order, and the signature base is built from this order
		// as it stands. A new OAuth pair must go in at its sorted position.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(OAUTH_CONSUMER_KEY, twitterAuthPack
				.getConsumerKey()));
		params.add(new BasicNameValuePair(OAUTH_NONCE, nonce));
		params.add(new BasicNameValuePair(OAUTH_SIGNATURE_METHOD, HMAC_SHA1));
		params.add(new BasicNameValuePair(OAUTH_TIMESTAMP, timestamp));
		params.add(new BasicNameValuePair(OAUTH_TOKEN, twitterAuthPack
				.getOAuthToken()));
		params.add(new BasicNameValuePair(OAUTH_VERSION, OAUTH_VERSION_VALUE));

		// URLEncodedUtils joins the pairs as form-encoded key=value text separated by '&', keeping
		// list order. The second encoding turns every '&' and '=' into %26 and %3D, so the whole
		// string becomes one component of the signature base.
		String paramString = URLEncodedUtils.format(params, ENC);
		paramString = URLEncoder.encode(paramString, ENC);

		String signature = getSignature(VERIFY_CREDENTIALS_URL, paramString,
				twitterAuthPack.getConsumerSecret(), twitterAuthPack
						.getOAuthTokenSecret());

		params.add(new BasicNameValuePair(OAUTH_SIGNATURE, signature));

		// Builds the header as OAuth key="value", key="value", ... Every field ends with CLOSE
		// except the last, which ends with a lone quote. The signature is already percent-encoded
		// by getSignature and is appended as is.
		StringBuilder validationCode = new StringBuilder();
		validationCode.append("OAuth ");

		validationCode.append(OAUTH_CONSUMER_KEY).append(EQUAL).append(
				twitterAuthPack.getConsumerKey()).append(CLOSE);

		validationCode.append(OAUTH_NONCE).append(EQUAL).append(nonce).append(
				CLOSE);

		validationCode.append(OAUTH_SIGNATURE).append(EQUAL).append(signature)
				.append(CLOSE);

		validationCode.append(OAUTH_SIGNATURE_METHOD).append(EQUAL).append(
				HMAC_SHA1).append(CLOSE);

		validationCode.append(OAUTH_TIMESTAMP).append(EQUAL)
				.append(timestamp).append(CLOSE);

		validationCode.append(OAUTH_TOKEN).append(EQUAL).append(
				twitterAuthPack.getOAuthToken()).append(CLOSE);

		validationCode.append(OAUTH_VERSION).append(EQUAL).append(
				OAUTH_VERSION_VALUE).append("\"");

		Request oauthEchoRequest = new Request(RequestMethod.POST,
				!secureUrlEnabled ? Constants.BASE_URL : Constants.SECURE_BASE_URL, Constants.METHOD_AUTHENTICATE);

		oauthEchoRequest.addParameter(X_AUTH_SERVICE_PROVIDER,
				VERIFY_CREDENTIALS_URL);
		oauthEchoRequest.addParameter(X_VERIFY_CREDENTIALS_AUTHORIZATION,
				validationCode.toString());

		return oauthEchoRequest;
	}

	/**
	 * Add pagination fields to the request
	 * 
	 * @param request
	 *            Request to add the pagination fields
	 * @param page
	 *            Page number
	 * @param pageSize
	 *            Page size
	 */
	static void addPagination(Request request, long page, long pageSize) {
		// Values below 1 fall back to the defaults. For example, page 0 with pageSize -5 is sent
		// as page=1 and page_size=20.
		if (page < 1) {
			page = Constants.DEFAULT_PAGE;
		}
		if (pageSize < 1) {
			pageSize = Constants.DEFAULT_PAGE_SIZE;
		}
		request.addParameter(Constants.PARAM_PAGE, String.valueOf(page));
		request.addParameter(Constants.PARAM_PAGE_SIZE, String.valueOf(pageSize));
	}

	/**
	 * Add on the request a field with given key and value, but only if the
	 * value is not null.
	 * 
	 * @param request
	 *            Request to add the field
	 * @param key
	 *            Field key
	 * @param value
	 *            Field value
	 */
	static void addIfNotNull(Request request, String key, String value) {
		if (value != null) {
			request.addParameter(key, value);
		}
	}

	/**
	 * Builds and initializes an upload request with given parameters.
	 * 
	 * @param mediaId
	 *            Media ID
	 * @param message
	 *            Message
	 * @param latitude
	 *            Geo latitude
	 * @param longitude
	 *            Geo longitude
	 * @return Uploading request
	 */
	static Request buildBaseUploadRequest(String mediaId, String message,
			String latitude, String longitude) {
		Request uploadResume = new Request(RequestMethod.POST, Constants.BASE_URL,
				Constants.METHOD_UPLOAD_AND_POST);
		// media_id is always added, even when it is null. The other three fields are skipped when
		// null.
		uploadResume.addParameter(Constants.PARAM_MEDIA_ID, mediaId);
		ApiHelper.addIfNotNull(uploadResume, Constants.PARAM_MESSAGE, message);
		ApiHelper.addIfNotNull(uploadResume, Constants.PARAM_LATITUDE, latitude);
		ApiHelper.addIfNotNull(uploadResume, Constants.PARAM_LONGITUDE, longitude);
		return uploadResume;
	}

	static String getSignature(String url, String params,
			String consumerKeySecret, String oAuthTokenSecret)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException {

		// The caller must pass params already percent-encoded; only the URL is encoded here.
		StringBuilder base = new StringBuilder();
		base.append("GET&");
		base.append(HttpParameter.encode(url));
		base.append("&");
		base.append(params);

		// Each secret is encoded separately and the two are joined with '&'. The '&' stays in the
		// key even when the token secret is empty.
		String signingKey = HttpParameter.encode(consumerKeySecret)
				+ "&" + HttpParameter.encode(oAuthTokenSecret);
		Mac mac;

		SecretKey secret;
		try {
			// HmacSHA1 is the standard JCA name. The OAuth-style name is tried first and the JCA
			// name is used if it fails. If both are unknown, the second NoSuchAlgorithmException
			// propagates to the caller.
			mac = Mac.getInstance(HMAC_SHA1);
			secret = new SecretKeySpec(signingKey.getBytes(ENC),
					HMAC_SHA1);
		} catch (NoSuchAlgorithmException e) {
			mac = Mac.getInstance(HMAC_SHA1_ALT);
			secret = new SecretKeySpec(signingKey.getBytes(ENC),
					HMAC_SHA1_ALT);
		}

		mac.init(secret);
		byte[] digest = mac.doFinal(base.toString().getBytes(ENC));

		// A SHA-1 digest is 20 bytes, so its Base64 text is 28 characters and ends in '='.
		// Encoding it again lets it sit inside the quoted header field.
		return HttpParameter.encode(BASE64Encoder.encode(digest));

	}

}
