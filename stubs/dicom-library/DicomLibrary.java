/*
 * Stand-in for the DICOM Library upload service that the share service (com.ellerel.meddream.share) sends studies to (the multipart
 * POSTs of PartialImageToDLUploader, at the URL of com.ellerel.dicom.library.upload.url).
 *
 * Run: java stubs/dicom-library/DicomLibrary.java <port> <folder>   (loopback only; port 0 = any)
 * Point com.ellerel.dicom.library.upload.url at http://127.0.0.1:<port>/ (any path is accepted).
 *
 * Every POST is a multipart/form-data body with the file's form fields (dirIdent, fileIdent,
 * totalSize, totalCount, mailfrom, mailto, message, subject, lang, serial, filePartIndex) and one
 * part of the file ("filedata"). The part is stored in <folder>/<dirIdent>/<fileIdent>.dcm (part 0
 * starts the file, later parts are appended), the form fields in <folder>/<dirIdent>/fields.properties.
 * The answer is {"status":0,"message":"stored"}, unless the test gives another answer: the content
 * of <folder>/answer.json, when that file exists, is sent back instead (and nothing is stored).
 * Each request is printed as one line: "stored <dirIdent>/<fileIdent>.dcm part <i> (<n> bytes)"
 * or "answered <answer>".
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DicomLibrary {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern SAFE = Pattern.compile("[\\w.-]+");

    private static Path folder;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        folder = Paths.get(args[1]);
        Files.createDirectories(folder);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", DicomLibrary::accept);
        server.start();
        System.out.println("dicom-library stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    private static void accept(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Path given = folder.resolve("answer.json");
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                answer = "{\"status\":1,\"message\":\"POST only\"}";
            } else if (Files.exists(given)) {
                answer = Files.readString(given).trim();
                System.out.println("answered " + answer);
            } else {
                answer = store(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            answer = "{\"status\":1,\"message\":\"" + e.getMessage() + "\"}";
            System.out.println("refused " + e.getMessage());
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String store(String contentType, byte[] body) throws IOException {
        Matcher boundary = contentType == null ? null : BOUNDARY.matcher(contentType);
        if (boundary == null || !contentType.startsWith("multipart/form-data") || !boundary.find()) {
            throw new IllegalArgumentException("not multipart/form-data");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] file = null;
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 2 > body.length || body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                throw new IllegalArgumentException("broken multipart body");
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Matcher name = NAME.matcher(headers);
            // the content ends with the CRLF before the next delimiter
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            if (name.find()) {
                if ("filedata".equals(name.group(1))) {
                    file = content;
                } else {
                    fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
        String dirIdent = fields.getOrDefault("dirIdent", "");
        String fileIdent = fields.getOrDefault("fileIdent", "");
        if (file == null || !SAFE.matcher(dirIdent).matches() || !SAFE.matcher(fileIdent).matches()) {
            throw new IllegalArgumentException("missing filedata, dirIdent or fileIdent");
        }
        int part = Integer.parseInt(fields.getOrDefault("filePartIndex", "0"));
        Path dir = Files.createDirectories(folder.resolve(dirIdent));
        Path target = dir.resolve(fileIdent + ".dcm");
        if (part == 0) {
            Files.write(target, file);
        } else {
            Files.write(target, file, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        Properties properties = new Properties();
        properties.putAll(fields);
        try (Writer writer = Files.newBufferedWriter(dir.resolve("fields.properties"))) {
            properties.store(writer, null);
        }
        System.out.println("stored " + dirIdent + "/" + fileIdent + ".dcm part " + part + " (" + file.length + " bytes)");
        return "{\"status\":0,\"message\":\"stored\"}";
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        if (from < 0) {
            return -1;
        }
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
