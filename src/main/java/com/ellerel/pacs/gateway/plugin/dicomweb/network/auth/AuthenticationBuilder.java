/*
 * Collects authentication settings into an AuthenticationParamsHolder and turns them into an
 * Authentication. build picks the MethodConfiguration registered for the chosen AuthType, lets it
 * validate the params and then lets it instantiate the Authentication. When no type was set,
 * detectAndValidate falls back to legacy detection. That detection asks the configurations, in
 * registration order, whether the params fit them and takes the first match.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.ConnectionWrapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config.AwsAuthenticationConfig;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config.AzureAuthenticationConfig;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config.BasicAuthenticationConfig;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config.DcmsysAuthenticationConfig;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config.FormAuthenticationConfig;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config.GoogleCloudAuthenticationConfig;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config.NoAuthenticationConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AuthenticationBuilder {
  private static final Logger LOG = LoggerFactory.getLogger(AuthenticationBuilder.class);

  /**
   * LinkedHashMap keeps the constructor's insertion order, which is the order legacy detection
   * tries: AWS, DCMSYS, GOOGLE, AZURE, CUSTOM, BASIC, NONE. There is one entry per AuthType value,
   * so any explicitly set type is found.
   */
  private final Map<AuthenticationParamsHolder.AuthType, MethodConfiguration> configurations;
  /**
   * Every configuration shares this holder. Detection changes it by storing the detected type and
   * letting the matching configuration migrate values.
   */
  final AuthenticationParamsHolder params;

  public AuthenticationBuilder(String storage, ConnectionWrapper wrapper) {
    params = new AuthenticationParamsHolder(wrapper, storage);
    configurations = new LinkedHashMap<>();

    configurations.put(AuthenticationParamsHolder.AuthType.AWS, new AwsAuthenticationConfig(storage, LOG));
    configurations.put(AuthenticationParamsHolder.AuthType.DCMSYS, new DcmsysAuthenticationConfig(storage, LOG));
    configurations.put(AuthenticationParamsHolder.AuthType.GOOGLE, new GoogleCloudAuthenticationConfig(storage, LOG));
    configurations.put(AuthenticationParamsHolder.AuthType.AZURE, new AzureAuthenticationConfig(storage, LOG));
    configurations.put(AuthenticationParamsHolder.AuthType.CUSTOM, new FormAuthenticationConfig(storage, LOG));
    configurations.put(AuthenticationParamsHolder.AuthType.BASIC, new BasicAuthenticationConfig(storage, LOG));
    configurations.put(AuthenticationParamsHolder.AuthType.NONE, new NoAuthenticationConfig(storage, LOG));
  }

  public AuthenticationBuilder withCredentials(String username, String password) {
    params.setCredentials(username, password);
    return this;
  }

  public AuthenticationBuilder withForm(String url, String cookieName, boolean useHttpGet) {
    params.setFormParams(url, cookieName, useHttpGet);
    return this;
  }

  public AuthenticationBuilder withAzure(String url) {
    params.setAzure(url);
    return this;
  }

  public AuthenticationBuilder withOAuth(String clientId, String clientSecret) {
    params.setOAuth(clientId, clientSecret);
    return this;
  }

  public AuthenticationBuilder withGoogleCloud(String configFile) {
    params.setGoogleCloud(configFile);
    return this;
  }

  public AuthenticationBuilder withAwsRegion(String awsRegion) {
    params.setAwsRegion(awsRegion);
    return this;
  }

  public AuthenticationBuilder withErrorHeaderName(String header) {
    params.setErrorHeaderName(header);
    return this;
  }

  public AuthenticationBuilder withType(AuthenticationParamsHolder.AuthType type) {
    params.setAuthType(type);
    return this;
  }

  public Authentication build() {
    return detectAndValidate().instantiate(params);
  }

  public MethodConfiguration detectAndValidate() {
    // The detected type is written back into params, so a second call skips detection. If no
    // configuration matches, the type stays null, the lookup returns null and validate fails with
    // a NullPointerException.
    if (params.getType() == null) {
      LOG.warn("The legacy detection of authentication type is obsolete, please use the 'authType' parameter");
      params.setAuthType(legacyDetectFromCombinations());
    }

    final var conf = configurations.get(params.getType());
    conf.validate(params);
    return conf;
  }

  public AuthenticationParamsHolder.AuthType legacyDetectFromCombinations() {
    var type = (AuthenticationParamsHolder.AuthType) null;
    for (var entry : configurations.entrySet()) {
      final var conf = entry.getValue();
      if (conf.legacyDetect(params)) {
        // The matching configuration adjusts the params before its own reported type is taken. The
        // loop stops at the first match, so later configurations are never asked.
        conf.legacyMigrate(params);
        type = conf.getType();
        break;
      }
    }
    return type;
  }
}
