package com.garberex.dicom;

import com.garberex.dicom.charset.DicomCharset;
import com.garberex.dicom.charset.DicomCharsetException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeMap;

/**
 * A DICOM data set: the data elements of a file, a message or a sequence item, ordered by tag.
 * <p>
 * Tags are passed as ints, (group &lt;&lt; 16) | element, or as group and element (the methods
 * ending in _ge). Elements that do not exist yet are created with the value representation of
 * the data dictionary (UN for tags it does not know). Getters return null when the element is
 * absent or has no value at the position.
 * <p>
 * The file meta information (group 0002) of a Part 10 file is held in a data set of its own
 * ({@link #getFileMetaInformation()}). A sequence item knows the element that holds it
 * ({@link #getParentDataElement()}) and through it its parent data set.
 */
public class DicomObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The elements, by tag in unsigned order. */
    private final TreeMap<Integer, VR> elements = new TreeMap<>((Comparator<Integer> & Serializable) Integer::compareUnsigned);

    private DicomObject fileMetaInformation;

    /** The sequence element holding this item, null for a top level data set. */
    private DataElement parentDataElement;

    /** How the item was encoded when read (VR.SEQ_NEW, SEQ_UNDEFLEN or SEQ_DEFLEN). */
    private int seqItemLenState = VR.SEQ_NEW;

    /** Stream offset of the item tag when read, or 0. */
    long offset;

    /** Encoded length of the item (headers included), as read or computed for writing. */
    long length;

    public DicomObject() {
    }

    /**
     * Creates a sequence item of the given element.
     */
    DicomObject(DataElement parentDataElement) {
        this.parentDataElement = parentDataElement;
    }

    // ------------------------------------------------------------------ structure

    /**
     * @return the data set that holds this sequence item, null for a top level data set
     */
    public DicomObject getParent() {
        return parentDataElement == null ? null : parentDataElement.getDicomObject();
    }

    /**
     * @return the sequence element that holds this item, null for a top level data set
     */
    public DataElement getParentDataElement() {
        return parentDataElement;
    }

    void setParentDataElement(DataElement parentDataElement) {
        this.parentDataElement = parentDataElement;
    }

    int getSeqItemLenState() {
        return seqItemLenState;
    }

    void setSeqItemLenState(int seqItemLenState) {
        this.seqItemLenState = seqItemLenState;
    }

    /**
     * @return the file meta information (group 0002) read with or set for this data set, or null
     */
    public DicomObject getFileMetaInformation() {
        return fileMetaInformation;
    }

    public void setFileMetaInformation(DicomObject fileMetaInformation) {
        this.fileMetaInformation = fileMetaInformation;
    }
    /**
     * Adds an element, replacing the one with the same tag.
     */
    void push(VR vr) {
        vr.dcm = this;
        elements.put(tag(vr.group, vr.element), vr);
    }

    VR getVR(int group, int element) {
        return elements.get(tag(group, element));
    }

    private static int tag(int group, int element) {
        return ((group & 0xFFFF) << 16) | (element & 0xFFFF);
    }

    /**
     * @return the element of the tag, or null
     */
    public DataElement getDataElement(int tag) {
        return elements.get(tag);
    }

    public DataElement getDataElement(int group, int element) {
        return getVR(group, element);
    }

    /**
     * Returns the element of the tag, creating it without values if absent.
     */
    private VR element(int tag) {
        VR vr = elements.get(tag);
        if (vr == null) {
            int group = tag >>> 16;
            int element = tag & 0xFFFF;
            int type;
            if (DDictBase.isPrivateTag(group, element)) {
                String creator = getString_ge(group, element >> 8, 0);
                type = DDict.getTypeCode(group, element, creator);
            } else {
                type = DDict.getTypeCode(group, element);
            }
            if (type == 21) {
                // US or SS in the dictionary: a new element holds US values
                type = 3;
            }
            vr = new VR(this, group, element, type);
            push(vr);
        }
        return vr;
    }

    /**
     * @return the VR type code of the element, -1 if the element is absent
     */
    public int getType(int tag) {
        DataElement de = elements.get(tag);
        return de == null ? -1 : de.getVR();
    }

    /**
     * @return true if the data set holds an element of the group
     */
    public boolean containsGroup(int group) {
        Integer first = elements.ceilingKey(group << 16);
        return first != null && (first >>> 16) == group;
    }

    /**
     * @return the number of values of the element, -1 if the element is absent
     */
    public int getSize(int tag) {
        DataElement de = elements.get(tag);
        return de == null ? -1 : de.size();
    }

    public int getSize_ge(int group, int element) {
        return getSize(tag(group, element));
    }
    /**
     * Removes the value at the position from the element.
     *
     * @return the removed value, or null if there was none
     */
    public Object deleteItem(int tag, int pos) {
        DataElement de = elements.get(tag);
        if (de == null || pos < 0 || pos >= de.size()) {
            return null;
        }
        return de.removeValue(pos);
    }

    /**
     * @param groupLengths true to put a group length element at the start of each group, with
     *                     the length the group has in explicit VR little endian
     * @return the elements in tag order
     */
    public Enumeration<DataElement> enumerateVRs(boolean groupLengths) {
        if (groupLengths) {
            return enumerate(TransferSyntax.ExplicitVRLittleEndian,
                    Jdt.isWriteDefaultUndefLenSequences() ? DicomWriter.UNDEFINED_LENGTH_SEQUENCES : DicomWriter.DEFINED_LENGTH_SEQUENCES,
                    DicomWriter.WITH_GROUP_LENGTHS, false);
        }
        List<DataElement> list = new ArrayList<>();
        for (VR vr : elements.values()) {
            if (vr.element != 0) {
                list.add(vr);
            }
        }
        return Collections.enumeration(list);
    }

    /**
     * The elements as they are written in the transfer syntax: their lengths computed, group
     * lengths left out or (with {@link DicomWriter#WITH_GROUP_LENGTHS}) computed and added.
     */
    Enumeration<DataElement> enumerateVRs(int ts, int seqLengthOpt, int groupLengthOpt) {
        return enumerate(ts, seqLengthOpt, groupLengthOpt, true);
    }

    /**
     * @param forWriting true to keep the computed lengths in the elements, for the writer
     */
    private Enumeration<DataElement> enumerate(int ts, int seqLengthOpt, int groupLengthOpt, boolean forWriting) {
        List<DataElement> list = new ArrayList<>();
        int currentGroup = -1;
        VR groupLength = null;
        long groupLen = 0;
        for (VR vr : elements.values()) {
            if (vr.element == 0) {
                continue;
            }
            long dataLen = LengthUtils.calculateDataLength(vr, vr.dcm_type, ts, seqLengthOpt, groupLengthOpt);
            if (forWriting) {
                vr.dataLen = dataLen;
            }
            if (groupLengthOpt == DicomWriter.WITH_GROUP_LENGTHS) {
                if (vr.group != currentGroup) {
                    if (groupLength != null) {
                        setGroupLength(groupLength, groupLen);
                    }
                    currentGroup = vr.group;
                    groupLength = new VR(this, vr.group, 0, 1);
                    groupLen = 0;
                    list.add(groupLength);
                }
                groupLen += LengthUtils.calculateHeaderLength(vr.dcm_type, vr.group == 2 ? TransferSyntax.ExplicitVRLittleEndian : ts);
                groupLen += dataLen;
            }
            list.add(vr);
        }
        if (groupLength != null) {
            setGroupLength(groupLength, groupLen);
        }
        return Collections.enumeration(list);
    }

    private static void setGroupLength(VR groupLength, long len) {
        groupLength.val.clear();
        groupLength.val.add(len);
        groupLength.dataLen = 4;
    }

    /**
     * @return the stream offset of the item tag of the sequence item at the position, as read or
     * last written, or null if there is no such item
     */
    public Long getOffset(int tag, int pos) {
        DataElement de = elements.get(tag);
        if (de == null || de.getVR() != 10 || pos < 0 || pos >= de.size()) {
            return null;
        }
        return ((DicomObject) de.getValue(pos)).offset;
    }

    // ------------------------------------------------------------------ reading and writing

    /**
     * Reads a Part 10 file, or a bare data set in implicit VR little endian, into this data set:
     * its elements and file meta information replace those held so far.
     */
    public void read(InputStream in) throws IOException, DicomException {
        DicomObject read = new DicomReader().read(in);
        elements.clear();
        for (VR vr : read.elements.values()) {
            push(vr);
        }
        fileMetaInformation = read.fileMetaInformation;
    }

    /**
     * Writes the data set (see {@link DicomWriter#write}); group lengths are written as
     * Jdt.isWriteDefaultGroupLengths() says.
     */
    public void write(OutputStream out, boolean part10, int transferSyntax, boolean undefinedLengthSeqs)
            throws IOException, DicomException {
        write(out, part10, transferSyntax, undefinedLengthSeqs, Jdt.isWriteDefaultGroupLengths());
    }

    /**
     * Writes the data set (see {@link DicomWriter#write}).
     */
    public void write(OutputStream out, boolean part10, int transferSyntax, boolean undefinedLengthSeqs,
                      boolean groupLengths) throws IOException, DicomException {
        new DicomWriter().write(this, out, part10, transferSyntax, undefinedLengthSeqs, groupLengths);
    }

    // ------------------------------------------------------------------ charsets

    /**
     * @return the character sets of the text values: those of Specific Character Set (0008,0005)
     * of this data set, else of the parent data set, else the default repertoire
     */
    public DicomCharset[] dicomCharsets() {
        DataElement de = elements.get(Tag.SpecificCharacterSet);
        if (de == null || de.size() == 0) {
            DicomObject parent = getParent();
            return parent != null ? parent.dicomCharsets() : new DicomCharset[]{DicomCharset.DEFAULT};
        }
        DicomCharset[] charsets = new DicomCharset[de.size()];
        for (int i = 0; i < charsets.length; i++) {
            String term = de.getString(i, true);
            try {
                charsets[i] = term == null || term.isEmpty() ? DicomCharset.DEFAULT : DicomCharset.lookup(term);
            } catch (DicomCharsetException ex) {
                Jdt.getJdtLoggerFactory().getJdtLogger(DicomObject.class).warn(ex.getMessage() + ", using the default repertoire");
                charsets[i] = DicomCharset.DEFAULT;
            }
        }
        return charsets;
    }

    // ------------------------------------------------------------------ generic values

    /**
     * @return the value at position 0 as a Java object (String for text, Person for PN when
     * configured, Integer for IS, Float or String for DS, DDate for DA, byte[] for binary values),
     * or null
     */
    public Object get(int tag) {
        return get(tag, 0);
    }

    public Object get(int tag, int pos) {
        VR vr = elements.get(tag);
        if (vr == null || pos < 0 || pos >= vr.size()) {
            return null;
        }
        return ConvertUtils.objectToExternalObject(vr.getValue(pos), vr.dcm_type, dicomCharsets(), Jdt.isAutoTrim());
    }

    public Object get_ge(int group, int element) {
        return get(tag(group, element));
    }

    /**
     * Sets the only value of the element: a null value leaves the element without values, a
     * DataElement gives its values.
     */
    public void set(int tag, Object value) throws DicomException {
        VR vr = element(tag);
        vr.clear();
        if (value instanceof DataElement) {
            DataElement de = (DataElement) value;
            for (int i = 0; i < de.size(); i++) {
                vr.addValue(de.getValue(i));
            }
        } else if (value != null) {
            set(tag, value, 0);
        }
    }

    /**
     * Sets the value at the position; the Java type of the value selects how it is stored.
     */
    public void set(int tag, Object value, int pos) throws DicomException {
        VR vr = element(tag);
        if (value == null) {
            throw new DicomException("value argument cannot be null");
        } else if (value instanceof String) {
            vr.setString((String) value, pos);
        } else if (value instanceof Integer) {
            vr.setInteger((Integer) value, pos);
        } else if (value instanceof Long) {
            vr.setLong((Long) value, pos);
        } else if (value instanceof Short) {
            vr.setShort((Short) value, pos);
        } else if (value instanceof Float) {
            vr.setFloat((Float) value, pos);
        } else if (value instanceof Double) {
            vr.setDouble((Double) value, pos);
        } else if (value instanceof byte[]) {
            vr.setBytes((byte[]) value, pos);
        } else if (value instanceof ByteArray) {
            vr.setByteArray((ByteArray) value, pos);
        } else if (value instanceof BulkDataReference) {
            vr.setBulkDataReference((BulkDataReference) value, pos);
        } else if (value instanceof DicomObject) {
            vr.setSequenceItem((DicomObject) value, pos);
        } else if (value instanceof ATValue) {
            vr.setATValue((ATValue) value, pos);
        } else if (value instanceof Person) {
            vr.setPersonName((Person) value, pos);
        } else if (value instanceof BigDecimal) {
            vr.setBigDecimal((BigDecimal) value, pos);
        } else if (value instanceof BigInteger) {
            vr.setBigInteger((BigInteger) value, pos);
        } else if (value instanceof float[]) {
            vr.setFloats((float[]) value, pos);
        } else if (value instanceof double[]) {
            vr.setDoubles((double[]) value, pos);
        } else if (value instanceof DDate || value instanceof DDateRange) {
            vr.setString(value.toString(), pos);
        } else {
            throw new DicomException("unable to store a " + value.getClass().getName() + " in "
                    + DDict.getTypeName(vr.dcm_type) + " data element " + DumpUtils.tagString(vr.group, vr.element));
        }
    }

    public void set_ge(int group, int element, Object value) throws DicomException {
        set(tag(group, element), value);
    }

    public void set_ge(int group, int element, Object value, int pos) throws DicomException {
        set(tag(group, element), value, pos);
    }
    /**
     * Appends a value; its Java type selects how it is stored (see {@link #set(int, Object, int)}).
     */
    public void append(int tag, Object value) throws DicomException {
        set(tag, value, element(tag).size());
    }

    /**
     * @return the value at position 0 as a string, or null
     */
    public String getS(int tag) throws DicomException {
        return getString(tag, 0);
    }

    public String getS(int tag, int pos) throws DicomException {
        return getString(tag, pos);
    }

    /**
     * @return the value at position 0 as an int (US, SS, UL, SL, IS, AT), Integer.MAX_VALUE if
     * absent
     */
    public int getI(int tag) throws DicomException {
        return getI(tag, 0);
    }

    public int getI(int tag, int pos) throws DicomException {
        VR vr = elements.get(tag);
        if (vr == null || pos < 0 || pos >= vr.size()) {
            return Integer.MAX_VALUE;
        }
        if (vr.dcm_type == 15) {
            return vr.getInteger(pos);
        }
        return ConvertUtils.objectToInt(vr.getValue(pos), vr.dcm_type);
    }

    private boolean has(int tag, int pos) {
        DataElement de = elements.get(tag);
        return de != null && pos >= 0 && pos < de.size();
    }

    // ------------------------------------------------------------------ typed values

    public String getString(int tag, int pos) throws DicomException {
        return has(tag, pos) ? elements.get(tag).getString(pos) : null;
    }

    public String getString(int tag, int pos, boolean trim) throws DicomException {
        return has(tag, pos) ? elements.get(tag).getString(pos, trim) : null;
    }

    public String getString_ge(int group, int element, int pos) {
        int t = tag(group, element);
        return has(t, pos) ? elements.get(t).getString(pos, true) : null;
    }

    public void setString(int tag, String value, int pos) throws DicomException {
        element(tag).setString(value, pos);
    }

    public void setString_ge(int group, int element, String value, int pos) throws DicomException {
        setString(tag(group, element), value, pos);
    }

    public Integer getInteger(int tag, int pos) throws DicomException {
        return has(tag, pos) ? elements.get(tag).getInteger(pos) : null;
    }

    public void setInteger(int tag, Integer value, int pos) throws DicomException {
        element(tag).setInteger(value, pos);
    }

    public void addInteger(int tag, Integer value) throws DicomException {
        element(tag).addInteger(value);
    }

    public Long getLong(int tag, int pos) throws DicomException {
        return has(tag, pos) ? elements.get(tag).getLong(pos) : null;
    }

    public void setLong(int tag, Long value, int pos) throws DicomException {
        element(tag).setLong(value, pos);
    }

    public Short getShort(int tag, int pos) throws DicomException {
        return has(tag, pos) ? elements.get(tag).getShort(pos) : null;
    }

    public BigDecimal getBigDecimal(int tag, int pos) throws DicomException {
        return has(tag, pos) ? elements.get(tag).getBigDecimal(pos) : null;
    }

    public byte[] getBytes(int tag, int pos) throws DicomException {
        return has(tag, pos) ? elements.get(tag).getBytes(pos) : null;
    }

    public void setBytes(int tag, byte[] value, int pos) throws DicomException {
        element(tag).setBytes(value, pos);
    }

    public ByteArray getByteArray(int tag, int pos) throws DicomException {
        return has(tag, pos) ? elements.get(tag).getByteArray(pos) : null;
    }

    public DicomObject getSequenceItem(int tag, int pos) throws DicomException {
        return has(tag, pos) ? elements.get(tag).getSequenceItem(pos) : null;
    }

    public void addSequenceItem(int tag, DicomObject item) throws DicomException {
        element(tag).addSequenceItem(item);
    }

    public boolean isEmpty() {
        return elements.isEmpty();
    }

    public void clear() {
        elements.clear();
    }

    @Override
    public String toString() {
        return DumpUtils.dump(this);
    }
}
