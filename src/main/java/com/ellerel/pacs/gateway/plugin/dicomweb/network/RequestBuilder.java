/*
 * Opens and prepares HTTP connections for one configured DICOMweb address and wraps each in a
 * Request. The with* setters only store options, and the build methods read them at call time, so
 * every option must be set before building; one builder can produce several requests that share
 * the same settings. Both build paths go through connect, which derives the full URL with
 * ServiceAddressBuilder, opens it through the wrapper and applies headers, request method and
 * authentication. The POST path then writes the body before the Request is created.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;
import com.ellerel.pacs.gateway.plugin.dicomweb.UrlWithAction;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class RequestBuilder {
  private final UrlWithAction apiAddress;
  private final Authentication authentication;
  private final ConnectionWrapper wrapper;
  /**
   * Null means no Accept header is sent. storageId and errorHeaderName also start as null and are
   * passed to Request unchanged unless set.
   */
  private String acceptedContentType;
  private Map<String, String> customHeader;
  private int logResponseAmount;
  private Boolean trackUnexpectedEofByteWise;
  private String storageId;
  private String errorHeaderName;

  public RequestBuilder(UrlWithAction apiAddress, Authentication authentication,
                        ConnectionWrapper wrapper) {
    this.apiAddress = apiAddress;
    this.wrapper = wrapper;
    this.authentication = authentication;
    acceptedContentType = null;
    customHeader = new HashMap<>();
    logResponseAmount = 0;
    trackUnexpectedEofByteWise = null;
  }

  public RequestBuilder withAcceptedContentType(String value) {
    acceptedContentType = value;
    return this;
  }

  /**
   * The map is stored, not copied, so later changes by the caller show up in requests built
   * afterwards. It must not be null, because connect iterates over it.
   */
  public RequestBuilder withCustomHeader(Map<String, String> value) {
    customHeader = value;
    return this;
  }

  public RequestBuilder withLogResponseAmount(int value) {
    logResponseAmount = value;
    return this;
  }

  public RequestBuilder withTrackUnexpectedEofByteWise(Boolean value) {
    trackUnexpectedEofByteWise = value;
    return this;
  }

  public RequestBuilder withStorageId(String value) {
    storageId = value;
    return this;
  }

  public RequestBuilder withErrorHeaderName(String value) {
    errorHeaderName = value;
    return this;
  }

  /**
   * No request method is set here, so the connection keeps HttpURLConnection's default of GET.
   */
  public Request buildRequest(String studyUid, String seriesUid, String imageUid, String queryParams) {
    return new Request(connect(studyUid, seriesUid, imageUid, queryParams, null),
        logResponseAmount, trackUnexpectedEofByteWise, storageId, errorHeaderName);
  }

  public Request buildPostRequest(String studyUid, String seriesUid, String imageUid, String queryParams,
                                  byte[] body, String contentType)
      throws IOException {
    return buildPostRequest(
        studyUid,
        seriesUid,
        imageUid,
        queryParams,
        wr -> {
          // Consumer cannot throw checked exceptions, so a failed write is rethrown as the
          // unchecked DicomWebPluginException.
          try {
            wr.write(body);
          } catch (IOException e) {
            throw new DicomWebPluginException(e);
          }
        },
        contentType
    );
  }

  public Request buildPostRequest(String studyUid, String seriesUid, String imageUid, String queryParams,
                                  Consumer<DataOutputStream> body, String contentType)
      throws IOException {
    var connection = connect(studyUid, seriesUid, imageUid, queryParams, "POST");
    // Content-Type and doOutput must be set before getOutputStream. HttpURLConnection rejects
    // property changes once connected and refuses an output stream while doOutput is false.
    connection.setRequestProperty("Content-Type", contentType);

    connection.setDoOutput(true);
    // try-with-resources closes the stream, so the whole body has been written before the Request
    // is constructed.
    try (var wr = new DataOutputStream(connection.getOutputStream())) {
      body.accept(wr);
    }

    return new Request(connection, logResponseAmount, trackUnexpectedEofByteWise, storageId, errorHeaderName);
  }

  HttpURLConnection connect(String studyUid, String seriesUid, String imageUid, String queryParams, String requestMethod) {
    final var fullAddress = new ServiceAddressBuilder()
        .withBaseUrlAndImplicitQuery(apiAddress.url)
        .withStudyUid(studyUid)
        .withSeriesUid(seriesUid)
        .withImageUid(imageUid)
        .withAction(apiAddress.action)
        .withExplicitQuery(queryParams)
        .build();

    HttpURLConnection connection = wrapper.openConnection(fullAddress);
    if (acceptedContentType != null) {
      connection.setRequestProperty("Accept", acceptedContentType);
    }
    // Custom headers are applied after Accept, so a custom "Accept" entry replaces
    // acceptedContentType.
    for (var e : customHeader.entrySet()) {
      connection.setRequestProperty(e.getKey(), e.getValue());
    }
    if (requestMethod != null) {
      try {
        connection.setRequestMethod(requestMethod);
      } catch (ProtocolException e) {
        // A ProtocolException from setRequestMethod, such as for an unsupported method name, is
        // turned into the exception type declared in Request.
        throw new Request.DicomWebPluginRequestException("Request failed", e);
      }
    }
    authentication.authenticate(connection);
    return connection;
  }
}
