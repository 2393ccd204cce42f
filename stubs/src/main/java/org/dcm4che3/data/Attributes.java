package org.dcm4che3.data;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for dcm4che3's org.dcm4che3.data.Attributes (library not served by any registry): a
 * DICOM data set, tag to VR and value, kept in tag order. Strings are held as text, binary values
 * little endian, sequences as {@link Sequence}, encapsulated pixel data as {@link Fragments} and
 * values left in the file as {@link BulkData}.
 */
public class Attributes {

    static final class Element {
        final VR vr;
        Object value;

        Element(VR vr, Object value) {
            this.vr = vr;
            this.value = value;
        }
    }

    /**
     * Names the writer of a file meta header made here.
     */
    static final String IMPLEMENTATION_CLASS_UID = "2.25.149149880734985478209267224077146799369";
    static final String IMPLEMENTATION_VERSION_NAME = "STANDIN_DCM3";

    private final TreeMap<Integer, Element> elements = new TreeMap<>(Integer::compareUnsigned);
    Attributes parent;
    private long itemPosition = -1;

    public Attributes() {
    }

    public Attributes(int initialCapacity) {
    }

    /**
     * A deep copy: nested sequences are copied too.
     */
    public Attributes(Attributes other) {
        addAll(other);
    }

    public Attributes getParent() {
        return parent;
    }

    /**
     * Where the item that holds this data set starts in the stream it was read from, -1 if none.
     */
    public long getItemPosition() {
        return itemPosition;
    }

    public void setItemPosition(long itemPosition) {
        this.itemPosition = itemPosition;
    }

    public boolean isEmpty() {
        return elements.isEmpty();
    }

    public int size() {
        return elements.size();
    }

    public int[] tags() {
        return elements.keySet().stream().mapToInt(Integer::intValue).toArray();
    }

    public boolean contains(int tag) {
        return elements.containsKey(tag);
    }

    public boolean containsValue(int tag) {
        Element e = elements.get(tag);
        if (e == null || e.value == null) {
            return false;
        }
        if (e.value instanceof byte[] b) {
            return b.length > 0;
        }
        if (e.value instanceof String s) {
            return !s.isEmpty();
        }
        return !(e.value instanceof Sequence sq) || !sq.isEmpty();
    }

    public VR getVR(int tag) {
        Element e = elements.get(tag);
        return e == null ? null : e.vr;
    }

    /**
     * The value as held: a String or byte[] for text, little-endian byte[] for binary VRs, a
     * Sequence, Fragments or BulkData; null when absent or empty.
     */
    public Object getValue(int tag) {
        Element e = elements.get(tag);
        return e == null ? null : e.value;
    }

    public Object remove(int tag) {
        Element e = elements.remove(tag);
        return e == null ? null : e.value;
    }

    /**
     * The creator of a private tag: the value of (gggg,00xx) for (gggg,xxyy); null for a public
     * tag.
     */
    public String getPrivateCreator(int tag) {
        if ((tag & 0x00010000) == 0 || (tag & 0xFF00) == 0) {
            return null;
        }
        return getString((tag & 0xFFFF0000) | ((tag >>> 8) & 0xFF), null);
    }

    Charset charset() {
        for (Attributes a = this; a != null; a = a.parent) {
            Element e = a.elements.get(Tag.SpecificCharacterSet);
            if (e != null && e.value != null) {
                String text = e.value instanceof byte[] b ? new String(b, StandardCharsets.ISO_8859_1) : (String) e.value;
                String[] terms = Values.split(text, VR.CS);
                for (int i = 0; i < terms.length; i++) {
                    terms[i] = Values.trim(terms[i], VR.CS);
                }
                // the first term names the default repertoire; an extension may follow it
                String term = terms.length > 1 && terms[0].isEmpty() ? terms[1] : terms[0];
                return Values.charsetOf(term);
            }
        }
        return Values.charsetOf(null);
    }

    // ---- reading values

