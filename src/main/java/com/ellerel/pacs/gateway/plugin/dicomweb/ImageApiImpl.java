/*
 * Serves a DICOM instance, identified by its study, series and instance UIDs, either as a path to
 * a file in a cache directory or as an input stream. Both public entry points validate the UIDs
 * first and then resolve a cache directory from the per-call extra parameters. With a directory,
 * getFilePath downloads the object once into a temporary file and moves it into place, so later
 * calls reuse the cached file. Without one, the stream path reads the HTTP response directly.
 * Every download builds a new request from the plugin configuration, with URL placeholders patched
 * from the extra parameters.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.PacsGatewayMethodNotImplementedException;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.AcceptHeaderSource;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.ConnectionWrapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.Request;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.RequestBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.ServiceAddressBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;
import com.ellerel.trustedmessages.UserFriendlyException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageApiImpl implements ImageAPI {

    private static final Logger LOG = LoggerFactory.getLogger(ImageApiImpl.class);
    /**
     * Field initializers run before the constructor body, so this wrapper already exists when the
     * Cache is built and is shared with it and with every cache writer.
     */
    private final FileSystemWrapper filesystem = new FileSystemWrapper();
    private final PluginConfiguration pluginConfiguration;
    private final Cache cache;

    public ImageApiImpl(PluginConfiguration pluginConfiguration) {
        this.pluginConfiguration = pluginConfiguration;
        this.cache = new Cache(pluginConfiguration, filesystem);
    }

    /**
     * Builds a new connection and authentication on each call. Most settings come from the raw
     * configuration; only googleCloudConfigFile, the download URL and fileCustomHeader go through
     * patching. A null SSL flag counts as false. patchWith can throw when a placeholder is
     * unknown, or is required and has no default.
     */
    RequestBuilder getRequestBuilder(ExtraParameters extraParameters) {
        var connectionWrapper = new ConnectionWrapper(Boolean.TRUE.equals(pluginConfiguration.getAcceptInvalidSslCertificates()), pluginConfiguration.getTimeout());
        var patchedConfiguration = pluginConfiguration.patchWith(extraParameters);
        var authentication = new AuthenticationBuilder(pluginConfiguration.getId(), connectionWrapper)
                .withCredentials(pluginConfiguration.getUsername(), pluginConfiguration.getPassword())
                .withForm(pluginConfiguration.getLoginUrl(),
                        pluginConfiguration.getLoginCookie(),
                        Boolean.TRUE.equals(pluginConfiguration.getLoginWithGET()))
                .withOAuth(pluginConfiguration.getClientId(), pluginConfiguration.getClientSecret())
                .withAzure(pluginConfiguration.getAzureAuthUrl())
                .withGoogleCloud(patchedConfiguration.getValue("googleCloudConfigFile"))
                .withAwsRegion(pluginConfiguration.getAwsRegion())
                .withErrorHeaderName(pluginConfiguration.getErrorHeaderName())
                .withType(pluginConfiguration.getAuthType()).build();
        // getImageDownloadUrl throws here if both download URLs are configured or neither is, so a
        // misconfiguration fails before any network call.
        return new RequestBuilder(getImageDownloadUrl(patchedConfiguration), authentication, connectionWrapper)
                .withAcceptedContentType(AcceptHeaderSource.forFile(authentication, pluginConfiguration.getFileAcceptHeader()))
                .withCustomHeader(patchedConfiguration.getCustomHeaderAsMap("fileCustomHeader"))
                .withLogResponseAmount(pluginConfiguration.getLogResponseAmount())
                .withTrackUnexpectedEofByteWise(pluginConfiguration.getTrackUnexpectedEofByteWise())
                .withStorageId(pluginConfiguration.getId())
                .withErrorHeaderName(pluginConfiguration.getErrorHeaderName());
    }

    /**
     * An object already in the cache never reaches the network. Otherwise it is downloaded into a
     * temporary file and moved to the target while the request is still open; try-with-resources
     * closes the request afterwards. If the download throws, moveToTarget is skipped and the
     * exception propagates.
     */
    Path getFilePath(Instant startTime, Path cacheDir, String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        var cacheWriter = new DicomCacheWriter(filesystem, cache, cacheDir, startTime, CommonUtils.getDump(pluginConfiguration.getId()), studyUid)
                .withSeriesAndImageUids(seriesUid, imageUid);
        if (!cacheWriter.isCached()) {
            var tmpPath = cacheWriter.createTemporaryFile();
            try (var request = getRequestBuilder(extraParameters).buildRequest(studyUid, seriesUid, imageUid, "")) {
                cacheWriter.downloadIntoTemporaryFile(request, tmpPath);
                cacheWriter.moveToTarget();
            }
        }
        return cacheWriter.getTargetPath();
    }

    /**
     * On success the request stays open and the response stream goes to the caller, who must close
     * it. On every failure the request is closed before the exception leaves the method.
     */
    private InputStream getImageInputStreamFromWadoResponse(String studyUid, String seriesUid, String objectUid, ExtraParameters extraParameters) {
        Instant startTime = Instant.now();
        if(LOG.isDebugEnabled()) {
            LOG.debug("Downloading DICOM file: storageId={}, studyUid={}, seriesUid={}, imageUid={}",
                    CommonUtils.getDump(pluginConfiguration.getId()), studyUid, seriesUid, objectUid);
        }
        Request request = null;
        try {
            request = getRequestBuilder(extraParameters).buildRequest(studyUid, seriesUid, objectUid, "");
            var response = request.getSuccessResponseInputStream(true);
            response.setReferenceDetails(startTime, "storageId = " + CommonUtils.getDump(pluginConfiguration.getId()) + " imageUid=" + objectUid, "during parsing");
            return response;
        } catch (UserFriendlyException ex) {
            if (request != null) {
                request.close();
            }
            throw ex;
        } catch (Exception e) {
            if (request != null) {
                request.close();
            }
            LOG.error("Failed to download DICOM file for storageId={}, studyUID={}, seriesUID={}, instanceUID={}, in {} ms",
                    CommonUtils.getDump(pluginConfiguration.getId()), studyUid, seriesUid, objectUid,
                    Duration.between(startTime, Instant.now()).toMillis(), e);
            throw new DicomWebPluginException("Failed to download a DICOM file");
        }
    }

    /**
     * Worked case: wadoUriUrl set and dicomFileUrl empty gives specificIsSet=true and
     * universalIsSet=false, so the WADO-URI branch runs. If both are set or both are empty, the
     * two flags are equal and the method throws. Emptiness is checked on the raw configuration,
     * but the URL itself is read from the patched one.
     */
    UrlWithAction getImageDownloadUrl(PatchedConfiguration patchedConfiguration) {
        boolean specificIsSet = !CommonUtils.isEmpty(pluginConfiguration.getWadoUriUrl());
        boolean universalIsSet = !CommonUtils.isEmpty(pluginConfiguration.getDicomFileUrl());
        // Exactly one of wadoUriUrl and dicomFileUrl must be configured
        if (specificIsSet == universalIsSet) {
            throw new DicomWebPluginException("Storage " + CommonUtils.getDump(pluginConfiguration.getId()) +
                    ": please configure only one of: wadoUriUrl = " + CommonUtils.getDump(pluginConfiguration.getWadoUriUrl()) +
                    ", dicomFileUrl = " + CommonUtils.getDump(pluginConfiguration.getDicomFileUrl()));
        }
        if (universalIsSet) {
            return new UrlWithAction(patchedConfiguration.getValue("dicomFileUrl"), "");
        } else {
            // The explicit query carries {study}, {series} and {image} placeholders rather than
            // UIDs, since this method never receives the UIDs. PatchedConfiguration ignores these
            // names, so patching leaves them intact.
            return new UrlWithAction(new ServiceAddressBuilder()
                    .withBaseUrlAndImplicitQuery(patchedConfiguration.getValue("wadoUriUrl"))
                    .withExplicitQuery("requestType=WADO&studyUID={study}&seriesUID={series}&objectUID={image}&contentType=application%2Fdicom")
                    .build(), "");
        }
    }

    /**
     * Same as the variant with extra parameters, without them.<br>
     * Rejected if {@code dicomCacheDirectory} is not set.
     */
    public Path getImagePath(String studyInstanceUid, String seriesInstanceUid, String imageInstanceUid) {
        // Null extra parameters are accepted downstream: patching then finds no dynamic values and
        // uses placeholder defaults.
        return getImagePath(studyInstanceUid, seriesInstanceUid, imageInstanceUid, null);
    }

    @Override
    public Path getImagePath(String studyInstanceUid, String seriesInstanceUid, String imageInstanceUid, ExtraParameters extraParameters) {
        // UIDs are checked before any configuration or filesystem check, so an invalid UID is
        // reported first.
        checkUids(studyInstanceUid, seriesInstanceUid, imageInstanceUid);
        // Without a configured cache directory there is nowhere to keep a file. This is reported
        // as an unimplemented method, not as a plugin error.
        if (CommonUtils.isEmpty(pluginConfiguration.getDicomCacheDirectory())) {
            throw new PacsGatewayMethodNotImplementedException("Setting dicomCacheDirectory is not configured");
        }
        // A null result means the configured location is not an existing directory, which is an
        // error for this method.
        Path directory = cache.getCacheDirectory(cache.getSessionSubdir(extraParameters));
        if (directory == null) {
            if (LOG.isErrorEnabled()) {
                LOG.error("getImagePath for plugin instance {} requires an existing directory in dicomCacheDirectory={}",
                        CommonUtils.getDump(pluginConfiguration.getId()), CommonUtils.getDump(pluginConfiguration.getDicomCacheDirectory()));
            }
            throw new DicomWebPluginException("Setting dicomCacheDirectory does not point to an existing directory");
        }
        return getFilePath(Instant.now(), directory, studyInstanceUid, seriesInstanceUid, imageInstanceUid, extraParameters);
    }

    /**
     * Same as the variant with extra parameters, without them.<br>
     * Reads from the cache directory if one is available, otherwise streams the WADO response directly.
     */
    public InputStream getImageInputStream(String studyInstanceUid, String seriesInstanceUid, String imageInstanceUid) {
        return getImageInputStream(studyInstanceUid, seriesInstanceUid, imageInstanceUid, null);
    }

    @Override
    public InputStream getImageInputStream(String studyInstanceUid, String seriesInstanceUid, String imageInstanceUid, ExtraParameters extraParameters) {
        checkUids(studyInstanceUid, seriesInstanceUid, imageInstanceUid);
        // Here a null directory is not an error: the object is streamed straight from the server
        // and nothing is cached.
        var cacheDirectory = cache.getCacheDirectory(cache.getSessionSubdir(extraParameters));
        if (cacheDirectory == null) {
            return getImageInputStreamFromWadoResponse(studyInstanceUid, seriesInstanceUid, imageInstanceUid, extraParameters);
        }
        Instant now = Instant.now();
        // Goes through the cache even for a stream: the file is downloaded if needed and then
        // opened, and the caller owns the returned stream.
        Path filePath = getFilePath(now, cacheDirectory, studyInstanceUid, seriesInstanceUid, imageInstanceUid, extraParameters);
        try {
            var inputStream = filesystem.newInputStream(filePath);
            if (LOG.isDebugEnabled()) {
                LOG.debug("getImageInputStream for storageId={} imageUid={} finished in {} ms",
                        CommonUtils.getDump(pluginConfiguration.getId()), imageInstanceUid,
                        Duration.between(now, Instant.now()).toMillis());
            }
            return inputStream;
        } catch (IOException e) {
            LOG.error("Failed to open stream from {} for storageId={}, studyUid={}, seriesUid={}, instanceUid={}",
                    filePath, CommonUtils.getDump(pluginConfiguration.getId()), studyInstanceUid, seriesInstanceUid, imageInstanceUid, e);
            throw new DicomWebPluginException("Failed to open stream");
        }
    }

    /**
     * Rejects the call if any one of the three UIDs fails CommonUtils.isBadUid. The log records
     * all three values, but the thrown message does not name which one failed.
     */
    private void checkUids(String studyInstanceUid, String seriesInstanceUid, String imageInstanceUid) {
        if(CommonUtils.isBadUid(studyInstanceUid) || CommonUtils.isBadUid(seriesInstanceUid) || CommonUtils.isBadUid(imageInstanceUid)) {
            LOG.error("Invalid UID for storageID:{}, studyUID:{}, seriesUID:{}, instanceUID:{}",
                    pluginConfiguration.getId(), studyInstanceUid, seriesInstanceUid, imageInstanceUid);
            throw new DicomWebPluginException("Invalid UID");
        }
    }
}
