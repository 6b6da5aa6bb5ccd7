/*
 * Sends one upload item to a URL as a multipart/form-data POST and returns the server's status and
 * body as a Response. Each request parameter becomes a form field, then the item's bytes follow as
 * a "media" file part. Call init, then setUploadItem and optionally setListener and the limits,
 * then execute; the listener hears of start, each chunk, finish, the parsed response and
 * interrupts. Reads of the item go through an inner wrapper that shares the throttling counters
 * with the executor and sleeps to keep to a per-interval byte limit. A separate byte cap can end
 * the file part early, and setInterrupted from another thread aborts execute with
 * InterruptedException.
 */
package com.solrinex.api.net;

import com.solrinex.api.bean.UploadResponse;
import com.solrinex.api.inflate.AutomatedInflater;
import com.solrinex.api.utils.Logger;
import com.solrinex.api.utils.StringUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

import twitter4j.internal.org.json.JSONObject;

/**
 * An {@link RequestExecutor} implementation that use Multi Part POST to upload a resource.
 * 
 *
 */
public class MultipartUploadExecutor implements RequestExecutor {

	/**
	 * Chunk size for chunked streaming and the largest read buffer for the file part.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 1024;
	
	private static final String PROPERTY_CONNECTION = "Connection";

	private static final String CONNECTION_CLOSE = "close";

	private static final String PROPERTY_CONTENT_TYPE = "Content-Type";

	/**
	 * Replaced literally by String.replace, not formatted: key "title" gives Content-Disposition:
	 * form-data; name="title";
	 */
	private static final String FIELD_NAME = "%s";
	private static final String MEDIA_FIELD_NAME = "media";
	
	private static final String CONTENT_DISPOSITION_NAME = "Content-Disposition: form-data; name=\"%s\";";

	/**
	 * The random part is picked once when the class loads, so every instance and upload in this
	 * process shares one boundary.
	 */
	private static final String BOUNDARY = "*SolriNexB0und4ry*" + new Random().nextInt(Integer.MAX_VALUE) + "*";
	private static final String END_LINE = "\r\n";
	private static final String FIELD_BOUNDARY = "--" + BOUNDARY;
	private static final String LAST_BOUNDARY = "--" + BOUNDARY + "--";

	private static final String CONTENT_TYPE_MULTIPART_WITH_BOUNDARY = "multipart/form-data; boundary=" + BOUNDARY;

	private static final String CONTENT_TYPE_OCTET_STREAM = "Content-Type: application/octet-stream";

	/**
	 * Milliseconds from just before connecting until the request body is closed, set by execute.
	 */
	private long mTotalInterval;
	/**
	 * Start of the current throttling window; the inner wrapper moves it forward and execute
	 * resets it after connecting.
	 */
	private long mLastTimeCountReset = System.currentTimeMillis();
	private long mReadBytesCount;

	/**
	 * Zero or less turns throttling off.
	 */
	private long mMaxBytesPerIntervalLimit = 0;

	/**
	 * Zero or less sends the whole stream.
	 */
	private long mMaxBytesPerUpload = 0;

	private static final long UPLOAD_INTERVAL = 1000L;
	private static final String TAG = "SolriNex.MUE";
	private static final String UTF8 = "UTF-8";

	/**
	 * Volatile so that a setInterrupted call on another thread is seen by the copy loop.
	 */
	private volatile boolean mInterrupted;

	/** The listener. */
	private UploadListener mListener;

	/** The item to upload. */
	private UploadItem mUploadItem;

	public MultipartUploadExecutor() {
	}

	/**
	 * Clears listener, item, limits and interrupt flag so one instance can run another upload;
	 * setUploadItem must follow before execute.
	 */
	public void init() {
		this.mTotalInterval = 0L;
		this.mLastTimeCountReset = System.currentTimeMillis();
		this.mReadBytesCount = 0L;
		this.mMaxBytesPerIntervalLimit = 0;
		this.mMaxBytesPerUpload = 0;
		this.mInterrupted = false;
		this.mListener = null;
		this.mUploadItem = null;
	}

