package com.solrinex.api.net;

/**
 * Defines a particular behavior to transport a request to solrinex.
 * 
 *
 */
public interface RequestExecutor {
	
	/**
	 * Executes a request, and returns a http response generic entity.
	 * 
	 * @param requestBean
	 *            the request to execute
	 * @return an http response generic entity
	 */
	public Response execute(final Request requestBean) throws Exception;
}
