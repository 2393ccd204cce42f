package com.ellerel.toolkit.jdt.detector;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only parses boxes whose data is not themselves encoded as boxes, and parses
 * parameters of the video codecs specified.
 * <p>
 * Currently supports only H.264 Advanced Video Coding.
 */
public class Mp4Stream {

    private static final String IDENT_PREFIX = "MP4 box: ";

    private static final String ESCAPES_RAW = "";
    private static final String ESCAPES_CODED = "";

    private static final Logger LOG = LoggerFactory.getLogger(Mp4Stream.class);

    private static final Map<String, Integer> containerParamSizes = new HashMap<>();

    private final InputStream stream;
    private final int totalSize;
    private final boolean stopWhenFound;
    private long offset;

    private boolean foundAvcCodec;
    private int avcProfileIndication;
    private int avcLevelIndication;
    private int mpegProfileCompatibility;

    public Mp4Stream(final InputStream input, final int limit,
            final boolean stopWhenFound) {
        stream = input;
        totalSize = limit;
        this.stopWhenFound = stopWhenFound;
        offset = 0;
        foundAvcCodec = false;
        mpegProfileCompatibility = -1;
        avcLevelIndication = -1;
        avcProfileIndication = -1;

        // moov, trak, mdia, minf
        containerParamSizes.put("moov", 0);
        containerParamSizes.put("trak", 0);
        containerParamSizes.put("mdia", 0);
        containerParamSizes.put("minf", 0);
        // containers whose own parameters are skipped before descending
        containerParamSizes.put("", 0);
        containerParamSizes.put("", 8);
        containerParamSizes.put("", 78);
    }

    /**
     * Parses boxes but only looks at parameters of the AVC codec.
     *
     * @return true if found native parameters of the AVC codec, no matter if
     * the video is actually playable or not
     */
    public boolean avcCodecIsPresent() {
        try {
            parse(0, totalSize);
        } catch (final DataReadException e) {
            LOG.debug("Parsing stopped abnormally", e);
        }
        return foundAvcCodec;
    }

    /**
     * Tells whether the AVC codec parameters match those defined to be playable.
     * <p>
     * NOTE: Only the profile is verified.
     *
     * @return has native parameters of the AVC codec that are playable
     */
    public boolean isPlayable() {
        return avcProfileIndication == 0x42  // Baseline Profile
                || avcProfileIndication == 0x4D  // Main Profile
                || avcProfileIndication == 0x58  // Extended Profile
                || avcProfileIndication == 0x64;  // High Profile
    }

    /**
     * @return profile as defined for the AVC codec or -1 when it wasn't already
     * successfully parsed
     */
    public int getProfile() {
        return avcProfileIndication;
    }

    /**
     * @return level as defined for the AVC codec or -1 when it wasn't already
     * successfully parsed
     */
    public int getLevel() {
        return avcLevelIndication;
    }

    /**
     * @return compatibility as defined for the AVC codec or -1 when it wasn't
     * already successfully parsed
     */
    public int getCompatibility() {
        return mpegProfileCompatibility;
    }

    /**
     * WARNING: Recursion is used.
     *
     * @return false if parsing stopped early (end of data, non-printable box
     * type or stop requested after finding the codec)
     */
    protected boolean parse(final int level, final int remainingBytes) {
        final SharedLocals locals = new SharedLocals(level, remainingBytes);
        do {
            if (!readLengthAndType(locals)) {
                return false;
            }
            if (containerParamSizes.containsKey(locals.nameOrig)) {  // container box
                if (!skipParamsAndDescend(locals)) {
                    return false;
                }
            } else {
                if (!readCodecParams(locals)) {
                    return false;
                }
                skipBoxContents(locals);
            }
        } while (locals.remainingBytes > 0);
        if (locals.remainingBytes < 0 && LOG.isDebugEnabled()) {
            LOG.debug("MP4 box: {} ({} byte(s) missing at level {})", getOffsetText(),
                    -locals.remainingBytes, level);
        }
        return true;
    }

    /**
     * @return true if wasn't at the end of data or didn't find a non-printable
     * box type
     */
    protected boolean readLengthAndType(final SharedLocals locals) {
        final Integer rawLength = readInteger(false);
        if (rawLength == null) {  // EOF
            if (LOG.isDebugEnabled()) {
                LOG.debug("MP4 box: {} (EOF)", getOffsetText());
            }
            return false;
        }
        locals.length = rawLength;
        readType(locals);
        adjustLengthThenLog(locals);
        if (!locals.nameIsPrintable) {
            LOG.debug("MP4 box: (aborting due to non-printable name)");
            return false;
        }
        offset += 8;
        locals.remainingBytes -= 8;
        return true;
    }

    protected boolean skipParamsAndDescend(final SharedLocals locals) {
        final int size = containerParamSizes.get(locals.nameOrig);
        if (size > 0) {  // skip known parameters
            offset += size;
            locals.remainingBytes -= size;
            locals.length -= size;
            skipBytes(size);
        }
        if (!parse(locals.level + 1, locals.length)) {
            return false;
        }
        locals.remainingBytes -= locals.length;
        return true;
    }