	public Response execute(final Request requestBean) throws Exception {
		// These checks between steps throw InterruptedException before any more work is done.
		this.checkInterrupted();

		if (requestBean == null) {
			throw new IllegalArgumentException("Invalid request!");
		}else if (this.mUploadItem == null){
			throw new IllegalStateException("Invalid UploadItem, upload item must be set before call execute");
		}
		
		this.checkInterrupted();

		final Map<String, String> params = requestBean.getParameters();

		// Remove the key media from parameters
		// it won't be send, this should be used to upload and media
		params.remove(MEDIA_FIELD_NAME);

		this.checkInterrupted();

		LimitedInputStreamWrapper mediaStream = null;
		HttpURLConnection connection = null;
		DataOutputStream uploadStream = null;
		InputStream downloadStream = null;
		try {

			// Wrapping the item's stream makes every read of it go through the throttle.
			mediaStream = new LimitedInputStreamWrapper(this.mUploadItem.openInputStream());

			// Open a HTTP connection to the URL
			final String url = requestBean.getUrl();
			final URL uploadUrl = new URL(url);

			this.checkInterrupted();

			// The property applies to every HttpURLConnection in the JVM; together with the
			// Connection: close header, no connection is reused.
			System.setProperty("http.keepAlive", "false");
			connection = (HttpURLConnection) uploadUrl.openConnection();
			connection.setDoInput(true); // Allow Inputs
			connection.setDoOutput(true); // Allow Outputs
			connection.setUseCaches(false); // Don't use a Cached Copy
			// Chunked mode sends the body as it is written, so its length need not be known in
			// advance.
			connection.setChunkedStreamingMode(DEFAULT_BUFFER_SIZE);
			connection.setRequestMethod(RequestMethod.POST.toString());
			connection.setRequestProperty(PROPERTY_CONNECTION, CONNECTION_CLOSE);
			connection.setRequestProperty(PROPERTY_CONTENT_TYPE, CONTENT_TYPE_MULTIPART_WITH_BOUNDARY);

			this.checkInterrupted();

			long startMark = System.currentTimeMillis(); // get current time

			connection.connect();

			if (this.mListener != null) {
				this.mListener.onUploadStart(this, startMark);
			}

			// The throttling window starts after connecting, so time spent connecting does not
			// count against the first interval.
			this.mReadBytesCount = 0L;
			this.mLastTimeCountReset = System.currentTimeMillis();

			uploadStream = new DataOutputStream(connection.getOutputStream());
			this.checkInterrupted();

			// append string parameters
			for (Entry<String, String> entry : params.entrySet()) {
				// Each field part is a boundary line, a disposition header, a blank line, the
				// value as UTF-8 bytes and a line end.
				uploadStream.writeBytes(FIELD_BOUNDARY);
				uploadStream.writeBytes(END_LINE);
				uploadStream.writeBytes(CONTENT_DISPOSITION_NAME.replace(FIELD_NAME, entry.getKey()));
				uploadStream.writeBytes(END_LINE + END_LINE);
				final String value = entry.getValue();
				try {
					uploadStream.write(value.getBytes(UTF8));
				} catch (UnsupportedEncodingException e) {
					// This fallback writes only the low eight bits of each character.
					uploadStream.writeBytes(value);
				}
				uploadStream.writeBytes(END_LINE);
			}

			final String fileName = this.mUploadItem.getName();
			
			uploadStream.writeBytes(FIELD_BOUNDARY);
			uploadStream.writeBytes(END_LINE);
			// The file name is URL-encoded as UTF-8 inside the quoted filename.
			uploadStream.writeBytes(CONTENT_DISPOSITION_NAME.replace(FIELD_NAME, MEDIA_FIELD_NAME) + " filename=\""
					+ StringUtils.urlEncodeUtf8(fileName) + "\"");
			uploadStream.writeBytes(END_LINE);
			uploadStream.writeBytes(CONTENT_TYPE_OCTET_STREAM);
			uploadStream.writeBytes(END_LINE + END_LINE);

			// Buffer is at most 1024 bytes and smaller if fewer are available at first: 300
			// available gives a 300-byte buffer, and the loop keeps reading until read returns no
			// more bytes.
			int bytesAvailable = mediaStream.available();

			int bufferSize = Math.min(bytesAvailable, DEFAULT_BUFFER_SIZE);
			byte[] buffer = new byte[bufferSize];

			int bytesRead = 0;
			long totalBytesSoFar = 0;

			// No read takes more than the bytes left under the byte cap, so the total never passes
			// it: a 1500-byte cap is reached with reads of 1024 and 476 bytes.
			while (!this.isInterrupted()
					&& (this.mMaxBytesPerUpload <= 0 || totalBytesSoFar < this.mMaxBytesPerUpload)
					&& (bytesRead = mediaStream.read(buffer, this.mMaxBytesPerUpload <= 0 ? buffer.length
							: (int) Math.min(buffer.length, this.mMaxBytesPerUpload - totalBytesSoFar))) > 0) {
				uploadStream.write(buffer, 0, bytesRead);
				uploadStream.flush();
				totalBytesSoFar += bytesRead;
				if (this.mListener != null) {
					// The total passed is the item's full size, even when the byte cap ends the
					// copy earlier.
					this.mListener.onBytesUploaded(this, bytesRead, totalBytesSoFar, mUploadItem.size());
				}
			}
			// If the loop stopped because of an interrupt, the closing boundary is never written
			// and the finally block closes everything.
			this.checkInterrupted();

			uploadStream.writeBytes(END_LINE);
			uploadStream.writeBytes(LAST_BOUNDARY);

			// Streams are closed and set to null here so the finally block does not close them a
			// second time.
			safeClose(mediaStream);
			mediaStream = null;
			uploadStream.flush();
			safeClose(uploadStream);
			uploadStream = null;
			// Elapsed time covers connecting and sending the body, not waiting for the response.
			this.mTotalInterval = System.currentTimeMillis() - startMark; // elapsed upload time

			if(this.mListener!= null){
				this.mListener.onUploadFinish(this, this.mTotalInterval, totalBytesSoFar);
			}
			// It's time to get the response
			final int responseCode = connection.getResponseCode();

			// An error status carries its body on the error stream.
			downloadStream = responseCode >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();

			// Response copies the whole body in its constructor, so the stream can be closed in
			// the finally block afterwards.
			final Response responseBean = new Response(responseCode, downloadStream);

			if(this.mListener!= null){
				JSONObject response;
				// The body is parsed only when there is a listener; it must be JSON with an object
				// under rsp, or parsing throws out of execute.
				response = new JSONObject(responseBean.toString()).getJSONObject("rsp");
				this.mListener.onResponse(this, AutomatedInflater.getBean(response, UploadResponse.class));
			}
			
			return responseBean;
		} finally {
			// Close all the streams
			safeClose(mediaStream);
			safeClose(uploadStream);
			safeClose(downloadStream);
			safeClose(connection);
		}
	}

	
	
