/*
 * Sends one HTTP GET or POST with Basic authentication to a base URL plus an action path, and
 * retries it while the server answers with status 500. makeGet and makePost hand runGet or runPost
 * to a caller-supplied executor and wait up to five minutes for it. Each attempt opens a new
 * HttpURLConnection and wraps it in a Request kept in the request field, and success decides
 * whether to stop or to sleep and try again. The last Request stays readable through getRequest
 * until close releases it.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.network;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.pacs.gateway.plugin.orthancplugin.exceptions.OrthancPluginException;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestBuilder implements AutoCloseable {
    private static final Logger LOG = LoggerFactory.getLogger(RequestBuilder.class);
    private String requestUrl;
    private String userName;
    private String password;
    /**
     * Only the latest attempt is kept; each new attempt closes the previous one before replacing
     * it.
     */
    private Request request;
    private int repeat;

    public RequestBuilder(String urlAddress, String action, String userName, String password, int repeat) {
        // Plain concatenation, so the base URL must already carry any separator the action needs;
        // a null base leaves just the action.
        this.requestUrl = CommonUtils.getString(urlAddress) + action;
        this.userName = CommonUtils.getString(userName);
        this.password = CommonUtils.getString(password);
        // Zero or negative counts fall back to one attempt: repeat 0 gives a single try, repeat 3
        // allows up to three.
        this.repeat = CommonUtils.getSize(repeat, 1);
    }

    public Request getRequest() {
        return request;
    }

    private static void setConnectionBody(HttpURLConnection connection, Object requestBody) throws IOException {
        if (requestBody != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-type", "application/json");
            // A plain ObjectMapper writes null fields as JSON null, unlike CommonUtils.stringJson,
            // which drops them.
            String requestBodyString = new ObjectMapper().writeValueAsString(requestBody);
            LOG.debug("Request Body: {}", requestBodyString);
            byte[] requestBodyBytes = requestBodyString.getBytes(StandardCharsets.UTF_8);
            // Uses the UTF-8 byte count rather than the character count, so non-ASCII bodies get
            // the right length.
            connection.setRequestProperty("Content-Length", Integer.toString(requestBodyBytes.length));

            try (DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
                wr.write(requestBodyBytes);
            }
        }
    }

    private static String getBasicAuthorization(String userName, String password) {
        String userPassword = userName + ":" + password;
        return "Basic " + Base64.getEncoder().encodeToString(userPassword.getBytes(StandardCharsets.UTF_8));
    }

    private static HttpURLConnection getConnection(String method, String requestUrl, String userName, String password) {
        try {
            URL url = new URI(requestUrl).toURL();
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Authorization", getBasicAuthorization(userName, password));
            // Only connecting is limited to 60 seconds. No read timeout is set here, so a slow
            // response is bounded only by the five-minute wait in makeGet or makePost.
            connection.setConnectTimeout(60000);
            connection.setRequestMethod(method);
            return connection;
        } catch (Exception e) {
            // Logs only whether a password was given. Any failure to build the URI or open the
            // connection becomes an OrthancPluginException.
            LOG.error("Failed {} {}, user: '{}', password: {}", method, requestUrl, userName, !password.isEmpty());
            throw new OrthancPluginException("Failed request", e);
        }
    }

    /**
     * Returns true for any status other than 500, including errors such as 404, which are only
     * logged. On 500 it sleeps count × 300 ms and returns false, so attempt 1 waits 300 ms and
     * attempt 2 waits 600 ms; after the final attempt it still sleeps, and the 500 response stays
     * in request.
     */
    private boolean success(Request request, int count) {
        try {
            if (request.getStatus() != 200) {
                LOG.error("Failed request:{}, body:{}", requestUrl, request.getOutput());
            }

            if (request.getStatus() != 500) {
                return true; //Request done.
            }

            int wait = count * 300;
            LOG.info("Request:{} will be repeated:{}/{} after {} ms", requestUrl, count, repeat, wait);
            TimeUnit.MILLISECONDS.sleep(wait);
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new OrthancPluginException("Interrupted get request status", e);
        } catch (Exception e) {
            throw new OrthancPluginException("Failed get request status", e);
        }
    }

    /**
     * Blocks the caller until runGet ends or five minutes pass. A timeout or a task failure
     * cancels the task and rethrows the cause inside OrthancPluginException; for an
     * ExecutionException that cause is the exception thrown by runGet.
     */
    public void makeGet(ExecutorService poolService) {
        Future<?> item = poolService.submit(this::runGet);

        try {
            item.get(5, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            item.cancel(true);
            LOG.error("Interrupted request GET {}", requestUrl);
            Thread.currentThread().interrupt();
            throw new OrthancPluginException(e);
        } catch (Exception e) {
            item.cancel(true);
            Throwable cause = e.getCause();
            LOG.error("Failed request GET {}", requestUrl, e);
            throw new OrthancPluginException(cause);
        }
    }

    public void runGet() {
        LOG.debug("GET {}, user:{}, password: {}, repeat:{}", requestUrl, userName, !password.isEmpty(), repeat);
        for (int i = 1; i <= repeat; i++) {
            // Releases the Request from the previous attempt, or from an earlier call on this
            // builder, before it is replaced.
            close();
            this.request = new Request(getConnection("GET", requestUrl, userName, password));

            if (success(request, i)) {
                return;
            }
        }
    }

    public void makePost(ExecutorService poolService, Object requestBody) {
        Future<?> item = poolService.submit(() -> runPost(requestBody));

        try {
            item.get(5, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            item.cancel(true);
            Thread.currentThread().interrupt();
            LOG.error("Interrupted request POST {}", requestUrl);
            throw new OrthancPluginException(e);
        } catch (Exception e) {
            item.cancel(true);
            LOG.error("Failed request POST {}", requestUrl, e);
            Throwable cause = e.getCause();
            throw new OrthancPluginException(cause);
        }
    }

    public void runPost(Object requestBody) {
        LOG.debug("POST {}, user:{}, password: {}, repeat:{}", requestUrl, userName, !password.isEmpty(), repeat);
        for (int i = 1; i <= repeat; i++) {
            // A fresh connection is opened on each attempt because one HttpURLConnection serves a
            // single request.
            HttpURLConnection connection = getConnection("POST", requestUrl, userName, password);

            try {
                // The body is written before the previous Request is closed. A write failure
                // aborts all remaining attempts instead of retrying.
                setConnectionBody(connection, requestBody);
            } catch (IOException e) {
                LOG.debug("Failed request to url {}, user: '{}', password: {}, body: {}", requestUrl, userName, !password.isEmpty(), requestBody);
                throw new OrthancPluginException("Failed request", e);
            }
            close();
            this.request = new Request(connection);

            if (success(request, i)) {
                return;
            }
        }
    }

    @Override
    public void close() {
        if (request != null) {
            request.close();
        }
    }
}
