package com.garberex.dicom;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The data dictionary of DICOM PS3.6: tag, value representation, name and keyword of every
 * public attribute, and the value representation type codes used throughout the toolkit.
 * <p>
 * Type codes: 0 UN, 1 UL, 2 UI, 3 US, 4 AE, 5 AT, 6 LO, 7 SH, 8 OB, 9 CS, 10 SQ, 11 DA, 12 TM,
 * 13 LT, 14 PN, 15 IS, 16 DS, 17 AS, 18 ST, 19 SL, 20 FD, 21 US or SS, 22 OB or OW, 23 SS, 24 OW,
 * 26 FL, 27 UT, 28 DT, 29 OF, 30 OL, 31 OD, 32 UC, 33 UR, 34 OV, 35 SV, 36 UV.
 * <p>
 * Tags are ints of the form (group &lt;&lt; 16) | element. Attributes of the repeating groups
 * (50xx curves, 60xx overlays, 7Fxx) are held under the first group of their range.
 */
public class DDictBase {

    private static final String[] TYPE_NAMES = {
        "UN", "UL", "UI", "US", "AE", "AT", "LO", "SH", "OB", "CS",
        "SQ", "DA", "TM", "LT", "PN", "IS", "DS", "AS", "ST", "SL",
        "FD", "US or SS", "OB or OW", "SS", "OW", null, "FL", "UT", "DT", "OF",
        "OL", "OD", "UC", "UR", "OV", "SV", "UV"
    };

    /** Size in bytes of one value of the type, 1 for byte and text types. */
    private static final int[] VALUE_LENGTHS = {
        1, 4, 1, 2, 1, 4, 1, 1, 1, 1,
        1, 1, 1, 1, 1, 1, 1, 1, 1, 4,
        8, 2, 1, 2, 2, 1, 4, 1, 1, 4,
        4, 8, 1, 1, 8, 8, 8
    };

    private static final Map<String, Integer> TYPE_CODES = new HashMap<>();

    private static final Map<Integer, DDictEntry> ENTRIES = new ConcurrentHashMap<>();

    private static final Map<String, DDictEntry> KEYWORDS = new ConcurrentHashMap<>();

    static {
        for (int i = 0; i < TYPE_NAMES.length; i++) {
            if (TYPE_NAMES[i] != null && TYPE_NAMES[i].length() == 2) {
                TYPE_CODES.put(TYPE_NAMES[i], i);
            }
        }
        load();
    }

    protected DDictBase() {
    }

