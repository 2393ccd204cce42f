package com.garberex.dicom.charset;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Specific Character Set of DICOM PS3.3 C.12.1.1.2, named by its defined term (the value of
 * Specific Character Set (0008,0005)).
 * <p>
 * The character sets "ISO 2022 IR ..." take part in code extension: their graphic sets are
 * designated to G0 (7 bit, bytes 0x21-0x7E) or G1 (8 bit, bytes 0xA1-0xFE) by escape sequences.
 * The others (the "ISO_IR ..." sets, UTF-8, GB18030, GBK) are used without code extension.
 */
public final class DicomCharset {

    /** How the bytes of a designated graphic set are coded. */
    enum Kind {
        /** one byte per character, coded by the Java charset as it is */
        SINGLE_BYTE,
        /** two 7-bit bytes per character (JIS X 0208), the Java charset is EUC-JP with the high bits set */
        JIS_X0208,
        /** two 7-bit bytes per character (JIS X 0212), EUC-JP after the 0x8F prefix */
        JIS_X0212,
        /** two 8-bit bytes per character, coded by the Java charset as it is */
        DOUBLE_BYTE_G1,
        /** any number of bytes per character, no code extension */
        MULTI_BYTE
    }

    private static final Map<String, DicomCharset> BY_TERM = new LinkedHashMap<>();

    /** ISO_IR 6, the default repertoire (ASCII). */
    public static final DicomCharset DEFAULT = add("ISO_IR 6", "US-ASCII", Kind.SINGLE_BYTE, "(B", null, false);

    public static final DicomCharset ISO_IR_100 = add("ISO_IR 100", "ISO-8859-1", Kind.SINGLE_BYTE, null, "-A", false);
    public static final DicomCharset ISO_IR_101 = add("ISO_IR 101", "ISO-8859-2", Kind.SINGLE_BYTE, null, "-B", false);
    public static final DicomCharset ISO_IR_109 = add("ISO_IR 109", "ISO-8859-3", Kind.SINGLE_BYTE, null, "-C", false);
    public static final DicomCharset ISO_IR_110 = add("ISO_IR 110", "ISO-8859-4", Kind.SINGLE_BYTE, null, "-D", false);
    public static final DicomCharset ISO_IR_144 = add("ISO_IR 144", "ISO-8859-5", Kind.SINGLE_BYTE, null, "-L", false);
    public static final DicomCharset ISO_IR_127 = add("ISO_IR 127", "ISO-8859-6", Kind.SINGLE_BYTE, null, "-G", false);
    public static final DicomCharset ISO_IR_126 = add("ISO_IR 126", "ISO-8859-7", Kind.SINGLE_BYTE, null, "-F", false);
    public static final DicomCharset ISO_IR_138 = add("ISO_IR 138", "ISO-8859-8", Kind.SINGLE_BYTE, null, "-H", false);
    public static final DicomCharset ISO_IR_148 = add("ISO_IR 148", "ISO-8859-9", Kind.SINGLE_BYTE, null, "-M", false);
    public static final DicomCharset ISO_IR_203 = add("ISO_IR 203", "ISO-8859-15", Kind.SINGLE_BYTE, null, "-b", false);
    public static final DicomCharset ISO_IR_13 = add("ISO_IR 13", "JIS_X0201", Kind.SINGLE_BYTE, "(J", ")I", false);
    public static final DicomCharset ISO_IR_166 = add("ISO_IR 166", "TIS-620", Kind.SINGLE_BYTE, null, "-T", false);

    public static final DicomCharset ISO_2022_IR_6 = add("ISO 2022 IR 6", "US-ASCII", Kind.SINGLE_BYTE, "(B", null, true);
    public static final DicomCharset ISO_2022_IR_100 = add("ISO 2022 IR 100", "ISO-8859-1", Kind.SINGLE_BYTE, "(B", "-A", true);
    public static final DicomCharset ISO_2022_IR_101 = add("ISO 2022 IR 101", "ISO-8859-2", Kind.SINGLE_BYTE, "(B", "-B", true);
    public static final DicomCharset ISO_2022_IR_109 = add("ISO 2022 IR 109", "ISO-8859-3", Kind.SINGLE_BYTE, "(B", "-C", true);
    public static final DicomCharset ISO_2022_IR_110 = add("ISO 2022 IR 110", "ISO-8859-4", Kind.SINGLE_BYTE, "(B", "-D", true);
    public static final DicomCharset ISO_2022_IR_144 = add("ISO 2022 IR 144", "ISO-8859-5", Kind.SINGLE_BYTE, "(B", "-L", true);
    public static final DicomCharset ISO_2022_IR_127 = add("ISO 2022 IR 127", "ISO-8859-6", Kind.SINGLE_BYTE, "(B", "-G", true);
    public static final DicomCharset ISO_2022_IR_126 = add("ISO 2022 IR 126", "ISO-8859-7", Kind.SINGLE_BYTE, "(B", "-F", true);
    public static final DicomCharset ISO_2022_IR_138 = add("ISO 2022 IR 138", "ISO-8859-8", Kind.SINGLE_BYTE, "(B", "-H", true);
    public static final DicomCharset ISO_2022_IR_148 = add("ISO 2022 IR 148", "ISO-8859-9", Kind.SINGLE_BYTE, "(B", "-M", true);
    public static final DicomCharset ISO_2022_IR_203 = add("ISO 2022 IR 203", "ISO-8859-15", Kind.SINGLE_BYTE, "(B", "-b", true);
    public static final DicomCharset ISO_2022_IR_13 = add("ISO 2022 IR 13", "JIS_X0201", Kind.SINGLE_BYTE, "(J", ")I", true);
    public static final DicomCharset ISO_2022_IR_166 = add("ISO 2022 IR 166", "TIS-620", Kind.SINGLE_BYTE, "(B", "-T", true);

