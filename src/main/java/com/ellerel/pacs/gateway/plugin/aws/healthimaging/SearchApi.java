/*
 * Entry point for search calls. Each method rejects a null extraParameters, asks the base class
 * for the PluginConfiguration matching those parameters, and forwards to a Search that
 * SearchApiFactory builds once per configuration id. The factory wires JSON mapping, AWS
 * authentication, a HealthImaging client, an image-set cache and a study counter service into
 * StudyService. It picks a QIDO-RS study list when qidoRsUrl is set, and a HealthImaging-backed
 * list otherwise.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.impl.BaseSearchApi;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.auth.AwsAuthentication;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.auth.AwsTokenGenerator;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.cache.ImageSetCache;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.helpers.AwsHelper;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.helpers.JsonMapper;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.http.ConnectionWrapper;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.http.RequestBuilder;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.http.UrlWithAction;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.service.StudiesListServiceAws;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.service.StudiesListServiceQido;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.service.StudyCounterService;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.service.StudyService;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;

import software.amazon.awssdk.services.medicalimaging.MedicalImagingClient;

public class SearchApi extends BaseSearchApi {
  /**
   * Message for the NullPointerException thrown by each null check below.
   */
  public static final String EMPTY_EXTRA_PARAMS = "Empty extraParameters";

  /**
   * Returns the plugin type
   */
  @Override
  public String getType() {
    return PluginConfiguration.PLUGIN_TYPE;
  }

  @Override
  public void configure(Map<String, Properties> propertiesMap) {
    super.configure(propertiesMap, new PluginConfiguration());
  }

  @Override
  public Collection<Study> findStudies(Query optionalQuery, ExtraParameters extraParameters) {
    // The check runs before the configuration lookup, which needs these parameters.
    Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);
    PluginConfiguration config = (PluginConfiguration) super.getConfiguration(extraParameters);

    return SearchApiFactory.getInstance(config).findStudies(optionalQuery, extraParameters);
  }

  @Override
  public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
    Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);
    PluginConfiguration config = (PluginConfiguration) super.getConfiguration(extraParameters);

    return SearchApiFactory.getInstance(config).findStudy(query, extraParameters);
  }

  @Override
  public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters) {
    Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);
    PluginConfiguration config = (PluginConfiguration) super.getConfiguration(extraParameters);

    return SearchApiFactory.getInstance(config).findStudy(uid, fields, extraParameters);
  }

  @Override
  public Optional<Study> findStudyAttributes(String uid, ExtraParameters extraParameters) {
    Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);
    PluginConfiguration config = (PluginConfiguration) super.getConfiguration(extraParameters);

    return SearchApiFactory.getInstance(config).findStudyAttributes(uid, extraParameters);
  }


  static class SearchApiFactory {
    /**
     * A static map shared by every SearchApi. It is reached here only through the synchronized
     * getInstance.
     */
    static Map<String, SearchAPI> searchAPIs = new HashMap<>();

    private SearchApiFactory() {
    }

    /**
     * The whole build of clients and services runs inside the lock, so callers for other ids wait
     * while the first call for an id builds its Search. Later calls with the same id reuse the
     * cached Search and ignore the configuration they pass.
     */
    static synchronized SearchAPI getInstance(PluginConfiguration configuration) {
      searchAPIs.computeIfAbsent(configuration.getId(), key -> {
        JsonMapper jsonMapper = new JsonMapper(configuration);
        AwsAuthentication awsAuthentication = new AwsAuthentication(configuration.getAwsRegion(), new AwsTokenGenerator());
        MedicalImagingClient medicalImagingClient = AwsHelper.createMedicalImagingClient(configuration.getAwsRegion());
        ImageSetCache imageSetCache = new ImageSetCache(configuration);
        // The counter service is built for every configuration, whatever
        // studyStructureCountersEnabled says; Search decides whether it is used.
        StudyCounterService studyCountersService = createStudyCountersService(configuration, awsAuthentication, jsonMapper);
        StudyService studyService = new StudyService(configuration, medicalImagingClient, imageSetCache, jsonMapper, studyCountersService);
        // A non-blank qidoRsUrl selects the QIDO-RS list service.
        if (configuration.isQidoActivated()) {
          StudiesListServiceQido studiesListService = getStudiesListServiceQido(configuration, awsAuthentication);

          return new Search(studyService, studiesListService, configuration);
        }

        // Without QIDO, the list service queries HealthImaging through the same client that
        // StudyService uses.
        StudiesListServiceAws studiesListService = new StudiesListServiceAws(configuration, medicalImagingClient);

        return new Search(studyService, studiesListService, configuration);
      });
      return searchAPIs.get(configuration.getId());
    }

    private static StudiesListServiceQido getStudiesListServiceQido(PluginConfiguration config, AwsAuthentication awsAuthentication) {
      // The list service's requests are built from qidoRsUrl with the "/studies" action, the
      // configured timeout and the shared authentication.
      UrlWithAction url = new UrlWithAction(config.getQidoRsUrl(), "/studies");
      ConnectionWrapper connectionWrapper = new ConnectionWrapper(false, config.getTimeout());
      RequestBuilder requestBuilder = new RequestBuilder(url, awsAuthentication, connectionWrapper);
      return new StudiesListServiceQido(config, requestBuilder);
    }

    private static StudyCounterService createStudyCountersService(PluginConfiguration config, AwsAuthentication awsAuthentication, JsonMapper jsonMapper) {
      // Built the same way as the QIDO list service, but against studyCountersUrl, and it also
      // receives the JSON mapper.
      UrlWithAction url = new UrlWithAction(config.getStudyCountersUrl(), "/studies");
      ConnectionWrapper connectionWrapper = new ConnectionWrapper(false, config.getTimeout());
      RequestBuilder requestBuilder = new RequestBuilder(url, awsAuthentication, connectionWrapper);
      return new StudyCounterService(requestBuilder, config, jsonMapper);
    }
  }
}
