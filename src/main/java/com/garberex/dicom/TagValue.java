package com.garberex.dicom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the data elements of a {@link DicomObject}: the tag, the value representation
 * type code, the values and the value length as read or computed.
 */
public abstract class TagValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The data set the element belongs to. */
    protected DicomObject dcm;

    protected int group;

    protected int element;

    /** Value representation type code (see {@link DDictBase}). */
    protected int dcm_type;

    /** The values; their Java type depends on dcm_type. */
    protected List val = new ArrayList();

    /** The value length as read from the stream or computed for writing. */
    protected long dataLen;

    public int getGroup() {
        return group;
    }

    public int getElement() {
        return element;
    }

    /**
     * @return the number of values
     */
    public int size() {
        return val == null ? 0 : val.size();
    }

    /**
     * @return the data set this element belongs to
     */
    public DicomObject getDicomObject() {
        return dcm;
    }
}