    public String getString(int tag) {
        return getString(tag, null);
    }

    /**
     * The first value, without padding; the default when the attribute is absent or empty.
     */
    public String getString(int tag, String defVal) {
        String[] s = getStrings(tag);
        return s == null || s.length == 0 || s[0].isEmpty() ? defVal : s[0];
    }

    /**
     * Every value, without padding; null when absent, empty array when empty.
     */
    public String[] getStrings(int tag) {
        Element e = elements.get(tag);
        if (e == null) {
            return null;
        }
        Object v = e.value;
        if (v == null) {
            return new String[0];
        }
        if (e.vr.isStringType()) {
            String s = v instanceof byte[] b ? new String(b, charset()) : (String) v;
            String[] values = Values.split(s, e.vr);
            for (int i = 0; i < values.length; i++) {
                values[i] = Values.trim(values[i], e.vr);
            }
            return values;
        }
        if (v instanceof byte[] b) {
            return Values.binaryToStrings(b, e.vr);
        }
        return new String[0];
    }

    private double[] getNumbers(int tag) {
        Element e = elements.get(tag);
        if (e == null || e.value == null) {
            return null;
        }
        if (e.vr.isStringType()) {
            String[] s = getStrings(tag);
            double[] d = new double[s.length];
            for (int i = 0; i < s.length; i++) {
                d[i] = Double.parseDouble(s[i]);
            }
            return d;
        }
        return e.value instanceof byte[] b ? Values.binaryToDoubles(b, e.vr) : null;
    }

    public int getInt(int tag, int defVal) {
        int[] v = getInts(tag);
        return v == null || v.length == 0 ? defVal : v[0];
    }

    public int[] getInts(int tag) {
        double[] d = getNumbers(tag);
        return d == null ? null : Arrays.stream(d).mapToInt(x -> (int) (long) x).toArray();
    }

    public double getDouble(int tag, double defVal) {
        double[] d = getNumbers(tag);
        return d == null || d.length == 0 ? defVal : d[0];
    }

    public double[] getDoubles(int tag) {
        return getNumbers(tag);
    }

    /**
     * The value bytes: little endian for binary VRs, encoded in the data set's character set for
     * text; null when absent.
     */
    public byte[] getBytes(int tag) {
        Element e = elements.get(tag);
        if (e == null || e.value == null) {
            return e == null ? null : new byte[0];
        }
        if (e.value instanceof byte[] b) {
            return b;
        }
        if (e.value instanceof String s) {
            return s.getBytes(charset());
        }
        if (e.value instanceof BulkData bd) {
            return bd.toBytes();
        }
        return null;
    }

    public Sequence getSequence(int tag) {
        Element e = elements.get(tag);
        return e != null && e.value instanceof Sequence sq ? sq : null;
    }
    // ---- setting values

    private Object put(int tag, VR vr, Object value) {
        if (vr == VR.SQ && value == null) {
            value = new Sequence(this, 0);
        }
        Element old = elements.put(tag, new Element(vr, value));
        return old == null ? null : old.value;
    }

    public Object setNull(int tag, VR vr) {
        return put(tag, vr, null);
    }

    public Object setString(int tag, VR vr, String value) {
        return setString(tag, vr, new String[] {value});
    }

    /**
     * Numbers given as text are stored in binary form for binary VRs.
     */
    public Object setString(int tag, VR vr, String... values) {
        if (values == null || values.length == 0 || values.length == 1 && (values[0] == null || values[0].isEmpty())) {
            return put(tag, vr, null);
        }
        if (vr.isStringType()) {
            return put(tag, vr, String.join("\\", Arrays.stream(values).map(s -> s == null ? "" : s).toList()));
        }
        if (vr.numBytes() > 0) {
            double[] d = new double[values.length];
            long[] l = new long[values.length];
            for (int i = 0; i < values.length; i++) {
                if (vr == VR.AT) {
                    l[i] = Long.parseLong(values[i].trim(), 16);
                } else {
                    d[i] = Double.parseDouble(values[i].trim());
                    l[i] = (long) d[i];
                }
            }
            boolean floating = vr == VR.FL || vr == VR.FD || vr == VR.OF || vr == VR.OD;
            return put(tag, vr, floating ? Values.numbersToBinary(d, null, vr) : Values.numbersToBinary(null, l, vr));
        }
        return put(tag, vr, String.join("\\", values).getBytes(charset()));
    }

