/*
 * Wraps one HttpExchange: the constructor reads the whole body as UTF-8, then fills one map from
 * the raw query and, by Content-Type, from a form body or a JSON object's top-level fields, so
 * body values overwrite query values of the same key. Every answer goes through send, which json,
 * text, xml and redirect all call, and send sets sent. data and dataBytes load classpath files
 * under /data.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request, parsed (query, form or JSON body), and its answer. */
public class Exchange {
    public static final Gson GSON = new Gson();

    private final HttpExchange he;
    private final String body;
    private final Map<String, String> params = new LinkedHashMap<>();
    private boolean sent;

    Exchange(HttpExchange he) throws IOException {
        this.he = he;
        try (InputStream in = he.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        parse(he.getRequestURI().getRawQuery());
        String type = header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(body);
        } else if (type != null && type.startsWith("application/json") && body.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString()
                        : e.getValue().toString());
            }
        }
    }

    private void parse(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public String method() {
        return he.getRequestMethod();
    }

    /** The Host header without its port. */
    public String host() {
        String h = header("Host");
        if (h == null) {
            return "";
        }
        int colon = h.indexOf(':');
        return colon < 0 ? h : h.substring(0, colon);
    }

    public String path() {
        return he.getRequestURI().getPath();
    }

    public String rawQuery() {
        return he.getRequestURI().getRawQuery();
    }

    public String header(String name) {
        return he.getRequestHeaders().getFirst(name);
    }

    public String body() {
        return body;
    }

    /** A query, form or top-level JSON field. */
    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String fallback) {
        String v = params.get(name);
        return v == null ? fallback : v;
    }

    public Map<String, String> params() {
        return params;
    }

    public boolean sent() {
        return sent;
    }

    public void send(int status, String contentType, byte[] data) throws IOException {
        sent = true;
        he.getResponseHeaders().set("Content-Type", contentType);
        // For HttpServer, a length of -1 means no body follows, while 0 would start a chunked
        // body.
        he.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = he.getResponseBody()) {
                out.write(data);
            }
        }
    }

    public void send(int status, String contentType, String text) throws IOException {
        send(status, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public void json(int status, Object value) throws IOException {
        send(status, "application/json", value instanceof String ? (String) value : GSON.toJson(value));
    }

    /** Sends the client on to another address (302). */
    public void redirect(String location) throws IOException {
        he.getResponseHeaders().set("Location", location);
        send(302, "text/plain", location);
    }

    public void text(String text) throws IOException {
        send(200, "text/plain", text);
    }

    public void xml(String xml) throws IOException {
        send(200, "text/xml", xml);
    }

    /** A data file from src/main/resources/data. */
    public static String data(String name) {
        try (InputStream in = Exchange.class.getResourceAsStream("/data/" + name)) {
            if (in == null) {
                throw new IllegalArgumentException("no data file " + name);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] dataBytes(String name) {
        try (InputStream in = Exchange.class.getResourceAsStream("/data/" + name)) {
            if (in == null) {
                throw new IllegalArgumentException("no data file " + name);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
