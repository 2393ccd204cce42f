/*
 * Configures the "aws" authentication method: validate accepts a parameter set only when awsRegion
 * is given and every Google, Azure, client, login-form and username/password parameter is empty.
 * instantiate then turns the region name into an SDK Region and obtains the authentication from
 * the AWS factory for this storage. The method has no legacy form, so legacyDetect declines, and
 * getType and legacyMigrate throw if called.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationParamsHolder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.MethodConfiguration;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl.AwsAuthentication.AwsAuthenticationFactory;

import org.slf4j.Logger;

import software.amazon.awssdk.regions.Region;

import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.getDump;

public class AwsAuthenticationConfig extends BaseConfig implements MethodConfiguration {
  private static final String METHOD = "aws";

  public AwsAuthenticationConfig(String storage, Logger log) {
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
   * Each check throws DicomWebPluginException on the first failure, so one call reports only the
   * first offending parameter, starting with a missing awsRegion.
   */
  @Override public void validate(AuthenticationParamsHolder params) {
    requirePresent(params.getAwsRegion(),"awsRegion");
    requireAbsent(params.getGoogleCloudConfigFile(), "googleCloudConfigFile");
    requireAbsent(params.getAzureUrl(), "azureAuthUrl");
    requireAbsent(params.getClientId(), "clientId");
    requireAbsent(params.getClientSecret(), "clientSecret");
    requireAbsent(params.getFormUrl(), "loginUrl");
    requireAbsent(params.getUsername(), "username");
    requireAbsent(params.getPassword(), "password");
  }

  @Override public Authentication instantiate(AuthenticationParamsHolder params) {
    if (log.isDebugEnabled()) log.debug("Selected AWS authentication for plugin instance {}", getDump(storage));
    final String regionName = params.getAwsRegion();
    // Region.of accepts any string, so the membership test against Region.regions() is what
    // rejects names the SDK does not know; for example, "not-a-region" ends in the exception below
    // rather than in a factory call.
    final Region region = Region.of(regionName);
    if (!Region.regions().contains(region)) {
      throw new DicomWebPluginException("Invalid 'awsRegion' value: " + regionName);
    }
    return AwsAuthenticationFactory.getInstance(storage, region);
  }
}
