package com.garberex.dicom.scu.impl;

import com.garberex.dicom.scu.AssociationItem;
import com.garberex.dicom.scu.CStoreItemRequest;
import com.garberex.dicom.scu.SCUPresentationContext;

/**
 * A C-STORE item tied to the presentation context it is sent on.
 */
public class BasicAssociationItem implements AssociationItem {

    private final CStoreItemRequest cStoreItemRequest;
    private final SCUPresentationContext presentationContext;

    public BasicAssociationItem(CStoreItemRequest cStoreItemRequest, SCUPresentationContext presentationContext) {
        this.cStoreItemRequest = cStoreItemRequest;
        this.presentationContext = presentationContext;
    }

    public CStoreItemRequest getCStoreItemRequest() {
        return cStoreItemRequest;
    }

    public SCUPresentationContext getPresentationContext() {
        return presentationContext;
    }

    /**
     * True when the item's presentation context was accepted.
     */
    public boolean isAccepted() {
        return presentationContext != null && presentationContext.isAccepted();
    }

    public String toString() {
        return cStoreItemRequest.getName();
    }
}
