package com.solrinex.api.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A call to one method of the SolriNex API: the HTTP method, the URL and the
 * parameters, kept in the order they were added.
 * 
 */
public class Request {

	private final RequestMethod method;
	private final String url;
	/**
	 * LinkedHashMap sends parameters in the order added. Adding a key again replaces its value but
	 * keeps its first position.
	 */
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	public Request(RequestMethod method, String baseUrl, String apiMethod) {
		this.method = method;
		// Plain concatenation: baseUrl must end with "/" unless apiMethod starts with one.
		this.url = baseUrl + apiMethod;
	}

	public void addParameter(String key, String value) {
		parameters.put(key, value);
	}

	public String getUrl() {
		return url;
	}

	public RequestMethod getMethod() {
		return method;
	}

	/**
	 * The request's own map: executors may change it before sending.
	 */
	public Map<String, String> getParameters() {
		return parameters;
	}
}
