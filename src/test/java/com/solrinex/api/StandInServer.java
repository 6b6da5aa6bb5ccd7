package com.solrinex.api;

import com.solrinex.api.bean.Session;
import com.solrinex.api.bean.TwitterAuthPack;
import com.solrinex.api.bean.Values;
import com.solrinex.api.utils.IOUtils;
import com.solrinex.stub.SolrinexStandIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;

/**
 * Base of the tests that call a server: one loopback server on a free port, set as both base URLs
 * of the library before Constants is loaded, as 127.0.0.1 for the plain one and localhost for the
 * secure one; lastHost holds the Host header of the last call. Each test starts on a fresh stand-in
 * of stubs/; a test may put a given answer for a method in answers, and such calls are then
 * recorded in requests ("method body") and answered with it, with the HTTP status in status.
 */
public abstract class StandInServer {

    /**
     * serve runs on the server's thread, not the test's, hence concurrent collections and volatile
     * fields.
     */
    protected static final Map<String, String> answers = new ConcurrentHashMap<String, String>();
    protected static final List<String> requests = new CopyOnWriteArrayList<String>();
    protected static volatile int status;
    protected static volatile String lastHost;
    protected static volatile SolrinexStandIn standIn;

    static {
        try {
            // Port 0 picks a free port; binding to loopback keeps the server local.
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/api/", StandInServer::serve);
            server.start();
            System.setProperty("solrinex.base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
            // Two host names for one port let lastHost tell which base URL a call used.
            System.setProperty("solrinex.secure_base_url", "http://localhost:" + server.getAddress().getPort() + "/api/");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void resetServer() throws Exception {
        standIn = new SolrinexStandIn(SolrinexStandIn.DATA_FILE);
        answers.clear();
        requests.clear();
        status = 200;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        lastHost = exchange.getRequestHeaders().getFirst("Host");
        // The method name is the path after /api/, the same key tests use in answers.
        String method = exchange.getRequestURI().getPath().substring("/api/".length());
        String answer = answers.get(method);
        if (answer == null) {
            standIn.handle(exchange);
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        IOUtils.copy(exchange.getRequestBody(), body);
        requests.add(method + " " + body);
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        // The given status is sent along with the body, for example 503 in a refusal test.
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /**
     * A JSON answer {"rsp": {fields}}, with the fields written in single quotes.
     */
    protected static String rsp(String fields) {
        // rsp("'stat':'ok'") gives {"rsp":{"stat":"ok"}}. Every single quote becomes a double one,
        // so values cannot contain a quote.
        return "{\"rsp\":{" + fields.replace('\'', '"') + "}}";
    }

    protected static Values newValues() {
        Values values = new Values();
        // An empty Session is not valid: session calls are refused until a real one is set.
        values.setSession(new Session());
        return values;
    }

    protected static TwitterAuthPack twitter(String oauthToken) {
        return new TwitterAuthPack.Builder().setConsumerKey("key").setConsumerSecret("secret")
                .setOAuthToken(oauthToken).setOAuthTokenSecret("token-secret").build();
    }

    /**
     * An API whose values hold the session of a Twitter sign-in with the given token.
     */
    protected static SolrinexApi signedIn(String oauthToken) throws ApiException {
        SolrinexApi api = new SolrinexApi(newValues());
        api.getValues().setSession(api.authenticate(twitter(oauthToken)));
        return api;
    }
}
