/*
 * Carries four OAuth credentials for Twitter as final fields: the consumer key and secret, plus
 * the access token and its secret. The constructor is private, so instances come only from
 * Builder. Its chained setters collect the values, and build hands them to the constructor.
 */
package com.solrinex.api.bean;

public class TwitterAuthPack  {
    private final String consumerKey;
    private final String consumerSecret;
    private final String oAuthToken;
    private final String oAuthTokenSecret;

    /**
     * Private, so the Builder is the only way to create a pack.
     */
    private TwitterAuthPack(String consumerKey, String consumerSecret, String oAuthToken, String oAuthTokenSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.oAuthToken = oAuthToken;
        this.oAuthTokenSecret = oAuthTokenSecret;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getOAuthToken() {
        return oAuthToken;
    }

    public String getOAuthTokenSecret() {
        return oAuthTokenSecret;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }


    /**
     * A mutable staging area: each setter stores one value and returns this so calls can be
     * chained. build can be called again to produce separate packs from the current values.
     */
    public static class Builder {
        private String consumerKey;
        private String consumerSecret;
        private String oAuthToken;
        private String oAuthTokenSecret;

        public Builder setConsumerKey(String consumerKey) {
            this.consumerKey = consumerKey;
            return this;
        }

        public Builder setConsumerSecret(String consumerSecret) {
            this.consumerSecret = consumerSecret;
            return this;
        }

        public Builder setOAuthToken(String oAuthToken) {
            this.oAuthToken = oAuthToken;
            return this;
        }

        public Builder setOAuthTokenSecret(String oAuthTokenSecret) {
            this.oAuthTokenSecret = oAuthTokenSecret;
            return this;
        }

        public TwitterAuthPack build() {
            checkNulls(consumerKey, consumerSecret, oAuthToken, oAuthTokenSecret);

            return new TwitterAuthPack(consumerKey, consumerSecret, oAuthToken, oAuthTokenSecret);
        }

        private void checkNulls(String... params) throws NullPointerException  {
           if (params.length == 0) {
               throw new NullPointerException();
           }
        }
    }
}
