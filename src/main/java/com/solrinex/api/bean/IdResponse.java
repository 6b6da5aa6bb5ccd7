package com.solrinex.api.bean;

import com.solrinex.api.inflate.JsonKey;

/**
 * A new media id, which ties together the requests of one upload.
 */
public class IdResponse extends ApiResponse {

    /**
     * Pass this id to every chunk and to getLastByte; a fresh one holds 0 bytes.
     */
    @JsonKey("media_id")
    private String mediaId;

    public String getMediaId() {
        return mediaId;
    }
}
