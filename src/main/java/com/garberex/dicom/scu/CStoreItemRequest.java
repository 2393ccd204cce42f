package com.garberex.dicom.scu;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.io.IOException;

/**
 * One object for a C-STORE: its SOP class, instance and transfer syntax, and a way to read it.
 */
public interface CStoreItemRequest {

  enum Status { VALID, NODICOM, EXCEPTION }

  Status VALID = Status.VALID;
  /** The source is not a DICOM object the request could read. */
  Status NODICOM = Status.NODICOM;
  /** Reading or preparing the request failed. */
  Status EXCEPTION = Status.EXCEPTION;

  Status getStatus();

  void setStatus(Status status);

  /**
   * Why the status is not VALID, or null.
   */
  Throwable getThrowable();

  String getName();

  String getSopClass();

  String getSopInstanceUID();

  String getTransferSyntax();

  /**
   * Size in bytes, -1 when unknown.
   */
  long getSize();

  DicomObject readDicomObject() throws DicomException, IOException;
}
