package com.ellerel.meddream.controller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpHeaders;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.test.context.DynamicPropertyRegistry;

/**
 * Calls the started program as a browser would: HTTP Basic as the configured user, with the session cookie and the
 * CSRF token of the program's sign-in page on every request.
 */
abstract class ReportHttp {

    record Reply(int status, String body, HttpHeaders headers) {
    }

    @LocalServerPort
    int port;
    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    private String csrf;

    /** Settings (system.json with the given features), cache, licence and print folders in a new temporary folder. */
    static Path folders(DynamicPropertyRegistry registry, String features) throws IOException {
        Path dir = Files.createTempDirectory("report-test");
        Files.createDirectories(dir.resolve("settings"));
        Files.writeString(dir.resolve("settings/system.json"), "{\"features\":{" + features + "}}");
        registry.add("com.ellerel.settings.file-location", () -> dir.resolve("settings").toString());
        registry.add("com.ellerel.meddream.config-root", () -> dir.resolve("config").toString());
        registry.add("com.ellerel.preparation.cache-dir", () -> dir.resolve("cache").toString());
        registry.add("com.ellerel.license.lic-file-path", () -> dir.resolve("license.lic").toString());
        registry.add("report.printTemplatesDir", () -> dir.resolve("print").toString());
        return dir;
    }

    Reply call(String method, String path, String contentType, byte[] body) throws Exception {
        if (csrf == null) {
            Matcher m = Pattern.compile("name=\"_csrf\" type=\"hidden\" value=\"([^\"]+)\"").matcher(send(HttpRequest.newBuilder(uri("/login"))).body());
            csrf = m.find() ? m.group(1) : "";
        }
        HttpRequest.Builder request = HttpRequest.newBuilder(uri(path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("reporter:secret".getBytes()))
                .header("X-CSRF-TOKEN", csrf)
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
        if (contentType != null) {
            request.header("Content-Type", contentType);
        }
        return send(request);
    }

    Reply get(String path) throws Exception {
        return call("GET", path, null, null);
    }

    Reply post(String path, String contentType, String body) throws Exception {
        return call("POST", path, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    /** A multipart form: pairs of file name and content, sent as the "files" part of report {@code reportId}. */
    Reply upload(long reportId, String... files) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(("--b\r\nContent-Disposition: form-data; name=\"id\"\r\n\r\n" + reportId + "\r\n").getBytes());
        for (int i = 0; i < files.length; i += 2) {
            out.writeBytes(("--b\r\nContent-Disposition: form-data; name=\"files\"; filename=\"" + files[i]
                    + "\"\r\nContent-Type: text/plain\r\n\r\n" + files[i + 1] + "\r\n").getBytes());
        }
        out.writeBytes("--b--\r\n".getBytes());
        return call("POST", "/report/attachment/add", "multipart/form-data; boundary=b", out.toByteArray());
    }

    private URI uri(String path) {
        return URI.create("http://127.0.0.1:" + port + path);
    }

    private Reply send(HttpRequest.Builder request) throws Exception {
        HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
        return new Reply(response.statusCode(), response.body(), response.headers());
    }
}
