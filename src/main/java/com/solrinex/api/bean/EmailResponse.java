package com.solrinex.api.bean;

/**
 * The email of the session's account.
 */
public class EmailResponse extends ApiResponse {

    /**
     * No JsonKey: filled from the key matching the field name, as a test reads it.
     */
    private String email;

    public String getEmail() {
        return email;
    }
}
