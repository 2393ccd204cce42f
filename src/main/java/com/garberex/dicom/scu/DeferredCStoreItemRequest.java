package com.garberex.dicom.scu;

import java.io.InputStream;

/**
 * A C-STORE item whose encoded data set is copied from a stream instead of being parsed.
 */
public interface DeferredCStoreItemRequest extends CStoreItemRequest {

  /**
   * The stream, positioned at the start of the data set.
   */
  InputStream getInputStream();

  void setSize(long size);
}
