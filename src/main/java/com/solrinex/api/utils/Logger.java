package com.solrinex.api.utils;

/**
 * Writes the library's error messages to the standard error stream.
 */
public final class Logger {

    private Logger() {
    }

    public static void e(String tag, String message, Throwable throwable) {
        System.err.println(tag + ": " + message);
        // A null throwable prints only the "tag: message" line.
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }
}
