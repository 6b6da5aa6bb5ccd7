/*
 * Checks when a Session counts as valid and which of the account ids getCompleteUserId returns.
 */
package com.solrinex.api.bean;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SessionTest {

    @Test
    public void aSessionIsValidWithATokenUntilItsTimeToLiveRunsOut() {
        Session session = new Session();
        // A time to live alone is not enough: the session stays invalid until it has a token.
        session.setTimeToLive(60000);
        assertFalse(session.isValid());
        session.setToken("token");
        assertTrue(session.isValid());
        // expected is taken after setToken, and the 1000 ms tolerance absorbs the time between the
        // two calls.
        long expected = System.currentTimeMillis() + 60000;
        assertTrue(Math.abs(session.getExpirationTimestamp() - expected) < 1000);
        // A negative time to live puts the expiration in the past, so the session turns invalid
        // even with its token.
        session.setTimeToLive(-1);
        assertFalse(session.isValid());
    }

    @Test
    public void theCompleteUserIdFollowsTheAccountsAndThePicture() {
        Session session = new Session();
        assertNull(session.getCompleteUserId());

        // With only Facebook data, the complete id is the Facebook id 2003.
        Session.UserInfo info = new Session.UserInfo();
        info.setFacebookId("2003");
        info.setFacebookName("Cat Ng");
        session.setUserInfo(info);
        assertEquals("2003", session.getCompleteUserId());

        // Adding Twitter data switches the complete id to the screen name catng.
        info.setTwitterId("1003");
        info.setTwitterName("Cat Ng");
        info.setTwitterScreenName("catng");
        assertEquals("catng", session.getCompleteUserId());
        // Setting this profile picture URL turns the complete id back to the Facebook id.
        session.setProfilePictureUrl("/pictures/facebook/2003.jpg");
        assertEquals("2003", session.getCompleteUserId());
    }
}
