package com.garberex.dicom;

import java.io.InputStream;

/**
 * What a {@link TagReadListener} learns about a data element whose header was just read, and how
 * it steers the reading of the value.
 * <p>
 * Data read status: 0 reads the value and keeps the element (default); 1 skips the value and
 * keeps the element without values; 2 skips the value and drops the element; 3 leaves the value
 * to the listener, which reads it from {@link #getInputStream()} itself, and drops the element.
 */
public class TagReadEvent {

    private final DataElement dataElement;

    private final InputStream inputStream;

    private final long offset;

    private int dataReadStatus;

    private boolean stopReading;

    private long bytesSkipped;

    public TagReadEvent(DataElement dataElement, InputStream inputStream, long offset) {
        this.dataElement = dataElement;
        this.inputStream = inputStream;
        this.offset = offset;
    }

    /**
     * @return the element whose header was read; its values are there only after the data was read
     */
    public DataElement getDataElement() {
        return dataElement;
    }

    /**
     * @return the data set (top level or sequence item) the element is read into
     */
    public DicomObject getDicomObject() {
        return dataElement.getDicomObject();
    }

    public int getGroup() {
        return dataElement.getGroup();
    }

    public int getElement() {
        return dataElement.getElement();
    }

    /**
     * @return the value representation type code of the element
     */
    public int getVRType() {
        return dataElement.getVR();
    }

    /**
     * @return the value length from the header, -1 for undefined length
     */
    public int getLength() {
        return dataElement.getValueLength();
    }

    /**
     * @return the value length from the header, 0xFFFFFFFF for undefined length
     */
    public long getLengthAsLong() {
        return dataElement.getValueLengthAsLong();
    }

    /**
     * @return the stream the element is read from, positioned at the start of the value
     */
    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * @return the stream offset of the start of the element's header
     */
    public long getOffset() {
        return offset;
    }

    public int getDataReadStatus() {
        return dataReadStatus;
    }

    public void setDataReadStatus(int dataReadStatus) {
        this.dataReadStatus = dataReadStatus;
    }

    public boolean isStopReading() {
        return stopReading;
    }

    /**
     * @param stopReading true to stop reading the stream after this element
     */
    public void setStopReading(boolean stopReading) {
        this.stopReading = stopReading;
    }

    /**
     * @return the number of value bytes to read at most (the rest is skipped), 0 for all (the
     * reader reads whole values)
     */
    public long getMaxReadLength() {
        return 0;
    }

    /**
     * @return the number of value bytes skipped because of the maximum read length
     */
    public long getBytesSkipped() {
        return bytesSkipped;
    }

    public void setBytesSkipped(long bytesSkipped) {
        this.bytesSkipped = bytesSkipped;
    }

    @Override
    public String toString() {
        return "TagReadEvent[" + DumpUtils.tagString(getGroup(), getElement()) + ", offset " + offset + ", length "
                + getLengthAsLong() + ", status " + dataReadStatus + (stopReading ? ", stop" : "") + "]";
    }
}
