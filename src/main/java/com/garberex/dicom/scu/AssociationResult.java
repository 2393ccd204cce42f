package com.garberex.dicom.scu;

/**
 * The request as the peer answered it.
 */
public interface AssociationResult extends AssociationRequest {

  /**
   * True if at least one presentation context was accepted.
   */
  boolean isAccepted();
}
