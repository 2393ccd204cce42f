package com.garberex.dicom.scu;

import com.garberex.dicom.DicomObject;

/**
 * Told how a store run proceeds.
 */
public interface MultiCStoreProgressListener {

  void bytesTotal(long bytesTotal);

  /**
   * The bytes sent so far in this run.
   */
  void bytesSent(long bytesSent);

  /**
   * Before an item is sent; the data set is null when it is streamed. Throwing stops the run.
   */
  void itemWillStore(AssociationItem associationItem, DicomObject dataset) throws StoreContinueVetoException;

  void itemStored(CStoreItemResult result);
}
