/*
 * Checks RawSolrinexApi against the local test server. It covers raw XML answers, a session check
 * made before anything is sent, refusal of a non-200 status, the need for a username, and the
 * defaults sent for page arguments.
 */
package com.solrinex.api;

import com.solrinex.api.bean.Values;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class RawSolrinexApiTest extends StandInServer {

    @Test
    public void aCallWithFormatXmlAnswersRawXml() throws Exception {
        Values values = newValues();
        values.setFormat(Constants.FORMAT_XML);
        // Page 1 of size 2 gives two video elements, and the first is 201, the most-viewed one.
        String raw = new RawSolrinexApi(values).getTopVideos(1, 2);
        assertTrue(raw, raw.startsWith("<rsp><stat>ok</stat>"));
        Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(raw)));
        assertEquals(2, xml.getElementsByTagName("video").getLength());
        assertEquals("201", xml.getElementsByTagName("media_id").item(0).getTextContent());
    }

    @Test
    public void aSessionCallWithoutAValidSessionSendsNothing() {
        // The answer is set only so that any request that was sent would be recorded; the empty
        // list below proves none went out.
        answers.put(Constants.METHOD_GET_EMAIL, rsp("'stat':'ok'"));
        try {
            new RawSolrinexApi(newValues()).getEmail();
            fail("no ApiException");
        } catch (ApiException e) {
            assertEquals("Invalid session, authenticate first!", e.getMessage());
        }
        assertTrue(requests.isEmpty());
    }

    @Test
    public void anHttpStatusOtherThan200IsRefused() {
        answers.put(Constants.METHOD_GET_TOP_VIDEOS, rsp("'stat':'ok'"));
        // The server answers with a valid body but status 503, and the message carries that code
        // in brackets.
        status = 503;
        try {
            new RawSolrinexApi(newValues()).getTopVideos(1, 20);
            fail("no ApiException");
        } catch (ApiException e) {
            assertEquals("Unable to read from server [503]", e.getMessage());
        }
    }

    @Test
    public void contentWithoutUsernameNeedsTheSessionsUserInfo() {
        try {
            // A null username with an empty session has no user info to fall back on.
            new RawSolrinexApi(newValues()).getContent(null, 1, 20);
            fail("no ApiException");
        } catch (ApiException e) {
            assertEquals("Invalid username", e.getMessage());
        }
    }

    @Test
    public void pageAndPageSizeBelowOneAreSentAsTheDefaults() throws Exception {
        answers.put(Constants.METHOD_GET_TOP_CONTENT, rsp("'stat':'ok'"));
        new RawSolrinexApi(newValues()).getTopContent(0, 0);
        // 0 and 0 are sent as page 1 and page size 20, in that order within the recorded body.
        assertTrue(requests.get(0), requests.get(0).contains("page=1&page_size=20"));
    }
}
