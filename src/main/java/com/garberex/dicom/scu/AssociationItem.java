package com.garberex.dicom.scu;

/**
 * One object to store, with the presentation context it goes on.
 */
public interface AssociationItem {

  CStoreItemRequest getCStoreItemRequest();

  /**
   * Null when no context could be made for the item.
   */
  SCUPresentationContext getPresentationContext();

  boolean isAccepted();
}
