package com.garberex.dicom.scu;

/**
 * A service class user operation that failed.
 */
public class SCUException extends Exception {

  private static final long serialVersionUID = 1L;

  public SCUException(String message) {
    super(message);
  }

  public SCUException(Throwable cause) {
    super(cause);
  }

  public SCUException(String message, Throwable cause) {
    super(message, cause);
  }
}
