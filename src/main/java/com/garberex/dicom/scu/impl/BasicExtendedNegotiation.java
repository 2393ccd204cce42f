package com.garberex.dicom.scu.impl;

import com.garberex.dicom.SOPClassUID;
import com.garberex.dicom.scu.SOPClassExtendedNegotiation;

/**
 * Base of the SOP class extended negotiations: holds the SOP class, subclasses encode the bytes.
 * Every subclass needs a public no-argument constructor (BasicAssociationResult makes fresh ones).
 */
public abstract class BasicExtendedNegotiation implements SOPClassExtendedNegotiation {

    private SOPClassUID sopClassUID;

    protected BasicExtendedNegotiation(SOPClassUID sopClassUID) {
        this.sopClassUID = sopClassUID;
    }

    public SOPClassUID getSOPClassUID() {
        return sopClassUID;
    }

    void setSOPClassUID(SOPClassUID sopClassUID) {
        this.sopClassUID = sopClassUID;
    }
}
