package com.garberex.dicom.dir;

/**
 * Referenced File ID (0004,1500): the path components of a file of the file-set.
 */
public interface ReferencedFileId {

  String[] getComponents();
}
