package com.solrinex.api.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static utility methods for streams.
 */
public final class IOUtils {

    private IOUtils() {
    }

    /**
     * Copies every byte left in the input to the output; neither stream is closed.
     */
    public static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        // Only -1 ends the loop, so a read of 0 bytes just repeats. Each write holds at most 4096
        // bytes.
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }
}
