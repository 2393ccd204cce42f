package com.ellerel.meddream.forward;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Assumptions;
import org.springframework.util.FileSystemUtils;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The DICOM nodes of the forward tests (Debian dcmtk started on free loopback ports) and the HTTP calls to the
 * started program, signed in by Basic as the configured local user, with the CSRF token of its login page.
 */
final class ForwardNodes implements AutoCloseable {
    static final ObjectMapper JSON = new ObjectMapper();
    static final String CT = "1.2.840.10008.5.1.4.1.1.2";
    static final String STUDY = "1.2.826.0.1.3680043.9.7434.1";
    /** Series 1 holds images 1 and 2, series 2 image 1. */
    static final List<String> IMAGES = List.of(STUDY + ".1.1", STUDY + ".1.2", STUDY + ".2.1");

    final Path dir;
    final Path received;
    private final List<Process> processes = new ArrayList<>();

    ForwardNodes(Path dir) throws IOException {
        this.dir = dir;
        this.received = Files.createDirectories(dir.resolve("received"));
    }

    /** Skips the test class, before the program starts, when a tool is not installed. */
    static void assumeInstalled(String... tools) {
        Assumptions.assumeTrue(Stream.of(tools).allMatch(tool -> Files.isExecutable(Path.of(tool))), "not installed: " + List.of(tools));
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The three images of the study, made by dump2dcm from text dumps into the given folder. */
    static List<Path> images(Path folder) throws Exception {
        Files.createDirectories(folder);
        List<Path> files = new ArrayList<>();
        for (String sop : IMAGES) {
            String series = sop.substring(0, sop.lastIndexOf('.'));
            Path dump = Files.writeString(folder.resolve(sop + ".txt"), String.join("\n", "(0002,0010) UI =LittleEndianExplicit",
                    "(0008,0016) UI [" + CT + "]", "(0008,0018) UI [" + sop + "]", "(0008,0020) DA [20240105]",
                    "(0008,0060) CS [CT]", "(0010,0010) PN [DOE^JANE]", "(0010,0020) LO [F1]", "(0020,000d) UI [" + STUDY + "]",
                    "(0020,000e) UI [" + series + "]", "(0020,0011) IS [" + series.substring(series.length() - 1) + "]",
                    "(0020,0013) IS [" + sop.substring(sop.length() - 1) + "]", "(0028,0002) US 1", "(0028,0004) CS [MONOCHROME2]",
                    "(0028,0010) US 2", "(0028,0011) US 2", "(0028,0100) US 16", "(0028,0101) US 16", "(0028,0102) US 15",
                    "(0028,0103) US 0", "(7fe0,0010) OW 0001\\0002\\0003\\0004"));
            Path file = folder.resolve(sop + ".dcm");
            run("dump2dcm", "+te", "+Fu", dump.toString(), file.toString());
            Files.delete(dump);
            files.add(file);
        }
        return files;
    }

    static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertThat(process.waitFor(30, TimeUnit.SECONDS) && process.exitValue() == 0).as(output).isTrue();
    }

    /** A storescp destination that keeps what it receives in {@link #received}, a second per file. */
    int storescp() throws Exception {
        int port = freePort();
        start(port, "storescp", "--sleep-during", "1", "-od", received.toString(), String.valueOf(port));
        return port;
    }

    /** Starts a dcmtk server and waits until it listens on the port. */
    void start(int port, String... command) throws Exception {
        processes.add(new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(dir.resolve(command[0] + ".log").toFile()).start());
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
    }

    /** SOP instance UIDs of the files the destination has received (storescp names them modality.UID), emptied after. */
    Set<String> takeReceived() throws IOException {
        try (Stream<Path> files = Files.list(received)) {
            List<Path> list = files.toList();
            for (Path file : list) {
                Files.delete(file);
            }
            return list.stream().map(p -> p.getFileName().toString().substring(3)).collect(Collectors.toSet());
        }
    }

    @Override
    public void close() {
        processes.forEach(Process::destroy);
        FileSystemUtils.deleteRecursively(dir.toFile());
    }

    /** The HTTP side: one client whose cookie store keeps the session that the CSRF token belongs to. */
    static final class Http {
        final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        final int port;
        String csrf;

        Http(int port) {
            this.port = port;
        }

        HttpRequest.Builder request(String path) {
            return HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                    .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes()));
        }

        HttpResponse<String> get(String path) throws Exception {
            return client.send(request(path).build(), HttpResponse.BodyHandlers.ofString());
        }

        HttpResponse<String> post(String path, Object body) throws Exception {
            if (csrf == null) {
                Matcher m = Pattern.compile("name=\"_csrf\" type=\"hidden\" value=\"([^\"]+)\"").matcher(get("/login").body());
                csrf = m.find() ? m.group(1) : "";
            }
            return client.send(request(path).header("Content-Type", "application/json").header("X-CSRF-TOKEN", csrf)
                    .POST(HttpRequest.BodyPublishers.ofString(JSON.writeValueAsString(body))).build(), HttpResponse.BodyHandlers.ofString());
        }

        /** POST /forward/send; the encrypted job id of the started forward. */
        String send(Object body) throws Exception {
            HttpResponse<String> sent = post("/forward/send", body);
            assertThat(sent.statusCode()).as(sent.body()).isEqualTo(202);
            return JSON.readTree(sent.body()).get("jobId").asText();
        }

        /** GET /forward/status until it is neither preparing nor processing; every status seen is added to seen. */
        JsonNode await(String jobId, List<String> seen) throws Exception {
            for (int i = 0; i < 600; i++) {
                HttpResponse<String> response = get("/forward/status/" + jobId);
                JsonNode status = JSON.readTree(response.body());
                String value = status.has("status") ? status.get("status").asText() : "http " + response.statusCode();
                if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(value)) {
                    seen.add(value);
                }
                if (!value.equals("preparing") && !value.equals("processing")) {
                    return status;
                }
                Thread.sleep(50);
            }
            throw new AssertionError("The forward did not end: " + seen);
        }
    }
}
