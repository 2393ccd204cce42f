package com.ellerel.toolkit.jdt.tag;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.model.ListItem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Reads tag values from the JSON-ready {@link DicomTag} form (values are String, Integer, Long,
 * Float, Double, short[], byte[] or {@link ListItem}) and a few values of a {@link DicomObject}.
 * Missing tags give null.
 */
public final class TagUtils {

    private static final String ORIG_SUFFIX = "_ORIG";

    private TagUtils() {
    }

    // ---- DicomObject values

    private static String getString(DicomObject dicom, int tag) {
        try {
            String s = dicom == null ? null : dicom.getString(tag, 0, true);
            return s == null || s.isEmpty() ? null : s;
        } catch (DicomException e) {
            return null;
        }
    }

    private static Integer getInteger(DicomObject dicom, int tag) {
        try {
            return dicom == null || dicom.get(tag) == null ? null : dicom.getInteger(tag, 0);
        } catch (DicomException | NumberFormatException e) {
            return null;
        }
    }

    /**
     * The Transfer Syntax UID of the file meta information, null when there is none.
     */
    public static String getTransferSyntax(DicomObject dicom) {
        return getString(dicom.getFileMetaInformation(), 0x00020010);
    }

    public static String getSopClassUid(DicomObject dicom) {
        return getString(dicom, 0x00080016);
    }

    public static Integer getInstanceNumber(DicomObject dicom) {
        return getInteger(dicom, 0x00200013);
    }

    /**
     * Number of Frames (0028,0008); an image whose pixel data has no such value has one frame. Null without pixel data.
     */
    public static Integer getNumberOfFrames(DicomObject dicom) {
        Integer frames = getInteger(dicom, 0x00280008);
        return frames == null && dicom.getDataElement(0x7FE00010) != null ? Integer.valueOf(1) : frames;
    }

    /**
     * "study='…', series='…', image='…'" for log lines.
     */
    public static String getUidsForLog(DicomObject dicom) {
        return "study='" + getString(dicom, 0x0020000D) + "', series='" + getString(dicom, 0x0020000E)
                + "', image='" + getString(dicom, 0x00080018) + "'";
    }

    // ---- DicomTag values

    private static boolean hasValues(DicomTag tag) {
        return tag != null && tag.getValues() != null && !tag.getValues().isEmpty();
    }

    /**
     * The first value as text ("" when the tag has no values), null for a missing tag.
     */
    public static String getString(DicomTag tag) {
        return tag == null ? null : tag.getString();
    }

    /**
     * All values as text, joined by backslashes as DICOM writes them, e.g. "ORIGINAL\PRIMARY"; empty when there are
     * none, as the callers test the result with isBlank.
     */
    public static String getStrings(DicomTag tag) {
        if (!hasValues(tag)) {
            return "";
        }
        List<String> parts = new ArrayList<>();
        for (Object value : tag.getValues()) {
            parts.add(value == null ? "" : value.toString());
        }
        return String.join("\\", parts);
    }

    public static Object getObject(DicomTag tag) {
        return hasValues(tag) ? tag.getValues().get(0) : null;
    }

    @SuppressWarnings("unchecked")
    public static List<Object> getObjects(DicomTag tag) {
        return tag == null ? null : tag.getValues();
    }

    private static <T> T first(DicomTag tag, Function<Object, T> convert) {
        if (!hasValues(tag) || tag.getValues().get(0) == null) {
            return null;
        }
        return convert.apply(tag.getValues().get(0));
    }

    private static <T> List<T> all(DicomTag tag, Function<Object, T> convert) {
        if (tag == null) {
            return new ArrayList<>();
        }
        // a tag without values, e.g. the video codec parameters when no codec is found, gives null
        if (tag.getValues() == null) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (Object value : tag.getValues()) {
            T t = value == null ? null : convert.apply(value);
            if (t != null) {
                list.add(t);
            }
        }
        return list;
    }

    private static Double toDouble(Object value) {
        if (value instanceof Number number) {
            // a Float goes through its text so that 0.1f gives 0.1, not 0.10000000149
            return value instanceof Float ? Double.valueOf(value.toString()) : number.doubleValue();
        }
        String s = value.toString().trim();
        return s.isEmpty() ? null : Double.valueOf(s);
    }

    private static Integer toInteger(Object value) {
        if (value instanceof Number number) {
            return number.intValue();
        }
        String s = value.toString().trim();
        return s.isEmpty() ? null : Integer.valueOf((int) Double.parseDouble(s));
    }

