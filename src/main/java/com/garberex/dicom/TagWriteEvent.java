package com.garberex.dicom;

/**
 * How the writing of a data element goes on: data write status 0 writes the element, any other
 * status leaves it out (not allowed while group lengths are written); stop writing ends the data
 * set after the element.
 */
public class TagWriteEvent {

    private final int dataWriteStatus;

    private final boolean stopWriting;

    public TagWriteEvent(int dataWriteStatus, boolean stopWriting) {
        this.dataWriteStatus = dataWriteStatus;
        this.stopWriting = stopWriting;
    }

    public int getDataWriteStatus() {
        return dataWriteStatus;
    }

    public boolean isStopWriting() {
        return stopWriting;
    }
}
