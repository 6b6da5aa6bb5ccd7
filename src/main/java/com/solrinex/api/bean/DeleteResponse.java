package com.solrinex.api.bean;

import com.solrinex.api.inflate.JsonKey;

/**
 * The id of the deleted media.
 */
public class DeleteResponse extends ApiResponse {

    /**
     * The id the server reports as deleted; a test expects the id that was asked for.
     */
    @JsonKey("media_id")
    private String mediaId;

    public String getMediaId() {
        return mediaId;
    }
}