	/**
	 * A null argument matches no branch; the wrapper is not an InputStream, so it has its own
	 * branch; close failures are logged, never thrown.
	 */
	private static void safeClose(final Object obj) {
		try {
			if (obj instanceof InputStream) {
				((InputStream) obj).close();
			} else if (obj instanceof LimitedInputStreamWrapper) {
				((LimitedInputStreamWrapper) obj).close();
			} else if (obj instanceof OutputStream) {
				((OutputStream) obj).close();
			} else if (obj instanceof HttpURLConnection) {
				((HttpURLConnection) obj).disconnect();
			}
		} catch (Exception e) {
			Logger.e(TAG, "Unable to safe close", e);
		}
	}

	private void checkInterrupted() throws InterruptedException {
		if (this.isInterrupted()) {
			throw new InterruptedException("Upload executor was interrupted.");
		}
	}

	boolean isInterrupted() {
		return this.mInterrupted;
	}

	public void setInterrupted(boolean interrupted) {
		// Once true, the flag stays true until init, so onInterrupted fires only on that first
		// change.
		if (this.isInterrupted()) {
			return;
		}
		this.mInterrupted = interrupted;
		if (interrupted && this.mListener != null) {
			mListener.onInterrupted(this);
		}
	}

	public void setMaxBytesPerIntervalLimit(long maxBytesLimit) {
		this.mMaxBytesPerIntervalLimit = maxBytesLimit;
	}

	long getMaxBytesPerIntervalLimit() {
		return this.mMaxBytesPerIntervalLimit;
	}

	public void setMaxBytesUploaded(long maxBytes) {
			this.mMaxBytesPerUpload = maxBytes;
	}

	public long getTotalInterval() {
		return mTotalInterval;
	}

	public UploadListener getListener() {
		return mListener;
	}

	public void setListener(UploadListener listener) {
		this.mListener = listener;
	}

	public void setUploadItem(UploadItem uploadItem) {
		this.mUploadItem = uploadItem;
	}

	/**
	 * Wraps the media stream and throttles reads to the per-interval byte limit.
	 */
	private class LimitedInputStreamWrapper {

		private InputStream realStream;

		LimitedInputStreamWrapper(final InputStream inputStream) {
			this.realStream = inputStream;
		}

		public int read(final byte[] buffer, final int length) throws IOException {
			// An interrupt set by another thread between the loop's check and this read surfaces
			// as an IOException.
			if (isInterrupted()) {
				throw new IOException("The executor was interrupted but this stream is still being read");
			}

			final int read = this.realStream.read(buffer, 0, length);

			// Bytes are counted per window; when the count reaches the limit, the thread sleeps
			// until one UPLOAD_INTERVAL after the window began, then a new window starts. With
			// limit 2048 and two 1024-byte reads 300 ms in, it sleeps 700 ms and the count returns
			// to 0.
			if (mMaxBytesPerIntervalLimit > 0L) {

				mReadBytesCount += read;

				if (mReadBytesCount >= mMaxBytesPerIntervalLimit) {
					final long now = System.currentTimeMillis();
					final long nextInterval = mLastTimeCountReset + UPLOAD_INTERVAL;

					if (now < nextInterval) {
						try {
							Thread.sleep(nextInterval - now);
						} catch (Exception e) {
							Logger.e(TAG, "Unable to sleep", e);
							// Sets the thread's interrupt flag again so code further up can still
							// see it.
							Thread.currentThread().interrupt();
						}
					}
					mLastTimeCountReset = System.currentTimeMillis();
					mReadBytesCount = 0;
				}
			}

			return read;
		}

		public int available() throws IOException {
			return this.realStream != null ? this.realStream.available() : 0;
		}

		/**
		 * Nulling the stream makes a later close do nothing.
		 */
		public void close() throws IOException {
			if (this.realStream != null) {
				this.realStream.close();
			}
			this.realStream = null;
		}
	}
}
