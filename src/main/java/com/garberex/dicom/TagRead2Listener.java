package com.garberex.dicom;

/**
 * A {@link TagReadListener} that is also called after the value of the data element was read.
 */
public interface TagRead2Listener extends TagReadListener {

    void afterData(TagReadEvent e);
}
