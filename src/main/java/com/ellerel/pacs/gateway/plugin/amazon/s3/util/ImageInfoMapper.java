/*
 * Process-wide bounded cache that maps a study, series and image UID triple to a DICOM URL plus a
 * flag saying whether a bearer token is needed. Every public accessor is synchronized on the class
 * and so guards the single static map. The private overloads assume that lock is already held.
 * Once the map grows past its limit, the oldest inserted entries are evicted.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImageInfoMapper {
  
  private ImageInfoMapper() {
    super();
  }
  
  private static final ImageInfoMap IMAGE_INFO_MAP = new ImageInfoMap();
  
  /**
   * Only called from the synchronized public overload, which holds the lock.
   */
  private static void add(String key, ImageInfo imageInfo){
    IMAGE_INFO_MAP.put(key, imageInfo);
  }
  
  public static synchronized void add(String studyUID, String seriesUID, String imgUID, ImageInfo imageInfo){
    String key = getKey(studyUID, seriesUID, imgUID);
    add(key, imageInfo);
  }
  
  private static ImageInfo get(String key){
    return IMAGE_INFO_MAP.get(key);
  }
  
  public static synchronized ImageInfo get(String studyUID, String seriesUID, String imgUID){
    String key = getKey(studyUID, seriesUID, imgUID);
    return get(key);
  }
  
  public static String getKey(String studyUID, String seriesUID, String imgUID) {
    // The three UIDs are joined with underscores, and a null part becomes "null". For example,
    // ("1.2", "3.4", "5.6") gives "1.2_3.4_5.6".
    return studyUID + "_" + seriesUID + "_" + imgUID;
  }
  
  public static synchronized int size() {
    return IMAGE_INFO_MAP.size();
  }
  
  public static synchronized void clear() {
    IMAGE_INFO_MAP.clear();
  }
  
  public static synchronized void setMaxSize(int maxSize) {
    IMAGE_INFO_MAP.setMaxSize(maxSize);
  }
  
  public static synchronized int getMaxSize() {
    return IMAGE_INFO_MAP.getMaxSize();
  }
  
  public static record ImageInfo(String dicomUrl, boolean needBearerToken) {}
  
  private static class ImageInfoMap extends LinkedHashMap<String, ImageInfo> {
    
    /**
     * Default capacity. It is changed only through setMaxSize.
     */
    private int maxSize = 250000; 
    
    @Override
    protected boolean removeEldestEntry(Map.Entry<String, ImageInfo> eldest) {
        // LinkedHashMap calls this after each put. Because the map keeps insertion order, the
        // removed entry is the one added earliest, and at most one entry goes per put. Lowering
        // maxSize therefore shrinks the map only as later puts happen.
        return super.size() > maxSize; 
    }
    
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getMaxSize() {
        return this.maxSize;
    }
    
    @Override
    public boolean equals(Object obj)  {
        return super.equals(obj);
    }

    @Override
    public int hashCode() {   
        return super.hashCode();
    }
  }
}
