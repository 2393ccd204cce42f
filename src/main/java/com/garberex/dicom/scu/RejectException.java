package com.garberex.dicom.scu;

import com.garberex.dicom.network.Reject;

/**
 * The peer rejected the association request.
 */
public class RejectException extends SCUException {

  private static final long serialVersionUID = 1L;

  public RejectException(Reject reject) {
    super("association rejected: " + reject);
  }
}
