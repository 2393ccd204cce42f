package com.ellerel.pacs.gateway.plugin.amazon.s3;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

import org.junit.jupiter.api.Assumptions;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.core.checksums.RequestChecksumCalculation;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.S3Configuration;

/**
 * The S3 server of the tests: npm's s3rver 3.7.1 (installed by CI with
 * "npm install --prefix /tmp/s3rver s3rver@3.7.1"; another folder through -Ds3rver.home or
 * S3RVER_HOME), started on a free loopback port with its data in a folder of the test. It knows one
 * account, S3RVER / S3RVER. Tests are skipped when node or s3rver is absent.
 */
final class S3rverHost implements AutoCloseable {
    static final String ACCESS_KEY = "S3RVER";
    static final String SECRET_KEY = "S3RVER";

    private final Process process;
    final URI endpoint;
    final S3Client client;

    S3rverHost(Path dataDirectory) throws IOException, InterruptedException {
        String home = System.getProperty("s3rver.home",
                Optional.ofNullable(System.getenv("S3RVER_HOME")).orElse(Paths.get(System.getProperty("java.io.tmpdir"), "s3rver").toString()));
        Path script = Paths.get(home, "node_modules", "s3rver", "bin", "s3rver.js");
        Assumptions.assumeTrue(Files.isRegularFile(script), "s3rver is not installed in " + home);
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        try {
            process = new ProcessBuilder("node", script.toString(), "-d", dataDirectory.toString(), "-a", "127.0.0.1",
                    "-p", Integer.toString(port), "--silent")
                    .redirectErrorStream(true).redirectOutput(dataDirectory.resolveSibling("s3rver.log").toFile()).start();
        } catch (IOException e) {
            Assumptions.abort("node is not installed: " + e.getMessage());
            throw e;
        }
        endpoint = URI.create("http://127.0.0.1:" + port);
        waitForPort(port);
        StaticCredentialsProvider credentials = StaticCredentialsProvider.create(AwsBasicCredentials.create(ACCESS_KEY, SECRET_KEY));
        client = S3Client.builder().endpointOverride(endpoint).region(Region.US_EAST_1).credentialsProvider(credentials)
                .requestChecksumCalculation(RequestChecksumCalculation.WHEN_REQUIRED)
                // s3rver takes plain bodies only (no aws-chunked uploads)
                .serviceConfiguration(S3Configuration.builder().pathStyleAccessEnabled(true).chunkedEncodingEnabled(false).build()).build();
    }

    private void waitForPort(int port) throws InterruptedException, IOException {
        for (int i = 0; i < 200; i++) {
            if (!process.isAlive()) {
                throw new IOException("s3rver stopped, exit code " + process.exitValue());
            }
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
                return;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        throw new IOException("s3rver did not open port " + port);
    }

    @Override
    public void close() {
        client.close();
        process.destroy();
    }
}
