/*
 * Holds the two fields every answer shares; the inflater fills them through their @JsonKey names.
 * Subclasses add their own fields but inherit equals and hashCode, which compare only these two.
 */
package com.solrinex.api.bean;

import com.solrinex.api.inflate.JsonKey;

/**
 * The part every answer of the server shares: "stat" is "ok" or "fail", and "status_id" tells
 * listings apart.
 */
public class ApiResponse {

    @JsonKey("stat")
    private String status;
    /**
     * The tests show that a listing is accepted only with 1111 here.
     */
    @JsonKey("status_id")
    private int statusId;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ApiResponse)) return false;

        ApiResponse that = (ApiResponse) o;

        if (statusId != that.statusId) return false;
        // Null-safe comparison: two null statuses are equal, and null never equals a set status.
        if (status != null ? !status.equals(that.status) : that.status != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so any two equal answers hash alike.
        int result = status != null ? status.hashCode() : 0;
        result = 31 * result + statusId;
        return result;
    }
}
