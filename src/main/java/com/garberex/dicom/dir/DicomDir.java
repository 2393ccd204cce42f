package com.garberex.dicom.dir;

import com.garberex.dicom.DicomObject;

import java.util.Iterator;

/**
 * A DICOMDIR (PS3.10 section 8, PS3.3 annex F): file meta information, file-set identification
 * and the tree of directory records.
 */
public interface DicomDir {

  DicomObject getFileMetaInformation();

  void setFileMetaInformation(DicomObject fileMetaInformation);

  FilesetIdentification getFilesetIdentification();

  void setFilesetIdentification(FilesetIdentification filesetIdentification);

  /**
   * File-set Consistency Flag (0004,1212) is 0000H.
   */
  boolean isFilesetConsistent();

  void setFilesetConsistent(boolean filesetConsistent);

  /**
   * The first record of the root directory entity, null when there are no records.
   */
  DirectoryRecord getRootDirectoryRecord();

  void setRootDirectoryRecord(DirectoryRecord rootDirectoryRecord);

  /**
   * Every record of the tree, each record before its children and its children before its next
   * sibling.
   */
  Iterator<DirectoryRecord> iterator();
}
