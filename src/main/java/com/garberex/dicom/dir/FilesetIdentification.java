package com.garberex.dicom.dir;

import com.garberex.dicom.charset.DicomCharset;

/**
 * File-set identification module of a DICOMDIR (PS3.3 section F.3.2.1).
 */
public interface FilesetIdentification {

  /** File-set ID (0004,1130). */
  String getFilesetId();

  /** File-set Descriptor File ID (0004,1141), null if absent. */
  String getFilesetDescriptorFileId();

  /** Specific Character Set of File-set Descriptor File (0004,1142), null if absent. */
  DicomCharset getFilesetDescriptorCharset();
}
