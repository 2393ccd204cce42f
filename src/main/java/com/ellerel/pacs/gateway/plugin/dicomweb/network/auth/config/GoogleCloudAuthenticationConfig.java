/*
 * Configures the "google" method: a non-empty googleCloudConfigFile marks a legacy set, and
 * legacyMigrate clears the username/password, Azure and login-form values such a set may carry.
 * validate then requires the config file and rejects every other method's parameters, and
 * instantiate builds the authentication from the file path alone.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationParamsHolder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationParamsHolder.AuthType;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.MethodConfiguration;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl.GoogleCloudAuthentication.GoogleCloudAuthenticationFactory;

import org.slf4j.Logger;

import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.getDump;
import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.isEmpty;

public class GoogleCloudAuthenticationConfig extends BaseConfig implements MethodConfiguration {
  private static final String METHOD = "google";

  public GoogleCloudAuthenticationConfig(String storage, Logger log) {
    super(storage, log);
  }

  @Override protected String getMethod() {
    return METHOD;
  }
  @Override public AuthType getType() {
    return AuthType.GOOGLE;
  }

  @Override public boolean legacyDetect(AuthenticationParamsHolder params) {
    return !isEmpty(params.getGoogleCloudConfigFile());
  }
  /**
   * Without these resets, a legacy set that also had, say, username "u" would fail the
   * requireAbsent checks in validate. The cookie name is blanked and HTTP GET turned off along
   * with loginUrl.
   */
  @Override public void legacyMigrate(AuthenticationParamsHolder params) {
    params.setCredentials("", "");
    params.setAzure("");
    params.setFormParams("", "", false);
  }

  @Override public void validate(AuthenticationParamsHolder params) {
    requirePresent(params.getGoogleCloudConfigFile(), "googleCloudConfigFile");

    requireAbsent(params.getAwsRegion(), "awsRegion");
    requireAbsent(params.getAzureUrl(), "azureAuthUrl");
    requireAbsent(params.getClientId(), "clientId");
    requireAbsent(params.getClientSecret(), "clientSecret");
    requireAbsent(params.getFormUrl(), "loginUrl");
    requireAbsent(params.getUsername(), "username");
    requireAbsent(params.getPassword(), "password");
  }

  /**
   * Unlike the AWS, Azure and Dcmsys factories, this one receives no storage name or wrapper, only
   * the file path.
   */
  @Override public Authentication instantiate(AuthenticationParamsHolder params) {
    if (log.isDebugEnabled()) log.debug("Selected Google Cloud authentication for plugin instance {}", getDump(storage));
    return GoogleCloudAuthenticationFactory.getInstance(params.getGoogleCloudConfigFile());
  }
}
