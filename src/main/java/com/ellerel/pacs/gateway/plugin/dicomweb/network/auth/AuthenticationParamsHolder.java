/*
 * Holds the mutable settings for every authentication method in one place. The builder's setters
 * fill them, and the configuration chosen later reads the ones it needs through the getters. The
 * wrapper and storage id are fixed at construction. Every other field starts as null, or false for
 * useHttpGet, and each setter overwrites earlier values, so the last call wins.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.ConnectionWrapper;

public class AuthenticationParamsHolder {
  public final ConnectionWrapper wrapper;
  public final String storageId;

  private String username;
  private String password;
  private String formUrl;
  private String azureUrl;
  /**
   * Stays false unless setFormParams sets it, and it is only ever assigned together with the form
   * URL and cookie name.
   */
  private boolean useHttpGet;
  private String cookieName;
  private String clientId;
  private String clientSecret;
  private String googleCloudConfigFile;
  private String awsRegion;
  private String errorHeaderName;

  /**
   * Null until setAuthType is called; AuthenticationBuilder treats null as "not chosen" and runs
   * legacy detection.
   */
  private AuthType type;

  public enum AuthType {
    NONE, BASIC, CUSTOM, GOOGLE, AZURE, DCMSYS, AWS
  }

  public AuthenticationParamsHolder(ConnectionWrapper wrapper, String storageId) {
    this.wrapper = wrapper;
    this.storageId = storageId;
  }

  /**
   * Both values are replaced together, so passing null for one clears any earlier value of it.
   */
  public void setCredentials(String username, String password) {
    this.username = username;
    this.password = password;
  }

  public void setFormParams(String url, String cookieName, boolean useHttpGet) {
    this.formUrl = url;
    this.cookieName = cookieName;
    this.useHttpGet = useHttpGet;
  }

  public void setAzure(String url) {
    this.azureUrl = url;
  }

  public void setOAuth(String clientId, String clientSecret) {
    this.clientId = clientId;
    this.clientSecret = clientSecret;
  }

  public void setGoogleCloud(String configFile) {
    this.googleCloudConfigFile = configFile;
  }

  public void setAwsRegion(String awsRegion) {
    this.awsRegion = awsRegion;
  }

  public void setAuthType(AuthType type) {
    this.type = type;
  }

  public void setErrorHeaderName(String header) {
    this.errorHeaderName = header;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public String getFormUrl() {
    return formUrl;
  }

  public String getAzureUrl() {
    return azureUrl;
  }

  public boolean isUseHttpGet() {
    return useHttpGet;
  }

  public String getCookieName() {
    return cookieName;
  }

  public String getClientId() {
    return clientId;
  }

  public String getClientSecret() {
    return clientSecret;
  }

  public String getGoogleCloudConfigFile() {
    return googleCloudConfigFile;
  }

  public String getAwsRegion() {
    return awsRegion;
  }

  public String getErrorHeaderName() {
    return errorHeaderName;
  }

  public AuthType getType() {
    return type;
  }
}
