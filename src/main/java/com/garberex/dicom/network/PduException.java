package com.garberex.dicom.network;

import java.io.IOException;

/**
 * A PDU whose bytes do not follow PS3.8.
 */
public class PduException extends IOException {

  private static final long serialVersionUID = 1L;

  public PduException(String message) {
    super(message);
  }
}
