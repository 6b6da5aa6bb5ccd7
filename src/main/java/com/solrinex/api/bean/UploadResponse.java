package com.solrinex.api.bean;

import com.solrinex.api.inflate.JsonKey;

/**
 * The answer to an upload. "last_byte" is kept as the server sent it, and parsed on reading.
 */
public class UploadResponse extends ApiResponse {

    @JsonKey("media_id")
    private String mediaId;
    @JsonKey("last_byte")
    private String lastByte;

    public String getMediaId() {
        return mediaId;
    }

    /**
     * @throws NumberFormatException when the server sent no number
     */
    public long getLastByte() {
        return Long.parseLong(lastByte);
    }
}
