package com.solrinex.api.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Upload source backed by a file on disk; the file must exist when the item is built, and its
 * stream is opened once in the constructor.
 */
public class FileUploadItem implements UploadItem {

	private final File file;
	private InputStream inputStream;

	public FileUploadItem(final File file) {
		if (file == null) {
			throw new IllegalArgumentException("File cannot be null");
		}
		if (!file.exists()) {
			throw new IllegalStateException("File must exist");
		}
		this.file = file;
		try {
			this.inputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			throw new IllegalStateException("File cannot be opened", e);
		}
	}
	
	public String getName() {
		return file.getName();
	}

	/**
	 * Returns the same stream on every call, so a second reader continues where the first stopped.
	 */
	public InputStream openInputStream() throws IOException {
		return this.inputStream;
	}

	public long size() {
		return this.file.length();
	}

	public void skip(long skip) throws IOException {
		if (skip >= 0) {
			// Any skip closes the earlier stream and reopens the file, so the offset is counted from
			// its start, not from wherever the earlier stream was left, and a retry at 0 does not
			// read a closed stream.
			this.inputStream.close();
			this.inputStream = new FileInputStream(file);
			final long skipped = this.inputStream.skip(skip);
			// A short skip means the file is smaller than the requested offset.
			if (skip != skipped) {
				throw new IllegalStateException("Cannot skip bytes");
			}
		}
	}

}
