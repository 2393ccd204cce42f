package com.garberex.dicom;

/**
 * A value of a binary data element (OB, OW, OL, OV, UN and the like) that may be too large to be
 * held as one array: its bytes in memory ({@link ByteArray}) or a reference to where they are
 * stored ({@link BulkDataReference}).
 */
public interface DataElementValue {

    /**
     * @return the length of the value in bytes, -1 if not known
     */
    long getLength();

    /**
     * @return a short description of the value for dumps and logs
     */
    String getDescription();
}
