package com.garberex.dicom.scu;

import com.garberex.dicom.DicomObject;

/**
 * A store progress listener that does nothing.
 */
public class BasicMultiCStoreProgressListener implements MultiCStoreProgressListener {

  public void bytesTotal(long bytesTotal) {
  }

  public void bytesSent(long bytesSent) {
  }

  public void itemWillStore(AssociationItem associationItem, DicomObject dataset) throws StoreContinueVetoException {
  }

  public void itemStored(CStoreItemResult result) {
  }
}
