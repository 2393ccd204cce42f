package com.garberex.dicom.scu;

/**
 * Thrown by a store progress listener to stop a store run before the next item.
 */
public class StoreContinueVetoException extends Exception {

  private static final long serialVersionUID = 1L;

  public StoreContinueVetoException(String message) {
    super(message);
  }
}
