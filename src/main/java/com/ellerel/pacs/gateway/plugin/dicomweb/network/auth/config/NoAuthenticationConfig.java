/*
 * Configures the "none" method: validate accepts only a parameter set in which every AWS, Google,
 * Azure, client, login-form and username/password value is empty, and instantiate returns a
 * NoAuthentication.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationParamsHolder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationParamsHolder.AuthType;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.MethodConfiguration;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl.NoAuthentication;

import org.slf4j.Logger;

import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.getDump;

public class NoAuthenticationConfig extends BaseConfig implements MethodConfiguration {
  private static final String METHOD = "none";

  public NoAuthenticationConfig(String storage, Logger log) {
    super(storage, log);
  }

  @Override protected String getMethod() {
    return METHOD;
  }
  @Override public AuthType getType() {
    return AuthType.NONE;
  }

  /**
   * Always true, so this method claims any parameter set it is asked about; legacyMigrate then
   * clears the credentials that would otherwise fail validate.
   */
  @Override public boolean legacyDetect(AuthenticationParamsHolder params) {
    return true;
  }
  /**
   * Clearing both credentials lets a legacy set that holds only one of them pass the username and
   * password checks below; for example, username "u" with an empty password, which Basic's
   * detection declines.
   */
  @Override public void legacyMigrate(AuthenticationParamsHolder params) {
    params.setCredentials("", "");
  }

  @Override public void validate(AuthenticationParamsHolder params) {
    requireAbsent(params.getAwsRegion(), "awsRegion");
    requireAbsent(params.getGoogleCloudConfigFile(), "googleCloudConfigFile");
    requireAbsent(params.getAzureUrl(), "azureAuthUrl");
    requireAbsent(params.getClientId(), "clientId");
    requireAbsent(params.getClientSecret(), "clientSecret");
    requireAbsent(params.getFormUrl(), "loginUrl");
    requireAbsent(params.getUsername(), "username");
    requireAbsent(params.getPassword(), "password");
  }

  @Override public Authentication instantiate(AuthenticationParamsHolder params) {
    if (log.isDebugEnabled()) log.debug("Selected no authentication for plugin instance {}", getDump(storage));
    return new NoAuthentication();
  }
}
