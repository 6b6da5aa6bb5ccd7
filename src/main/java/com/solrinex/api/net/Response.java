package com.solrinex.api.net;

import com.solrinex.api.utils.CompareUtils;
import com.solrinex.api.utils.IOUtils;
import com.solrinex.api.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Represents the response that the server side generates as result
 * of a request. Basically holds the HTTP code and raw response to be
 * inflated in a upper layers
 *
 *
 */
public class Response{
	
	private static final String DEFAULT_ENCODING = "UTF-8";
	
	private static final String TAG ="SolriNex.Response";

	private int code;

	/**
	 * Null when there was no source stream or copying it failed.
	 */
	private ByteArrayOutputStream rawResponse;

	public Response(int code, InputStream source) {
		this.setCode(code);
		
		if(source!= null){
			rawResponse = new ByteArrayOutputStream();
			try {
				// Reads the whole source into memory; the caller still owns and closes the source.
				IOUtils.copy(source, rawResponse);
			} catch (IOException e) {
				// A failed copy discards partial bytes, so toString later returns null.
				rawResponse = null;
				Logger.e(TAG, "Unable to copy response", e);
			}
		}
	}
	
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public OutputStream getRawResponse() {
		return this.rawResponse;
	}
	
	
	public void setRawResponse(ByteArrayOutputStream response) {
		this.rawResponse = response;
	}
	
	@Override
	public String toString() {
		return this.toString(DEFAULT_ENCODING);
	}
	
	public String toString(final String encoding) {
		String result = null;
		
		String myEncoding = encoding;
		
		// A null encoding falls back to UTF-8.
		if(myEncoding == null){
			myEncoding = DEFAULT_ENCODING;
		}
		
		try{
			
			result = rawResponse!= null? rawResponse.toString(myEncoding) : null;
			
		}catch (UnsupportedEncodingException e) {
			// An unknown encoding falls back to the platform default charset.
			result = rawResponse.toString();
		}
		return result;
	}
	
	@Override
	public boolean equals(final Object o){
		if(o instanceof Response){
			final Response response = (Response)o;
			return response.getCode() == this.getCode() && CompareUtils.areEquals(response.toString(), this.toString());
		}
		return false;
	}
	
	@Override
	public int hashCode(){
		// The hash comes from the body's text, as equals does; no body hashes to 0.
		final String body = toString();
		return body != null ? body.hashCode() : 0;
	}
	
}
