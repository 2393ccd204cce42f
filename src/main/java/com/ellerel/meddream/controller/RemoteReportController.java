/*
 * Serves the external report linked to a study at GET /remoteReport/{studyUid}?storageId=. The
 * report location comes from study metadata, or else from a study-level gateway query for the
 * REPORT tag. The media type is guessed from the lowercased location. An http(s) location is
 * downloaded into memory and returned as bytes, and any other location is streamed from the local
 * filesystem. A non-premium licence, an unsupported type, an oversize body, a null helper result
 * or any exception ends in 204 No Content rather than an error status.
 */
package com.ellerel.meddream.controller;

import com.ellerel.gateway.model.StudyResponse;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.api.LicensingService;
import com.ellerel.meddream.cache.model.StudyId;
import com.ellerel.meddream.configuration.ReportProperties;
import com.ellerel.meddream.content.aspect.StudyUidAccessControl;
import com.ellerel.meddream.content.provider.impl.StudyMetadataProviderWrapper;
import com.ellerel.meddream.model.resource.StudyStructureResource;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Conditional;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.CacheControl;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

/**
 * Provides external report data.
 *
 */
@RestController
@RequestMapping("/remoteReport")
@Validated
@Conditional(RemoteReportControllerCondition.class)
@EnableConfigurationProperties(ReportProperties.class)
public class RemoteReportController {
    private final static Logger LOG = LoggerFactory.getLogger(RemoteReportController.class);
    /**
     * checkMediaType matches against this set with isCompatibleWith, so parameters such as charset
     * do not block a match.
     */
    private final static Set<MediaType> supportedTypes = new HashSet<>(Arrays.asList(
            MediaType.APPLICATION_PDF, MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML, MediaType.APPLICATION_XHTML_XML,
            MediaType.IMAGE_GIF, MediaType.IMAGE_JPEG, MediaType.IMAGE_PNG,
            MediaType.TEXT_HTML, MediaType.TEXT_PLAIN, MediaType.TEXT_XML
    ));

    private final ReportProperties reportProperties;

    private final StudyMetadataProviderWrapper studyMetadataProvider;

    private final GatewayWrapper gatewayWrapper;

    private final LicensingService licensingService;

    public RemoteReportController(ReportProperties reportProperties,
                                  StudyMetadataProviderWrapper studyMetadataProvider,
                                  GatewayWrapper gatewayWrapper,
                                  LicensingService licensingService)
    {
        this.reportProperties = reportProperties;
        this.studyMetadataProvider = studyMetadataProvider;
        this.gatewayWrapper = gatewayWrapper;
        this.licensingService = licensingService;
    }

    @Secured("ROLE_REPORT_VIEW")
    @StudyUidAccessControl(studyUidParameterIndex = 0, storageIdParameterIndex = 1)
    @GetMapping(value = "/{studyUid:.*}")
    public Object getRemoteReport(@PathVariable(value = "studyUid") String studyUid,
                                                   @RequestParam("storageId") String storageId
    ) {
        if (!licensingService.isPremium()) {
            return ResponseEntity.noContent().build();
        }

        try {
            String reportPath = getReportPath(studyUid, storageId);
            LOG.debug("Remote report content:{}", reportPath);

            if (!StringUtils.isEmpty(reportPath)) {
                // The lowercase copy is used only for type detection and the scheme test. The
                // original reportPath keeps its case for the fetch.
                String path = reportPath.toLowerCase(Locale.getDefault());
                MediaType contentType = getContentTypeByName(path);
                LOG.trace("Detected remote report content type:{}", contentType);
                boolean isUrl = path.startsWith("http");
                boolean isUnknownType = !checkMediaType(contentType);
                if (!isUrl && isUnknownType) {
                    LOG.error("Unknown content type:{} for remote report:{}, supported types:{}",
                            contentType, reportPath, supportedTypes);
                    return ResponseEntity.noContent().build();
                }

                if (isUnknownType) {
                    contentType = getContentTypeFromSettings();
                }

                ResponseEntity<?> result;
                if (isUrl) {
                    result = getUrlResource(reportPath, contentType);
                } else {
                    result = getFileResource(reportPath, contentType);
                }

                if (result != null) {
                    return result;
                }

            }
        } catch (Exception | OutOfMemoryError e) {
            LOG.error("Failed to get remote report", e);
        }

        return ResponseEntity.noContent().build();
    }

