package com.solrinex.api.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * An {@link RequestExecutor} that uses Apache HTTP client to execute
 * requests to solrinex
 *
 */
public class HttpClientExecutor implements RequestExecutor {

	private static final String HEADER_ENCODING = "Accept-Encoding";
	private static final String ENCODING_GZIP = "gzip";
	private static HttpClientExecutor instance;

	private HttpClientExecutor() {
	}

	/**
	 * The singleton factory method.
	 * 
	 * @return the instance of {@link HttpClientExecutor}
	 */
	public static HttpClientExecutor getInstance() {
		// Lazy creation without synchronization; two threads calling this at once can each build
		// an instance.
		if (instance == null) {
			instance = new HttpClientExecutor();
		}
		return instance;
	}

	public Response execute(final Request requestBean) throws IOException {
		if (requestBean == null) {
			throw new IllegalArgumentException("Invalid request!");
		}

		HttpUriRequest request = null;
		String url = requestBean.getUrl();
		RequestMethod method = requestBean.getMethod();
		// execute the request
		switch (method) {
		case POST:
			request = new HttpPost(url);
			final Map<String, String> parameters = requestBean.getParameters();
			// An empty or missing parameter map sends the POST with no body.
			if (parameters != null && !parameters.isEmpty()) {
				((HttpPost) request).setEntity(mapToEntity(parameters));
			}
			break;

		case GET:
			request = new HttpGet(url);
			break;
		}

		// Execute the POST or GET
		return executeRequest(request);
	}

	/**
	 * Executes the request with a valid HTTP method.
	 * 
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	private static Response executeRequest(final HttpUriRequest request) throws IOException {
		// Each call builds a new client, so no connection pool is shared between requests.
		final HttpClient client = new DefaultHttpClient();
		Response responseBean = null;
		try {
			// Asks for gzip; the body is unpacked below only when the server says it used gzip.
			request.addHeader(HEADER_ENCODING, ENCODING_GZIP);
			final HttpResponse httpResponse = client.execute(request);
			final int responseCode = httpResponse.getStatusLine().getStatusCode();
			// Getting the response body does matter for most of the responses
			final HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				Header contentEncoding = entity.getContentEncoding();
				// A response with no Content-Encoding header is read as plain bytes.
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase(ENCODING_GZIP)) {
					instream = new GZIPInputStream(instream);
				}
				// The body is fully copied into the Response before the stream is closed, so
				// closing here loses nothing.
				responseBean = new Response(responseCode, instream);
				instream.close();
			}
		} finally {
			// Release the connection.
			client.getConnectionManager().shutdown();
		}
		// Null when the server sent no entity, so callers must check for it.
		return responseBean;
	}

	/**
	 * Takes a map structure and transforms it into a proper
	 * UrlEncodedFormEntity instance for proper request.
	 * 
	 * @param parameters
	 *            the parameter map
	 * @return the entity or null
	 * @throws UnsupportedEncodingException
	 *             in case of a problem transforming the entity
	 */
	private static UrlEncodedFormEntity mapToEntity(final Map<String, String> parameters)
			throws UnsupportedEncodingException {
		// Null is rejected while an empty map gives null, so callers need to check for empty
		// before calling.
		if (parameters == null) {
			throw new IllegalArgumentException("Invalid parameters unable map to Entity");
		} if (parameters.isEmpty()) {
			return null;
		}

		List<NameValuePair> parametersList = new ArrayList<NameValuePair>();

		for (Entry<String, String> element : parameters.entrySet()) {
			parametersList.add(new BasicNameValuePair(element.getKey(), element.getValue()));
		}
		// Form values are percent-encoded as UTF-8, so non-ASCII text keeps its characters.
		return new UrlEncodedFormEntity(parametersList, HTTP.UTF_8);
	}
}
