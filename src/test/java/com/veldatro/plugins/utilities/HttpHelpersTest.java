/*
 * Tests ServerUtil and HttpPost against a JDK HttpServer on a free loopback port, which is started
 * before each test and stopped after it. The handler records each request as one line. For /none
 * it answers 204 with no body, for /missing 404 with "nope", and otherwise 200 with "answer:"
 * followed by the request body. Asynchronous calls report through listeners into the results
 * queue, which the tests poll with a ten-second limit, so a missing callback shows up as a null
 * result, not a hang.
 */
package com.veldatro.plugins.utilities;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpHelpersTest {
    private HttpServer server;
    private String base;
    /** Each request as "METHOD path content-type accept body". */
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    /**
     * The capacity is 4, and add throws if a fifth result arrives before any have been polled.
     */
    private final BlockingQueue<String> results = new ArrayBlockingQueue<String>(4);

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; base is built from the port that was actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A header missing from the request prints as null, as the GET record shows.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-type") + " "
                    + exchange.getRequestHeaders().getFirst("Accept") + " " + body);
            if (exchange.getRequestURI().getPath().equals("/none")) {
                // A length of -1 sends the 204 with no response body.
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
                return;
            }
            boolean ok = !exchange.getRequestURI().getPath().equals("/missing");
            byte[] answer = (ok ? "answer:" + body : "nope").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : 404, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private final OnHttpGetListener getListener = new OnHttpGetListener() {
        public void OnSuccess(String response) { results.add("success " + response); }
        public void OnFailure(String response) { results.add("failure " + response); }
    };

    @Test
    public void getCallsBackWithTheBodyOrFailure() throws Exception {
        ServerUtil.GetRequestToServerAsync(base, "/feed?x=1", getListener);
        // A GET has no body, so the echo is just "answer:"; the 404 reaches OnFailure with an
        // empty response.
        assertEquals("success answer:", results.poll(10, TimeUnit.SECONDS));
        ServerUtil.GetRequestToServerAsync(base, "/missing", getListener);
        assertEquals("failure ", results.poll(10, TimeUnit.SECONDS));
        // A GET sends neither a Content-type nor an Accept header.
        assertEquals("GET /feed?x=1 null null ", requests.get(0));
    }

    @Test
    public void postsSendTheJsonWithTheContentTypes() throws Exception {
        JSONObject json = new JSONObject().put("score", 12);
        ServerUtil.PostReqToServerAsync(json, base + "/score", new OnHttpPostListener() {
            public void OnSuccess(String response) { results.add("success " + response); }
            public void OnFailure(String response) { results.add("failure " + response); }
        });
        assertEquals("success answer:{\"score\":12}", results.poll(10, TimeUnit.SECONDS));
        // The asynchronous post sends text/plain for both headers.
        assertEquals("POST /score text/plain text/plain {\"score\":12}", requests.get(0));
        // A second task built before the first runs keeps its own body and listener.
        HttpPost first = new HttpPost(new JSONObject().put("a", 1), new OnHttpPostListener() {
            public void OnSuccess(String response) { results.add("first " + response); }
            public void OnFailure(String response) { results.add("first failure " + response); }
        });
        new HttpPost(new JSONObject().put("b", 2), null);
        first.execute(base + "/first");
        assertEquals("first answer:{\"a\":1}", results.poll(10, TimeUnit.SECONDS));

        new HttpPost(json, ServerUtil.CONTENT_APPLICATION_JSON, ServerUtil.CONTENT_APPLICATION_JSON, null);
        JSONObject quest = new JSONObject().put("quest", "q-5");
        assertEquals("answer:{\"quest\":\"q-5\"}", ServerUtil.PostReqToServerSync(quest, base + "/sync"));
        // The synchronous post sends application/json for both headers. Its record is at index 2
        // because the /score and /first requests came first.
        assertEquals("POST /sync application/json application/json {\"quest\":\"q-5\"}", requests.get(2));
        // A null JSON body and an empty 204 reply both yield null.
        assertEquals(null, ServerUtil.PostReqToServerSync(null, base + "/sync"));
        assertEquals(null, ServerUtil.PostReqToServerSync(quest, base + "/none"));

        // getDataFromServer returns the body of an error reply as well, but returns null when no
        // connection can be made on port 1.
        assertEquals("nope", HttpPost.getDataFromServer(base + "/missing", "a=1", 1000, 1000));
        assertEquals(null, HttpPost.getDataFromServer("http://127.0.0.1:1/closed", "a=1", 1000, 1000));
    }
}
