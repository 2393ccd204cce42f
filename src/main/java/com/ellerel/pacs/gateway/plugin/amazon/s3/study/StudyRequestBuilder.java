/*
 * Builds an unsent GET request for a study-level service. The URL template named by urlSetting is
 * read from the configuration after this call's extra parameters are patched in, its "{study}"
 * placeholders are filled with the study UID, and the shared meta headers are attached.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.study;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.amazon.s3.PatchedConfiguration;
import com.ellerel.pacs.gateway.plugin.amazon.s3.PluginConfiguration;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StudyRequestBuilder {

  private final static Logger LOG = LoggerFactory.getLogger(StudyRequestBuilder.class);

  /**
   * The private constructor keeps the class from being instantiated, so build is only used
   * statically.
   */
  private StudyRequestBuilder() {}

  public static HttpGet build(final PluginConfiguration configuration,
                              final ExtraParameters extraParameters,
                              final String studyUid,
                              final String urlSetting) {
    // A null UID is logged but not rejected. Its placeholder becomes empty, so "…/studies/{study}"
    // turns into "…/studies/".
    if(studyUid == null) {
      LOG.error("Study UID parameter for structure request is null. Empty value will be used.");
    }

    final PatchedConfiguration patchedConfig = configuration.patchWith(extraParameters);

    final String uri = patchedConfig
        .getValue(urlSetting)
        .replace("{study}", studyUid == null ? "" : URLEncoder.encode(studyUid, StandardCharsets.UTF_8));

    final HttpGet request = new HttpGet(uri);

    // The same "metaCustomHeader" set is sent whatever urlSetting names.
    patchedConfig.getCustomHeaderAsMap("metaCustomHeader")
        .forEach(request::addHeader);

    LOG.debug("Study service request created: {}", request);
    return request;
  }
}
