/*
 * Signs in through a Twitter token pack and puts the returned session into the Values the API was
 * built with, before any call that needs a session. It then uploads args[0] with the message
 * args[1] through UploadHelper. A listener prints the progress of each chunk and each answer of
 * the server. Last, it prints the session user's videos, a search for the message's first word,
 * the account email and the categories. It needs at least two arguments, or args[0] or args[1]
 * throws ArrayIndexOutOfBoundsException.
 */
package com.solrinex.example;

import com.solrinex.api.SolrinexApi;
import com.solrinex.api.SolrinexPost;
import com.solrinex.api.UploadHelper;
import com.solrinex.api.bean.CategoriesResponse;
import com.solrinex.api.bean.Session;
import com.solrinex.api.bean.TwitterAuthPack;
import com.solrinex.api.bean.UploadResponse;
import com.solrinex.api.bean.Values;
import com.solrinex.api.net.MultipartUploadExecutor;
import com.solrinex.api.net.UploadListener;

import java.io.File;

/**
 * Signs in through Twitter, uploads a file as a video in chunks, then prints the user's videos, a
 * search for the first word of the message, the email and the categories.
 * Arguments: the file to upload and a message.
 */
public class Example {

    /**
     * Bytes per chunk. UploadHelperTest shows chunks of at most this size, so a 2500-byte file
     * goes as 1024, 1024 and 452 bytes.
     */
    private static final long CHUNK_SIZE = 1024;

    public static void main(String[] args) throws Exception {
        Values values = new Values();
        // A new Session has no token, so SessionTest shows it is not valid; it only gives the API
        // a session object until authenticate returns the real one.
        values.setSession(new Session());
        SolrinexApi api = new SolrinexApi(values);

        Session session = api.authenticate(new TwitterAuthPack.Builder()
                .setConsumerKey("example-consumer-key")
                .setConsumerSecret("example-consumer-secret")
                .setOAuthToken("twitter-token-ann")
                .setOAuthTokenSecret("example-token-secret")
                .build());
        // Replaces the empty session in the shared Values, so the upload and the session calls
        // below are made with the signed-in account.
        values.setSession(session);
        System.out.println("Signed in: " + session);

        SolrinexPost post = new SolrinexPost.Builder()
                .setFile(new File(args[0]))
                .setMessage(args[1])
                .setChunkSize(CHUNK_SIZE)
                .setListener(new UploadListener() {
                    public void onUploadStart(MultipartUploadExecutor task, long startmark) {
                    }

                    // totalBytesUploaded is printed as the count within the current chunk, while
                    // totalBytes is the whole file.
                    public void onBytesUploaded(MultipartUploadExecutor task, int bytesLastUploaded, long totalBytesUploaded, long totalBytes) {
                        System.out.println("Sent " + totalBytesUploaded + " bytes of this chunk (file: " + totalBytes + " bytes)");
                    }

                    public void onUploadFinish(MultipartUploadExecutor task, long totalInterval, long totalBytesSoFar) {
                    }

                    public void onResponse(MultipartUploadExecutor task, UploadResponse response) {
                        // getLastByte parses the server's text and throws NumberFormatException
                        // when the answer carries no number.
                        System.out.println("Server holds " + response.getLastByte() + " bytes of " + response.getMediaId());
                    }

                    public void onInterrupted(MultipartUploadExecutor task) {
                    }
                })
                .create();
        // upload returns true when the whole file has been sent, as the tests assert.
        System.out.println("Upload complete: " + new UploadHelper(api).upload(post));

        // A null username means the session's own user; page 1 holds up to 20 entries.
        System.out.println("Your videos: " + api.getVideos(null, 1, 20));
        // split keeps an empty first element, so a message that starts with a space searches for
        // the empty string.
        String word = args[1].split(" ")[0];
        System.out.println("Search for '" + word + "': " + api.search(word, 1, 20));
        System.out.println("Email: " + api.getEmail().getEmail());
        for (CategoriesResponse.Category category : api.getCategories().getCategories()) {
            System.out.println("Category " + category.getId() + ": " + category.getName());
        }
    }
}
