/*
 * Holds a static helper that URL-encodes strings as UTF-8.
 */
package com.solrinex.api.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Static utility methods for strings.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static String urlEncodeUtf8(String value) {
        try {
            // Uses form encoding, so a space becomes '+' and not %20.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this checked exception is only rewrapped
            // as an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
