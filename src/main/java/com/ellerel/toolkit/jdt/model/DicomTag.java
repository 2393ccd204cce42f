/*
 * Serializable holder for one DICOM tag, keyed by a string code, with a display name, a numeric VR
 * and a list of values. The typed getters all read only the first value, and equality and hashing
 * use only the code. The constants name codes for values computed from other tags rather than read
 * from the file.
 */
package com.ellerel.toolkit.jdt.model;

import java.beans.Transient;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.SerializationUtils;

public class DicomTag implements Serializable {
    /** Calculated value of sorts, combinations from other tags */
    public static final String TAG_CODE_CALCULATED = "TAG-CODE-CALCULATED";
    public static final String TAG_CODE_SUV_BW_SCALE_FACTOR = "TAG-CODE-SUV-BW-SCALE-FACTOR";
    public static final String TAG_CODE_MIN_MAX_VALUES = "TAG_CODE_MIN_MAX_VALUES";

    /** Information needed for directly grabbing raw pixel data */
    public static final String TAG_CODE_PIXEL_DATA_OFFSET = "TAG-CODE-PIXEL-DATA-OFFSET";
    public static final String TAG_CODE_PIXEL_DATA_LENGTH = "TAG-CODE-PIXEL-DATA-LENGTH";

    /** Whether the video needs to be converted for playback */
    public static final String TAG_CODE_VIDEO_NEEDS_CONVERT = "TAG-CODE-VIDEO-NEEDS-CONVERT";

    /** Codec parameters of the video */
    public static final String TAG_CODE_VIDEO_CODEC_PARAMS = "TAG-CODE-VIDEO-CODEC-PARAMS";

    /** Compressed/encapsulated pixel data size */
    public static final String TAG_CODE_COMPRESSED_SIZE = "TAG-CODE-COMPRESSED-SIZE";

    /** Calculated checksum value */
    public static final String TAG_CODE_CRC = "TAG-CODE-CRC";

    private String tagCode;
    private String tagName;
    private int vr;
    private List<?> values;

    /**
     * The values list stays null here until setValues is called, so the typed getters must not be
     * called before that.
     */
    public DicomTag() {
    }

    public DicomTag(String tagCode) {
        this(tagCode, "", new ArrayList<>());
    }

    public DicomTag(String tagCode, List<?> values) {
        this(tagCode, "", values);
    }

    public DicomTag(String tagCode, String tagName, int vr) {
        this(tagCode, tagName, new ArrayList<>());
        // vr is set only by this constructor; all the others leave it at 0.
        this.vr = vr;
    }

    public DicomTag(String tagCode, String tagName, List<?> values) {
        this.tagCode = tagCode;
        this.tagName = tagName;
        this.values = values;
    }

    @Transient
    public String getString() {
        // An empty list or a null first value yields "", and any other non-String value is turned
        // into text with toString.
        if (!values.isEmpty()) {
            Object storedValue = values.get(0);
            if (storedValue instanceof String) {
                return (String) storedValue;
            } else if (storedValue != null) {
                return storedValue.toString();
            }
        }
        return "";

    }

    @Transient
    public Double getDouble() {
        if (!values.isEmpty()) {
            // These casts need the exact boxed type, so a stored Integer makes getDouble throw
            // ClassCastException; getLong below accepts any Number.
            return (Double) values.get(0);
        }
        return null;
    }

    @Transient
    public Integer getInteger() {
        if (!values.isEmpty()) {
            return (Integer) values.get(0);
        }
        return null;
    }

    @Transient
    public Float getFloat() {
        if (!values.isEmpty()) {
            return (Float) values.get(0);
        }
        return null;
    }

    @Transient
    public Object getObject() {
        if (!values.isEmpty()) {
            return values.get(0);
        }
        return null;
    }

    @Transient
    public Long getLong() {
        if (!values.isEmpty()) {
            // Any Number is widened, so a stored Integer 7 returns 7L.
            return ((Number) values.get(0)).longValue();
        }
        return null;
    }

    @Transient
    public short[] getShorts() {
        if (!values.isEmpty()) {
            return (short[]) values.get(0);
        }
        return null;
    }

    @Transient
    public byte[] getBytes() {
        if (!values.isEmpty()) {
            return (byte[]) values.get(0);
        }
        return null;
    }
    
    public String getTagCode() {
        return tagCode;
    }

    public void setTagCode(String tagCode) {
        this.tagCode = tagCode;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public List getValues() {
        return values;
    }

    public void setValues(List<?> values) {
        this.values = values;
    }

    @Transient
    public int getVr() {
        return vr;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DicomTag)) return false;
        DicomTag dicomTag = (DicomTag) o;
        // Tags with the same code but different names or values count as equal, so a HashSet keeps
        // only one of them; a null tagCode makes this throw.
        return tagCode.equals(dicomTag.tagCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tagCode);
    }

    /**
     * Makes a deep clone of this object
     */
    public DicomTag copy() {
        // The clone is made by Java serialization, so every stored value must be Serializable or
        // the copy fails.
        return SerializationUtils.clone(this);
    }
}
