/*
 * Supplies a file part to upload: its name, byte stream and length.
 */
package com.solrinex.api.net;

import java.io.IOException;
import java.io.InputStream;

public interface UploadItem {
	
	public String getName();
	
	public InputStream openInputStream() throws IOException;
	
	
	public long size();

	

}
