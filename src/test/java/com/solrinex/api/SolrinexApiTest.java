/*
 * Runs SolrinexApi against the test server's data and against answers set by the tests. It covers
 * Twitter and Facebook sign-in, account linking, listing order and paging, search, deletion, the
 * secure URL switch, and how failed or odd answers become ApiException messages. StandInServer
 * reloads its data before each test, so the deletion in one test does not reach the others.
 */
package com.solrinex.api;

import com.solrinex.api.bean.CategoriesResponse;
import com.solrinex.api.bean.SearchResult;
import com.solrinex.api.bean.Session;
import com.solrinex.api.bean.SolrinexMedia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SolrinexApiTest extends StandInServer {

    /**
     * The Twitter token that the server's data ties to the account annlee, user 1001.
     */
    private static final String ANN = "twitter-token-ann";

    /**
     * Keeps the ids in listing order, so the list comparisons also check the order.
     */
    private static List<String> ids(List<? extends SolrinexMedia> media) {
        List<String> ids = new ArrayList<String>();
        for (SolrinexMedia m : media) {
            ids.add(m.getMediaId());
        }
        return ids;
    }

    /**
     * Returns the ApiException message of a top-content call. fail throws AssertionError, so the
     * final return null is there only so that the method compiles.
     */
    private static String topContentError() {
        try {
            new SolrinexApi(newValues()).getTopContent(1, 20);
        } catch (ApiException e) {
            return e.getMessage();
        }
        fail("no ApiException");
        return null;
    }

    @Test
    public void twitterSignInGivesTheAccountsSession() throws Exception {
        // The user id is the Twitter-side 1001, and the complete id is the screen name annlee.
        Session session = new SolrinexApi(newValues()).authenticate(twitter(ANN));
        assertTrue(session.isValid());
        assertEquals("1001", session.getUserId());
        assertEquals("annlee", session.getCompleteUserId());
    }

    @Test
    public void facebookSignInGivesTheAccountsSession() throws Exception {
        // A Facebook-only account: its complete id is the Facebook id 2003, the rule SessionTest
        // checks.
        Session session = new SolrinexApi(newValues()).facebookAuthenticate("facebook-token-cat");
        assertTrue(session.isValid());
        assertEquals("3", session.getSolrinexUserId());
        assertEquals("2003", session.getCompleteUserId());
    }

    @Test
    public void connectingAFacebookAccountJoinsItToTheTwitterOne() throws Exception {
        SolrinexApi api = signedIn(ANN);
        // After ben's Facebook account 2002 is joined to ann, a Facebook sign-in as ben returns
        // ann's Solrinex user 1.
        String raw = api.connectAccounts(api.getValues().getSession().getToken(), "facebook-token-ben", "2002");
        assertTrue(raw, raw.contains("\"facebook_id\":\"2002\""));
        assertEquals("1", new SolrinexApi(newValues()).facebookAuthenticate("facebook-token-ben").getSolrinexUserId());
    }

    @Test
    public void topContentListsAllMediaMostViewedFirst() throws Exception {
        // Content of all users, ordered by views from the highest down: 201 leads with 300 views.
        List<SolrinexMedia> top = new SolrinexApi(newValues()).getTopContent(1, 20);
        assertEquals(Arrays.asList("201", "101", "301", "103", "102"), ids(top));
        assertEquals("Concert in the park", top.get(0).getMessage());
        assertEquals(300, top.get(0).getViews());
    }

    @Test
    public void topVideosListsTheVideosOfAPage() throws Exception {
        // Page 2 with a page size of 2 holds only the third video, 103.
        assertEquals(Arrays.asList("103"), ids(new SolrinexApi(newValues()).getTopVideos(2, 2)));
    }

    @Test
    public void contentOfAUserComesByNameOrFromTheSession() throws Exception {
        // The default order is newest first: 102, 101, 103, whether the user is named or taken
        // from the session.
        List<String> newestFirst = Arrays.asList("102", "101", "103");
        assertEquals(newestFirst, ids(new SolrinexApi(newValues()).getContent("annlee", 1, 20)));
        assertEquals(newestFirst, ids(signedIn(ANN).getContent(null, 1, 20)));
    }

    @Test
    public void videosOfAUserFollowTheDefaultOrder() throws Exception {
        SolrinexApi api = new SolrinexApi(newValues());
        // With ORDER_BY_VIEWS, annlee's videos come as 101 and then 103; 102 is missing from her
        // videos.
        api.getValues().setDefaultOrder(Constants.ORDER_BY_VIEWS);
        assertEquals(Arrays.asList("101", "103"), ids(api.getVideos("annlee", 1, 20)));
    }

    @Test
    public void searchFindsTheMessagesHoldingTheQuery() throws Exception {
        // The result echoes the query, and its match count of 2 equals the number of items.
        SearchResult result = new SolrinexApi(newValues()).search("BAY", 1, 20);
        assertEquals("BAY", result.getQuery());
        assertEquals(2, result.getMatches());
        assertEquals(Arrays.asList("101", "103"), ids(result.getSearchItems()));
    }

    @Test
    public void deleteRemovesOnlyTheUsersOwnMedia() throws Exception {
        SolrinexApi api = signedIn(ANN);
        // delete returns the removed id, and the media then leaves the listing. 201 belongs to
        // another user, so deleting it throws.
        assertEquals("101", api.delete("101").getMediaId());
        assertFalse(ids(api.getTopContent(1, 20)).contains("101"));
        try {
            api.delete("201");
            fail("deleted another user's media");
        } catch (ApiException expected) {
        }
    }

    @Test
    public void sessionCallsGoToTheSecureUrlUnlessItIsTurnedOff() throws Exception {
        SolrinexApi api = signedIn(ANN);
        api.getEmail();
        assertEquals(Constants.SECURE_BASE_URL, "http://" + lastHost + "/api/");
        api.setSecureUrlEnabled(false);
        api.getEmail();
        assertEquals(Constants.BASE_URL, "http://" + lastHost + "/api/");
    }

    @Test
    public void emailIsTheAccounts() throws Exception {
        assertEquals("ann@example.com", signedIn(ANN).getEmail().getEmail());
    }

    @Test
    public void categoriesAreListed() throws Exception {
        List<CategoriesResponse.Category> categories = signedIn(ANN).getCategories().getCategories();
        assertEquals(3, categories.size());
        assertEquals("Travel", categories.get(2).getName());
    }

    @Test
    public void aNewMediaIdHasNoBytesYet() throws Exception {
        SolrinexApi api = signedIn(ANN);
        String mediaId = api.getId().getMediaId();
        // A fresh media id holds 0 bytes on the server.
        assertEquals(0, api.getLastByte(mediaId).getLastByte());
    }

    @Test
    public void aFailAnswerGivesItsMessageAndCodeOrUnknown() {
        // A fail answer becomes "msg, error code: code". Without err it becomes "Unknown", and a
        // body that is not JSON becomes "Invalid response: " followed by the body.
        answers.put(Constants.METHOD_GET_TOP_CONTENT, rsp("'stat':'fail','err':{'code':7,'msg':'Broken'}"));
        assertEquals("Broken, error code: 7", topContentError());
        answers.put(Constants.METHOD_GET_TOP_CONTENT, rsp("'stat':'fail'"));
        assertEquals("Unknown", topContentError());
        answers.put(Constants.METHOD_GET_TOP_CONTENT, "<html>");
        assertEquals("Invalid response: <html>", topContentError());
    }

    @Test
    public void aListingIsTakenOnlyWithStatusId1111() {
        // stat ok is not enough: status id 1000 is refused even though a video key is present.
        answers.put(Constants.METHOD_GET_TOP_CONTENT, rsp("'stat':'ok','status_id':1000,'video':{}"));
        assertEquals("Invalid status id: 1000", topContentError());
    }

    @Test
    public void aListingEndsAtTheFirstMissingKeyOrIsEmptyWithoutVideo() throws Exception {
        SolrinexApi api = new SolrinexApi(newValues());
        // No video key gives an empty list. With keys 0, 1 and 3, reading stops at the missing 2,
        // so d is dropped.
        answers.put(Constants.METHOD_GET_TOP_CONTENT, rsp("'stat':'ok','status_id':1111"));
        assertTrue(api.getTopContent(1, 20).isEmpty());
        answers.put(Constants.METHOD_GET_TOP_CONTENT, rsp("'stat':'ok','status_id':1111,"
                + "'video':{'0':{'media_id':'a'},'1':{'media_id':'b'},'3':{'media_id':'d'}}"));
        assertEquals(Arrays.asList("a", "b"), ids(api.getTopContent(1, 20)));
    }
}
