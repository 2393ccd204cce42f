/*
 * Wraps an optional GatewayImpl and the PACS gateway configuration, both looked up by storage id.
 * The three image methods forward their arguments unchanged to gatewayImpl. The two boolean checks
 * find the first PACS configuration whose id equals the storage id and inspect its type or its
 * clear-prepare flag.
 */
package com.ellerel.meddream.cache.service;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.meddream.cache.configuration.CacheProperties;
import com.ellerel.meddream.cache.configuration.PacsGatewayProperties;
import com.ellerel.meddream.cache.configuration.spi.GatewayImpl;
import com.ellerel.meddream.model.property.PacsProperties;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.Optional;

import org.springframework.lang.Nullable;
import org.springframework.stereotype.Service;

@Service("imageGatewayWrapper")
public class ImageGatewayWrapper {

  final PacsGatewayProperties pacsGatewayProperties;
  final CacheProperties cacheProperties;
  /**
   * The constructor accepts null here. The forwarding methods dereference it without a check, so
   * they need a registered GatewayImpl.
   */
  final GatewayImpl gatewayImpl;

  public ImageGatewayWrapper(PacsGatewayProperties pacsGatewayProperties,
      CacheProperties cacheProperties,
      @Nullable GatewayImpl gatewayImpl) {
    this.pacsGatewayProperties = pacsGatewayProperties;
    this.cacheProperties = cacheProperties;
    this.gatewayImpl = gatewayImpl;
  }

  public InputStream getImageInputStream(String storageId, String studyUid, String seriesUid,
      String instanceUid, ExtraParameters extraParameters) throws IOException {
    return gatewayImpl.getImageInputStream(storageId, studyUid, seriesUid, instanceUid, extraParameters);
  }

  public Path getImagePath(String id, String studyUid, String seriesUid, String imageUid,
      ExtraParameters extraParameters) {
    return gatewayImpl.getImagePath(id, studyUid, seriesUid, imageUid, extraParameters);
  }

  public BasicFileAttributes getImageAttributes(String id, String studyUid, String seriesUid,
      String imageUid, ExtraParameters extraParameters) throws IOException {
    return gatewayImpl.getImageAttributes(id, studyUid, seriesUid, imageUid, extraParameters);
  }

  /**
   * Returns true only when a configuration exists for the storage id and its type exactly equals
   * one of the listed adapter names. List.contains uses equals, so "Dcm4chee5" matches while
   * "dcm4chee5" or an unknown storage id gives false.
   */
  public boolean isDirectIntegrationUsed(String storageId) {

    Optional<PacsProperties> pacsProperties = getPacsProperties(storageId);
    return pacsProperties.isPresent() &&
        Arrays.asList("FileSystem", // File system adapter
            "PacsOne", // PacsOne adapter
            "Dcm4chee2", // dcm4chee 2.x adapter
            "Dcm4chee5", // dcm4chee 5.x adapter
            "Aycan",
            "Conquest", // Conquest adapter
            "ClearCanvas", // ClearCanvas adapter
            "Edge", // Edge adapter
            "KaPacs", // KaPacs adapter
            "Perennity", // Perennity adapter
            "StoragePeak" // StoragePeak adapter
        ).contains(pacsProperties.get().getType());
  }

  public boolean isClearPrepareReceivedFile(String storageId) {
    Optional<PacsProperties> pacsProperties = getPacsProperties(storageId);
    if (pacsProperties.isEmpty()) {
      return false;
    }
    // A null flag counts as enabled, and only an explicit Boolean.FALSE disables it. A storage
    // without a configuration returns false.
    return !Boolean.FALSE.equals(pacsProperties.get().getClearPrepareReceivedFile());
  }

  private Optional<PacsProperties> getPacsProperties(String storageId) {
    // storageId must not be null, because equals is called on it. If ids are duplicated, the first
    // configuration in list order wins, and an empty list yields an empty Optional.
    return pacsGatewayProperties.getConfigurations().stream()
        .filter(p -> storageId.equals(p.getId()))
        .findFirst();
  }

}
