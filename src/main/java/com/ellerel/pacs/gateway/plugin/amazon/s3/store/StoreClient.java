/*
 * Stores one DICOM object remotely, then caches a local copy. The bytes are read fully and parsed
 * for their UIDs, patient ID and accession number. Next, a GET to the upload service returns a
 * bucket, key and presigned URL, the bytes are PUT to that URL, and a JSON POST asks the service
 * to validate and archive the object. The local cache step runs last. A single HTTP client,
 * created per call, serves all three requests. The configured custom headers go only to the two
 * upload service calls, not to the presigned PUT.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.store;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.amazon.s3.PatchedConfiguration;
import com.ellerel.pacs.gateway.plugin.amazon.s3.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.amazon.s3.dicom.DicomCache;
import com.ellerel.pacs.gateway.plugin.amazon.s3.exception.AmazonS3PluginException;
import com.ellerel.pacs.gateway.plugin.amazon.s3.store.type.DicomInfo;
import com.ellerel.pacs.gateway.plugin.amazon.s3.store.type.LinkResponse;
import com.ellerel.pacs.gateway.plugin.amazon.s3.util.DataUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.routing.RoutingSupport;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpException;
import org.apache.hc.core5.http.io.entity.ByteArrayEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.dcm4che3.data.Tag;
import org.dcm4che3.io.DicomInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StoreClient {

  private final static Logger LOG = LoggerFactory.getLogger(StoreClient.class);

  private final PluginConfiguration configuration;
  private final DicomCache dicomCache;

  public StoreClient(final PluginConfiguration configuration,
                     final DicomCache dicomCache) {
    this.configuration = configuration;
    this.dicomCache = dicomCache;
  }

  public void store(final InputStream dicomInputStream,
                    final ExtraParameters extraParameters) {

    // The client is closed when this block exits, so the three requests must all run inside it and
    // none can outlive the call.
    try(final var client = HttpClientBuilder.create().build()) {

      final Map<String, String> customHeadersMap = getCustomHeadersMap(extraParameters);

      // The whole stream is held in memory because the same bytes are used three times: for
      // parsing, for the PUT body and for the cache file.
      final byte[] dicomContent = dicomInputStream.readAllBytes();
      // Parsing comes before any network call, so an unreadable DICOM fails without obtaining a
      // link or uploading anything.
      final DicomInfo dicomInfo = collectDicomInfo(dicomContent);

      final LinkResponse linkResponse = link(client, customHeadersMap);
      upload(client, linkResponse.getPresignedUrl(), dicomContent);
      // This runs only after the PUT returned 200 or 201, so the service is asked to archive an
      // object that already exists at the returned bucket and key.
      validateAndStore(client, linkResponse, customHeadersMap, dicomInfo);

      // This is reached only after a successful archive. Its own errors are logged inside
      // storeToCache and never fail the store.
      storeToCache(dicomContent, dicomInfo);
    }
    catch(final Exception e) {
      // Every failure before the cache step ends up here, including AmazonS3PluginException thrown
      // from the response handlers, which is wrapped once more.
      throw new AmazonS3PluginException("Failed to store a DICOM file.", e);
    }
  }

  private LinkResponse link(final CloseableHttpClient client,
                            final Map<String, String> customHeadersMap)
      throws HttpException, IOException {

    final Instant start = Instant.now();

    // Each call asks for a fresh random name of the form "<uuid>.dcm", so two stores never request
    // the same file name.
    final String objectName = UUID.randomUUID() + ".dcm";

    final String url = configuration.getUploadServiceBaseUrl()
                     + "/link?fileName=" + URLEncoder.encode(objectName, StandardCharsets.UTF_8);

    final HttpGet request = new HttpGet(url);

    customHeadersMap.forEach(request::addHeader);

    // The handler accepts only status 200; any other code, including 201, makes it throw.
    return client.execute(RoutingSupport.determineHost(request), request, response -> {

      final int httpStatus = response.getCode();

      if (httpStatus == 200) {
        final String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        LOG.debug("Get upload link successful. HTTP status: {}. HTTP body: {}. Duration: {} ms.",
            httpStatus, body, ChronoUnit.MILLIS.between(start, Instant.now()));
        // The body is mapped straight into LinkResponse; the @NotBlank constraints there are
        // checked only if a validator is run on the result, which this call does not do.
        return DataUtil.MAPPER.readValue(body, LinkResponse.class);
      }

      LOG.error("Failed to get upload link. HTTP status: {}.", httpStatus);
      throw new AmazonS3PluginException("Failed to get upload link: HTTP " + httpStatus);
    });
  }

  private void upload(final CloseableHttpClient client,
                      final String presignedUrl,
                      final byte[] dicomContent)
      throws IOException, HttpException {

    final Instant start = Instant.now();

    final HttpPut request = new HttpPut(presignedUrl);
    // The raw DICOM bytes are sent unchanged as an octet stream; no custom headers are added to
    // this request.
    request.setEntity(new ByteArrayEntity(dicomContent, ContentType.APPLICATION_OCTET_STREAM));

    client.execute(RoutingSupport.determineHost(request), request, response -> {
      final int status = response.getCode();
      // Unlike the two service calls, both 200 and 201 count as success here.
      if (status == 200 || status == 201) {
        LOG.debug("Upload to S3 successful. HTTP status: {}. Size: {} bytes. Duration: {} ms.",
            status, dicomContent.length, ChronoUnit.MILLIS.between(start, Instant.now()));
        return null;
      }

      LOG.error("Failed to upload to S3. HTTP status: {}.", status);
      throw new AmazonS3PluginException("Failed to upload to S3: HTTP " + status);
    });
  }

  private void validateAndStore(final CloseableHttpClient client,
                                final LinkResponse linkResponse,
                                final Map<String, String> customHeaders,
                                final DicomInfo dicomInfo)
      throws IOException, HttpException {

    final Instant start = Instant.now();

    final String url = configuration.getUploadServiceBaseUrl() + "/validateAndArchive";

    // With var, the type is HashMap<Object, Object>; the four entries become the JSON object sent
    // to /validateAndArchive.
    final var requestBodyMap = new HashMap<>();
    requestBodyMap.put("bucketName", linkResponse.getBucketName());
    requestBodyMap.put("objectKey", linkResponse.getObjectKey());
    // patientId and accessionNumber come from the parsed dataset and may be null when those tags
    // are absent.
    requestBodyMap.put("patientId", dicomInfo.patientId());
    requestBodyMap.put("accessionNumber", dicomInfo.accessionNumber());

    final String body = DataUtil.MAPPER.writeValueAsString(requestBodyMap);

    final HttpPost request = new HttpPost(url);

    request.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));

    customHeaders.forEach(request::addHeader);

    client.execute(RoutingSupport.determineHost(request), request, response -> {

      final int status = response.getCode();
      if (status == 200) {
        LOG.debug("Validation and archive successful. Body: {}. HTTP status: {}. Duration: {} ms.",
            body, status, ChronoUnit.MILLIS.between(start, Instant.now()));
        return null;
      }

      LOG.error("Validation and archive failed. HTTP status: {}.", status);
      throw new AmazonS3PluginException("Validation and archive failed: HTTP " + status);
    });
  }

  private DicomInfo collectDicomInfo(final byte[] dicomContent)
      throws IOException {

    final Instant start = Instant.now();

    try(final var dis = new DicomInputStream(new ByteArrayInputStream(dicomContent))) {
      // readDataset parses the dataset from the in-memory copy of the bytes.
      final var attr = dis.readDataset();

      // Each getString returns null when its tag is missing, so any of the five DicomInfo fields
      // can be null.
      final String studyInstanceUid = attr.getString(Tag.StudyInstanceUID, null);
      final String seriesInstanceUid = attr.getString(Tag.SeriesInstanceUID, null);
      final String sopInstanceUid = attr.getString(Tag.SOPInstanceUID, null);

      final String accessionNumber = attr.getString(Tag.AccessionNumber, null);
      final String patientId = attr.getString(Tag.PatientID, null);

      final var dicomInfo = new DicomInfo(studyInstanceUid, seriesInstanceUid, sopInstanceUid,
          accessionNumber, patientId);

      LOG.debug("DICOM info collected: {}. Duration: {} ms.", dicomInfo,
          ChronoUnit.MILLIS.between(start, Instant.now()));
      return dicomInfo;
    }
  }

  private void storeToCache(final byte[] dicomContent,
                            final DicomInfo dicomInfo) {

    final Instant start = Instant.now();

    try {
      final String studyInstanceUid = dicomInfo.studyInstanceUid();
      final String seriesInstanceUid = dicomInfo.seriesInstanceUid();
      final String sopInstanceUid = dicomInfo.sopInstanceUid();

      // All three UIDs are needed as the cache key. If any is null or blank, the object is still
      // archived remotely but is not cached, and only an error is logged.
      if (studyInstanceUid == null || studyInstanceUid.isBlank()) {
        LOG.error("Study instance UID is not defined. {} ", studyInstanceUid);
        return;
      }

      if (seriesInstanceUid == null || seriesInstanceUid.isBlank()) {
        LOG.error("Series instance UID is not defined. {} ", seriesInstanceUid);
        return;
      }

      if (sopInstanceUid == null || sopInstanceUid.isBlank()) {
        LOG.error("SOP instance UID is not defined. {} ", sopInstanceUid);
        return;
      }

      // Each cached copy gets its own random file name in the configured cache directory, so the
      // copy below never targets an existing file.
      final Path tmpDicomFile = Paths.get(configuration.getDicomCacheDirectory(),
                                          UUID.randomUUID().toString());

      // Files.copy without options throws if the target already exists; the catch below turns that
      // into a log entry.
      Files.copy(new ByteArrayInputStream(dicomContent), tmpDicomFile);

      // The file is handed to the cache under its study, series and SOP instance UIDs.
      dicomCache.add(tmpDicomFile, studyInstanceUid, seriesInstanceUid, sopInstanceUid);

      LOG.debug("Uploaded DICOM saved to cache. Length: {}. {}/{}/{}. Duration: {} ms.",
          dicomContent.length,
          studyInstanceUid,
          seriesInstanceUid,
          sopInstanceUid,
          ChronoUnit.MILLIS.between(start, Instant.now()));
    }
    catch(final Exception e) {
      // Catching everything here keeps cache problems from failing an upload that has already been
      // archived.
      LOG.error("Failed to save stored DICOM to cache", e);
    }
  }

  private Map<String, String> getCustomHeadersMap(final ExtraParameters extraParameters) {
    // The base configuration is overlaid with the per-request extra parameters before the
    // "sendCustomHeader" entry is read.
    final PatchedConfiguration patchedConfig = configuration.patchWith(extraParameters);
    // The resulting map is added to both the link GET and the validate POST.
    return patchedConfig.getCustomHeaderAsMap("sendCustomHeader");
  }
}
