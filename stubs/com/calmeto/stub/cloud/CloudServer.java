/*
 * Stand-in for the monitoring server the cloud half talks to (it cannot be had here): a small HTTP server on loopback.
 * OkHttp reaches it through the JVM proxy setting (routeProxy), so the app's *.example hosts stay as written; requests
 * arrive in absolute form and are routed by path and the "action" parameter. Data lives in one JSON file per top-level
 * key in a folder (stubs/cloud-data); start() serves a temporary copy, so runs do not change the committed data.
 * Every answer is computed by the action classes (AuthActions, HomeActions, DataActions) from the request and that data.
 */
package com.calmeto.stub.cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class CloudServer {
    public interface Action {
        JsonElement handle(Call call) throws ApiError;
    }

    public interface Route {
        Reply handle(Call call) throws IOException;
    }

    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final File dir;
    private final JsonObject data = new JsonObject();
    private final Map<String, Action> actions = new HashMap<>();
    private final Map<String, Boolean> signed = new HashMap<>();
    private final Map<String, Route> files = new HashMap<>();
    private HttpServer http;

    private CloudServer(File dir) throws IOException {
        this.dir = dir;
        File[] list = dir.listFiles();
        if (list != null) {
            for (File f : list) {
                if (f.getName().endsWith(".json")) {
                    String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                    data.add(f.getName().substring(0, f.getName().length() - 5), JsonParser.parseString(text));
                }
            }
        }
        AuthActions.register(this);
        HomeActions.register(this);
        DataActions.register(this);
    }

    /** Serves a temporary copy of the data folder on 127.0.0.1 and a free port. */
    public static CloudServer start(File dataDir) throws IOException {
        File copy = Files.createTempDirectory("cloud-data").toFile();
        File[] list = dataDir.listFiles();
        if (list != null) {
            for (File f : list) {
                if (f.isFile()) {
                    Files.copy(f.toPath(), new File(copy, f.getName()).toPath());
                }
            }
        }
        CloudServer server = new CloudServer(copy);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.http.createContext("/", server::serve);
        server.http.setExecutor(Executors.newCachedThreadPool());
        server.http.start();
        return server;
    }

    public void routeProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public JsonObject data() {
        return data;
    }

    /** Writes each top-level key back to its file in the served copy. */
    public synchronized void save() throws IOException {
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            Files.write(new File(dir, e.getKey() + ".json").toPath(), GSON.toJson(e.getValue()).getBytes(StandardCharsets.UTF_8));
        }
    }

    public void stop() {
        http.stop(0);
    }

    public void action(String name, boolean needsSignature, Action action) {
        actions.put(name, action);
        signed.put(name, needsSignature);
    }

    public void file(String path, Route route) {
        files.put(path, route);
    }

    public synchronized JsonObject findUser(String usr) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (usr != null && usr.equals(e.getAsJsonObject().get("usr").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private synchronized JsonObject findToken(String token) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonElement t = e.getAsJsonObject().get("token");
            if (token != null && t != null && token.equals(t.getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Call call = new Call(ex, readAll(ex.getRequestBody()));
            Route route = files.get(call.path);
            if (route != null) {
                reply = route.handle(call);
            } else {
                reply = envelope(call);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply envelope(Call call) {
        boolean publicHost = call.path.startsWith("/public/");
        if (!publicHost && !call.path.startsWith("/ws/")) {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        JsonObject out = new JsonObject();
        try {
            String name = call.param("action");
            Action action = actions.get(name);
            if (action == null) {
                throw new ApiError(0x0003, "ERR_ACTION");
            }
            if (signed.get(name)) {
                call.user = verify(call);
            }
            JsonElement dat;
            synchronized (this) {
                dat = action.handle(call);
                save();
            }
            out.addProperty("err", 0);
            out.addProperty("desc", "OK");
            if (dat != null) {
                out.add("dat", dat);
            }
        } catch (ApiError e) {
            out.addProperty("err", e.err);
            out.addProperty("desc", publicHost ? e.desc : e.desc.replaceFirst("^ERR_?", ""));
        } catch (IOException e) {
            out.addProperty("err", 1);
            out.addProperty("desc", "ERR_IO");
        }
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    /** Checks sign = sha1hex(salt + secret + token + tail), tail = the query after token=..., raw or percent-decoded. */
    private JsonObject verify(Call call) throws ApiError {
        String token = call.param("token");
        JsonObject user = findToken(token);
        String q = call.rawQuery;
        int at = q == null ? -1 : q.indexOf("&token=");
        if (user == null || at < 0) {
            throw new ApiError(0x000A, "ERR_SIGN");
        }
        int tailStart = q.indexOf('&', at + 1);
        String tail = tailStart < 0 ? "" : q.substring(tailStart);
        String head = call.param("salt") + user.get("secret").getAsString() + token;
        String sign = call.param("sign");
        if (!sha1Hex(head + tail).equals(sign) && !sha1Hex(head + percentDecode(tail)).equals(sign)) {
            throw new ApiError(0x000A, "ERR_SIGN");
        }
        return user;
    }

    public static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '%' && i + 2 < b.length) {
                out.write(Integer.parseInt(new String(b, i + 1, 2, StandardCharsets.US_ASCII), 16));
                i += 2;
            } else {
                out.write(b[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static String sha1Hex(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** RC4 with the key's ASCII bytes over the hex data; returns the plain text (the app wraps sha1 hex strings). */
    public static String rc4Hex(String keyText, String hexData) {
        byte[] key = keyText.getBytes(StandardCharsets.US_ASCII);
        byte[] in = new byte[hexData.length() / 2];
        for (int i = 0; i < in.length; i++) {
            in[i] = (byte) Integer.parseInt(hexData.substring(2 * i, 2 * i + 2), 16);
        }
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[in.length];
        for (int k = 0, i = 0, j = 0; k < in.length; k++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[k] = (byte) (in[k] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return new String(out, StandardCharsets.ISO_8859_1);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static URI uri(HttpExchange ex) {
        return ex.getRequestURI();
    }
}
