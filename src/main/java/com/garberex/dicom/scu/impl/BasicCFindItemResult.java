package com.garberex.dicom.scu.impl;

import com.garberex.dicom.DicomObject;
import com.garberex.dicom.network.Command;
import com.garberex.dicom.scu.CFindItemResult;

/**
 * One C-FIND match: the pending response and its identifier.
 */
public class BasicCFindItemResult implements CFindItemResult {

    private final Command response;
    private final DicomObject dataset;

    public BasicCFindItemResult(Command response, DicomObject dataset) {
        this.response = response;
        this.dataset = dataset;
    }

    public Command getResponse() {
        return response;
    }

    public DicomObject getDataset() {
        return dataset;
    }
}
