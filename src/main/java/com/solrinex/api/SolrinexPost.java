/*
 * Describes one media upload and its options, built through the nested Builder, which checks the
 * file and chunk size before creating the object. UploadHelper reads these values to choose
 * between a chunked video upload and a single picture upload. The listener can be swapped after
 * creation, and every other field is fixed.
 */
package com.solrinex.api;

import com.solrinex.api.net.UploadListener;

import java.io.File;
import java.io.Serializable;

public class SolrinexPost implements Serializable {

    private final File file;
    /**
     * The only non-final field, so setListener can attach a new progress listener to a post that
     * already exists.
     */
    private UploadListener listener;
    private final boolean video;
    /**
     * Upper bound in bytes for each chunked request; UploadHelper sends min(remaining bytes,
     * chunkSize) per request.
     */
    private final long chunkSize;
    private final String message, latitude, longitude;
    private final boolean postToTwitter;
    private final boolean postToFacebook;

    private SolrinexPost(File file, UploadListener listener, boolean video, long chunkSize, String message, String latitude, String longitude, boolean postToTwitter, boolean postToFacebook) {
        this.file = file;
        this.listener = listener;
        this.video = video;
        this.chunkSize = chunkSize;
        this.message = message;
        this.latitude = latitude;
        this.longitude = longitude;
        this.postToTwitter = postToTwitter;
        this.postToFacebook = postToFacebook;
    }

    public File getFile() {
        return file;
    }

    public UploadListener getListener() {
        return listener;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public boolean isVideo() {
        return video;
    }

    public long getChunkSize() {
        return chunkSize;
    }

    public String getMessage() {
        return message;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public boolean isPostToTwitter() {
        return postToTwitter;
    }

    public boolean isPostToFacebook() {
        return postToFacebook;
    }

    public static class Builder {

        private File file;
        private UploadListener listener;
        private boolean video;
        /**
         * Starts at 0 so that create rejects the post unless setChunkSize was given a positive
         * value, even for pictures.
         */
        private long chunkSize = 0;
        private String message, latitude, longitude;
        private boolean postToTwitter, postToFacebook;
        /**
         * Records whether setVideo was called, so create can tell an explicit false from a value
         * that was never set.
         */
        private boolean calledSetVideo;

        public Builder() {
        }

        public Builder setFile(File file) {
            this.file = file;
            return this;
        }

        public Builder setListener(UploadListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setVideo(boolean video) {
            this.calledSetVideo = true;
            this.video = video;
            return this;
        }

        public Builder setChunkSize(long chunkSize) {
            this.chunkSize = chunkSize;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setLatitude(String latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder setLongitude(String longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder setPostToTwitter(boolean postToTwitter) {
            this.postToTwitter = postToTwitter;
            return this;
        }

        public Builder setPostToFacebook(boolean postToFacebook) {
            this.postToFacebook = postToFacebook;
            return this;
        }

        /**
         * The checks run in order (null file, missing file, chunk size not positive), and the
         * first one that fails throws IllegalStateException. A chunk size larger than the file
         * passes, because the upload loop trims the last chunk.
         */
        public SolrinexPost create() {
            if (file == null) {
                throw new IllegalStateException("File cannot be null");
            } else if (!file.exists()) {
                throw new IllegalStateException("File must exist");
            } else if (chunkSize <= 0) { //TODO ensure that it is not greater than the file size
                throw new IllegalStateException("Invalid chunk size");
            }

            // Makes video the default, so a builder given only a file and a chunk size of
            // 1,048,576 creates a post with isVideo() true.
            if (!calledSetVideo) {
                video = true;
            }

            return new SolrinexPost(file, listener, video, chunkSize, message, latitude, longitude, postToTwitter, postToFacebook);
        }
    }
}
