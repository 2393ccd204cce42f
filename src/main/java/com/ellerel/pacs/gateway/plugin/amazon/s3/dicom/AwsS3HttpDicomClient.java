/*
 * Downloads one DICOM instance over HTTP into a uniquely named file under the configured cache
 * directory and returns that file's path. Headers from the configuration patched with the extra
 * parameters are added only for images that need a bearer token. Gzip-encoded responses are
 * unpacked while copying, and a failed copy removes the partial file before the error is rethrown.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.dicom;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.amazon.s3.PatchedConfiguration;
import com.ellerel.pacs.gateway.plugin.amazon.s3.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.amazon.s3.util.DataUtil;
import com.ellerel.pacs.gateway.plugin.amazon.s3.util.ImageInfoMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AwsS3HttpDicomClient implements DicomClient {
    private static final Logger LOG = LoggerFactory.getLogger(AwsS3HttpDicomClient.class);

    private final PluginConfiguration pluginConfiguration;

    public AwsS3HttpDicomClient(PluginConfiguration pluginConfiguration) {
        this.pluginConfiguration = pluginConfiguration;
    }

    @Override
    public Path getDicom(ImageInfoMapper.ImageInfo imageInfo, ExtraParameters extraParameters) throws IOException, URISyntaxException {
        LOG.debug("Get DICOM by url: {}", imageInfo.dicomUrl());

        long start = System.currentTimeMillis();

        URL serviceUrl = new URI(imageInfo.dicomUrl()).toURL();

        HttpURLConnection urlConnection = (HttpURLConnection) serviceUrl.openConnection();

        // Headers must be set here, before getContentEncoding, because reading a response header
        // makes the connection send the request, after which request properties can no longer be
        // changed.
        if (imageInfo.needBearerToken()) {
            PatchedConfiguration patchedConfig = pluginConfiguration.patchWith(extraParameters);
            patchedConfig.getCustomHeaderAsMap("fileCustomHeader").forEach(urlConnection::setRequestProperty);
        }

        String contentEncoding = urlConnection.getContentEncoding();

        createCacheDirectory(Paths.get(pluginConfiguration.getDicomCacheDirectory()));
        // A random UUID name keeps concurrent downloads apart; Files.copy without options fails if
        // the target already exists.
        Path tmpDicomFile = Paths.get(pluginConfiguration.getDicomCacheDirectory(), UUID.randomUUID().toString());

        try (InputStream is = "gzip".equalsIgnoreCase(contentEncoding)
                ? new GZIPInputStream(urlConnection.getInputStream())
                : urlConnection.getInputStream()) {
            Files.copy(is, tmpDicomFile);
        } catch (IOException e) {
            try {
                Files.deleteIfExists(tmpDicomFile);
            } catch (IOException suppressed) {
                e.addSuppressed(suppressed);
            }
            throw e;
        }

        LOG.debug("Get DICOM by url. Size: {} bytes. Duration: {} ms", DataUtil.getFileSize(tmpDicomFile), System.currentTimeMillis() - start);

        return tmpDicomFile;
    }
}
