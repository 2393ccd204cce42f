package com.ellerel.pacs.gateway.plugin.orthancplugin;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.PacsGatewayMethodNotImplementedException;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.pacs.gateway.plugin.orthancplugin.exceptions.OrthancPluginException;
import com.ellerel.pacs.gateway.plugin.orthancplugin.network.RequestBuilder;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches the DICOM file of an instance (/instances/{id}/file). With cacheDicomFiles and a
 * dicomCacheDirectory the file is kept as base/study/series/image.dcm, the layout EventImp clears.
 */
public class ImageImp extends BaseImp implements ImageAPI {
  private static final Logger LOG = LoggerFactory.getLogger(ImageImp.class);
  private static final TypeReference<List<String>> idListTypeRef = new TypeReference<>() {};

  private final PluginConfiguration pluginConfiguration;

  public ImageImp(PluginConfiguration pluginConfiguration) {
    this.pluginConfiguration = pluginConfiguration;
  }

  private ExecutorService getPool() {
    return getPool(pluginConfiguration.getId() + "-image", pluginConfiguration.getImagePoolSize(), 10);
  }

  private int getRepeat() {
    return CommonUtils.getSize(pluginConfiguration.getImageRequestRepeat(), 5);
  }

  private boolean isCached() {
    return pluginConfiguration.isCacheDicomFiles() && !CommonUtils.isEmpty(pluginConfiguration.getDicomCacheDirectory());
  }

  @Override
  public InputStream getImageInputStream(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
    if (isCached()) {
      Path path = getImagePath(studyUid, seriesUid, imageUid, extraParameters);
      try {
        return Files.newInputStream(path);
      } catch (IOException e) {
        LOG.error("Failed to open {} for storageID:{}", path, pluginConfiguration.getId(), e);
        throw new OrthancPluginException("Failed to open DICOM file", e);
      }
    }
    return new ByteArrayInputStream(download(studyUid, seriesUid, imageUid));
  }

  @Override
  public Path getImagePath(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
    if (!isCached()) {
      throw new PacsGatewayMethodNotImplementedException("DICOM files are not cached: set cacheDicomFiles and dicomCacheDirectory");
    }
    if (CommonUtils.isBadUid(studyUid) || CommonUtils.isBadUid(seriesUid) || CommonUtils.isBadUid(imageUid)) {
      throw new OrthancPluginException("Invalid UID");
    }
    Path path = getCacheDirectory(pluginConfiguration.getDicomCacheDirectory(), pluginConfiguration.getId())
        .resolve(studyUid).resolve(seriesUid).resolve(imageUid + ".dcm");
    if (Files.exists(path)) {
      return path;
    }
    byte[] data = download(studyUid, seriesUid, imageUid);
    try {
      // Written beside the target and moved into place, so a reader never sees a partial file.
      Files.createDirectories(path.getParent());
      Path tmp = Files.createTempFile(path.getParent(), imageUid, ".tmp");
      Files.write(tmp, data);
      Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
      return path;
    } catch (IOException e) {
      LOG.error("Failed to cache {} for storageID:{}", path, pluginConfiguration.getId(), e);
      throw new OrthancPluginException("Failed to cache DICOM file", e);
    }
  }

  private byte[] download(String studyUid, String seriesUid, String imageUid) {
    if (CommonUtils.isBadUid(studyUid) || CommonUtils.isBadUid(seriesUid) || CommonUtils.isBadUid(imageUid)) {
      throw new OrthancPluginException("Invalid UID");
    }
    String instanceId = findInstanceId(studyUid, seriesUid, imageUid);
    try (RequestBuilder builder = new RequestBuilder(pluginConfiguration.getBaseUrl(), "/instances/" + instanceId + "/file",
        pluginConfiguration.getUsername(), pluginConfiguration.getPassword(), getRepeat())) {
      builder.makeGet(getPool());
      try (InputStream stream = builder.getRequest().getStream()) {
        return stream.readAllBytes();
      }
    } catch (Exception e) {
      LOG.error("Failed to download storageID:{}, study:{}, series:{}, instance:{}", pluginConfiguration.getId(),
          studyUid, seriesUid, imageUid, e);
      throw new OrthancPluginException("Failed to download DICOM file", e);
    }
  }

  /**
   * The server's own id of the instance with these UIDs.
   */
  private String findInstanceId(String studyUid, String seriesUid, String imageUid) {
    Map<String, String> query = new LinkedHashMap<>();
    query.put("StudyInstanceUID", studyUid);
    query.put("SeriesInstanceUID", seriesUid);
    query.put("SOPInstanceUID", imageUid);
    Map<String, Object> body = new LinkedHashMap<>();
    body.put("Level", "Instance");
    body.put("Query", query);
    List<String> ids;
    try (RequestBuilder builder = new RequestBuilder(pluginConfiguration.getBaseUrl(), "/tools/find",
        pluginConfiguration.getUsername(), pluginConfiguration.getPassword(), getRepeat())) {
      builder.makePost(getPool(), body);
      ids = builder.getRequest().getResponse(idListTypeRef);
    } catch (Exception e) {
      LOG.error("Failed to find storageID:{}, study:{}, series:{}, instance:{}", pluginConfiguration.getId(),
          studyUid, seriesUid, imageUid, e);
      throw new OrthancPluginException("Failed to find instance", e);
    }
    if (ids == null || ids.isEmpty()) {
      throw new OrthancPluginException("Instance not found");
    }
    return ids.get(0);
  }
}
