package com.garberex.dicom.dir;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.io.IOException;

/**
 * One directory record (an item of Directory Record Sequence (0004,1220)) with its links to the
 * next record of its entity and to the first record of its lower-level entity.
 */
public interface DirectoryRecord {

  boolean isInUse();

  void setInUse(boolean inUse);

  ReferencedFileId getReferencedFileId();

  void setReferencedFileId(String[] referencedFileIdComponents);

  DirectoryRecordType getDirectoryRecordType();

  void setDirectoryRecordType(DirectoryRecordType directoryRecordType);

  DirectoryRecord getChild();

  void setChild(DirectoryRecord child);

  DirectoryRecord getNext();

  void setNext(DirectoryRecord next);

  /**
   * Adds a record as the last one of this record's lower-level entity.
   */
  void appendChild(DirectoryRecord directoryRecord, int seqLengthOpt, int groupLengthOpt)
      throws IOException, DicomException;

  /**
   * Adds a record as the last one of this record's entity.
   */
  void appendNext(DirectoryRecord directoryRecord, int seqLengthOpt, int groupLengthOpt)
      throws IOException, DicomException;

  /**
   * The record's attributes.
   */
  DicomObject getDicomObject();

  void setDicomObject(DicomObject dicomObject);
}
