/*
 * Configures the "basic" method: validate requires username and password and rejects every AWS,
 * Google, Azure, client and login-form parameter, and instantiate wraps the two credentials in a
 * BasicAuthentication. The legacy shape already uses the same parameter names, so detection needs
 * no rewrite.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationParamsHolder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationParamsHolder.AuthType;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.MethodConfiguration;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl.BasicAuthentication;

import org.slf4j.Logger;

import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.getDump;
import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.isEmpty;

public class BasicAuthenticationConfig extends BaseConfig implements MethodConfiguration {
  private static final String METHOD = "basic";

  public BasicAuthenticationConfig(String storage, Logger log) {
    super(storage, log);
  }

  @Override protected String getMethod() {
    return METHOD;
  }
  @Override public AuthType getType() {
    return AuthType.BASIC;
  }

  /**
   * Both credentials must be non-empty; with username "u" and an empty password it returns false.
   */
  @Override public boolean legacyDetect(AuthenticationParamsHolder params) {
    return !isEmpty(params.getUsername()) && !isEmpty(params.getPassword());
  }
  /**
   * Empty because legacy username and password already sit where validate and instantiate read
   * them.
   */
  @Override public void legacyMigrate(AuthenticationParamsHolder params) {
  }

  /**
   * The first missing or conflicting parameter throws, so required ones are reported before
   * incompatible ones.
   */
  @Override public void validate(AuthenticationParamsHolder params) {
    requirePresent(params.getUsername(),"username");
    requirePresent(params.getPassword(),"password");
    requireAbsent(params.getAwsRegion(), "awsRegion");
    requireAbsent(params.getGoogleCloudConfigFile(), "googleCloudConfigFile");
    requireAbsent(params.getAzureUrl(), "azureAuthUrl");
    requireAbsent(params.getClientId(), "clientId");
    requireAbsent(params.getClientSecret(), "clientSecret");
    requireAbsent(params.getFormUrl(), "loginUrl");
  }

  @Override public Authentication instantiate(AuthenticationParamsHolder params) {
    if (log.isDebugEnabled()) {
      log.debug("Selected HTTP Basic Authentication for plugin instance {}", getDump(storage));
    }
    return new BasicAuthentication(params.getUsername(), params.getPassword());
  }
}
