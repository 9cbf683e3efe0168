// Stand-in for the app's content server (not to be had here): a small server on this machine that
// answers the sessions request for real from its own data file (sessions.json beside this file).
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GET /sessions?tagId=T&lastId=L&count=N answers the sessions of tag T whose Id is above L, oldest
 * first, at most N, as [{Id, SeasonTitle, SeasonImage, Body}]; an empty array when there are none.
 */
public class ContentServer {

    private final HttpServer server;
    private final JsonArray sessions;

    public ContentServer(int port, Path data) throws IOException {
        sessions = JsonParser.parseString(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)).getAsJsonArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sessions", this::answer);
        server.start();
    }

    public String sessionsUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sessions";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        int tagId = Integer.parseInt(query.getOrDefault("tagId", "-1"));
        int lastId = Integer.parseInt(query.getOrDefault("lastId", "0"));
        int count = Integer.parseInt(query.getOrDefault("count", "1"));

        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : sessions) {
            JsonObject session = element.getAsJsonObject();
            if (session.get("tagId").getAsInt() == tagId && session.get("Id").getAsInt() > lastId) {
                found.add(session);
            }
        }
        found.sort(Comparator.comparingInt(session -> session.get("Id").getAsInt()));
        JsonArray answer = new JsonArray();
        for (JsonObject session : found.subList(0, Math.min(count, found.size()))) {
            JsonObject copy = session.deepCopy();
            copy.remove("tagId");
            answer.add(copy);
        }

        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Arguments: [port, default 8089] [data file, default stubs/contentserver/sessions.json]. */
    public static void main(String[] args) throws IOException {
        ContentServer server = new ContentServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                Paths.get(args.length > 1 ? args[1] : "stubs/contentserver/sessions.json"));
        System.out.println("content server stand-in: " + server.sessionsUrl());
    }
}
