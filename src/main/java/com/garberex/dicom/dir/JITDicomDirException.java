package com.garberex.dicom.dir;

/**
 * Reading a record of a DICOMDIR kept on disk failed.
 */
public class JITDicomDirException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public JITDicomDirException(Throwable cause) {
    super(cause);
  }
}
