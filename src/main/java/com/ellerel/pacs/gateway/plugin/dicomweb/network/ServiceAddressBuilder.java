package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ServiceAddressBuilder {
  private final String defaultEncoding;
  private String cleanedBaseUrl = "";
  private String implicitQuery = "";
  private String explicitQuery = "";
  private String action = "";
  private String studyUid = "";
  private String seriesUid = "";
  private String imageUid = "";

  public ServiceAddressBuilder() {
    this(StandardCharsets.UTF_8.name());
  }

  /**
   * The encoding name is handed to URLEncoder. An unknown name fails only in build, where it is
   * wrapped in DicomWebPluginServiceAddressBuilderException.
   */
  ServiceAddressBuilder(String defaultEncoding) {
    this.defaultEncoding = defaultEncoding;
  }

  public ServiceAddressBuilder withBaseUrlAndImplicitQuery(String url) {
    // Only the first '?' splits the URL; any later '?' stays part of the implicit query.
    int foundAt = url.indexOf('?');
    if (foundAt >= 0) {
      cleanedBaseUrl = url.substring(0, foundAt);
      implicitQuery = url.substring(foundAt + 1);
    } else {
      cleanedBaseUrl = url;
      implicitQuery = "";
    }
    return this;
  }

  public ServiceAddressBuilder withStudyUid(String uid) {
    studyUid = uid;
    return this;
  }

  public ServiceAddressBuilder withSeriesUid(String uid) {
    seriesUid = uid;
    return this;
  }

  public ServiceAddressBuilder withImageUid(String uid) {
    imageUid = uid;
    return this;
  }

  public ServiceAddressBuilder withAction(String action) {
    this.action = action;
    return this;
  }

  public ServiceAddressBuilder withExplicitQuery(String query) {
    explicitQuery = query;
    return this;
  }

  public String build() {
    List<String> queryParts = new ArrayList<>();
    if (!implicitQuery.isEmpty()) {
      queryParts.add(implicitQuery);
    }
    if (!explicitQuery.isEmpty()) {
      queryParts.add(explicitQuery);
    }
    final var fullQuery = String.join("&", queryParts);
    var url = cleanedBaseUrl + action;
    if (!fullQuery.isEmpty()) {
      url = url + "?" + fullQuery;
    }
    try {
      // Substitute the {study}, {series} and {image} placeholders with the encoded UIDs
      if (!studyUid.isEmpty()) {
        // This is reached only for a non-empty UID, so an empty one leaves {study} in the URL as
        // is. URLEncoder form-encodes, turning a space into '+'.
        url = url.replace("{study}", URLEncoder.encode(studyUid, defaultEncoding));
      }
      if (!seriesUid.isEmpty()) {
        url = url.replace("{series}", URLEncoder.encode(seriesUid, defaultEncoding));
      }
      if (!imageUid.isEmpty()) {
        url = url.replace("{image}", URLEncoder.encode(imageUid, defaultEncoding));
      }
      return url;

    } catch (Exception e) {
      throw new DicomWebPluginServiceAddressBuilderException(e);
    }
  }

  static final class DicomWebPluginServiceAddressBuilderException extends DicomWebPluginException {
    private DicomWebPluginServiceAddressBuilderException(Throwable cause) {
      super(cause);
    }
  }
}
