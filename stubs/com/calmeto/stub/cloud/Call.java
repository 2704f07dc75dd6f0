/* Part of the cloud server stand-in (see CloudServer): one request as the action classes see it. */
package com.calmeto.stub.cloud;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Call {
    public final String host;
    public final String path;
    public final String rawQuery;
    public final byte[] body;
    public final String contentType;
    /** The signed-in user of a signed action; null otherwise. */
    public JsonObject user;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileNames = new HashMap<>();

    Call(HttpExchange ex, byte[] body) {
        URI uri = CloudServer.uri(ex);
        String hostHeader = ex.getRequestHeaders().getFirst("Host");
        this.host = uri.getHost() != null ? uri.getHost() : hostHeader == null ? "" : hostHeader.replaceFirst(":.*", "");
        this.path = uri.getRawPath();
        this.rawQuery = uri.getRawQuery();
        this.body = body;
        this.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && !params.containsKey(pair.substring(0, eq))) {
                    params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
                }
            }
        }
        if (contentType != null && contentType.startsWith("multipart/")) {
            parseMultipart(contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    public String param(String name) {
        return params.get(name);
    }

    public byte[] file(String field) {
        return files.get(field);
    }

    public String fileName(String field) {
        return fileNames.get(field);
    }

    private void parseMultipart(String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String name = head.replaceFirst("(?s).*?; name=\"([^\"]*)\".*", "$1");
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            if (head.contains("filename=\"")) {
                fileNames.put(name, head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1"));
            }
        }
    }
}
