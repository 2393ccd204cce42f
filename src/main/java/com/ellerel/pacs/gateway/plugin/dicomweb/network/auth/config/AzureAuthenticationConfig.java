/*
 * Configures the "azure" method, which can arrive in two shapes: a proper one using loginUrl,
 * clientId and clientSecret, and a legacy one using azureAuthUrl, username and password.
 * legacyDetect recognises the legacy shape, and legacyMigrate rewrites it into the proper names.
 * validate accepts either name of each pair but not both, and warns about legacy ones. instantiate
 * then picks the proper value of each pair, or falls back to the legacy one, before calling the
 * Azure factory.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationParamsHolder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationParamsHolder.AuthType;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.MethodConfiguration;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl.AzureAuthentication.AzureAuthenticationFactory;

import org.slf4j.Logger;

import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.getDump;
import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.isEmpty;

public class AzureAuthenticationConfig extends BaseConfig implements MethodConfiguration {
  private static final String METHOD = "azure";

  public AzureAuthenticationConfig(String storage, Logger log) {
    super(storage, log);
  }

  @Override protected String getMethod() {
    return METHOD;
  }
  @Override public AuthType getType() {
    return AuthType.AZURE;
  }

  /**
   * Returns false when azureAuthUrl is empty; once it is set, a non-empty loginUrl or a missing
   * username or password is a configuration error and throws, rather than returning false and
   * letting another method claim the parameters.
   */
  @Override public boolean legacyDetect(AuthenticationParamsHolder params) {
    if (isEmpty(params.getAzureUrl())) return false;
    if (!isEmpty(params.getFormUrl())) {
      if (log.isErrorEnabled()) {
        log.error("Incorrect plugin configuration {}: loginUrl={}, azureAuthUrl={}", getDump(storage), getDump(params.getFormUrl()), getDump(params.getAzureUrl()));
      }
      throw new DicomWebPluginException("Both loginUrl and azureAuthUrl are not empty, in plugin instance " + getDump(storage));
    }
    if (isEmpty(params.getUsername()) || isEmpty(params.getPassword())) {
      if (log.isErrorEnabled()) {
        log.error("Incorrect plugin configuration {}: azureAuthUrl={}, username={}, pass={}", getDump(storage), getDump(params.getAzureUrl()), getDump(params.getUsername()), isEmpty(params.getPassword()));
      }
      throw new DicomWebPluginException("Not empty azureAuthUrl=" + getDump(params.getAzureUrl()) + " also requires not empty 'username' and 'password', in plugin instance " + getDump(storage));
    }
    return true;
  }
  /**
   * Each getter is read before its setter clears the legacy value; clearing azureAuthUrl or the
   * credentials first would pass empty strings on. The cookie name and HTTP GET flag are carried
   * over unchanged.
   */
  @Override public void legacyMigrate(AuthenticationParamsHolder params) {
    // move the legacy Azure URL into the form login URL parameter
    params.setFormParams(params.getAzureUrl(), params.getCookieName(), params.isUseHttpGet());
    params.setAzure("");

    // then map username/password to proper Azure parameter names:
    params.setOAuth(params.getUsername(), params.getPassword());
    params.setCredentials("", "");
  }

  @Override public void validate(AuthenticationParamsHolder params) {
    requireOnlyOneOf(params.getFormUrl(), "loginUrl", params.getAzureUrl(), "azureAuthUrl");
    requireOnlyOneOf(params.getClientId(), "clientId", params.getUsername(), "username");
    requireOnlyOneOf(params.getClientSecret(), "clientSecret", params.getPassword(), "password");
    requireAbsent(params.getGoogleCloudConfigFile(), "googleCloudConfigFile");
    requireAbsent(params.getAwsRegion(), "awsRegion");
    // Reached only after the pair checks have passed, so a warning here means the legacy name is
    // the one supplying that value.
    warnObsolete(params.getAzureUrl(), "azureAuthUrl");
    warnObsolete(params.getUsername(), "username");
    warnObsolete(params.getPassword(), "password");
  }
  /**
   * Fails when both values are empty or both are set, the only two cases where the two isEmpty
   * results are equal. With loginUrl set and azureAuthUrl empty it passes; with both set it
   * throws.
   */
  private void requireOnlyOneOf(String valueProper, String nameProper, String valueLegacy, String nameLegacy) {
    if (isEmpty(valueProper) == isEmpty(valueLegacy)) {
      throw new DicomWebPluginException("Parameter '" + nameProper + "' (or its legacy alternative '" + nameLegacy + "'," +
              " but not both) is required by authentication method " + getMethod() + ", in plugin instance " + getDump(storage));
    }
  }

  @Override public Authentication instantiate(AuthenticationParamsHolder params) {
    if (log.isDebugEnabled()) {
      log.debug("Selected Azure authentication for plugin instance {}", getDump(storage));
    }
    String url = params.getFormUrl();
    if (isEmpty(url)) url = params.getAzureUrl();
    String id = params.getClientId();
    if (isEmpty(id)) id = params.getUsername();
    String secret = params.getClientSecret();
    if (isEmpty(secret)) secret = params.getPassword();

    return AzureAuthenticationFactory.getInstance(storage, url, id, secret, params.wrapper);
  }
}