    private static void load() {
        try (InputStream in = DDictBase.class.getResourceAsStream("ddict.txt")) {
            if (in == null) {
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.charAt(0) == '#') {
                    continue;
                }
                String[] fields = line.split("\t");
                int group = Integer.parseInt(fields[0].substring(0, 4).replace("xx", "00"), 16);
                int element = Integer.parseInt(fields[0].substring(4, 8), 16);
                DDictEntry entry = new DDictEntry(group, element, dictionaryType(fields[1]), describe(fields[3]), fields[3]);
                ENTRIES.put(entry.getTag(), entry);
                KEYWORDS.put(fields[3], entry);
            }
        } catch (IOException ex) {
            throw new IllegalStateException("unable to read the data dictionary", ex);
        }
    }

    /** VR column of the dictionary file to type code; lower case names are multi-VR attributes. */
    private static int dictionaryType(String vr) {
        switch (vr) {
            case "xs":
                return 21;
            case "ox":
            case "px":
                return 22;
            case "lt":
                return 24;
            case "up":
                return 1;
            case "na":
                // items and delimiters: a type with a 16-bit length field, so that an explicit VR
                // header read takes exactly their 4 length bytes
                return 1;
            default:
                Integer code = TYPE_CODES.get(vr);
                return code == null ? 0 : code;
        }
    }

    /** The attribute name from its keyword: "SOPInstanceUID" gives "SOP Instance UID". */
    private static String describe(String keyword) {
        StringBuilder sb = new StringBuilder(keyword.length() + 8);
        for (int i = 0; i < keyword.length(); i++) {
            char c = keyword.charAt(i);
            if (i > 0 && Character.isUpperCase(c)) {
                char prev = keyword.charAt(i - 1);
                boolean nextLower = i + 1 < keyword.length() && Character.isLowerCase(keyword.charAt(i + 1));
                if (Character.isLowerCase(prev) || Character.isDigit(prev) || (Character.isUpperCase(prev) && nextLower)) {
                    sb.append(' ');
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** The key under which the dictionary holds the tag (repeating groups under their first group). */
    private static int key(int group, int element) {
        DDictEntry e = ENTRIES.get((group << 16) | element);
        if (e != null) {
            return e.getTag();
        }
        if (element == 0) {
            // the group length of any group
            return group << 16;
        }
        int g = group & 0xFF00;
        if ((g == 0x5000 || g == 0x6000 || g == 0x7F00) && (group & 1) == 0) {
            e = ENTRIES.get((g << 16) | element);
            if (e != null) {
                return e.getTag();
            }
        }
        return -1;
    }

    /**
     * Looks a tag up in the dictionary.
     *
     * @return the dictionary tag constant, or -1 if the dictionary does not hold the tag
     */
    public static int lookupDDict(int group, int element) {
        return key(group & 0xFFFF, element & 0xFFFF);
    }

    /**
     * @return the entry of the tag, or null
     */
    public static DDictEntry getEntry(int tag) {
        int k = key(tag >>> 16, tag & 0xFFFF);
        return k == -1 ? null : ENTRIES.get(k);
    }

    /**
     * @return the entry of the keyword, or null
     */
    public static DDictEntry getEntry(String keyword) {
        return KEYWORDS.get(keyword);
    }

    /**
     * Adds an entry, or replaces the one of the same tag.
     */
    public static void addEntry(DDictEntry entry) {
        ENTRIES.put(entry.getTag(), entry);
        if (entry.getKeyword() != null && !entry.getKeyword().isEmpty()) {
            KEYWORDS.put(entry.getKeyword(), entry);
        }
    }

    public static int getGroup(int tag) {
        return tag >>> 16;
    }

    public static int getElement(int tag) {
        return tag & 0xFFFF;
    }

    /**
     * @return the type code of the tag: UL for group lengths, LO for private creators, the
     * dictionary's type for known tags and UN (0) for all others
     */
    public static int getTypeCode(int group, int element) {
        if (element == 0) {
            return 1;
        }
        if (isPrivateCreatorTag(group, element)) {
            return 6;
        }
        int k = key(group, element);
        return k == -1 ? 0 : ENTRIES.get(k).getType();
    }

    /**
     * The type code of a private tag of the given private creator. The toolkit holds no private
     * dictionary, so this is the type of the tag itself.
     */
    public static int getTypeCode(int group, int element, String creator) {
        return getTypeCode(group, element);
    }

    /**
     * @return the type code of the dictionary tag, 0 (UN) if unknown
     */
    public static int getTypeCode(int tag) {
        return getTypeCode(tag >>> 16, tag & 0xFFFF);
    }

    /**
     * @param typeCode two letter value representation as written in explicit VR streams
     * @return the type code
     * @throws DicomException if typeCode is no known value representation
     */
    public static int getTypeCode(String typeCode) throws DicomException {
        Integer code = typeCode == null ? null : TYPE_CODES.get(typeCode);
        if (code == null) {
            throw new DicomException("unknown value representation: " + typeCode);
        }
        return code;
    }

    /**
     * @return the name of the type code, e.g. "PN" or "US or SS"
     */
    public static String getTypeName(int type) {
        if (type < 0 || type >= TYPE_NAMES.length || TYPE_NAMES[type] == null) {
            return "??";
        }
        return TYPE_NAMES[type];
    }

    /**
     * @return the value representation name of the dictionary tag, or, for a value that is no
     * dictionary tag, the name of the type code
     */
    public static String getTypeCodeName(int tagOrType) {
        DDictEntry e = Integer.compareUnsigned(tagOrType, 0xFFFF) > 0 ? getEntry(tagOrType) : null;
        return getTypeName(e != null ? e.getType() : tagOrType);
    }

    /**
     * @return the attribute name of the tag, or "unknown" for tags not in the dictionary
     */
    public static String getDescription(int tag) {
        if ((tag & 0xFFFF) == 0 && tag != -1) {
            DDictEntry e = getEntry(tag);
            return e != null ? e.getDescription() : "Group Length";
        }
        DDictEntry e = getEntry(tag);
        if (e != null) {
            return e.getDescription();
        }
        int group = tag >>> 16;
        int element = tag & 0xFFFF;
        if (isPrivateCreatorTag(group, element)) {
            return "Private Creator";
        }
        return "unknown";
    }

    /**
     * @return the size in bytes of one value of the type (1 for byte and text types)
     */
    public static int getValueLength(int type) {
        return type >= 0 && type < VALUE_LENGTHS.length ? VALUE_LENGTHS[type] : 1;
    }

    /**
     * @return the fixed size of one value for the types whose values are single numbers or tags,
     * 0 for all other types
     */
    public static int getTypeFixed(int type) {
        switch (type) {
            case 1:
            case 3:
            case 5:
            case 19:
            case 20:
            case 21:
            case 23:
            case 26:
            case 35:
            case 36:
                return VALUE_LENGTHS[type];
            default:
                return 0;
        }
    }

    /**
     * @return the size of the unit whose bytes are swapped between little and big endian
     */
    public static int getLengthForEndianness(int type) {
        switch (type) {
            case 3:
            case 5:
            case 21:
            case 23:
            case 24:
                return 2;
            case 1:
            case 19:
            case 26:
            case 29:
            case 30:
                return 4;
            case 20:
            case 31:
            case 34:
            case 35:
            case 36:
                return 8;
            default:
                return 1;
        }
    }

    /**
     * @return true for data elements of private groups (odd group, element above 0x00FF)
     */
    public static boolean isPrivateTag(int group, int element) {
        return isPrivateGroup(group) && element > 0x00FF;
    }

    /**
     * @return true for the private creator elements (odd group, element 0x0010 to 0x00FF)
     */
    public static boolean isPrivateCreatorTag(int group, int element) {
        return isPrivateGroup(group) && element >= 0x0010 && element <= 0x00FF;
    }

    private static boolean isPrivateGroup(int group) {
        return (group & 1) == 1 && group > 0x0008 && group != 0xFFFF;
    }
}
