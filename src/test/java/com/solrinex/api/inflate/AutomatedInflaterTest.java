/*
 * Checks AutomatedInflater.getBean on four JSON inputs: a Session with a ttl and a nested
 * user_info, categories sent as an object keyed by index, a float sent as a string, and a class
 * that has no no-argument constructor.
 */
package com.solrinex.api.inflate;

import com.solrinex.api.bean.CategoriesResponse;
import com.solrinex.api.bean.SearchResult;
import com.solrinex.api.bean.Session;

import org.junit.Test;

import twitter4j.internal.org.json.JSONObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AutomatedInflaterTest {

    public static class NoDefaultConstructor {
        public NoDefaultConstructor(String value) {
        }
    }

    private static JSONObject json(String text) throws Exception {
        // Lets the test JSON use single quotes by turning each ' into ", so {'a':1} becomes
        // {"a":1}; the texts therefore cannot hold a literal apostrophe.
        return new JSONObject(text.replace('\'', '"'));
    }

    @Test
    public void aSessionIsFilledThroughItsTtlSetterAndNestedUserInfo() throws Exception {
        Session session = AutomatedInflater.getBean(json(
                "{'stat':'ok','token':'t','ttl':60000,'user_info':{'twitter_screenname':'annlee'}}"), Session.class);
        assertEquals("ok", session.getStatus());
        assertEquals(60000, session.getTimeToLive());
        // The expiration should be about ttl milliseconds after inflation; 59000 rather than 60000
        // leaves a second for the time between inflating and this check.
        assertTrue(session.getExpirationTimestamp() > System.currentTimeMillis() + 59000);
        assertEquals("annlee", session.getUserInfo().getTwitterScreenName());
    }

    @Test
    public void aListStopsAtTheFirstMissingKey() throws Exception {
        CategoriesResponse response = AutomatedInflater.getBean(json(
                "{'categories':{'0':{'name':'Music'},'1':{'name':'Sports'},'3':{'name':'Travel'}}}"), CategoriesResponse.class);
        // Keys 0 and 1 are read and key 2 is absent, so Travel under key 3 is never reached and
        // the list holds two items.
        assertEquals(2, response.getCategories().size());
        assertEquals("Sports", response.getCategories().get(1).getName());
    }

    @Test
    public void aQuotedFloatIsParsed() throws Exception {
        assertEquals(0.25f, AutomatedInflater.getBean(json("{'search_time':'0.25'}"), SearchResult.class).getSearchTime(), 0f);
    }

    @Test
    public void aClassWithoutANoArgConstructorGivesNull() throws Exception {
        assertNull(AutomatedInflater.getBean(json("{}"), NoDefaultConstructor.class));
    }
}
