package com.garberex.dicom.scu;

public interface MultiCStoreResult {

  /**
   * Bytes per second.
   */
  double getAverageSpeed();

  long getTotalSizeStored();

  CStoreItemResult getItemResult(AssociationItem associationItem);

  CStoreItemResult[] getItemResults();
}
