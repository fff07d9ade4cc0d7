/*
 * Stand-in for the SoundCloud API, which can't be reached here: a small HTTP server on a loopback
 * port that serves the track search the app's client calls (GET /tracks with q, duration[to],
 * created_at[from], order and limit) from its own catalogue, soundcloud-tracks.tsv, a short
 * silent WAV at each track's stream URL, and the catalogue's image file at the artwork URL of each
 * track that has one.
 */
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SoundCloudServer {

    private static class Track {
        int id;
        String title, userName, createdAt, genre, tags, artwork;
        long duration, playbacks;
    }

    private final HttpServer _server;
    private final List<Track> _tracks = new ArrayList<>();

    public SoundCloudServer() throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                SoundCloudServer.class.getResourceAsStream("/soundcloud-tracks.tsv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#") || line.isEmpty()) continue;
                String[] f = line.split("\t");
                Track t = new Track();
                t.id = Integer.parseInt(f[0]);
                t.title = f[1];
                t.userName = f[2];
                t.duration = Long.parseLong(f[3]);
                t.createdAt = f[4];
                t.genre = f[5];
                t.playbacks = Long.parseLong(f[6]);
                t.tags = f[7];
                t.artwork = "-".equals(f[8]) ? null : f[8];
                _tracks.add(t);
            }
        }
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _server.createContext("/tracks", this::tracks);
        _server.createContext("/stream/", this::stream);
        _server.createContext("/artwork/", this::artwork);
        _server.start();
    }

    /**
     * The base address to give the app's client.
     */
    public String url() {
        return "http://127.0.0.1:" + _server.getAddress().getPort() + "/";
    }

    public void stop() {
        _server.stop(0);
    }

    private void tracks(HttpExchange exchange) throws IOException {
        // No client_id is checked, whereas the SoundCloud API rejects a request without one.
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        // Each word of q must appear as a plain substring of title, user name, genre or tags; this
        // is a simple filter, not SoundCloud's search.
        String[] words = query.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        long durationTo = Long.parseLong(query.getOrDefault("duration[to]", String.valueOf(Long.MAX_VALUE)));
        String createdFrom = query.getOrDefault("created_at[from]", "").replace('/', '-');
        int limit = Integer.parseInt(query.getOrDefault("limit", "50"));

        List<Track> found = new ArrayList<>();
        for (Track t : _tracks) {
            String text = (t.title + " " + t.userName + " " + t.genre + " " + t.tags).toLowerCase(Locale.ROOT);
            boolean match = t.duration <= durationTo && t.createdAt.compareTo(createdFrom) >= 0;
            for (String word : words) {
                match &= text.contains(word);
            }
            if (match) found.add(t);
        }
        if ("created_at".equals(query.get("order"))) {
            found.sort(Comparator.comparing((Track t) -> t.createdAt).reversed());
        } else {
            found.sort(Comparator.comparingLong((Track t) -> t.playbacks).reversed());
        }

        List<Map<String, Object>> body = new ArrayList<>();
        for (Track t : found.subList(0, Math.min(limit, found.size()))) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", t.id);
            json.put("title", t.title);
            json.put("user", Map.of("username", t.userName));
            json.put("duration", t.duration);
            json.put("genre", t.genre);
            json.put("playback_count", t.playbacks);
            json.put("created_at", t.createdAt.replace('-', '/') + " +0000");
            json.put("artwork_url", t.artwork == null ? null : url() + "artwork/" + t.id);
            json.put("stream_url", url() + "stream/" + t.id);
            body.add(json);
        }
        send(exchange, 200, "application/json", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * One second of 8 kHz 8-bit mono silence for any known track.
     */
    private void stream(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/stream/".length());
        if (_tracks.stream().noneMatch(t -> String.valueOf(t.id).equals(id))) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        // Every stream is the same silent second, whatever duration the catalogue lists, unlike
        // SoundCloud, which serves the track's real audio.
        int samples = 8000;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        while (wav.hasRemaining()) wav.put((byte) 0x80);
        send(exchange, 200, "audio/wav", wav.array());
    }

    /**
     * The image file the catalogue names for a track, 404 for a track without artwork.
     */
    private void artwork(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/artwork/".length());
        for (Track t : _tracks) {
            if (String.valueOf(t.id).equals(id) && t.artwork != null) {
                try (InputStream in = SoundCloudServer.class.getResourceAsStream("/" + t.artwork)) {
                    send(exchange, 200, "image/png", in.readAllBytes());
                }
                return;
            }
        }
        send(exchange, 404, "text/plain", new byte[0]);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
