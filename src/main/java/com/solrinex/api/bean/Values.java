package com.solrinex.api.bean;

import com.solrinex.api.Constants;

/**
 * What every call of the API carries: the answer format, the source name, the session and the
 * default order of listings. A new one answers JSON from the default source, with no session.
 */
public class Values {

    private String format = Constants.FORMAT_JSON;
    private String source = Constants.DEFAULT_SOURCE;
    /**
     * Null until set. The tests set an empty Session, which session calls refuse until a valid one
     * replaces it.
     */
    private Session session;
    /**
     * Null leaves the order to the call. A test sets ORDER_BY_VIEWS and gets a user's videos by
     * views.
     */
    private String defaultOrder;

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public String getDefaultOrder() {
        return defaultOrder;
    }

    public void setDefaultOrder(String defaultOrder) {
        this.defaultOrder = defaultOrder;
    }
}
