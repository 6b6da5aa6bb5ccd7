/*
 * Checks that Response equality and hashCode follow the status code and the body bytes, so two
 * responses built from equal input match and a different body does not.
 */
package com.solrinex.api.net;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class ResponseTest {

    private static Response response(int code, String body) {
        return new Response(code, new ByteArrayInputStream(body.getBytes()));
    }

    @Test
    public void responsesWithTheSameCodeAndBodyAreEqualAndHashAlike() {
        assertEquals(response(200, "{\"rsp\":{}}"), response(200, "{\"rsp\":{}}"));
        assertEquals(response(200, "{\"rsp\":{}}").hashCode(), response(200, "{\"rsp\":{}}").hashCode());
        assertNotEquals(response(200, "{\"rsp\":{}}"), response(200, "{}"));
    }
}
