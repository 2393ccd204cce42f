package com.garberex.dicom;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

/**
 * A value kept outside the data set, for example pixel data left in its file. The writer calls
 * {@link #resolve()} before it asks for the length or the stream, copies {@link #getLength()}
 * bytes starting at {@link #getOffset()} of {@link #getInputStream()} (swapping bytes if
 * {@link #getByteOrder()} differs from the transfer syntax) and then calls {@link #release()}.
 */
public interface BulkDataReference extends DataElementValue {

    /**
     * Makes the referenced data available (opens the stream, computes the length).
     */
    void resolve() throws IOException;

    /**
     * Frees what {@link #resolve()} took.
     */
    void release() throws IOException;

    /**
     * @return the stream the data is read from, valid between resolve and release
     */
    InputStream getInputStream() throws IOException;

    /**
     * @return the number of bytes of the stream to skip before the data starts
     */
    long getOffset();

    /**
     * @return the byte order of the referenced data
     */
    ByteOrder getByteOrder();
}