    private static Long toLong(Object value) {
        if (value instanceof Number number) {
            return number.longValue();
        }
        String s = value.toString().trim();
        return s.isEmpty() ? null : Long.valueOf((long) Double.parseDouble(s));
    }

    public static Integer getInteger(DicomTag tag) {
        return first(tag, TagUtils::toInteger);
    }

    public static List<Integer> getIntegers(DicomTag tag) {
        return all(tag, TagUtils::toInteger);
    }

    public static Long getLong(DicomTag tag) {
        return first(tag, TagUtils::toLong);
    }

    public static Double getDouble(DicomTag tag) {
        return first(tag, TagUtils::toDouble);
    }

    public static List<Double> getDoubles(DicomTag tag) {
        return all(tag, TagUtils::toDouble);
    }

    /**
     * Like getDouble, for values that may also be held as text, e.g. a private tag read as bytes.
     */
    public static Double getAsDouble(DicomTag tag) {
        return getDouble(tag);
    }

    public static List<Double> getAsDoubles(DicomTag tag) {
        return getDoubles(tag);
    }

    /**
     * True when the tag is present with at least one value that is not null or empty text.
     */
    public static boolean containsNotEmptyTag(Map<String, DicomTag> tags, String tagCode) {
        DicomTag tag = tags == null ? null : tags.get(tagCode);
        if (!hasValues(tag)) {
            return false;
        }
        for (Object value : tag.getValues()) {
            if (value != null && !(value instanceof String s && s.trim().isEmpty())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The tags of a list (as held by a {@link ListItem} or a whole data set) by tag code, in list
     * order.
     */
    public static Map<String, DicomTag> toMap(List<?> values) {
        Map<String, DicomTag> map = new LinkedHashMap<>();
        if (values != null) {
            for (Object value : values) {
                if (value instanceof DicomTag tag) {
                    map.put(tag.getTagCode(), tag);
                }
            }
        }
        return map;
    }

    /**
     * The tags of the first item of a sequence; empty when the sequence is missing or has none.
     */
    public static Map<String, DicomTag> toMap(DicomTag sequence) {
        if (!hasValues(sequence) || !(sequence.getValues().get(0) instanceof ListItem item)) {
            return Collections.emptyMap();
        }
        return toMap(item.getValues());
    }

    /**
     * The code under which the unchanged copy of a tag is kept, e.g. "00100010_ORIG".
     */
    public static String makeOrigTagCode(String tagCode) {
        return tagCode + ORIG_SUFFIX;
    }

    /**
     * The unchanged copy of a tag when one is kept, else the tag itself.
     */
    public static DicomTag getOrigDicomTag(Map<String, DicomTag> dicomTags, String tagCode) {
        DicomTag orig = dicomTags.get(makeOrigTagCode(tagCode));
        return orig != null ? orig : dicomTags.get(tagCode);
    }

    /**
     * Code meanings (else code values) of the items of a code sequence, comma separated.
     */
    public static String sequenceToString(DicomTag sequence) {
        if (!hasValues(sequence)) {
            return null;
        }
        List<String> parts = new ArrayList<>();
        for (Object value : sequence.getValues()) {
            if (value instanceof ListItem item) {
                Map<String, DicomTag> map = toMap(item.getValues());
                String text = containsNotEmptyTag(map, "00080104") ? getString(map.get("00080104"))
                        : getString(map.get("00080100"));
                if (text != null && !text.isEmpty()) {
                    parts.add(text.trim());
                }
            }
        }
        return String.join(", ", parts);
    }

    // ---- LUTs

    /**
     * Red, green and blue palette descriptors and data are all present.
     */
    public static boolean hasColorLutTags(Map<String, DicomTag> map) {
        return containsNotEmptyTag(map, "00281101") && containsNotEmptyTag(map, "00281201")
                && containsNotEmptyTag(map, "00281202") && containsNotEmptyTag(map, "00281203");
    }

    private static Integer descriptorValue(Map<String, DicomTag> map, String code, int index) {
        List<Integer> descriptor = getIntegers(map.get(code));
        return descriptor == null || descriptor.size() <= index ? null : descriptor.get(index);
    }

    /**
     * Number of entries of the red descriptor; 0 there means 65536 (PS3.3 C.7.6.3.1.5).
     */
    public static Integer getColorLutLength(Map<String, DicomTag> map) {
        Integer length = descriptorValue(map, "00281101", 0);
        return length != null && length == 0 ? 65536 : length;
    }

    public static Integer getColorLutOffset(Map<String, DicomTag> map) {
        return descriptorValue(map, "00281101", 1);
    }

    public static Integer getColorLutBits(Map<String, DicomTag> map) {
        return descriptorValue(map, "00281101", 2);
    }

    /**
     * The red, green and blue tables one after another, each entry unsigned.
     */
    public static List<Integer> getColorLutData(Map<String, DicomTag> map) {
        List<Integer> lut = new ArrayList<>();
        for (String code : new String[] {"00281201", "00281202", "00281203"}) {
            DicomTag tag = map.get(code);
            if (hasValues(tag) && tag.getValues().get(0) instanceof short[] shorts) {
                for (short s : shorts) {
                    lut.add(Short.toUnsignedInt(s));
                }
            } else if (hasValues(tag) && tag.getValues().get(0) instanceof byte[] bytes) {
                for (short s : bytesToShorts(bytes)) {
                    lut.add(Short.toUnsignedInt(s));
                }
            } else {
                lut.addAll(getIntegers(tag));
            }
        }
        return lut;
    }

    public static Integer getVoiLutOffset(Map<String, DicomTag> map) {
        return descriptorValue(map, "00283002", 1);
    }

    public static Integer getVoiLutBits(Map<String, DicomTag> map) {
        return descriptorValue(map, "00283002", 2);
    }

    // ---- dates and times

    /**
     * A DA value as yyyy-MM-dd; other lengths as they are.
     */
    public static String getDateAsString(DicomTag tag) {
        String date = getString(tag);
        if (date != null && date.trim().length() == 8) {
            date = date.trim();
            return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
        }
        return date;
    }

    /**
     * A TM value as HH:mm:ss[.ffffff]; shorter values as they are.
     */
    public static String getTimeAsString(DicomTag tag) {
        String time = getString(tag);
        return time == null ? null : formatTime(time.trim());
    }

    private static String formatTime(String time) {
        if (time.length() < 6) {
            return time;
        }
        return time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4);
    }

    /**
     * A DT value as yyyy-MM-dd HH:mm:ss; values shorter than a date and time as they are.
     */
    public static String getDateTimeAsString(DicomTag tag) {
        String dt = getString(tag);
        if (dt == null || dt.trim().length() < 14) {
            return dt;
        }
        dt = dt.trim();
        return dt.substring(0, 4) + "-" + dt.substring(4, 6) + "-" + dt.substring(6, 8) + " " + formatTime(dt.substring(8));
    }

    /**
     * A DA and a TM value (HH, HHmm, HHmmss or HHmmss.ffffff) as one local date-time.
     */
    public static LocalDateTime getDateTime(String date, String time) {
        LocalDate d = LocalDate.of(Integer.parseInt(date.trim().substring(0, 4)),
                Integer.parseInt(date.trim().substring(4, 6)), Integer.parseInt(date.trim().substring(6, 8)));
        return LocalDateTime.of(d, parseTime(time == null ? "" : time.trim()));
    }

    /**
     * A DT value (yyyyMMddHHmmss.ffffff, with an offset ignored) as a local date-time.
     */
    public static LocalDateTime getDateTime(String dateTime) {
        String dt = dateTime.trim();
        int zone = Math.max(dt.indexOf('+'), dt.indexOf('-'));
        if (zone > 0) {
            dt = dt.substring(0, zone);
        }
        return getDateTime(dt.substring(0, 8), dt.length() > 8 ? dt.substring(8) : "");
    }

    private static LocalTime parseTime(String time) {
        String t = time.replace(":", "");
        int hour = t.length() >= 2 ? Integer.parseInt(t.substring(0, 2)) : 0;
        int minute = t.length() >= 4 ? Integer.parseInt(t.substring(2, 4)) : 0;
        int second = t.length() >= 6 ? Integer.parseInt(t.substring(4, 6)) : 0;
        int nanos = 0;
        if (t.length() > 7 && t.charAt(6) == '.') {
            String fraction = (t.substring(7) + "000000000").substring(0, 9);
            nanos = Integer.parseInt(fraction);
        }
        return LocalTime.of(hour, minute, second, nanos);
    }

    // ---- bytes

    /**
     * OW value bytes (little endian) as 16-bit words.
     */
    public static short[] bytesToShorts(byte[] bytes) {
        short[] shorts = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);
        return shorts;
    }
}
