/*
 * Runs MultipartUploadExecutor against the server provided by StandInServer, whose inherited
 * answers map and status field the tests set before each call. One test limits a 2048-byte file to
 * 1024 bytes per interval and checks the elapsed time. Another interrupts the upload from the
 * listener at its first progress report. The last checks the message that an error status becomes.
 */
package com.solrinex.api.net;

import com.solrinex.api.ApiException;
import com.solrinex.api.Constants;
import com.solrinex.api.StandInServer;
import com.solrinex.api.bean.UploadResponse;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class MultipartUploadExecutorTest extends StandInServer {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Adds up the bytes it is told of, keeps the bytes of each finished upload and the media id of
     * the last answer, and may interrupt.
     */
    public static class CountingListener implements UploadListener {
        /**
         * Sum of every bytesLastUploaded reported. With interruptOnBytes set, the second test
         * expects exactly 1024 here, which means one report before the upload stops.
         */
        public long bytes;
        public final List<Long> chunks = new ArrayList<Long>();
        public String mediaId;
        /**
         * Set by the test before the upload starts. When true, every onBytesUploaded call asks the
         * executor to stop.
         */
        boolean interruptOnBytes;
        boolean interrupted;

        public void onUploadStart(MultipartUploadExecutor task, long startmark) {
        }

        public void onBytesUploaded(MultipartUploadExecutor task, int bytesLastUploaded, long totalBytesUploaded, long totalBytes) {
            bytes += bytesLastUploaded;
            if (interruptOnBytes) {
                task.setInterrupted(true);
            }
        }

        public void onUploadFinish(MultipartUploadExecutor task, long totalInterval, long totalBytesSoFar) {
            chunks.add(totalBytesSoFar);
        }

        public void onResponse(MultipartUploadExecutor task, UploadResponse response) {
            mediaId = response.getMediaId();
        }

        public void onInterrupted(MultipartUploadExecutor task) {
            interrupted = true;
        }
    }

    @Test
    public void aByteLimitPerIntervalSlowsTheUploadDown() throws Exception {
        answers.put(Constants.METHOD_UPLOAD_PIC_AND_POST, rsp("'stat':'ok'"));
        File file = folder.newFile();
        Files.write(file.toPath(), new byte[2048]);
        MultipartUploadExecutor executor = new MultipartUploadExecutor();
        executor.init();
        executor.setUploadItem(new FileUploadItem(file));
        // At 1024 bytes per interval the 2048 bytes need two intervals, and the assertion below
        // expects that to take at least 1000 ms in total.
        executor.setMaxBytesPerIntervalLimit(1024);

        Response response = executor.execute(new Request(RequestMethod.POST, Constants.BASE_URL, Constants.METHOD_UPLOAD_PIC_AND_POST));
        assertEquals(200, response.getCode());
        assertTrue("took " + executor.getTotalInterval() + " ms", executor.getTotalInterval() >= 1000);
    }

    @Test
    public void interruptingFromTheListenerStopsTheUpload() throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), new byte[3000]);
        CountingListener listener = new CountingListener();
        listener.interruptOnBytes = true;
        try {
            // The test expects the interruption to come out as an ApiException whose cause is an
            // InterruptedException, and onInterrupted to have been called.
            signedIn("twitter-token-ann").uploadPic(new FileUploadItem(file), null, "stopped", null, null, false, false, listener);
            fail("no ApiException");
        } catch (ApiException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof InterruptedException);
        }
        assertTrue(listener.interrupted);
        // The file holds 3000 bytes, but only the first report, of 1024 bytes, should arrive
        // before the stop.
        assertEquals(1024, listener.bytes);
    }

    @Test
    public void anErrorStatusComesBackAsTheResponsesCode() throws Exception {
        answers.put(Constants.METHOD_UPLOAD_PIC_AND_POST, rsp("'stat':'fail','err':{'code':9,'msg':'Disk full'}"));
        // The body reports fail with err code 9, yet the expected message carries only the HTTP
        // status 500, not the err code or its msg.
        status = 500;
        try {
            // An empty file is enough here, since the failure comes from the status and not from
            // the upload.
            signedIn("twitter-token-ann").uploadPic(new FileUploadItem(folder.newFile()), null, "refused", null, null, false, false, null);
            fail("no ApiException");
        } catch (ApiException e) {
            assertEquals("Unable to read from server [500]", e.getMessage());
        }
    }
}
