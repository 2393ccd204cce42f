package com.ellerel.medcad.services;

import java.util.List;

/**
 * URLs are returned as plain strings and are not parsed here.
 */
public interface StorageService {
  /**
   * Fetches DICOM storage URLs from the configuration
   * 
   * @return list of DICOM storage URLs
   */
  List<String> getStorages();
}
