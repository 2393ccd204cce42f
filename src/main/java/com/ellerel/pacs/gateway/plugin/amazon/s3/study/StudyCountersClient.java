package com.ellerel.pacs.gateway.plugin.amazon.s3.study;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.amazon.s3.PatchedConfiguration;
import com.ellerel.pacs.gateway.plugin.amazon.s3.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.amazon.s3.exception.AmazonS3PluginException;
import com.ellerel.pacs.gateway.plugin.amazon.s3.type.CountersResponse;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.routing.RoutingSupport;
import org.apache.hc.core5.http.HttpException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP client for retrieving study-related counters (series and instance counts)
 * from an external service.
 */
public class StudyCountersClient {

  private final static Logger LOG = LoggerFactory.getLogger(StudyCountersClient.class);

  /**
   * A default mapper, separate from DataUtil.MAPPER. With default settings, unknown fields in the
   * reply make parsing fail.
   */
  private final static ObjectMapper MAPPER = new ObjectMapper();

  private final PluginConfiguration pluginConfiguration;

  public StudyCountersClient(final PluginConfiguration pluginConfiguration) {
    this.pluginConfiguration = pluginConfiguration;
  }

  /**
   * Fetches study-related counters for the given study UID from an external service.
   *
   * @param studyUid        The DICOM Study Instance UID.
   * @param extraParameters Optional parameters including dynamic configuration.
   * @return A {@link CountersResponse} containing the counts.
   * @throws IOException   If an I/O error occurs during the HTTP request.
   * @throws HttpException If an HTTP error occurs during the request.
   */
  public CountersResponse fetchCounters(final String studyUid,
                                        final ExtraParameters extraParameters) throws IOException, HttpException {

    final PatchedConfiguration patchedConfig = pluginConfiguration.patchWith(extraParameters);

    // Every "{study}" placeholder is replaced with the URL-encoded UID. Unlike StudyRequestBuilder,
    // a null studyUid is not turned into an empty string, and the encoding throws
    // NullPointerException on it.
    final String url = patchedConfig.getValue("studyCountersUrl")
        .replace("{study}", URLEncoder.encode(studyUid, StandardCharsets.UTF_8));

    try(final var client = HttpClientBuilder.create().build()) {
      final HttpGet request = new HttpGet(url);

      // Uses its own header setting, "studyCountersCustomHeader", not the "metaCustomHeader" used
      // for structure requests.
      patchedConfig.getCustomHeaderAsMap("studyCountersCustomHeader")
          .forEach(request::addHeader);

      return client.execute(RoutingSupport.determineHost(request), request, response -> {
        if(response.getCode() == 200) {
          final String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
          try {
            // A 200 reply that cannot be parsed logs the raw body and fails the call, just as a
            // non-200 status does.
            return MAPPER.readValue(body, CountersResponse.class);
          }
          catch(JsonProcessingException e) {
            LOG.error("Invalid response from study counters service: {}.", body);
            throw new AmazonS3PluginException("Failed to parse response from study counters service.", e);
          }
        }

        // The error body goes to the log only. The thrown exception carries no status or body.
        final String errorMessage = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        LOG.error("Study counters service error. Status: {}. Message: {}",
            response.getCode(),
            errorMessage);
        throw new AmazonS3PluginException("Study counters service error.");
      });
    }
  }
}
