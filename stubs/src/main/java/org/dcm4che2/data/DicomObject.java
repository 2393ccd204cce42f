package org.dcm4che2.data;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;

/**
 * Stand-in for dcm4che2's org.dcm4che2.data.DicomObject (library not served by any registry): a
 * data set as C-FIND returns it, read through the dcm4che3 stand-in's {@link Attributes}.
 */
public class DicomObject {

    private final Attributes attributes;

    public DicomObject() {
        this(new Attributes());
    }

    public DicomObject(Attributes attributes) {
        this.attributes = attributes;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public boolean contains(int tag) {
        return attributes.contains(tag);
    }

    public String getString(int tag) {
        return attributes.getString(tag);
    }

    public String getString(int tag, String defVal) {
        return attributes.getString(tag, defVal);
    }

    public String[] getStrings(int tag) {
        return attributes.getStrings(tag);
    }

    /**
     * The first value as an int, 0 when absent.
     */
    public int getInt(int tag) {
        return attributes.getInt(tag, 0);
    }

    public void putString(int tag, VR vr, String value) {
        attributes.setString(tag, vr == null ? ElementDictionary.vrOf(tag, null) : vr.toVR3(), value);
    }

    @Override
    public String toString() {
        return attributes.toString();
    }
}
