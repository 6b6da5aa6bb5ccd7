/*
 * Models a logged-in session returned by the API: token, user ids, profile picture, a nested
 * UserInfo with Twitter and Facebook account details, and a time to live. For "ttl" the inflater
 * calls setTimeToLive instead of writing the field, so the absolute expirationTimestamp is fixed
 * at the moment of inflation. isValid checks that timestamp against the clock. getCompleteUserId
 * picks one account id from UserInfo, depending on which networks are signed in and on the profile
 * picture address.
 */
package com.solrinex.api.bean;

import com.solrinex.api.inflate.JsonKey;

public class Session extends ApiResponse {

    @JsonKey("solrinex_user_id")
    private String solrinexUserId;
    @JsonKey("profilepic")
    private String profilePictureUrl;
    /**
     * This field has no JsonKey, so the inflater reads it from the JSON key "token".
     */
    private String token;
    @JsonKey("user_id")
    private String userId;
    /**
     * The setter attribute makes the inflater go through setTimeToLive, which derives
     * expirationTimestamp as a side effect. Writing the field directly would leave
     * expirationTimestamp at its default 0, and isValid would return false.
     */
    @JsonKey(value = "ttl", setter = "setTimeToLive")
    private long timeToLive;
    @JsonKey("user_info")
    private UserInfo userInfo;
    /**
     * Absolute expiry in epoch milliseconds. It is unannotated, so a JSON key
     * "expirationTimestamp" would also be written straight into it.
     */
    private long expirationTimestamp;

    public String getSolrinexUserId() {
        return solrinexUserId;
    }

