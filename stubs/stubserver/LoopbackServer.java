/*
 * Small replacement, on loopback, for the three servers this project talks to: the analytics SDK's
 * profile server, the push tracking server and the video feed server. Its data is in stubs/data.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoopbackServer {
    /** The port that the project's settings (res/values/settings.xml) point at. */
    public static final int PORT = 8460;
    private static final int FEED_PAGE_SIZE = 4;

    private final HttpServer server;
    private final File data;
    /** Push registrations and open acknowledgements, as "script?query", oldest first. */
    public final List<String> pushRecords = new CopyOnWriteArrayList<String>();

    private LoopbackServer(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/profile", this::profile);
        server.createContext("/push/", this::push);
        server.createContext("/feed", this::feed);
        server.createContext("/files/", this::file);
        server.start();
    }

    /** Starts the server on loopback; data is the folder with its files (stubs/data). */
    public static LoopbackServer start(int port, File data) throws IOException {
        return new LoopbackServer(port, data);
    }

    public static LoopbackServer start() throws IOException {
        return start(PORT, new File("stubs/data"));
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void answerJson(HttpExchange exchange, int status, JSONObject body) throws IOException {
        answer(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject status(int code, String reason) throws JSONException {
        return new JSONObject().put("status_code", code).put("status_reason", reason);
    }

    private JSONObject readJson(String name) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
    }

    /** GET /profile?key=API_KEY: the stored profile of that key, or 404. */
    private void profile(HttpExchange exchange) throws IOException {
        try {
            JSONObject profile = readJson("profiles.json").optJSONObject(String.valueOf(query(exchange).get("key")));
            if (profile == null) {
                answerJson(exchange, 404, status(404, "Unknown API key"));
            } else {
                answerJson(exchange, 200, profile);
            }
        } catch (JSONException e) {
            answer(exchange, 500, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** GET /push/SCRIPT.php?...: records a registration or an open acknowledgement. */
    private void push(HttpExchange exchange) throws IOException {
        String script = exchange.getRequestURI().getPath().substring("/push/".length());
        if (!script.endsWith(".php")) {
            answer(exchange, 404, "text/plain", "unknown script".getBytes(StandardCharsets.UTF_8));
            return;
        }
        pushRecords.add(script + "?" + exchange.getRequestURI().getRawQuery());
        System.out.println("push server: " + pushRecords.get(pushRecords.size() - 1));
        answer(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * GET /feed?category=C&amp;sort=S&amp;page=P[&amp;user=U]: one page of the videos of that
     * category, in that sort (of that user only), with the last page's number. Pages run from 0 to pages.
     */
    private void feed(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = query(exchange);
            JSONObject category = readJson("videos.json").optJSONObject(String.valueOf(params.get("category")));
            JSONArray videos = category == null ? null : category.optJSONArray(String.valueOf(params.get("sort")));
            int page = Integer.parseInt(params.containsKey("page") ? params.get("page") : "0");
            if (videos == null || page < 0) {
                answerJson(exchange, 400, new JSONObject().put("status", status(400, "Unknown feed or page")));
                return;
            }
            String user = params.get("user");
            if (user != null) {
                JSONArray own = new JSONArray();
                for (int i = 0; i < videos.length(); i++) {
                    if (user.equals(videos.getJSONObject(i).getJSONObject("user").optString("username"))) {
                        own.put(videos.getJSONObject(i));
                    }
                }
                videos = own;
            }
            int pages = Math.max(0, (videos.length() - 1) / FEED_PAGE_SIZE);
            String files = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
            JSONArray slice = new JSONArray();
            for (int i = page * FEED_PAGE_SIZE; i < Math.min(videos.length(), (page + 1) * FEED_PAGE_SIZE); i++) {
                JSONObject video = new JSONObject(videos.getJSONObject(i).toString());
                video.put("video_url", files + video.getString("video_url"));
                video.getJSONObject("thumbnails").put("regular", files + video.getJSONObject("thumbnails").getString("regular"));
                slice.put(video);
            }
            answerJson(exchange, 200, new JSONObject().put("status", status(200, "OK"))
                    .put("page", page).put("pages", pages).put("count", videos.length()).put("videos", slice));
        } catch (JSONException | NumberFormatException e) {
            answer(exchange, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** GET /files/NAME: a placeholder thumbnail (.png) or video (.mp4). */
    private void file(HttpExchange exchange) throws IOException {
        File file = new File(new File(data, "files"), new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            answer(exchange, 200, file.getName().endsWith(".png") ? "image/png" : "video/mp4", Files.readAllBytes(file.toPath()));
        } else {
            answer(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        }
    }
}