    public Object setInt(int tag, VR vr, int... values) {
        return setLong(tag, vr, Arrays.stream(values).asLongStream().toArray());
    }

    public Object setLong(int tag, VR vr, long... values) {
        if (vr.isStringType()) {
            return put(tag, vr, String.join("\\", Arrays.stream(values).mapToObj(Long::toString).toList()));
        }
        return put(tag, vr, Values.numbersToBinary(null, values, vr));
    }

    public Object setFloat(int tag, VR vr, float... values) {
        double[] d = new double[values.length];
        for (int i = 0; i < d.length; i++) {
            d[i] = Double.parseDouble(Float.toString(values[i]));
        }
        return setDouble(tag, vr, d);
    }

    public Object setDouble(int tag, VR vr, double... values) {
        if (vr.isStringType()) {
            return put(tag, vr, String.join("\\", Arrays.stream(values).mapToObj(d -> Values.numberToString(d, vr)).toList()));
        }
        return put(tag, vr, Values.numbersToBinary(values, null, vr));
    }

    /**
     * Raw value bytes; little endian for binary VRs.
     */
    public Object setBytes(int tag, VR vr, byte[] value) {
        return put(tag, vr, value);
    }

    /**
     * Takes byte[], String, String[], int[], long[], float[], double[], Sequence, Fragments,
     * BulkData, or an Object[] of numbers or strings.
     */
    public Object setValue(int tag, VR vr, Object value) {
        if (value == null) {
            return setNull(tag, vr);
        }
        if (value instanceof byte[] b) {
            return setBytes(tag, vr, b);
        }
        if (value instanceof String s) {
            return setString(tag, vr, s);
        }
        if (value instanceof String[] s) {
            return setString(tag, vr, s);
        }
        if (value instanceof int[] i) {
            return setInt(tag, vr, i);
        }
        if (value instanceof long[] l) {
            return setLong(tag, vr, l);
        }
        if (value instanceof float[] f) {
            return setFloat(tag, vr, f);
        }
        if (value instanceof double[] d) {
            return setDouble(tag, vr, d);
        }
        if (value instanceof Sequence sq) {
            sq.parent = this;
            for (Attributes item : sq) {
                item.parent = this;
            }
            return put(tag, vr, sq);
        }
        if (value instanceof Object[] arr) {
            return setString(tag, vr, Arrays.stream(arr).map(String::valueOf).toArray(String[]::new));
        }
        if (value instanceof Fragments || value instanceof BulkData) {
            return put(tag, vr, value);
        }
        return setString(tag, vr, value.toString());
    }

    public Sequence newSequence(int tag, int initialCapacity) {
        Sequence sq = new Sequence(this, initialCapacity);
        put(tag, VR.SQ, sq);
        return sq;
    }

    /**
     * The sequence under the tag, made (empty) when there is none.
     */
    public Sequence ensureSequence(int tag, int initialCapacity) {
        Sequence sq = getSequence(tag);
        return sq != null ? sq : newSequence(tag, initialCapacity);
    }

    public void clear() {
        elements.clear();
    }

    /**
     * Copies every attribute of the other data set, deep for sequences.
     */
    public boolean addAll(Attributes other) {
        if (other == null) {
            return false;
        }
        return addSelected(other, other.tags());
    }

