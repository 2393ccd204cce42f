package com.garberex.dicom;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Text renderings of tags and data sets: one line per data element with tag, VR, values and
 * attribute name, sequence items indented below their sequence.
 */
public class DumpUtils {

    private static final int MAX_VALUE_CHARS = 64;

    private final boolean fileMetaInformation;

    private final boolean groupLengths;

    /**
     * @param fileMetaInformation true to dump the file meta information before the data set
     * @param groupLengths        true to dump a group length element at the start of each group
     */
    public DumpUtils(boolean fileMetaInformation, boolean groupLengths) {
        this.fileMetaInformation = fileMetaInformation;
        this.groupLengths = groupLengths;
    }

    /**
     * Appends the dump of the data set to out.
     */
    public void dump(DicomObject dcm, Appendable out) throws IOException {
        StringBuffer sb = new StringBuffer();
        if (fileMetaInformation && dcm.getFileMetaInformation() != null) {
            sb.append("# File Meta Information\n");
            dump(dcm.getFileMetaInformation(), sb, 0, groupLengths);
            sb.append("# Data Set\n");
        }
        dump(dcm, sb, 0, groupLengths);
        out.append(sb);
    }

    /**
     * @return the dump of the data set (without file meta information and group lengths)
     */
    public static String dump(DicomObject dcm) {
        StringBuffer sb = new StringBuffer();
        dump(dcm, sb, 0, false);
        return sb.toString();
    }

    private static void dump(DicomObject dcm, StringBuffer sb, int level, boolean groupLengths) {
        Enumeration<DataElement> e = dcm.enumerateVRs(groupLengths);
        while (e.hasMoreElements()) {
            DataElement de = e.nextElement();
            indent(sb, level);
            sb.append(tagString(de.getGroup(), de.getElement())).append(' ');
            String vr = DDictBase.getTypeName(de.getVR());
            sb.append(vr.length() > 2 ? vr.substring(0, 2) : vr).append(' ');
            if (de.getVR() == 10) {
                sb.append("(Sequence with ").append(de.size()).append(de.size() == 1 ? " item)" : " items)");
                sb.append(" # ").append(DDictBase.getDescription((de.getGroup() << 16) | de.getElement())).append('\n');
                for (int i = 0; i < de.size(); i++) {
                    indent(sb, level + 1);
                    sb.append("(fffe,e000) Item ").append(i + 1).append('\n');
                    try {
                        dump(de.getSequenceItem(i), sb, level + 2, groupLengths);
                    } catch (DicomException ex) {
                        indent(sb, level + 2);
                        sb.append("<").append(ex.getMessage()).append(">\n");
                    }
                }
                continue;
            }
            if (de.size() == 0) {
                sb.append("(no value)");
            } else {
                sb.append('[').append(values(de)).append(']');
            }
            sb.append(" # ").append(DDictBase.getDescription((de.getGroup() << 16) | de.getElement()));
            sb.append('\n');
        }
    }

    private static String values(DataElement de) {
        StringBuilder v = new StringBuilder();
        for (int i = 0; i < de.size(); i++) {
            if (i > 0) {
                v.append('\\');
            }
            String s;
            try {
                s = de.getString(i);
            } catch (RuntimeException | DicomException ex) {
                s = "<" + ex.getMessage() + ">";
            }
            v.append(s);
            if (v.length() > MAX_VALUE_CHARS) {
                v.setLength(MAX_VALUE_CHARS);
                v.append("...");
                break;
            }
        }
        return v.toString();
    }

    private static void indent(StringBuffer sb, int level) {
        for (int i = 0; i < level; i++) {
            sb.append("  ");
        }
    }

    /**
     * @return the tag as "(gggg,eeee)" in lower case hex
     */
    public static String tagString(int group, int element) {
        return "(" + toShortHexString(group) + "," + toShortHexString(element) + ")";
    }

    /**
     * @return the tag as "(gggg,eeee)" followed by the attribute name
     */
    public static String tagDescriptionString(int group, int element) {
        return tagString(group, element) + " " + DDictBase.getDescription((group << 16) | element);
    }

    /**
     * @return the byte as two lower case hex digits
     */
    public static String toHexString(byte b) {
        return toHexString(b & 0xFF, 2);
    }

    /**
     * @return the value in lower case hex, padded with zeros to width digits
     */
    public static String toHexString(int value, int width) {
        StringBuilder s = new StringBuilder(Integer.toHexString(value));
        while (s.length() < width) {
            s.insert(0, '0');
        }
        return s.toString();
    }

    /**
     * @return the low 16 bits of the value as four lower case hex digits
     */
    public static String toShortHexString(int value) {
        return toHexString(value & 0xFFFF, 4);
    }
}
