package com.garberex.dicom.charset;

import com.garberex.dicom.Jdt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Decodes and encodes the text values of data sets in their Specific Character Sets, with the
 * code extension techniques of ISO 2022 (DICOM PS3.5 6.1) where the character sets call for them.
 * <p>
 * Text of the default repertoire is decoded leniently as ISO 8859-1 (or in the platform charset
 * if Jdt.isUsePlatformCharset()). Characters that the character sets cannot encode become '?',
 * or throw a {@link DicomCharsetException} if Jdt.isThrowCodingException().
 */
public class DicomCharsetCoder {

    private static final int ESC = 0x1B;

    private static final byte BACKSLASH = '\\';

    private static final DicomCharset[] DEFAULT_CHARSETS = {DicomCharset.DEFAULT};

    public DicomCharsetCoder() {
    }

    // ------------------------------------------------------------------ decoding

    /**
     * Decodes text of the default repertoire.
     */
    public String decode(byte[] b) {
        return decode(b, 0, b.length);
    }

    /**
     * Decodes len bytes from off of text of the default repertoire.
     */
    public String decode(byte[] b, int off, int len) {
        return defaultCharset().decode(ByteBuffer.wrap(b, off, len)).toString();
    }

    /**
     * Decodes len bytes from off in the given Specific Character Sets (the values of
     * (0008,0005) in order).
     */
    public String decode(byte[] b, int off, int len, DicomCharset[] charsets) {
        if (charsets == null || charsets.length == 0) {
            charsets = DEFAULT_CHARSETS;
        }
        DicomCharset first = charsets[0];
        if (first == DicomCharset.DEFAULT && charsets.length == 1) {
            return decode(b, off, len);
        }
        if (!first.isCodeExtension() && charsets.length == 1) {
            return decodeStrict(first.getCharset(), b, off, len);
        }
        return decode2022(b, off, len, charsets);
    }

    private String decode2022(byte[] b, int off, int len, DicomCharset[] charsets) {
        DicomCharset initial = charsets[0];
        DicomCharset g0 = initial.g0() != null ? initial : DicomCharset.DEFAULT;
        DicomCharset g1 = initial.g1() != null ? initial : null;
        StringBuilder sb = new StringBuilder(len);
        int end = off + len;
        int start = off;
        int i = off;
        while (i < end) {
            if ((b[i] & 0xFF) != ESC) {
                if (isDelimiter(b[i]) && g0.getKind() == DicomCharset.Kind.SINGLE_BYTE) {
                    // the initial sets are active again after a delimiter
                    decodeSegment(b, start, i + 1, g0, g1, sb);
                    g0 = initial.g0() != null ? initial : DicomCharset.DEFAULT;
                    g1 = initial.g1() != null ? initial : null;
                    start = i + 1;
                }
                i++;
                continue;
            }
            decodeSegment(b, start, i, g0, g1, sb);
            int[] seqLen = new int[1];
            DicomCharset designated = designation(b, i + 1, end, charsets, seqLen);
            if (designated == null) {
                // unknown escape sequence: the ESC is dropped, the rest decoded as it stands
                i++;
            } else {
                if (seqLen[0] > 0 && matches(b, i + 1, end, designated.g0())) {
                    g0 = designated;
                } else {
                    g1 = designated;
                }
                i += 1 + Math.abs(seqLen[0]);
            }
            start = i;
        }
        decodeSegment(b, start, end, g0, g1, sb);
        return sb.toString();
    }

    /**
     * Finds the character set whose G0 or G1 escape sequence starts at pos: first among the
     * given character sets, then among all.
     *
     * @param seqLen gets the length of the sequence, positive for G0, negative for G1
     */
    private static DicomCharset designation(byte[] b, int pos, int end, DicomCharset[] charsets, int[] seqLen) {
        for (DicomCharset cs : charsets) {
            if (matches(b, pos, end, cs.g0())) {
                seqLen[0] = cs.g0().length;
                return cs;
            }
            if (matches(b, pos, end, cs.g1())) {
                seqLen[0] = -cs.g1().length;
                return cs;
            }
        }
        for (DicomCharset cs : DicomCharset.all()) {
            if (cs.isCodeExtension() && matches(b, pos, end, cs.g0())) {
                seqLen[0] = cs.g0().length;
                return cs;
            }
            if (cs.isCodeExtension() && matches(b, pos, end, cs.g1())) {
                seqLen[0] = -cs.g1().length;
                return cs;
            }
        }
        return null;
    }

