package com.garberex.dicom.scu;

import java.io.IOException;

/**
 * Stores several objects over one association.
 */
public interface MultiCStoreSCU extends SCU {

  MultiCStoreResult executeStore(AssociationItem[] associationItems) throws SCUException;

  MultiCStoreResult executeStore(AssociationItem[] associationItems, int priority) throws SCUException;

  MultiCStoreResult executeStore(AssociationItem[] associationItems, MultiCStoreProgressListener listener)
      throws SCUException;

  MultiCStoreResult executeStore(AssociationItem[] associationItems, int priority,
      MultiCStoreProgressListener listener) throws SCUException;

  /**
   * Associates, stores every item and releases.
   */
  MultiCStoreResult execute() throws SCUException, IOException;

  MultiCStoreResult execute(int priority, MultiCStoreProgressListener listener) throws SCUException, IOException;
}