    public void setSolrinexUserId(String solrinexUserId) {
        this.solrinexUserId = solrinexUserId;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getTimeToLive() {
        return timeToLive;
    }

    /**
     * WARNING:
     * Also sets the expirationTimestamp by adding this ttl to the current timestamp
     */
    public void setTimeToLive(long timeToLive) {
        this.timeToLive = timeToLive;
        // ttl is treated as milliseconds: a ttl of 3600000 set at clock time T gives an expiry of
        // T + 3600000, one hour later. Calling this again restarts the window from the new current
        // time.
        setExpirationTimestamp(System.currentTimeMillis() + timeToLive);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }

    public void setExpirationTimestamp(long expirationTimestamp) {
        this.expirationTimestamp = expirationTimestamp;
    }

    public boolean isValid() {
        // A session is valid only when it has a token and an expiry strictly after now. A session
        // never given a ttl keeps expiry 0 and is invalid.
        return token != null && expirationTimestamp > System.currentTimeMillis();
    }

    /**
     * statusId and stat are read through the ApiResponse getters, since those values live in the
     * superclass.
     */
    @Override
    public String toString() {
        return "Session{" +
                "solrinexUserId='" + solrinexUserId + '\'' +
                ", profilePicture='" + profilePictureUrl + '\'' +
                ", token='" + token + '\'' +
                ", statusId=" + getStatusId() +
                ", userId='" + userId + '\'' +
                ", timeToLive=" + timeToLive +
                ", stat='" + getStatus() + '\'' +
                ", userInfo=" + userInfo +
                ", expirationTimestamp=" + expirationTimestamp +
                '}';
    }

    /**
     * Compares statusId and status from ApiResponse plus this class's own fields, but leaves out
     * expirationTimestamp. Two sessions inflated from the same response at different moments
     * therefore still compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Session)) return false;

        Session session = (Session) o;

        if (getStatusId() != session.getStatusId()) return false;
        if (timeToLive != session.timeToLive) return false;
        if (profilePictureUrl != null ? !profilePictureUrl.equals(session.profilePictureUrl) : session.profilePictureUrl != null)
            return false;
        if (getStatus() != null ? !getStatus().equals(session.getStatus()) : session.getStatus() != null)
            return false;
        if (token != null ? !token.equals(session.token) : session.token != null) return false;
        if (solrinexUserId != null ? !solrinexUserId.equals(session.solrinexUserId) : session.solrinexUserId != null)
            return false;
        if (userId != null ? !userId.equals(session.userId) : session.userId != null) return false;
        if (userInfo != null ? !userInfo.equals(session.userInfo) : session.userInfo != null)
            return false;

        return true;
    }

    /**
     * Uses the same fields as equals, again without expirationTimestamp, so equal sessions always
     * get equal hash codes.
     */
    @Override
    public int hashCode() {
        int result = solrinexUserId != null ? solrinexUserId.hashCode() : 0;
        result = 31 * result + (profilePictureUrl != null ? profilePictureUrl.hashCode() : 0);
        result = 31 * result + (token != null ? token.hashCode() : 0);
        result = 31 * result + getStatusId();
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (int) (timeToLive ^ (timeToLive >>> 32));
        result = 31 * result + (getStatus() != null ? getStatus().hashCode() : 0);
        result = 31 * result + (userInfo != null ? userInfo.hashCode() : 0);
        return result;
    }

    /**
     * Returns null when there is no UserInfo. A Facebook-only sign-in gives the Facebook id. A
     * sign-in with both networks gives the Facebook id only when the profile picture URL contains
     * "facebook". Every other case gives the Twitter screen name, which is null if neither network
     * is complete. For example, both signed in with a picture URL lacking "facebook" yields the
     * screen name.
     */
    public String getCompleteUserId() {
        if (getUserInfo() == null) {
            return null;
        }

        UserInfo userInfo = getUserInfo();

        if (!userInfo.isSignedInWithTwitter() && userInfo.isSignedInWithFacebook()) {
            return userInfo.getFacebookId();
        } else if (userInfo.isSignedInWithFacebook() && getProfilePictureUrl() != null && getProfilePictureUrl().contains("facebook")) {
            return userInfo.getFacebookId();
        } else {
            return userInfo.getTwitterScreenName();
        }
    }

    /**
     * Account details nested under the JSON key "user_info". The inflater builds this as a
     * separate bean through its public no-argument constructor.
     */
    public static class UserInfo {

        @JsonKey("twitter_screenname")
        private String twitterScreenName;
        @JsonKey("twitter_id")
        private String twitterId;
        @JsonKey("facebook_id")
        private String facebookId;
        @JsonKey("facebook_name")
        private String facebookName;
        @JsonKey("twitter_name")
        private String twitterName;

        public String getTwitterScreenName() {
            return twitterScreenName;
        }

        public void setTwitterScreenName(String twitterScreenName) {
            this.twitterScreenName = twitterScreenName;
        }

        public String getTwitterId() {
            return twitterId;
        }

        public void setTwitterId(String twitterId) {
            this.twitterId = twitterId;
        }

        public String getFacebookId() {
            return facebookId;
        }

        public void setFacebookId(String facebookId) {
            this.facebookId = facebookId;
        }

        public String getFacebookName() {
            return facebookName;
        }

        public void setFacebookName(String facebookName) {
            this.facebookName = facebookName;
        }

        public String getTwitterName() {
            return twitterName;
        }

        public void setTwitterName(String twitterName) {
            this.twitterName = twitterName;
        }

        /**
         * Twitter counts as signed in only when the id, name and screen name are all present; any
         * null field makes this false.
         */
        public boolean isSignedInWithTwitter() {
            return (twitterId != null && twitterName != null && twitterScreenName != null);
        }

        /**
         * Facebook counts as signed in only when both the id and the name are present.
         */
        public boolean isSignedInWithFacebook() {
            return (facebookId != null && facebookName != null);
        }

        public boolean isSignedInWithBoth() {
            return isSignedInWithTwitter() && isSignedInWithFacebook();
        }

        @Override
        public String toString() {
            return "UserInfo{" +
                    "twitterScreenname='" + twitterScreenName + '\'' +
                    ", twitterId='" + twitterId + '\'' +
                    ", facebookId='" + facebookId + '\'' +
                    ", facebookName='" + facebookName + '\'' +
                    ", twitterName='" + twitterName + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof UserInfo)) return false;

            UserInfo userInfo = (UserInfo) o;

            if (facebookId != null ? !facebookId.equals(userInfo.facebookId) : userInfo.facebookId != null)
                return false;
            if (facebookName != null ? !facebookName.equals(userInfo.facebookName) : userInfo.facebookName != null)
                return false;
            if (twitterId != null ? !twitterId.equals(userInfo.twitterId) : userInfo.twitterId != null)
                return false;
            if (twitterName != null ? !twitterName.equals(userInfo.twitterName) : userInfo.twitterName != null)
                return false;
            if (twitterScreenName != null ? !twitterScreenName.equals(userInfo.twitterScreenName) : userInfo.twitterScreenName != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = twitterScreenName != null ? twitterScreenName.hashCode() : 0;
            result = 31 * result + (twitterId != null ? twitterId.hashCode() : 0);
            result = 31 * result + (facebookId != null ? facebookId.hashCode() : 0);
            result = 31 * result + (facebookName != null ? facebookName.hashCode() : 0);
            result = 31 * result + (twitterName != null ? twitterName.hashCode() : 0);
            return result;
        }
    }
}
