/*
 * Checks that SolrinexPost.Builder.create refuses an incomplete post and that a post is a video by
 * default.
 */
package com.solrinex.api;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SolrinexPostTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Only IllegalStateException counts as a refusal; any other exception fails the test.
     */
    private static void assertRefused(SolrinexPost.Builder builder) {
        try {
            builder.create();
            fail("created");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void aPostNeedsAnExistingFileAndAChunkSize() throws Exception {
        // The three refused cases are no file, a file that does not exist, and a chunk size of 0.
        assertRefused(new SolrinexPost.Builder().setChunkSize(1));
        assertRefused(new SolrinexPost.Builder().setFile(new File(folder.getRoot(), "missing")).setChunkSize(1));
        assertRefused(new SolrinexPost.Builder().setFile(folder.newFile()).setChunkSize(0));
    }

    @Test
    public void aPostIsAVideoUnlessSaidOtherwise() throws Exception {
        // create accepts an empty but existing file with a chunk size of 1, and isVideo is true
        // unless setVideo(false) is called.
        assertTrue(new SolrinexPost.Builder().setFile(folder.newFile()).setChunkSize(1).create().isVideo());
    }
}
