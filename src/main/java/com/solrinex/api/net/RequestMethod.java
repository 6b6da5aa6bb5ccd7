package com.solrinex.api.net;

/**
 * Describes the available HTTP request methods supported by solrinex API.
 * 
 */
public enum RequestMethod {
	/**
	 * GET and POST are the only methods the HTTP executor builds a request for.
	 */
	GET, POST, PUT, DELETE;
	
}
