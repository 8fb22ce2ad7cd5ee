// Stand-in for Google's Drive server (Drive API v2), for runs that cannot reach Google: it serves
// on 127.0.0.1 the calls the Drive v2 client (google-api-services-drive v2-rev170-1.20.0) makes:
// files.list with q "trashed=false and title contains '...'", files.delete, files.insert with the
// client's resumable media upload, and the download of a file by its downloadUrl. Files are kept
// in memory for as long as the server runs.
package com.google.drive;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * One synchronized handler serves the requests one at a time, choosing the action by path and
 * method. A resumable upload starts with a POST that opens a session in sessions and received,
 * then takes PUTs of chunks. The chunk that completes the total moves the session's metadata into
 * files and its bytes into contents, where list, get, download and delete read them. A single
 * counter, lastId, numbers both upload sessions and stored files.
 */
public class DriveServer {

    private static final Pattern TITLE_CONTAINS = Pattern.compile("title contains '((?:[^'\\\\]|\\\\.)*)'");

    private final HttpServer server;
    private final Gson gson = new Gson();
    /** Stored files' metadata by id, in insertion order, and their bytes by id. */
    private final Map<String, Map<String, Object>> files = new LinkedHashMap<>();
    private final Map<String, byte[]> contents = new HashMap<>();
    /** Resumable upload sessions by upload id: the metadata sent and the bytes received so far. */
    private final Map<String, Map<String, Object>> sessions = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> received = new HashMap<>();
    private int lastId;
    /** At 0 or more, a download sends only that many bytes and then the server stops. */
    public int cutDownloadsAt = -1;

    /** Starts serving on 127.0.0.1 at the port given, or at any free port for 0. */
    public DriveServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The root URL to hand to Drive.Builder.setRootUrl. */
    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Any non-empty Bearer token is accepted without being checked, unlike Drive, which
            // rejects tokens it did not issue.
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() == "Bearer ".length()) {
                error(ex, 401, "Login Required");
                return;
            }
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            if (path.equals("/drive/v2/files") && method.equals("GET")) {
                list(ex, query.get("q"));
            } else if (path.startsWith("/drive/v2/files/")) {
                String id = path.substring("/drive/v2/files/".length());
                if (!files.containsKey(id)) {
                    error(ex, 404, "File not found: " + id);
                } else if (method.equals("DELETE")) {
                    files.remove(id);
                    contents.remove(id);
                    send(ex, 204, null, null);
                } else if (method.equals("GET") && "media".equals(query.get("alt")) && cutDownloadsAt >= 0) {
                    // A cut download declares a chunked body, writes only part of the file and
                    // then halts the whole server, which Drive never does, so the client sees a
                    // truncated body and later calls fail to connect.
                    ex.sendResponseHeaders(200, 0);
                    ex.getResponseBody().write(contents.get(id), 0, cutDownloadsAt);
                    ex.getResponseBody().flush();
                    stop();
                } else if (method.equals("GET") && "media".equals(query.get("alt"))) {
                    send(ex, 200, (String) files.get(id).get("mimeType"), contents.get(id));
                } else if (method.equals("GET")) {
                    json(ex, 200, files.get(id));
                } else {
                    error(ex, 405, "Method not allowed");
                }
            } else if (path.equals("/upload/drive/v2/files") && "resumable".equals(query.get("uploadType"))) {
                if (method.equals("POST")) {
                    startUpload(ex);
                } else if (method.equals("PUT") && sessions.containsKey(query.get("upload_id"))) {
                    continueUpload(ex, query.get("upload_id"));
                } else {
                    error(ex, 404, "No such upload");
                }
            } else {
                error(ex, 404, "Not found: " + method + " " + path);
            }
        } finally {
            ex.close();
        }
    }

    private void list(HttpExchange ex, String q) throws IOException {
        String contains = null;
        if (q != null) {
            Matcher m = TITLE_CONTAINS.matcher(q);
            // Only the title-contains clause of q is applied, and other clauses such as
            // trashed=false are ignored, unlike Drive, which evaluates the whole query.
            if (m.find()) {
                contains = m.group(1).replaceAll("\\\\(.)", "$1").toLowerCase(Locale.ROOT);
            }
        }
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> file : files.values()) {
            if (contains == null || ((String) file.get("title")).toLowerCase(Locale.ROOT).contains(contains)) {
                items.add(file);
            }
        }
        Map<String, Object> fileList = new LinkedHashMap<>();
        fileList.put("kind", "drive#fileList");
        fileList.put("items", items);
        json(ex, 200, fileList);
    }

    /** The initiation request: the file's metadata as JSON; the answer names where the bytes go. */
    @SuppressWarnings("unchecked")
    private void startUpload(HttpExchange ex) throws IOException {
        byte[] body = body(ex);
        Map<String, Object> metadata = body.length == 0 ? new LinkedHashMap<String, Object>()
                : gson.fromJson(new String(body, StandardCharsets.UTF_8), LinkedHashMap.class);
        if (metadata.get("mimeType") == null && ex.getRequestHeaders().getFirst("X-Upload-Content-Type") != null) {
            metadata.put("mimeType", ex.getRequestHeaders().getFirst("X-Upload-Content-Type"));
        }
        String uploadId = "u" + (++lastId);
        sessions.put(uploadId, metadata);
        received.put(uploadId, new ByteArrayOutputStream());
        ex.getResponseHeaders().set("Location", getRootUrl() + "upload/drive/v2/files?uploadType=resumable&upload_id=" + uploadId);
        send(ex, 200, null, null);
    }

    /**
     * A chunk of the content, with Content-Range "bytes first-last/total" (the total is an
     * asterisk while the client does not know it yet). The last chunk stores the file and answers
     * its metadata; an earlier one answers 308 with the range received so far.
     */
    private void continueUpload(HttpExchange ex, String uploadId) throws IOException {
        ByteArrayOutputStream bytes = received.get(uploadId);
        bytes.write(body(ex));
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        String total = range == null ? null : range.substring(range.indexOf('/') + 1);
        if (total != null && (total.equals("*") || bytes.size() < Long.parseLong(total))) {
            if (bytes.size() > 0) {
                ex.getResponseHeaders().set("Range", "bytes=0-" + (bytes.size() - 1));
            }
            send(ex, 308, null, null);
            return;
        }
        Map<String, Object> file = sessions.remove(uploadId);
        received.remove(uploadId);
        String id = "f" + (++lastId);
        String now = rfc3339(new Date());
        file.put("kind", "drive#file");
        file.put("id", id);
        if (file.get("title") == null) {
            file.put("title", "Untitled");
        }
        if (file.get("mimeType") == null) {
            file.put("mimeType", "application/octet-stream");
        }
        file.put("downloadUrl", getRootUrl() + "drive/v2/files/" + id + "?alt=media");
        file.put("fileSize", String.valueOf(bytes.size()));
        file.put("createdDate", now);
        file.put("modifiedDate", now);
        file.put("labels", Collections.singletonMap("trashed", false));
        files.put(id, file);
        contents.put(id, bytes.toByteArray());
        json(ex, 200, file);
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String rfc3339(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private void error(HttpExchange ex, int code, String message) throws IOException {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        json(ex, code, Collections.singletonMap("error", error));
    }

    private void json(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            ex.getResponseBody().write(body);
        }
    }
}
