/*
 * Posts a JSON description of one instance to the configured availability URL and returns the
 * response body as a stream, or null when there is nothing to report. The configuration is first
 * patched with the request's extra parameters, which supply both the patient id for the body and
 * the custom request headers. A fresh HTTP client is created and closed on each call. Any status
 * other than 200 ends in AmazonS3PluginException.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.dicom;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.amazon.s3.PatchedConfiguration;
import com.ellerel.pacs.gateway.plugin.amazon.s3.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.amazon.s3.exception.AmazonS3PluginException;
import com.ellerel.pacs.gateway.plugin.amazon.s3.util.DataUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.routing.RoutingSupport;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpException;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstanceAvailabilityClient {
    private static final Logger LOG = LoggerFactory.getLogger(InstanceAvailabilityClient.class);

    private final PluginConfiguration configuration;

    public InstanceAvailabilityClient(PluginConfiguration configuration) {
        this.configuration = configuration;
    }

    public InputStream checkInstanceAvailable(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) throws IOException, HttpException {
        Instant start = Instant.now();

        String url = configuration.getCheckInstanceAvailableUrl();

        // A blank URL turns the check off; the caller gets the same null as for an empty response
        // and cannot tell the two apart.
        if (url.trim().isEmpty()) {
            LOG.debug("Trying to send the instance availability request, but URL setting: {} is not configured. Request skipped.",
                    "checkInstanceAvailableUrl");

            return null;
        }

        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
            PatchedConfiguration patchedConfig = configuration.patchWith(extraParameters);

            String body = prepareRequestBody(studyUid, seriesUid, imageUid, patchedConfig);
            HttpPost request = prepareRequest(url, body, patchedConfig);

            LOG.debug("Instance availability request: {}. Body: {}.", request, body);

            // The handler reads the whole body into memory before try-with-resources closes the
            // client, so the returned stream stays readable after this method exits.
            return client.execute(
                    RoutingSupport.determineHost(request),
                    request,
                    response -> {
                        int statusCode = response.getCode();

                        // Only 200 counts as success: a 204 or a 404 both throw, and the exception
                        // propagates out of execute to the caller.
                        if (statusCode != HttpStatus.SC_OK) {
                            LOG.error("Instance availability request failed. HTTP status: {}.", statusCode);

                            throw new AmazonS3PluginException("Instance availability request failed: HTTP " + statusCode);
                        }

                        String responseBody = EntityUtils.toString(response.getEntity());

                        LOG.debug("Instance availability request successful. HTTP status: {}. Response: {}. Duration: {} ms.",
                                statusCode, responseBody, ChronoUnit.MILLIS.between(start, Instant.now()));

                        // Bodies that are blank, or that are an empty JSON array such as " [] ",
                        // count as no result and give null; anything else is returned as UTF-8
                        // bytes.
                        if (responseBody.trim().isEmpty() || responseBody.trim().equals("[]")) {
                            return null;
                        } else {
                            return new ByteArrayInputStream(responseBody.getBytes(StandardCharsets.UTF_8));
                        }
                    }
            );
        }
    }

    private String prepareRequestBody(String studyUid, String seriesUid, String imageUid, PatchedConfiguration patchedConfig) throws JsonProcessingException {
        Map<String, String> additionalParams = patchedConfig.getCustomHeaderAsMap("customParameters");

        Map<String, String> payload = new HashMap<>();
        payload.put("studyInstanceUID", studyUid);
        payload.put("seriesInstanceUID", seriesUid);
        payload.put("sopInstanceUID", imageUid);
        // The patient id comes from the customParameters map; when that map has no patientId
        // entry, the value stored here is null.
        payload.put("patient", additionalParams.get("patientId"));

        return DataUtil.MAPPER.writeValueAsString(payload);
    }

    private HttpPost prepareRequest(String url, String body, PatchedConfiguration patchedConfig) {
        Map<String, String> customHeaders = patchedConfig.getCustomHeaderAsMap("checkInstanceCustomHeader");

        HttpPost request = new HttpPost(url);

        request.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));

        // Custom headers are read under the checkInstanceCustomHeader key from the patched
        // configuration rather than the base one.
        customHeaders.forEach(request::addHeader);

        return request;
    }
}
