package com.garberex.dicom.scu;

import com.garberex.dicom.network.Abort;

/**
 * The peer aborted the association.
 */
public class AbortException extends SCUException {

  private static final long serialVersionUID = 1L;

  private final transient Abort abort;

  public AbortException(Abort abort) {
    super("association aborted: " + abort);
    this.abort = abort;
  }

  public Abort getAbort() {
    return abort;
  }
}
