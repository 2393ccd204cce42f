/*
 * Configures the "dcmsys" method: validate requires loginUrl, clientId, clientSecret, username and
 * password and rejects awsRegion, googleCloudConfigFile and azureAuthUrl. instantiate passes all
 * five values, plus the storage name and params.wrapper, to the Dcmsys factory. There is no legacy
 * form, so legacyDetect declines, and getType and legacyMigrate throw if called.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationParamsHolder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.MethodConfiguration;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl.DcmsysAuthentication.DcmsysAuthenticationFactory;

import org.slf4j.Logger;

import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.getDump;

public class DcmsysAuthenticationConfig extends BaseConfig implements MethodConfiguration {
  private static final String METHOD = "dcmsys";

  public DcmsysAuthenticationConfig(String storage, Logger log) {
    super(storage, log);
  }

  @Override protected String getMethod() {
    return METHOD;
  }
  @Override public AuthenticationParamsHolder.AuthType getType() {
    throw new IllegalStateException("Unexpected method call");
  }
  @Override public boolean legacyDetect(AuthenticationParamsHolder params) {
    return false;
  }
  @Override public void legacyMigrate(AuthenticationParamsHolder params) {
    throw new IllegalStateException("Unexpected method call");
  }

  /**
   * Checks run in order and the first failure throws, so a set missing clientId that also carries
   * awsRegion reports only clientId.
   */
  @Override public void validate(AuthenticationParamsHolder params) {
    requirePresent(params.getFormUrl(), "loginUrl");
    requirePresent(params.getClientId(), "clientId");
    requirePresent(params.getClientSecret(), "clientSecret");
    requirePresent(params.getUsername(), "username");
    requirePresent(params.getPassword(), "password");

    requireAbsent(params.getAwsRegion(), "awsRegion");
    requireAbsent(params.getGoogleCloudConfigFile(), "googleCloudConfigFile");
    requireAbsent(params.getAzureUrl(), "azureAuthUrl");
  }

  /**
   * Reads the five values without checking them again, relying on validate having accepted the
   * same holder.
   */
  @Override public Authentication instantiate(AuthenticationParamsHolder params) {
    if (log.isDebugEnabled()) log.debug("Selected DCMSYS authentication for plugin instance {}", getDump(storage));
    return DcmsysAuthenticationFactory.getInstance(storage, params.getFormUrl(), params.getClientId(), params.getClientSecret(),
            params.getUsername(), params.getPassword(), params.wrapper);
  }
}
