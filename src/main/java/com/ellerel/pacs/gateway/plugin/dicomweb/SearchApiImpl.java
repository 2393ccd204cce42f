/*
 * Implements the search calls by building a fresh Qido, Wado or DetailedWado for each call. Each
 * is built from the stored configuration patched with that call's extra parameters, with its own
 * ConnectionWrapper, Authentication and RequestBuilder. Study searches go to the QIDO URL plus
 * "/studies", single-study lookups go to Wado on the metadata URL, and attribute lookups go to
 * DetailedWado, which may use a separate attribute URL. Nothing is cached between calls except the
 * configuration.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.AcceptHeaderSource;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.ConnectionWrapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.JsonResultMapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.RequestBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.util.Collection;
import java.util.Optional;

public class SearchApiImpl implements SearchAPI {

  private final PluginConfiguration pluginConfiguration;

  /**
   * @param pluginConfiguration configuration
   */
  public SearchApiImpl(PluginConfiguration pluginConfiguration) {
    this.pluginConfiguration = pluginConfiguration;
  }

  /**
   * Throws when the unpatched qidoRsUrl is empty, and this check applies to Wado and DetailedWado
   * builders too. All settings come from the unpatched configuration except the Google Cloud
   * config file, which is read from the patched one.
   */
  Authentication getAuthentication(PatchedConfiguration config) {
    if (CommonUtils.isEmpty(pluginConfiguration.getQidoRsUrl())) {
      throw new DicomWebPluginException("Storage " + CommonUtils.getDump(pluginConfiguration.getId()) +
          ": invalid configuration parameter qidoRsUrl = " + CommonUtils.getDump(pluginConfiguration.getQidoRsUrl()));
    }
    return new AuthenticationBuilder(pluginConfiguration.getId(),
        new ConnectionWrapper(Boolean.TRUE.equals(pluginConfiguration.getAcceptInvalidSslCertificates()),
            pluginConfiguration.getTimeout()))
        .withCredentials(pluginConfiguration.getUsername(), pluginConfiguration.getPassword())
        .withForm(pluginConfiguration.getLoginUrl(),
            pluginConfiguration.getLoginCookie(), Boolean.TRUE.equals(pluginConfiguration.getLoginWithGET()))
        .withOAuth(pluginConfiguration.getClientId(), pluginConfiguration.getClientSecret())
        .withAzure(pluginConfiguration.getAzureAuthUrl())
        .withGoogleCloud(config.getValue("googleCloudConfigFile"))
        .withAwsRegion(pluginConfiguration.getAwsRegion())
        .withErrorHeaderName(pluginConfiguration.getErrorHeaderName())
        .withType(pluginConfiguration.getAuthType())
        .build();
  }

  Qido getQido(ExtraParameters extra) {
    // The URL is read from the patched configuration, while the emptiness check in
    // getAuthentication looks at the unpatched value.
    PatchedConfiguration patched = pluginConfiguration.patchWith(extra);
    UrlWithAction url = new UrlWithAction(patched.getValue("qidoRsUrl"), Qido.ACTION);
    // Invalid certificates are accepted only when the setting is explicitly TRUE; a null setting
    // counts as false.
    ConnectionWrapper cw = new ConnectionWrapper(Boolean.TRUE.equals(pluginConfiguration.getAcceptInvalidSslCertificates()), pluginConfiguration.getTimeout());
    RequestBuilder rb = new RequestBuilder(url, getAuthentication(patched), cw)
        .withAcceptedContentType(AcceptHeaderSource.forMeta(pluginConfiguration.getMetaAcceptHeader()))
        .withCustomHeader(patched.getCustomHeaderAsMap("metaCustomHeader"))
        .withLogResponseAmount(pluginConfiguration.getLogResponseAmount())
        .withTrackUnexpectedEofByteWise(null)
        .withStorageId(pluginConfiguration.getId())
        .withErrorHeaderName(pluginConfiguration.getErrorHeaderName());
    // Each Qido gets its own JsonResultMapper built with the configured bad-UTF-8 filter.
    return new Qido(rb, pluginConfiguration, new JsonResultMapper(pluginConfiguration.getBadUtf8Filter()));
  }

  /**
   * Creates WADO request, based on the plugin configuration, and passed credentials and tokens.
   *
   * WadoRsUrl should be used if StudyMetaUrl isn't configured. If neither is configured OR both are, then
   * throw DicomWebPluginException
   *
   * @param extra instance of ExtraParameters
   * @return wado object
   */
  Wado getWado(ExtraParameters extra) {
    PatchedConfiguration patched = pluginConfiguration.patchWith(extra);
    ConnectionWrapper cw = new ConnectionWrapper(Boolean.TRUE.equals(pluginConfiguration.getAcceptInvalidSslCertificates()),
        pluginConfiguration.getTimeout());
    // One Authentication object is shared by the metadata and counters builders, which also share
    // the ConnectionWrapper.
    Authentication auth = getAuthentication(patched);
    RequestBuilder rbMeta = new RequestBuilder(getMetadataUrl(patched), auth, cw)
        .withAcceptedContentType(AcceptHeaderSource.forMeta(pluginConfiguration.getMetaAcceptHeader()))
        .withCustomHeader(patched.getCustomHeaderAsMap("metaCustomHeader"))
        .withLogResponseAmount(pluginConfiguration.getLogResponseAmount())
        .withTrackUnexpectedEofByteWise(null)
        .withStorageId(pluginConfiguration.getId())
        .withErrorHeaderName(pluginConfiguration.getErrorHeaderName());
    // This stays null when the patched studyCountersUrl is empty, so Wado then receives no
    // counters builder. The counters URL is used as-is, with an empty action.
    RequestBuilder rbCounters = null;
    String studyCountersUrl = patched.getValue("studyCountersUrl");
    if (!CommonUtils.isEmpty(studyCountersUrl)) {
      rbCounters = new RequestBuilder(new UrlWithAction(studyCountersUrl, ""), auth, cw)
          .withAcceptedContentType(AcceptHeaderSource.forMeta(pluginConfiguration.getMetaAcceptHeader()))
          .withCustomHeader(patched.getCustomHeaderAsMap("metaCustomHeader"))
          .withLogResponseAmount(pluginConfiguration.getLogResponseAmount())
          .withTrackUnexpectedEofByteWise(null)
          .withStorageId(pluginConfiguration.getId())
          .withErrorHeaderName(pluginConfiguration.getErrorHeaderName());
    }
    return new Wado(rbMeta, pluginConfiguration, patched, new FileSystemWrapper(), rbCounters);
  }

  /**
   * Exactly one of wadoRsUrl and studyMetaUrl must be set, judged on the unpatched values; both or
   * neither throws. studyMetaUrl is used as given, while wadoRsUrl gets WadoCommon.ACTION
   * appended. Both URL values themselves are read after patching.
   */
  UrlWithAction getMetadataUrl(PatchedConfiguration patched) {
    boolean specificSetting = !CommonUtils.isEmpty(pluginConfiguration.getWadoRsUrl());
    boolean universalSetting = !CommonUtils.isEmpty(pluginConfiguration.getStudyMetaUrl());
    if (specificSetting == universalSetting) {
      throw new DicomWebPluginException("Storage " + CommonUtils.getDump(pluginConfiguration.getId()) +
        ": please configure only one of: wadoRsUrl = " + CommonUtils.getDump(pluginConfiguration.getWadoRsUrl())
              + ", studyMetaUrl = " + CommonUtils.getDump(pluginConfiguration.getStudyMetaUrl()));
    }
    if (universalSetting) {
      return new UrlWithAction(patched.getValue("studyMetaUrl"), "");
    }
    return new UrlWithAction(patched.getValue("wadoRsUrl"), WadoCommon.ACTION);
  }

  /**
   * Creates DetailedWado request based on the plugin configuration, passed credentials, and tokens.
   *
   * StudyAttribUrl should be used first, then WadoRsUrl or StudyMetaUrl.
   *
   * @param extra instance of ExtraParameters
   * @return detailedWado object
   */
  DetailedWado getDetailedWado(ExtraParameters extra) {
    PatchedConfiguration patched = pluginConfiguration.patchWith(extra);
    ConnectionWrapper cw = new ConnectionWrapper(Boolean.TRUE.equals(pluginConfiguration.getAcceptInvalidSslCertificates()),
        pluginConfiguration.getTimeout());
    RequestBuilder rb = new RequestBuilder(getDetailedMetadataUrl(patched), getAuthentication(patched), cw)
          .withAcceptedContentType(AcceptHeaderSource.forMeta(pluginConfiguration.getMetaAcceptHeader()))
          .withCustomHeader(patched.getCustomHeaderAsMap("metaCustomHeader"))
          .withLogResponseAmount(pluginConfiguration.getLogResponseAmount())
          .withTrackUnexpectedEofByteWise(null)
          .withStorageId(pluginConfiguration.getId())
          .withErrorHeaderName(pluginConfiguration.getErrorHeaderName());
    return new DetailedWado(rb, pluginConfiguration, new FileSystemWrapper());
  }
  
  /**
   * A configured studyAttribUrl takes priority and is used without an action. Otherwise this falls
   * back to getMetadataUrl and its exactly-one rule.
   */
  UrlWithAction getDetailedMetadataUrl(PatchedConfiguration patched) {
    if (!CommonUtils.isEmpty(pluginConfiguration.getStudyAttribUrl())) {
      return new UrlWithAction(patched.getValue("studyAttribUrl"), "");
    }
    return getMetadataUrl(patched);
  }
  

  @Override
  public Collection<Study> findStudies(SearchAPI.Query query, ExtraParameters extra) {
    return getQido(extra).findStudies(query);
  }

  @Override
  public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extra) {
    return getWado(extra).findStudy(uid, fields, extra);
  }

  @Override
  public Optional<Study> findStudy(SearchAPI.Query query, ExtraParameters extra) {
    // Without a Study Instance UID filter, the empty string is passed on as the UID. Any filter
    // value is turned into text with toString.
    String studyUid = query.getFilters().getOrDefault(Tags.STUDY_INSTANCE_UID.getTag(), "").toString();
    return findStudy(studyUid, query.getFields(), extra);
  }

  /**
   * This is not part of the SearchAPI overrides; it passes null extra parameters into the full
   * lookup.
   */
  public Optional<Study> findStudy(SearchAPI.Query query) {
    return findStudy(query, null);
  }

  @Override
  public Optional<Study> findStudyAttributes(String uid, ExtraParameters extra) {
    return getDetailedWado(extra).findStudyAttributes(uid, extra);
  }
  
}
