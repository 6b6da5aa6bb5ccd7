package com.solrinex.api.bean;

import com.solrinex.api.inflate.JsonKey;

/**
 * How many bytes of a media the server holds; -1 when it has no usable position.
 */
public class LastByteResponse extends ApiResponse {

    /**
     * Read as a number here, unlike UploadResponse, which keeps its own as text.
     */
    @JsonKey("last_byte")
    private long lastByte;

    public long getLastByte() {
        return lastByte;
    }
}
