package com.solrinex.api.bean;

import com.solrinex.api.inflate.JsonKey;

import twitter4j.internal.org.json.JSONObject;

/**
 * The answer to an upload. "last_byte" is kept as the server sent it, and parsed on reading.
 */
public class UploadResponse extends ApiResponse {

    @JsonKey("media_id")
    private String mediaId;
    /**
     * Text, not long: an answer without "last_byte" leaves null here instead of failing to
     * inflate.
     */
    @JsonKey("last_byte")
    private String lastByte;
    @JsonKey("err")
    private JSONObject error;

    public String getMediaId() {
        return mediaId;
    }

    /**
     * @throws NumberFormatException when the server sent no number
     */
    public long getLastByte() {
        // Long.parseLong(null) also throws NumberFormatException, so a missing value and a
        // non-number fail alike.
        return Long.parseLong(lastByte);
    }

    /**
     * The server's "err" object, or null when it sent none.
     */
    public JSONObject getError() {
        return error;
    }
}
