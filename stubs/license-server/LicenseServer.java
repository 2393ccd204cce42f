/*
 * Stand-in for the licence server (activation, online check, serial check, statistics and error
 * messages of 008_license). It ALWAYS refuses: every request gets HTTP 403 with a JSON message
 * the licence code knows. It issues no licence.
 *
 * Run: java stubs/license-server/LicenseServer.java [port]   (default 18080, loopback only)
 * Point com.ellerel.license.lic-server-url and com.ellerel.license.lic-statistic-server-url at
 * http://127.0.0.1:<port>/
 * Each refused request is printed as one line: "refused <path> <request keys>".
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class LicenseServer {

    private static final Pattern KEYS = Pattern.compile("\"(\\w+)\"\\s*:");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", LicenseServer::refuse);
        server.start();
        System.out.println("license-server stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    private static void refuse(HttpExchange exchange) throws IOException {
        String request = readBody(exchange);
        TreeSet<String> keys = new TreeSet<>();
        Matcher matcher = KEYS.matcher(request);
        while (matcher.find()) {
            keys.add(matcher.group(1));
        }
        // Texts of the licence code's server replies: statistics or registration refused.
        String message = keys.contains("stc") ? "Failed to set statistic" : "Registration failed";
        byte[] body = ("{\"message\":\"" + message + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(403, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        System.out.println("refused " + exchange.getRequestURI().getPath() + " " + keys);
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        try (InputStream body = in) {
            return new String(body.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
