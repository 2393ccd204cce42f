/*
 * Sends gzip-compressed JSON POST requests with java.net.http and returns the status together with
 * the decoded body text. makePOST compresses the payload with gzip and builds a fresh HttpClient
 * on each call, using the http.proxyHost and http.proxyPort system properties when they are set.
 * It decompresses the reply with ungzip when the response declares gzip encoding. HTTP error
 * statuses are returned rather than thrown, and callers classify them with isBadStatus, which
 * accepts only 200 and 204. Any other failure surfaces as LicenseException.
 */
package com.ellerel.license.server;

import com.ellerel.license.exception.LicenseException;
import com.ellerel.license.server.types.LicenseServerResponseData;
import com.ellerel.license.util.CommonUtils;
import com.ellerel.license.util.LicenseMessages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Server {
    private static final Logger LOG = LoggerFactory.getLogger(Server.class);

    private Server() {
    }

    /**
     * Sending POST queries
     *
     * @param url  Server address
     * @param data Data to send
     * @return Server response with status
     */
    public static LicenseServerResponseData makePOST(String url, String data) {
        LOG.debug("Try connect:{}", url);

        if (CommonUtils.isEmpty(url)) {
            LOG.error("Missing request URL");
            throw new LicenseException(LicenseMessages.MISSING_REQUEST_URL.getTM());
        }

        if (CommonUtils.isEmpty(data)) {
            LOG.error("Missing request data");
            throw new LicenseException(LicenseMessages.MISSING_REQUEST_DATA.getTM());
        }

        try {
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(new URI(url))
                    .header("Accept-Encoding", "gzip")
                    .header("Content-Encoding", "gzip")
                    .header("Content-Type", "application/json;charset=UTF-8")
                    .header("Accept", "application/json;charset=UTF-8")
                    .header("Pragma", "no-cache")
                    .header("Cache-Control", "no-cache")
                    .POST(HttpRequest.BodyPublishers.ofByteArray(gzip(data)))
                    .build();

            HttpClient.Builder httpClientBuilder = HttpClient.newBuilder();

            // The proxy is read on every call. If a host is set but http.proxyPort does not parse,
            // parseInt throws and the generic catch reports FAILED_TO_GET_RESPONSE.
            String proxyUrl = System.getProperty("http.proxyHost");
            if (!CommonUtils.isEmpty(proxyUrl)) {
                int proxyPort = Integer.parseInt(System.getProperty("http.proxyPort"));
                httpClientBuilder.proxy(ProxySelector.of(new InetSocketAddress(proxyUrl, proxyPort)));
            }

            HttpResponse<byte[]> response = httpClientBuilder.build().send(request, HttpResponse.BodyHandlers.ofByteArray());

            int statusCode = response.statusCode();
            // A 204 or an absent or zero-length body gives an empty body string, so callers can
            // test it with isEmpty without decoding anything.
            if (statusCode == 204 || response.body() == null || response.body().length <= 0) {
                return new LicenseServerResponseData(statusCode, "");
            }

            // Header values are lower-cased before the match, so "GZIP" also counts; any other
            // encoding is read as plain UTF-8 bytes.
            if (response.headers().allValues("content-encoding")
                    .stream()
                    .map(x -> x.toLowerCase(Locale.getDefault()))
                    .toList()
                    .contains("gzip")) {
                return new LicenseServerResponseData(statusCode, ungzip(response.body()));
            }
            return new LicenseServerResponseData(statusCode, new String(response.body(), StandardCharsets.UTF_8));
        } catch (LicenseException ex) {
            // Lets LicenseExceptions from gzip or ungzip through with their own message instead of
            // rewrapping them as a response failure.
            throw ex;
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // for callers further up the stack.
            Thread.currentThread().interrupt();
            LOG.error("Failed to get response from {}", url, e);
            throw new LicenseException(LicenseMessages.FAILED_TO_GET_RESPONSE.getTM());
        } catch (Exception e) {
            LOG.error("Failed to get response from {}", url, e);
            throw new LicenseException(LicenseMessages.FAILED_TO_GET_RESPONSE.getTM());
        }
    }

    /**
     * Compressing data in GZIP format
     *
     * @param str Raw data
     * @return Data in GZIP format
     */
    public static byte[] gzip(String str) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream out = new GZIPOutputStream(bos);
            out.write(str.getBytes(StandardCharsets.UTF_8));
            // Closing the gzip stream writes the remaining compressed data and the trailer into
            // bos; reading bos before this would return an incomplete stream.
            out.close();
            return bos.toByteArray();
        } catch (IOException e) {
            throw new LicenseException(LicenseMessages.FAILED_TO_COMPRESS_LICENSE_DATA.getTM(), e);
        }
    }

    /**
     * Reverse of gzip: inflates the whole input and decodes it as UTF-8. Input that is not valid
     * gzip raises IOException, which is rethrown as LicenseException.
     */
    public static String ungzip(byte[] bytes) {
        try (ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
             GZIPInputStream gzipIn = new GZIPInputStream(bais);) {
            return new String(gzipIn.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new LicenseException(LicenseMessages.FAILED_TO_COMPRESS_LICENSE_DATA.getTM(), e);
        }
    }

    public static boolean isBadStatus(int httpStatusCode) {
        // Only 200 and 204 count as success; for example 201 or 304 are treated as bad too.
        return httpStatusCode != 200 && httpStatusCode != 204;
    }
}
