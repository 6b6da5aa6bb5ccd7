/*
 * Uploads temporary files through UploadHelper to the test server. It checks the bytes the server
 * stores, the chunk sizes a CountingListener sees and the listings that follow. It also covers the
 * one-request picture path, the error formats, three tries of a failing chunk, and resuming from
 * getLastByte when an answer lacks a position.
 */
package com.solrinex.api;

import com.solrinex.api.bean.SolrinexMedia;
import com.solrinex.api.net.FileUploadItem;
import com.solrinex.api.net.MultipartUploadExecutorTest.CountingListener;
import com.solrinex.api.net.UploadListener;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class UploadHelperTest extends StandInServer {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file(int size) throws Exception {
        byte[] bytes = new byte[size];
        // The random generator is seeded with the size, so each size gives the same bytes on every
        // run.
        new Random(size).nextBytes(bytes);
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static SolrinexPost.Builder post(File file, UploadListener listener) {
        // The default chunk size is 1024; tests override it or switch to a picture on the returned
        // builder.
        return new SolrinexPost.Builder().setFile(file).setChunkSize(1024).setMessage("Harbour at dawn").setListener(listener);
    }

    @Test
    public void aVideoArrivesWholeInChunksOfAtMostTheChunkSize() throws Exception {
        SolrinexApi api = signedIn("twitter-token-ann");
        File file = file(2500);
        CountingListener listener = new CountingListener();
        // 2500 bytes in chunks of 1000 gives 1000, 1000 and then the remaining 500.
        assertTrue(new UploadHelper(api).upload(post(file, listener).setChunkSize(1000).create()));

        assertArrayEquals(Files.readAllBytes(file.toPath()), standIn.getStoredBytes(listener.mediaId));
        assertEquals(Arrays.asList(1000L, 1000L, 500L), listener.chunks);
        assertEquals(2500, listener.bytes);
        // The session user's newest video is the upload, with the message set in post.
        SolrinexMedia newest = api.getVideos(null, 1, 20).get(0);
        assertEquals(listener.mediaId, newest.getMediaId());
        assertEquals("Harbour at dawn", newest.getMessage());
    }

    @Test
    public void aPictureIsUploadedInOneGoAndIsNoVideo() throws Exception {
        SolrinexApi api = signedIn("twitter-token-ann");
        File file = file(3000);
        CountingListener listener = new CountingListener();
        // With setVideo(false) the file goes as a picture: it leads the user's content but not the
        // top videos.
        assertTrue(new UploadHelper(api).upload(post(file, listener).setVideo(false).create()));

        assertArrayEquals(Files.readAllBytes(file.toPath()), standIn.getStoredBytes(listener.mediaId));
        assertEquals(listener.mediaId, api.getContent(null, 1, 20).get(0).getMediaId());
        assertFalse(api.getTopVideos(1, 20).get(0).getMediaId().equals(listener.mediaId));
    }

    @Test
    public void aPictureWhoseStatusIsNotOkEndsWithTheServersError() throws Exception {
        // A picture answer whose stat is not ok gives "msg [code]", unlike the "msg, error code:
        // code" of the chunked path.
        answers.put(Constants.METHOD_UPLOAD_PIC_AND_POST, rsp("'stat':'refused','err':{'code':7,'msg':'Picture too large'}"));
        try {
            new UploadHelper(signedIn("twitter-token-ann")).upload(post(file(3000), null).setVideo(false).create());
            fail("no ApiException");
        } catch (ApiException e) {
            assertEquals("Picture too large [7]", e.getMessage());
        }
    }

    @Test
    public void theLastByteOfAnUploadIsWhatTheServerHolds() throws Exception {
        SolrinexApi api = signedIn("twitter-token-ann");
        String mediaId = api.getId().getMediaId();
        // One chunked call on a 2048-byte file, with 1024 and 2048 among its arguments, leaves the
        // server holding 1024 bytes.
        api.uploadChunked(new FileUploadItem(file(2048)), mediaId, "part", null, null, 1024, 2048, 0, false, false, null);
        assertEquals(1024, api.getLastByte(mediaId).getLastByte());
    }

    @Test(expected = IllegalStateException.class)
    public void anInvalidSessionIsRefused() throws Exception {
        // newValues holds a session without a token, so the upload is refused with
        // IllegalStateException.
        new UploadHelper(new SolrinexApi(newValues())).upload(post(file(10), null).create());
    }

    @Test
    public void threeFailedChunksEndTheUploadWithTheError() throws Exception {
        // Every chunk is answered with fail. Only methods that have an answer are recorded, so the
        // 3 requests are the three tries of the upload call alone.
        answers.put(Constants.METHOD_UPLOAD_AND_POST, rsp("'stat':'fail','err':{'code':9,'msg':'Disk full'}"));
        try {
            new UploadHelper(signedIn("twitter-token-ann")).upload(post(file(3000), null).create());
            fail("no ApiException");
        } catch (ApiException e) {
            assertEquals("Disk full, error code: 9", e.getMessage());
        }
        assertEquals(3, requests.size());
    }

    @Test
    public void anAnswerWithoutALastByteResumesFromGetLastByte() throws Exception {
        // The upload answer has no last_byte, so the position comes from the getLastByte call, the
        // second recorded request. Its 3000 equals the file size, so the upload ends there.
        answers.put(Constants.METHOD_UPLOAD_AND_POST, rsp("'stat':'ok','media_id':'x'"));
        answers.put(Constants.METHOD_GET_LAST_BYTE, rsp("'stat':'ok','last_byte':3000"));
        assertTrue(new UploadHelper(signedIn("twitter-token-ann")).upload(post(file(3000), null).create()));
        assertTrue(requests.get(1), requests.get(1).startsWith(Constants.METHOD_GET_LAST_BYTE));
    }
}