    /**
     * Copies the given attributes of the other data set (those it holds), deep for sequences.
     */
    public boolean addSelected(Attributes other, int... selection) {
        boolean added = false;
        for (int tag : selection) {
            Element e = other.elements.get(tag);
            if (e == null) {
                continue;
            }
            added = true;
            Map.Entry<Integer, Element> en = Map.entry(tag, e);
            Object v = e.value;
            if (v instanceof Sequence sq) {
                Sequence copy = newSequence(en.getKey(), sq.size());
                for (Attributes item : sq) {
                    copy.add(new Attributes(item));
                }
                continue;
            }
            if (v instanceof byte[] b && e.vr.isStringType()) {
                v = new String(b, other.charset());
            }
            put(en.getKey(), e.vr, v);
        }
        return added;
    }

    /**
     * File Meta Information (PS3.10 7.1) for this data set, written in the given transfer syntax.
     */
    public Attributes createFileMetaInformation(String tsuid) {
        String cuid = getString(Tag.SOPClassUID, null);
        String iuid = getString(Tag.SOPInstanceUID, null);
        if (cuid == null || iuid == null) {
            throw new IllegalArgumentException("Missing SOP Class UID or SOP Instance UID");
        }
        Attributes fmi = new Attributes();
        fmi.setBytes(Tag.FileMetaInformationVersion, VR.OB, new byte[] {0, 1});
        fmi.setString(Tag.MediaStorageSOPClassUID, VR.UI, cuid);
        fmi.setString(Tag.MediaStorageSOPInstanceUID, VR.UI, iuid);
        fmi.setString(Tag.TransferSyntaxUID, VR.UI, tsuid);
        fmi.setString(Tag.ImplementationClassUID, VR.UI, IMPLEMENTATION_CLASS_UID);
        fmi.setString(Tag.ImplementationVersionName, VR.SH, IMPLEMENTATION_VERSION_NAME);
        return fmi;
    }

    @Override
    public String toString() {
        return toString(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * One line per attribute, items indented with '>', at most limit lines of at most maxWidth
     * characters.
     */
    public String toString(int limit, int maxWidth) {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, "", new int[] {limit}, maxWidth);
        return sb.toString();
    }

    private void appendTo(StringBuilder sb, String prefix, int[] lines, int maxWidth) {
        for (Map.Entry<Integer, Element> en : elements.entrySet()) {
            if (lines[0]-- <= 0) {
                sb.append("...\n");
                return;
            }
            Element e = en.getValue();
            StringBuilder line = new StringBuilder(prefix)
                    .append(String.format("(%04X,%04X) %s ", en.getKey() >>> 16, en.getKey() & 0xFFFF, e.vr));
            if (e.value instanceof Sequence sq) {
                line.append("#").append(sq.size()).append(" items");
            } else if (e.value instanceof Fragments f) {
                line.append("#").append(f.size()).append(" fragments");
            } else if (e.vr.isStringType() || e.vr.numBytes() > 0 && e.value instanceof byte[] b && b.length <= 64) {
                line.append('[').append(String.join("\\", getStrings(en.getKey()))).append(']');
            } else if (e.value != null) {
                line.append(e.value instanceof byte[] b ? b.length + " bytes" : e.value.getClass().getSimpleName());
            }
            sb.append(line.length() > maxWidth ? line.substring(0, maxWidth) : line).append('\n');
            if (e.value instanceof Sequence sq) {
                for (Attributes item : sq) {
                    item.appendTo(sb, prefix + ">", lines, maxWidth);
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Attributes other) || other.size() != size()) {
            return false;
        }
        for (int tag : tags()) {
            if (getVR(tag) != other.getVR(tag)) {
                return false;
            }
            Object a = getValue(tag);
            Object b = other.getValue(tag);
            if (a instanceof Sequence || a instanceof Fragments || a instanceof BulkData) {
                if (!a.equals(b)) {
                    return false;
                }
            } else if (getVR(tag).isStringType() ? !Arrays.equals(getStrings(tag), other.getStrings(tag))
                    : !Arrays.equals(getBytes(tag), other.getBytes(tag))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(tags());
    }
}