    /**
     * @return false if requested to stop parsing once the codec was
     * recognized
     */
    protected boolean readCodecParams(final SharedLocals locals) {
        if ("".equals(locals.nameOrig)) {
            final byte[] params = readFourBytes(true);
            locals.length -= 4;  // for skipping later
            offset += 4;
            locals.remainingBytes -= 4;  // for loop condition
            avcProfileIndication = params[1] & 0xFF;
            mpegProfileCompatibility = params[2] & 0xFF;
            avcLevelIndication = params[3] & 0xFF;
            foundAvcCodec = true;
            final String stop = stopWhenFound ? ", stopping" : "";
            LOG.debug("MP4 box: found AVC codec parameters (profile = {}, level = {}, "
                    + "compat = {}){}", avcProfileIndication, avcLevelIndication,
                    mpegProfileCompatibility, stop);
            return !stopWhenFound;
        }
        return true;
    }

    protected void skipBoxContents(final SharedLocals locals) {
        if (locals.remainingBytes >= locals.length) {  // skip whole
            offset += locals.length;
            locals.remainingBytes -= locals.length;
        } else {  // box is bigger than the remainder; skip rest of input
            offset += locals.remainingBytes;
            locals.remainingBytes -= locals.length;
            locals.length += locals.remainingBytes;  // for error reporting
        }
        skipBytes(locals.length);
    }

    protected void adjustLengthThenLog(final SharedLocals locals) {
        String lengthText;
        int length = locals.length;
        if (length == 0) {
            length = locals.remainingBytes;
            lengthText = "(0) [" + length + "]";
        } else if (length == 1) {
            final int longHi = readInteger(true);
            final int longLo = readInteger(true);
            offset += 8;
            locals.remainingBytes -= 8;
            if (longHi != 0) {
                length = locals.remainingBytes;
            } else {
                length = longLo - 8;
            }
            lengthText = "(" + longHi + "," + longLo + ") [" + length + "]";
        } else {
            lengthText = "(" + length + ")";
        }
        if (LOG.isDebugEnabled()) {
            final String levelText = String.join("", Collections.nCopies(
                    locals.level, "  "));
            LOG.debug("MP4 box: {} {}{}{}", getOffsetText(), levelText,
                    locals.nameDump, lengthText);
        }
        locals.length = length - 8;
    }

    protected void skipBytes(final int amount) {
        try {
            final long numSkipped = stream.skip(amount);
            if (numSkipped != amount) {
                throw new DataReadException("Need to skip " + amount
                        + " byte(s), succeeded only " + numSkipped);
            }
        } catch (final IOException e) {
            throw new DataReadException("Failed to skip " + amount + " byte(s)", e);
        }
    }

    /**
     * @return requested amount or empty array if strict is false and found EOF
     */
    private byte[] readFourBytes(final boolean strict) {
        final byte[] buffer = new byte[4];
        try {
            final int count = stream.read(buffer);
            if (!strict && count < 2) {
                if (count > 0) {  // incorrectly reported length(s)
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("MP4 box: {} (skipping a single byte with value {})",
                                getOffsetText(), String.format("", buffer[0]));
                    }
                    offset += 1;
                }
                return new byte[0];
            }
            if (count != 4) {
                throw new DataReadException("Expected to read 4 byte(s), got " + count);
            }
            return buffer;
        } catch (final IOException e) {
            throw new DataReadException("Read failed", e);
        }
    }

    /**
     * @return 32-bit big-endian field or null if strict is false and couldn't
     * read even two bytes from the stream
     * @see #readFourBytes(boolean)
     */
    protected Integer readInteger(final boolean strict) {
        final byte[] raw = readFourBytes(strict);
        if (raw.length < 1) {
           return null;
        }
        final ByteBuffer bb = ByteBuffer.wrap(raw);
        return bb.getInt();
    }

    protected void readType(final SharedLocals locals) {
        final byte[] raw = readFourBytes(true);
        final StringBuilder dump = new StringBuilder(raw.length);
        boolean isPrintable = true;
        for (final byte chr : raw) {
            final int pos = ESCAPES_RAW.indexOf(chr);
            if (pos >= 0) {
                dump.append('\\');
                dump.append(ESCAPES_CODED.charAt(pos));
                isPrintable = false;
            } else if (chr > 0x1F) {
                dump.append((char) chr);
            } else {
                dump.append("");
                dump.append(String.format("", chr));
                isPrintable = false;
            }
        }
        locals.nameOrig = new String(raw);
        locals.nameDump = dump.toString();
        locals.nameIsPrintable = isPrintable;
    }

    /**
     * @return current offset formatted for logging
     */
    protected String getOffsetText() {
        return String.format("", offset);
    }

    /**
     * State of one level of parse(), shared with its helper methods.
     */
    private static class SharedLocals {

        int level;
        int remainingBytes;

        /**
         * length of the currently processed box without the overhead (the
         * length and name fields)
         */
        int length;

        String nameOrig;
        String nameDump;
        boolean nameIsPrintable;

        SharedLocals(int level, int remainingBytes) {
            this.level = level;
            this.remainingBytes = remainingBytes;
            length = 0;
            nameIsPrintable = false;
        }

    }

    protected static class DataReadException extends RuntimeException {

        DataReadException(final String message) {
            super(message);
        }

        DataReadException(final String message, final Throwable cause) {
            super(message, cause);
        }

    }

}
