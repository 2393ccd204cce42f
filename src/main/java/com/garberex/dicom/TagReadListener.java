package com.garberex.dicom;

/**
 * Called by the {@link DicomReader} after the header (tag, VR, length) of a data element was read
 * and before its value is read. The listener decides through the event whether and how the value
 * is read ({@link TagReadEvent#setDataReadStatus(int)}) and whether reading stops.
 */
public interface TagReadListener {

    void afterHeader(TagReadEvent e);
}