    private static boolean matches(byte[] b, int pos, int end, byte[] seq) {
        if (seq == null || pos + seq.length > end) {
            return false;
        }
        for (int k = 0; k < seq.length; k++) {
            if (b[pos + k] != seq[k]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Decodes bytes without escape sequences: bytes below 0x80 in the G0 set, the others in the
     * G1 set.
     */
    private void decodeSegment(byte[] b, int from, int to, DicomCharset g0, DicomCharset g1, StringBuilder sb) {
        int i = from;
        while (i < to) {
            boolean high = (b[i] & 0x80) != 0;
            int j = i;
            while (j < to && ((b[j] & 0x80) != 0) == high) {
                j++;
            }
            if (high) {
                if (g1 == null) {
                    sb.append(new String(b, i, j - i, StandardCharsets.ISO_8859_1));
                } else {
                    sb.append(decodeStrict(g1.getCharset(), b, i, j - i));
                }
            } else {
                decodeG0(b, i, j, g0, sb);
            }
            i = j;
        }
    }

    private void decodeG0(byte[] b, int from, int to, DicomCharset g0, StringBuilder sb) {
        switch (g0.getKind()) {
            case JIS_X0208:
            case JIS_X0212: {
                int i = from;
                while (i < to) {
                    // controls and space are not part of the two byte sets
                    if ((b[i] & 0xFF) <= 0x20 || i + 1 >= to) {
                        sb.append((char) (b[i] & 0xFF));
                        i++;
                        continue;
                    }
                    byte[] euc = g0.getKind() == DicomCharset.Kind.JIS_X0208
                            ? new byte[]{(byte) (b[i] | 0x80), (byte) (b[i + 1] | 0x80)}
                            : new byte[]{(byte) 0x8F, (byte) (b[i] | 0x80), (byte) (b[i + 1] | 0x80)};
                    sb.append(decodeStrict(g0.getCharset(), euc, 0, euc.length));
                    i += 2;
                }
                break;
            }
            default:
                if (g0 == DicomCharset.DEFAULT || g0.getCharset().equals(StandardCharsets.US_ASCII)) {
                    sb.append(decode(b, from, to - from));
                } else {
                    sb.append(decodeStrict(g0.getCharset(), b, from, to - from));
                }
        }
    }

    private static String decodeStrict(Charset charset, byte[] b, int off, int len) {
        if (!Jdt.isThrowCodingException()) {
            return new String(b, off, len, charset);
        }
        try {
            return charset.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(b, off, len)).toString();
        } catch (CharacterCodingException ex) {
            throw new DicomCharsetException("bytes not valid in " + charset + ": " + ex.getMessage(), ex);
        }
    }

    private static Charset defaultCharset() {
        return Jdt.isUsePlatformCharset() ? Charset.defaultCharset() : StandardCharsets.ISO_8859_1;
    }

    /**
     * Splits a multi-valued text value at its backslashes. A backslash byte inside a character of
     * a two byte set designated to G0 does not split.
     *
     * @return the values, as byte arrays
     */
    public List<byte[]> splitMultivaluedText(byte[] buf, DicomCharset[] charsets) {
        List<byte[]> values = new ArrayList<>();
        boolean twoByteG0 = charsets[0].getKind() == DicomCharset.Kind.JIS_X0208
                || charsets[0].getKind() == DicomCharset.Kind.JIS_X0212;
        int start = 0;
        int i = 0;
        while (i < buf.length) {
            int c = buf[i] & 0xFF;
            if (c == ESC) {
                int[] seqLen = new int[1];
                DicomCharset designated = designation(buf, i + 1, buf.length, charsets, seqLen);
                if (designated != null && seqLen[0] > 0) {
                    twoByteG0 = designated.getKind() == DicomCharset.Kind.JIS_X0208
                            || designated.getKind() == DicomCharset.Kind.JIS_X0212;
                }
                i += 1 + (designated == null ? 0 : Math.abs(seqLen[0]));
                continue;
            }
            if (twoByteG0 && c > 0x20 && c < 0x80) {
                i += 2;
                continue;
            }
            if (buf[i] == BACKSLASH) {
                values.add(Arrays.copyOfRange(buf, start, i));
                start = i + 1;
            }
            i++;
        }
        values.add(Arrays.copyOfRange(buf, start, buf.length));
        return values;
    }

    // ------------------------------------------------------------------ encoding

    /**
     * Encodes text of the default repertoire.
     */
    public byte[] encode(String s) {
        if (Jdt.isUsePlatformCharset()) {
            return s.getBytes(Charset.defaultCharset());
        }
        return encodeWith(StandardCharsets.US_ASCII, s);
    }

    /**
     * Encodes text in the given Specific Character Sets, switching between them with escape
     * sequences where the first one takes part in code extension.
     */
    public byte[] encode(String s, DicomCharset[] charsets) {
        if (charsets == null || charsets.length == 0 || (charsets[0] == DicomCharset.DEFAULT && charsets.length == 1)) {
            return encode(s);
        }
        if (charsets.length == 1) {
            return encodeSingle(s, charsets[0]);
        }
        return encode2022(s, charsets, false);
    }

    /**
     * Encodes text in the given character sets.
     *
     * @param useEscapes true to start with the escape sequence that designates the first
     *                   character set (the caller switches back afterwards)
     */
    public byte[] encode(String s, DicomCharset[] charsets, boolean useEscapes) {
        if (!useEscapes) {
            return encode(s, charsets);
        }
        return encode2022(s, charsets, true);
    }

    private byte[] encodeSingle(String s, DicomCharset cs) {
        switch (cs.getKind()) {
            case JIS_X0208:
            case JIS_X0212: {
                ByteArrayOutputStream out = new ByteArrayOutputStream(s.length() * 2);
                s.codePoints().forEach(cp -> {
                    byte[] b = encodeChar(cp, cs, true);
                    if (b == null) {
                        b = unmappable(cp, cs);
                    }
                    out.write(b, 0, b.length);
                });
                return out.toByteArray();
            }
            default:
                return encodeWith(cs.getCharset(), s);
        }
    }

    private byte[] encode2022(String s, DicomCharset[] charsets, boolean designateFirst) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(s.length() * 2);
        DicomCharset initial = charsets[0];
        DicomCharset initialG0 = initial.g0() != null ? initial : DicomCharset.DEFAULT;
        DicomCharset g0 = initialG0;
        // the single-byte set G0 returns to before ASCII, a control character or a replacement
        DicomCharset back = initialG0.getKind() == DicomCharset.Kind.SINGLE_BYTE ? initialG0 : DicomCharset.DEFAULT;
        DicomCharset g1 = initial.g1() != null ? initial : null;
        if (designateFirst) {
            if (initial.g0() != null && initial.getKind() != DicomCharset.Kind.SINGLE_BYTE) {
                writeEscape(out, initial.g0());
                g0 = initial;
            } else if (initial.g1() != null) {
                writeEscape(out, initial.g1());
                g1 = initial;
            } else if (initial.g0() != null) {
                writeEscape(out, initial.g0());
                g0 = initial;
            }
        }
        int[] cps = s.codePoints().toArray();
        for (int cp : cps) {
            if (cp < 0x80) {
                if (g0.getKind() != DicomCharset.Kind.SINGLE_BYTE && (cp > 0x20 || isDelimiter(cp))) {
                    writeEscape(out, back.g0());
                    g0 = back;
                }
                out.write(cp);
                if (isDelimiter(cp)) {
                    // the initial sets are active again after a delimiter
                    g1 = initial.g1() != null ? initial : null;
                }
                continue;
            }
            byte[] encoded = null;
            DicomCharset used = null;
            // the sets already designated first, then the others in order
            for (DicomCharset cs : candidates(charsets, g0, g1)) {
                encoded = encodeChar(cp, cs, cs.getKind() == DicomCharset.Kind.JIS_X0208 || cs.getKind() == DicomCharset.Kind.JIS_X0212);
                if (encoded != null) {
                    used = cs;
                    break;
                }
            }
            if (encoded == null) {
                byte[] b = unmappable(cp, initial);
                if (g0.getKind() != DicomCharset.Kind.SINGLE_BYTE) {
                    writeEscape(out, back.g0());
                    g0 = back;
                }
                out.write(b, 0, b.length);
                continue;
            }
            boolean toG0 = (encoded[0] & 0x80) == 0;
            if (toG0 && g0 != used) {
                writeEscape(out, used.g0());
                g0 = used;
            } else if (!toG0 && g1 != used) {
                writeEscape(out, used.g1());
                g1 = used;
            }
            out.write(encoded, 0, encoded.length);
        }
        if (!designateFirst && g0 != initialG0) {
            writeEscape(out, initialG0.g0());
        }
        return out.toByteArray();
    }

    /**
     * @return true for the characters before which the initial character sets must be active:
     * the value and component group delimiters and the format effectors (PS3.5 6.1.2.5.3)
     */
    private static boolean isDelimiter(int c) {
        return c == '\\' || c == '^' || c == '=' || c == '\r' || c == '\n' || c == '\f' || c == '\t';
    }

    private static List<DicomCharset> candidates(DicomCharset[] charsets, DicomCharset g0, DicomCharset g1) {
        List<DicomCharset> list = new ArrayList<>();
        if (g1 != null) {
            list.add(g1);
        }
        if (g0 != null && !list.contains(g0)) {
            list.add(g0);
        }
        for (DicomCharset cs : charsets) {
            if (!list.contains(cs)) {
                list.add(cs);
            }
        }
        return list;
    }

    private static void writeEscape(ByteArrayOutputStream out, byte[] seq) {
        if (seq == null) {
            return;
        }
        out.write(ESC);
        out.write(seq, 0, seq.length);
    }

    /**
     * @return the bytes of the character in the set (7-bit pairs for the JIS sets if sevenBit,
     * else the bytes of the G1 part), or null if the set cannot encode it
     */
    private static byte[] encodeChar(int cp, DicomCharset cs, boolean sevenBit) {
        CharsetEncoder encoder = cs.getCharset().newEncoder();
        String ch = new String(Character.toChars(cp));
        if (!encoder.canEncode(ch)) {
            return null;
        }
        byte[] b;
        try {
            ByteBuffer bb = encoder.encode(CharBuffer.wrap(ch));
            b = new byte[bb.remaining()];
            bb.get(b);
        } catch (CharacterCodingException ex) {
            return null;
        }
        switch (cs.getKind()) {
            case JIS_X0208:
                if (b.length != 2 || (b[0] & 0xFF) < 0xA1) {
                    return null;
                }
                return sevenBit ? new byte[]{(byte) (b[0] & 0x7F), (byte) (b[1] & 0x7F)} : b;
            case JIS_X0212:
                if (b.length != 3 || (b[0] & 0xFF) != 0x8F) {
                    return null;
                }
                return new byte[]{(byte) (b[1] & 0x7F), (byte) (b[2] & 0x7F)};
            case DOUBLE_BYTE_G1:
                return b.length == 2 && (b[0] & 0x80) != 0 ? b : null;
            case SINGLE_BYTE:
                // only the G1 part counts here: ASCII goes to G0 unchanged
                return b.length == 1 && (b[0] & 0x80) != 0 && cs.g1() != null ? b : null;
            default:
                return b;
        }
    }

    private static byte[] encodeWith(Charset charset, String s) {
        CharsetEncoder encoder = charset.newEncoder();
        if (Jdt.isThrowCodingException()) {
            try {
                encoder.onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);
                ByteBuffer bb = encoder.encode(CharBuffer.wrap(s));
                byte[] b = new byte[bb.remaining()];
                bb.get(b);
                return b;
            } catch (CharacterCodingException ex) {
                throw new DicomCharsetException("\"" + s + "\" cannot be encoded in " + charset, ex);
            }
        }
        return s.getBytes(charset);
    }

    private static byte[] unmappable(int cp, DicomCharset cs) {
        if (Jdt.isThrowCodingException()) {
            throw new DicomCharsetException(String.format("character U+%04X cannot be encoded in %s", cp, cs), null);
        }
        return new byte[]{'?'};
    }
}
