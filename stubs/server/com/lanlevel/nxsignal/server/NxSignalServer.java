/*
 * Stand-in for the analytics SDK's server (the one NxAdapterSignal posts to), for tests and the
 * start; the app never runs it. A plain com.sun.net.httpserver server on 127.0.0.1, port 18081 as
 * the SDK's configuration asset (NxSignalConfig.json) names it:
 *   POST api/create_sig {"api_key", "nexon_device_id"} answers {"sig"}, a SHA-256 of the two and a
 *        secret made at each start, and remembers which device it was made for;
 *   POST api/raw {"nxa", "nxenv", "nxv", "e": [events]} accepts the batch only when every event
 *        carries a signature made here for its own nexon_device_id (else 401), and keeps the
 *        events in memory so that a run can read them back (getEvents).
 * setUnavailable(true) makes api/raw answer 503, as the server does when it is down for upkeep.
 */
package com.lanlevel.nxsignal.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NxSignalServer {
    public static final int PORT = 18081;

    private final HttpServer server;
    private final String secret = UUID.randomUUID().toString();
    private final Map<String, String> deviceIdsBySignature = new HashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private int rawRequestCount = 0;
    private volatile boolean unavailable = false;

    private NxSignalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/create_sig", this::createSignature);
        server.createContext("/api/raw", this::receiveEvents);
    }

    public static NxSignalServer start(int port) throws IOException {
        NxSignalServer signalServer = new NxSignalServer(port);
        signalServer.server.start();
        return signalServer;
    }

    public void stop() {
        server.stop(0);
    }

    /** Events accepted so far, in the order received. */
    public synchronized List<JsonObject> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized int getSignatureCount() {
        return deviceIdsBySignature.size();
    }

    /** Batches posted to api/raw, accepted or not. */
    public synchronized int getRawRequestCount() {
        return rawRequestCount;
    }

    public void setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
    }

    private void createSignature(HttpExchange exchange) throws IOException {
        JsonObject request = readJson(exchange);
        String apiKey = request != null && request.has("api_key") ? request.get("api_key").getAsString() : null;
        String deviceId = request != null && request.has("nexon_device_id") ? request.get("nexon_device_id").getAsString() : null;
        if (apiKey == null || deviceId == null) {
            respond(exchange, 400, "{\"error\":\"api_key and nexon_device_id are required\"}");
            return;
        }
        String signature = sha256(apiKey + ":" + deviceId + ":" + secret);
        synchronized (this) {
            deviceIdsBySignature.put(signature, deviceId);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("sig", signature);
        respond(exchange, 200, answer.toString());
    }

    private void receiveEvents(HttpExchange exchange) throws IOException {
        JsonObject request = readJson(exchange);
        synchronized (this) {
            rawRequestCount++;
        }
        if (unavailable) {
            respond(exchange, 503, "{\"error\":\"unavailable\"}");
            return;
        }
        if (request == null || !request.has("nxa") || !request.has("e") || !request.get("e").isJsonArray()) {
            respond(exchange, 400, "{\"error\":\"nxa and e are required\"}");
            return;
        }
        List<JsonObject> batch = new ArrayList<>();
        synchronized (this) {
            for (JsonElement element : request.getAsJsonArray("e")) {
                JsonObject event = element.getAsJsonObject();
                String signature = event.has("signature") ? event.get("signature").getAsString() : null;
                String deviceId = event.has("nexon_device_id") ? event.get("nexon_device_id").getAsString() : null;
                if (signature == null || deviceId == null || !deviceId.equals(deviceIdsBySignature.get(signature))) {
                    respond(exchange, 401, "{\"error\":\"bad signature\"}");
                    return;
                }
                batch.add(event);
            }
            events.addAll(batch);
        }
        respond(exchange, 200, "{\"received\":" + batch.size() + "}");
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            JsonElement json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (RuntimeException ex) {
            return null;
        }
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // No kept-alive connections, so that a restarted server meets no stale ones.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String sha256(String value) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Runs the stand-in on its own until the process is stopped (Ctrl-C). */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("NxSignalServer listening on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT) + "/");
    }
}
