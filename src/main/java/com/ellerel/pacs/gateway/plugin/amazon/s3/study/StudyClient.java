/*
 * Runs one GET against a study service and returns the response body as a UTF-8 string. The
 * request comes from StudyRequestBuilder, given the plugin configuration, the extra parameters,
 * the study UID and a configuration key that names the service URL.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.study;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.amazon.s3.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.amazon.s3.exception.AmazonS3PluginException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.routing.RoutingSupport;
import org.apache.hc.core5.http.HttpException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StudyClient {

  private final static Logger LOG = LoggerFactory.getLogger(StudyClient.class);

  private final PluginConfiguration pluginConfiguration;

  public StudyClient(final PluginConfiguration pluginConfiguration) {
    this.pluginConfiguration = pluginConfiguration;
  }

  /**
   * StudyService passes "studiesServiceUrl" for study lists and "studyStructureServiceUrl" for a
   * single study's structure.
   */
  public String fetchData(final String studyInstanceUid,
                          final ExtraParameters extraParameters,
                          final String urlKey) throws IOException, HttpException {

    // A new client is built for each call and closed when the block exits, after the response has
    // been handled.
    try(final var client = HttpClientBuilder.create().build()) {

      final HttpGet request = StudyRequestBuilder.build(pluginConfiguration,
          extraParameters, studyInstanceUid, urlKey);

      return client.execute(RoutingSupport.determineHost(request), request, response -> {
        // Only status 200 returns data. For any other code, the body is read and logged with the
        // status, then AmazonS3PluginException is thrown without the status in its message.
        if(response.getCode() == 200) {
          return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        }
        final String message = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        LOG.error("Study structure service error. Status: {}. Message: {}",
            response.getCode(), message);
        throw new AmazonS3PluginException("Study structure service error.");
      });
    }
  }
}
