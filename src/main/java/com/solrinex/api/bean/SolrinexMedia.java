/*
 * Models one media entry of a listing. Search results reuse it through SearchItem. equals,
 * hashCode and toString all cover the same five fields.
 */
package com.solrinex.api.bean;

import com.solrinex.api.inflate.JsonKey;

/**
 * One published video or picture, as a listing gives it.
 */
public class SolrinexMedia {

    @JsonKey("media_id")
    private String mediaId;
    private String message;
    private String username;
    private int views;
    private String date;

    public String getMediaId() {
        return mediaId;
    }

    public String getMessage() {
        return message;
    }

    public String getUsername() {
        return username;
    }

    public int getViews() {
        return views;
    }

    public String getDate() {
        return date;
    }

    /**
     * instanceof rather than a class check, so a SearchItem and a SolrinexMedia with the same five
     * fields are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SolrinexMedia)) return false;

        SolrinexMedia that = (SolrinexMedia) o;

        if (views != that.views) return false;
        // Each string field is compared null-safely: both null counts as equal.
        if (mediaId != null ? !mediaId.equals(that.mediaId) : that.mediaId != null) return false;
        if (message != null ? !message.equals(that.message) : that.message != null) return false;
        if (username != null ? !username.equals(that.username) : that.username != null) return false;
        if (date != null ? !date.equals(that.date) : that.date != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields in the same order as equals with the usual factor 31, so equal media
        // give equal hashes.
        int result = mediaId != null ? mediaId.hashCode() : 0;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + views;
        result = 31 * result + (date != null ? date.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // getSimpleName prints the runtime class, so a search entry shows as
        // SearchItem{mediaId='101', ...} and not as SolrinexMedia.
        return getClass().getSimpleName() + "{" +
                "mediaId='" + mediaId + '\'' +
                ", message='" + message + '\'' +
                ", username='" + username + '\'' +
                ", views=" + views +
                ", date='" + date + '\'' +
                '}';
    }
}
