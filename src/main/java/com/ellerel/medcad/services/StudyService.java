package com.ellerel.medcad.services;

import com.ellerel.medcad.definitions.Image;

import java.util.List;

/**
 * Both lookups take the same study and series UID pair and return Image lists, so callers must
 * keep the argument order straight.
 */
public interface StudyService {
  /**
   * Fetches Key objects from a multi-frame image series
   * 
   * @param studyUid  study instance UID
   * @param seriesUid series instance UID
   * @return list of Key objects
   */
  List<Image> getKoObjects(String studyUid, String seriesUid);

  /**
   * Fetches Presentation States objects from a multi-frame image series
   * 
   * @param studyUid  study instance UID
   * @param seriesUid series instance UID
   * @return list of Presentation States objects
   */
  List<Image> getPrObjects(String studyUid, String seriesUid);
}
