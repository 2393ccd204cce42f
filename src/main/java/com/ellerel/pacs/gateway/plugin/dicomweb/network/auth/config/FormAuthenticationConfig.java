/*
 * Configures the login-form method named "custom": legacyDetect claims a parameter set by its
 * loginUrl, and validate requires loginUrl, username and password while rejecting the AWS, Google,
 * Azure and client parameters. instantiate then builds a FormAuthentication from these values. The
 * legacy names are the ones used directly, so migration has nothing to rewrite.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationParamsHolder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationParamsHolder.AuthType;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.MethodConfiguration;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl.FormAuthentication;

import org.slf4j.Logger;

import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.getDump;
import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.isEmpty;

public class FormAuthenticationConfig extends BaseConfig implements MethodConfiguration {
  private static final String METHOD = "custom";

  public FormAuthenticationConfig(String storage, Logger log) {
    super(storage, log);
  }

  @Override protected String getMethod() {
    return METHOD;
  }
  @Override public AuthType getType() {
    return AuthType.CUSTOM;
  }

  /**
   * An empty loginUrl returns false; a loginUrl without both username and password throws instead
   * of returning false. The error log records only whether the password is empty, never its value.
   */
  @Override public boolean legacyDetect(AuthenticationParamsHolder params) {
    if (isEmpty(params.getFormUrl())) return false;
    if (isEmpty(params.getUsername()) || isEmpty(params.getPassword())) {
      if (log.isErrorEnabled()) {
        log.error("Incorrect plugin configuration {}: loginUrl={}, username={}, pass={}",
                getDump(storage), getDump(params.getFormUrl()), getDump(params.getUsername()), isEmpty(params.getPassword()));
      }
      throw new DicomWebPluginException("Not empty loginUrl=" + getDump(params.getFormUrl()) + " also requires not empty 'username' and 'password', in plugin instance " + getDump(storage));
    }
    return true;
  }
  @Override public void legacyMigrate(AuthenticationParamsHolder params) {
  }

  /**
   * The cookie name, HTTP GET flag and error header name are optional here: none is checked, and
   * instantiate passes them on as they are.
   */
  @Override public void validate(AuthenticationParamsHolder params) {
    requirePresent(params.getFormUrl(), "loginUrl");
    requirePresent(params.getUsername(), "username");
    requirePresent(params.getPassword(), "password");

    requireAbsent(params.getAwsRegion(), "awsRegion");
    requireAbsent(params.getGoogleCloudConfigFile(), "googleCloudConfigFile");
    requireAbsent(params.getAzureUrl(), "azureAuthUrl");
    requireAbsent(params.getClientId(), "clientId");
    requireAbsent(params.getClientSecret(), "clientSecret");
  }

  @Override public Authentication instantiate(AuthenticationParamsHolder params) {
    if (log.isDebugEnabled()) {
      log.debug("Selected custom form authentication for plugin instance {}", getDump(storage));
    }
    // Besides the credentials, params.storageId and params.wrapper come straight from the holder
    // rather than from this config's storage field.
    return new FormAuthentication(params.getFormUrl(), params.isUseHttpGet(), params.getCookieName(),
            params.getUsername(), params.getPassword(), params.storageId, params.getErrorHeaderName(), params.wrapper);
  }
}
