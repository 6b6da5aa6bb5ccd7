/*
 * Callbacks from MultipartUploadExecutor: start after connecting, one per chunk written, finish
 * once the body is closed, then the parsed response if any; onInterrupted comes from
 * setInterrupted when it is first set true.
 */
package com.solrinex.api.net;

import com.solrinex.api.bean.UploadResponse;

import java.io.Serializable;

public interface UploadListener extends Serializable {
	public void onUploadStart(final MultipartUploadExecutor task, final long startmark);

	public void onBytesUploaded(final MultipartUploadExecutor task, final int bytesLastUploaded, final long totalBytesUploaded, final long totalBytes);

	public void onUploadFinish(final MultipartUploadExecutor task, final long totalInterval, final long totalBytesSoFar);
	
	public void onResponse(final MultipartUploadExecutor task, final UploadResponse response);
	
	public void onInterrupted(final MultipartUploadExecutor task);
}