    private String getReportPath(String studyUid, String storageId) throws Exception {
        String reportPath = null;

        StudyStructureResource item = studyMetadataProvider.getStudyMetadata(new StudyId(studyUid, storageId));
        // A study without metadata or without the report flag yields null and so a 204.
        if (item != null && item.isHasReport()) {
            reportPath = item.getRemoteReport();
            if (StringUtils.isEmpty(reportPath)) {
                //if report path is empty, query is needed directly to STUDY level
                SearchAPI.Query.Builder builder = new SearchAPI.Query.Builder();
                builder.withFilter(Tags.STUDY_INSTANCE_UID, studyUid).withField(Tags.REPORT);

                Collection<StudyResponse> data = gatewayWrapper.findStudies(storageId, builder.build());
                if (data != null && !data.isEmpty()) {
                    // Only the first matching study is used, and its REPORT attribute may itself
                    // be null.
                    reportPath = data.iterator().next().getStudy().getAttribute(Tags.REPORT, String.class);
                }
            }
        }
        return reportPath;
    }

    /**
     * The fallback order is the configured type if it parses and is supported, else PDF. For
     * example, "text/csv" parses but is unsupported, so PDF is returned.
     */
    private MediaType getContentTypeFromSettings() {
        String contentType = getProperties().getContentType();
        MediaType mediaType = null;
        if (!StringUtils.isEmpty(contentType)) {
            try {
                mediaType = MediaType.valueOf(contentType);
            } catch (Exception e) {
                LOG.trace(e.getMessage(), e);
            }
        }

        if (checkMediaType(mediaType)) {
            LOG.debug("Selected remote report content type from settings:{}", contentType);
            return mediaType;
        }

        return MediaType.APPLICATION_PDF;
    }