    /** JIS X 0208 (Kanji), designated to G0. */
    public static final DicomCharset ISO_2022_IR_87 = add("ISO 2022 IR 87", "EUC-JP", Kind.JIS_X0208, "$B", null, true);
    /** JIS X 0212 (supplementary Kanji), designated to G0. */
    public static final DicomCharset ISO_2022_IR_159 = add("ISO 2022 IR 159", "EUC-JP", Kind.JIS_X0212, "$(D", null, true);
    /** KS X 1001 (Hangul and Hanja), designated to G1. */
    public static final DicomCharset ISO_2022_IR_149 = add("ISO 2022 IR 149", "EUC-KR", Kind.DOUBLE_BYTE_G1, null, "$)C", true);
    /** GB 2312, designated to G1. */
    public static final DicomCharset ISO_2022_IR_58 = add("ISO 2022 IR 58", "GB2312", Kind.DOUBLE_BYTE_G1, null, "$)A", true);

    public static final DicomCharset ISO_IR_192 = add("ISO_IR 192", "UTF-8", Kind.MULTI_BYTE, null, null, false);
    public static final DicomCharset GB18030 = add("GB18030", "GB18030", Kind.MULTI_BYTE, null, null, false);
    public static final DicomCharset GBK = add("GBK", "GBK", Kind.MULTI_BYTE, null, null, false);

    private final String definedTerm;

    private final Charset charset;

    private final Kind kind;

    /** escape sequence (without ESC) designating the set's G0 part, or null */
    private final byte[] escapeSequenceG0;

    /** escape sequence (without ESC) designating the set's G1 part, or null */
    private final byte[] escapeSequenceG1;

    private final boolean codeExtensions;

    private DicomCharset(String definedTerm, String javaName, Kind kind, String g0, String g1, boolean codeExtensions) {
        this.definedTerm = definedTerm;
        this.charset = Charset.forName(javaName);
        this.kind = kind;
        this.escapeSequenceG0 = g0 == null ? null : g0.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        this.escapeSequenceG1 = g1 == null ? null : g1.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        this.codeExtensions = codeExtensions;
    }

    private static DicomCharset add(String term, String javaName, Kind kind, String g0, String g1, boolean codeExtensions) {
        DicomCharset cs = new DicomCharset(term, javaName, kind, g0, g1, codeExtensions);
        BY_TERM.put(term, cs);
        return cs;
    }

    /**
     * @param definedTerm a value of Specific Character Set, e.g. "ISO_IR 100"
     * @return the character set
     * @throws DicomCharsetException if the term names no character set
     */
    public static DicomCharset lookup(String definedTerm) {
        String term = definedTerm == null ? "" : definedTerm.trim();
        if (term.isEmpty()) {
            return DEFAULT;
        }
        DicomCharset cs = BY_TERM.get(term);
        if (cs == null) {
            cs = BY_TERM.get(term.replace('-', ' ').replace("ISO IR", "ISO_IR"));
        }
        if (cs == null) {
            throw new DicomCharsetException("unknown Specific Character Set: " + definedTerm, null);
        }
        return cs;
    }

    /**
     * @return the defined term, the value of Specific Character Set
     */
    public String getDefinedTerm() {
        return definedTerm;
    }

    /**
     * @return the escape sequence, without the leading ESC, that designates the set's G0 part,
     * or null if the set has none or is used without code extension
     */
    public byte[] getEscapeSequenceG0() {
        return escapeSequenceG0 == null ? null : escapeSequenceG0.clone();
    }

    /**
     * @return true for the "ISO 2022" sets, which take part in code extension
     */
    boolean isCodeExtension() {
        return codeExtensions;
    }

    Charset getCharset() {
        return charset;
    }

    Kind getKind() {
        return kind;
    }

    byte[] g0() {
        return escapeSequenceG0;
    }

    byte[] g1() {
        return escapeSequenceG1;
    }

    static Iterable<DicomCharset> all() {
        return BY_TERM.values();
    }

    @Override
    public String toString() {
        return definedTerm;
    }
}
