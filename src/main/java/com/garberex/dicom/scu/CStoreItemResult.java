package com.garberex.dicom.scu;

import com.garberex.dicom.network.Command;

/**
 * The C-STORE response of one item.
 */
public interface CStoreItemResult {

  AssociationItem getAssociationItem();

  Command getResponse();
}
