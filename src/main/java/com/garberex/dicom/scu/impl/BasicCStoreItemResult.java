package com.garberex.dicom.scu.impl;

import com.garberex.dicom.network.Command;
import com.garberex.dicom.scu.AssociationItem;
import com.garberex.dicom.scu.CStoreItemResult;

/**
 * The C-STORE response command of one association item.
 */
public class BasicCStoreItemResult implements CStoreItemResult {

    private final Command response;
    private final AssociationItem associationItem;

    public BasicCStoreItemResult(Command response, AssociationItem associationItem) {
        this.response = response;
        this.associationItem = associationItem;
    }

    public Command getResponse() {
        return response;
    }

    public AssociationItem getAssociationItem() {
        return associationItem;
    }
}