    private MediaType getContentTypeByName(String name) {
        if (!StringUtils.isEmpty(name)) {
            try {
                // This uses the JDK file-name map, for example "r.pdf" gives application/pdf.
                // Unknown extensions give null.
                String typeName = URLConnection.guessContentTypeFromName(name);
                if (typeName != null) {
                    return MediaType.valueOf(typeName);
                }
                if (name.endsWith(".json")) {
                    //guessContentTypeFromName() does not returns type for JSON file extension
                    return MediaType.APPLICATION_JSON;
                }
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
        }

        // A null result means the type is unknown, which the caller treats as unsupported.
        return null;
    }

    private ReportProperties.RemoteReports getProperties() {
        // This never returns null. A missing section is replaced by a default instance whose
        // values are all zero.
        ReportProperties.RemoteReports properties = reportProperties.getRemoteReports();
        if (properties == null) {
            properties = new ReportProperties.RemoteReports();
        }

        return properties;
    }

    /*
    Get contents from remote HTTP URL.
     */
    private ResponseEntity<byte[]> getUrlResource(String url, MediaType contentType) {
        ReportProperties.RemoteReports properties = getProperties();
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        RestTemplate restTemplate = new RestTemplate();
        // A proxy is used only when both a host and a positive port are set.
        if (!StringUtils.isEmpty(properties.getProxyHost()) && properties.getProxyPort() > 0) {
            requestFactory.setProxy(new Proxy(Proxy.Type.HTTP,
                    new InetSocketAddress(properties.getProxyHost(), properties.getProxyPort())));
        }
        if (properties.getHttpTimeout() > 0) {
            requestFactory.setConnectTimeout(properties.getHttpTimeout());
            requestFactory.setReadTimeout(properties.getHttpTimeout());
        }
        restTemplate.setRequestFactory(requestFactory);
        // With RestTemplate's default error handler a 4xx or 5xx reply throws, and the caller's
        // catch turns that into a 204.
        ResponseEntity<byte[]> result = restTemplate.getForEntity(url, byte[].class);
        HttpHeaders headers = result.getHeaders();
        MediaType resultType = headers.getContentType();
        byte[] body = result.getBody();
        long bodySize = 0;
        if (body != null) {
            bodySize = body.length;
        }
        // getContentLength returns -1 without a header, so for example a 1000-byte body with no
        // header gives 1000. A larger declared length wins.
        bodySize = Math.max(bodySize, headers.getContentLength());

        // The size is checked only after the whole body has been downloaded.
        if (!validContentSize(properties, bodySize)) {
            return null;
        }
        HttpHeaders newHeaders = new HttpHeaders();
        if (bodySize > 0) {
            newHeaders.add(HttpHeaders.CONTENT_LENGTH, Long.toString(bodySize));
        }

        // The type sent by the remote server wins whenever present. If neither type is known,
        // checkMediaType(null) fails and null is returned.
        if (resultType == null && contentType != null) {
            //If response does not contain a type, use the already detected type
            newHeaders.setContentType(contentType);
        } else {
            if (!checkMediaType(resultType)) {
                LOG.debug("Unsupported remote report content type from URL:{}, content type:{}, supported types:{}",
                        url, resultType, supportedTypes);
                return null;
            }
            newHeaders.setContentType(resultType);
            LOG.debug("Get remote report content from URL:{}, content type:{}", url, resultType);
        }

        // Only Content-Length, Content-Type and Cache-Control from newHeaders are sent. Other
        // headers of the remote reply are dropped.
        ResponseEntity.BodyBuilder bodyBilder = ResponseEntity.ok();
        if (properties.getCacheMaxAgeSec() > 0) {
            newHeaders.setCacheControl(CacheControl.maxAge(properties.getCacheMaxAgeSec(), TimeUnit.SECONDS));
        }
        return bodyBilder
                .headers(newHeaders)
                .body(result.getBody());
    }

    /*
    Get contents from remote file storage that is available from MEDDREAM server (supports only 'file:' and path locations).
     */
    private ResponseEntity<FileSystemResource> getFileResource(String reportPath, MediaType contentType) {
        // A null return here makes the caller answer 204.
        if (!checkMediaType(contentType)) {
            LOG.error("Not supported remote report content type:{}, path:{}, supported file types:{}",
                    contentType, reportPath, supportedTypes);
            return null;
        }

        try {
            Path filePath;
            if (reportPath.toLowerCase(Locale.getDefault()).startsWith("file:")) {
                filePath = Paths.get(new URI(reportPath));
            } else {
                filePath = Paths.get(reportPath);
            }
            ReportProperties.RemoteReports properties = getProperties();
            // A missing or unreadable file throws here, is logged below, and gives null.
            long size = Files.size(filePath);

            if (!validContentSize(properties, size)) {
                return null;
            }

            LOG.debug("Get remote report content from path:{}, content type:{}", filePath, contentType);
            ResponseEntity.BodyBuilder bodyBilder = ResponseEntity.ok();
            if (properties.getCacheMaxAgeSec() > 0) {
                bodyBilder.cacheControl(CacheControl.maxAge(properties.getCacheMaxAgeSec(), TimeUnit.SECONDS));
            }
            return bodyBilder
                    .contentLength(size)
                    .contentType(contentType)
                    .body(new FileSystemResource(filePath));
        } catch (Exception e) {
            LOG.error("Failed to get remote report:{}", reportPath, e);
        }

        return null;
    }

    private boolean validContentSize(ReportProperties.RemoteReports properties, long size) {
        //Unknown or 0 size is accepted
        if (properties.getMaxSize() > 0 && size > 0 && properties.getMaxSize() < size) {
            LOG.error("Remote report content size too big:{}, max size:{}", size, properties.getMaxSize());
            return false;
        }

        return true;
    }

    private boolean checkMediaType(MediaType mediaType) {
        if (mediaType == null) {
            return false;
        }

        return supportedTypes.stream()
                .filter(mediaType::isCompatibleWith)
                .map(it -> true)
                .findAny().orElse(false);
    }
}
