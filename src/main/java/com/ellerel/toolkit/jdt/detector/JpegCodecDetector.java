/*
 * Scans a byte array for JPEG-family markers and, on reaching a JPEG or JPEG-LS frame header or a
 * JPEG 2000 SIZ segment, reads precision, dimensions and component count from it. analyze() drives
 * the loop. readNextMarker() locates each marker, parameterless markers are only counted and
 * logged, and all other markers go to consumeLengthAndValue(). That method reads the segment
 * length and offers the segment to peekJpegSOFn() and peekJpeg2000SIZ(). Those peek methods read
 * at fixed distances from the shared offset, which sits just after the length field, and never
 * move it. Results stay in instance fields for the getters; offset and the marker count are never
 * reset, so a second analyze() call resumes where the first one stopped.
 */
package com.ellerel.toolkit.jdt.detector;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Detects the codec of JPEG family data and deduces image metadata from the
 * frame header, also using JPEG 2000's SIZ marker.
 * </p>
 */
public class JpegCodecDetector {

    private static final Logger LOG = LoggerFactory.getLogger(JpegCodecDetector.class);

    /**
     * Upper bound for accepted width and height; a larger value makes the whole header count as
     * invalid rather than being clamped.
     */
    private static final int MAX_IMAGE_DIMENSION = 16384;

    /**
     * Markers with no length field. 0x4F is the JPEG 2000 SOC, 0xD8 and 0xD9 are SOI and EOI, and
     * 0xD0 to 0xD7 are restart markers, so these are counted without reading a segment.
     */
    private static final List<Integer> PARAMETERLESS_MARKERS = Arrays.asList(0x01, 0x4F, 0xD0, 0xD1, 0xD2, 0xD3, 0xD4,
            0xD5, 0xD6, 0xD7, 0xD8, 0xD9);

    /**
     * JPEG start-of-frame codes; 0xC4, 0xC8 and 0xCC are absent, so those segments are skipped
     * like any other length-bearing segment.
     */
    private static final List<Integer> JPEG_SOF_MARKERS = Arrays.asList(0xC0, 0xC1, 0xC2, 0xC3, 0xC5, 0xC6, 0xC7,
            0xC9, 0xCA, 0xCB, 0xCD, 0xCE, 0xCF);

    private final byte[] data;
    /**
     * Read position in data; marker and length readers advance it, while the peek methods read
     * relative to it without moving it.
     */
    private int offset;
    private final boolean traceMode;

    private Codec imageCodec;
    private int imageBits;
    private int imageRows;
    private int imageColumns;
    private int imageComponents;
    /**
     * Counts both parameterless and length-bearing markers; consumeLengthAndValue uses it to
     * reject a first marker that carries a length.
     */
    private int numMarkersFound;

    public JpegCodecDetector(final byte[] dataForParsing, final boolean traceMode) {
        data = dataForParsing;
        offset = 0;
        numMarkersFound = 0;
        this.traceMode = traceMode;
        // -1 in a metadata field means the value was not found; a field keeps -1 unless a check
        // for it passes.
        imageComponents = -1;
        imageColumns = -1;
        imageRows = -1;
        imageBits = -1;
        imageCodec = Codec.UNKNOWN;
    }

    /**
     * Performs analysis of the given data, writing the metadata deduced into
     * instance variables.
     *
     * @return UNKNOWN if failed to find valid metadata
     */
    public Codec analyze() {
        // The loop ends at end of data, at EOI, after a first marker other than SOI or SOC, or
        // when consumeLengthAndValue reports a complete frame header or a truncated segment.
        boolean stop = false;
        int marker;
        while (!stop && (marker = readNextMarker()) != -1) {
            if (PARAMETERLESS_MARKERS.contains(marker)) {
                // The post-increment makes firstMarker true only for the first marker of the scan,
                // whatever its kind.
                final boolean firstMarker = (numMarkersFound++ == 0);
                // Offset already points past the 0xFF and code bytes, so offset - 2 is the marker
                // position. For data 00 FF D8, offset is 3 and 1 rubbish byte is logged; extra
                // 0xFF fill bytes before the marker are counted the same way.
                if (firstMarker && offset > 2) {
                    LOG.debug("{} rubbish byte(s) before first marker", offset - 2);
                }
                logMarkerWithOptionalLength(marker, offset - 2, -1);
                if (marker == 0xD9) {  // EOI
                    LOG.debug("");
                    stop = true;
                } else if (firstMarker && marker != 0xD8 && marker != 0x4F) {
                    // not SOI or SOC
                    LOG.debug("first marker is neither SOI nor SOC, aborting");
                    stop = true;
                }
            } else {
                stop = consumeLengthAndValue(marker);
            }
        }
        // Stays UNKNOWN when data ends or the scan stops before a frame header validates.
        return imageCodec;
    }

    public int getMarkers() {
        return numMarkersFound;
    }

    public int getBits() {
        return imageBits;
    }

    public int getRows() {
        return imageRows;
    }

    public int getColumns() {
        return imageColumns;
    }

    public int getComponents() {
        return imageComponents;
    }

    public Codec getCodec() {
        return imageCodec;
    }

    /**
     * Reads the next marker, skipping stuffed zero bytes if present.
     *
     * @return unsigned marker code or -1 if end of data was reached
     */
    int readNextMarker() {
        int result;
        // A 0 result comes from an FF 00 pair, a stuffed byte inside entropy-coded data, so
        // scanning continues past it.
        do {
            result = readNextUnfilteredMarker();
        } while (result == 0);
        return result;
    }

    /**
     * Reads a 16-bit big-endian value.
     *
     * @return unsigned value or -1 if fewer than two bytes remain
     */
    int readTwoBytes() {
        // At least two bytes are needed; when fewer remain, -1 is returned and offset is left
        // unchanged.
        final int numAvailable = data.length - offset;
        if (numAvailable > 1) {
            final int result = ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
            offset += 2;
            return result;
        }
        return -1;
    }

    /**
     * Parses parameters of encoding processes and confirms codec used for
     * compression.
     *
     * @param marker index of next marker
     * @param bytesAvailable number of bytes available within the segment
     * @return true if it was a recognized SOF marker, and other parsing
     * requirements were met
     */
    boolean peekJpegSOFn(final int marker, final int bytesAvailable) {
        Codec codec = Codec.UNKNOWN;
        // 0xF7 is the JPEG-LS frame header marker.
        if (JPEG_SOF_MARKERS.contains(marker)) {
            codec = Codec.JPEG;
        } else if (marker == 0xF7) {
            codec = Codec.JPEG_LS;
        }
        if (codec == Codec.UNKNOWN) {
            return false;
        }

        // The codec is set first and reset only if a check fails; metadata fields written by
        // checks that passed are not rolled back.
        imageCodec = codec;
        // Layout after the length field: P at 0, Y at 1-2, X at 3-4, Nf at 5, and each check tests
        // bytesAvailable against its own last byte. The non-short-circuit &= runs every check, so
        // each one logs its own problem.
        boolean allFoundAndValid = peekParameterP(bytesAvailable);
        allFoundAndValid &= peekParameterY(bytesAvailable);
        allFoundAndValid &= peekParameterX(bytesAvailable);
        allFoundAndValid &= peekParameterNf(bytesAvailable);
        if (!allFoundAndValid) {
            imageCodec = Codec.UNKNOWN;
        }
        return allFoundAndValid;
    }

    /**
     * Parses the SIZ parameters of JPEG 2000 codestream.
     *
     * @param marker index of next marker
     * @return true if it was correctly a parameter SIZ, and other parsing
     * requirements were met
     */
    boolean peekJpeg2000SIZ(final int marker, final int bytesAvailable) {
        // 0x51 is the SIZ segment that follows SOC in a JPEG 2000 codestream.
        if (marker != 0x51) {  // SIZ
            return false;
        }
        imageCodec = Codec.JPEG_2000;
        // Layout after the length field: Rsiz 0-1, Xsiz 2-5, Ysiz 6-9, XOsiz 10-13, YOsiz 14-17,
        // Csiz 34-35 and the first component's Ssiz at 36. Width and height are size minus offset.
        final long xSiz = peekParameterXSiz(bytesAvailable);
        boolean allFoundAndValid = xSiz > 0;
        final long ySiz = peekParameterYSiz(bytesAvailable);
        allFoundAndValid &= ySiz > 0;
        // When xSiz is -1 the result is already false; XOSiz then only checks its own value and
        // leaves the column count untouched.
        allFoundAndValid &= peekParameterXOSiz(bytesAvailable, xSiz);
        allFoundAndValid &= peekParameterYOSiz(bytesAvailable, ySiz);
        allFoundAndValid &= peekParameterCSiz(bytesAvailable);
        allFoundAndValid &= peekParameterSSiz1(bytesAvailable);
        if (!allFoundAndValid) {
            imageCodec = Codec.UNKNOWN;
        }
        return allFoundAndValid;
    }

    /**
     * Parses length becoming also positioned at the marker segment's value.
     *
     * @param marker index of the marker just read
     * @return true if requested to abort parsing (either due to a recognized
     * frame header or truncated data)
     */
    private boolean consumeLengthAndValue(int marker) {
        // The length includes its own two bytes, so any value below 2 cannot be valid.
        int length = readTwoBytes();
        if (length < 0) {
            // The length could not be read, so offset still points just after the marker code and
            // data has ended.
            logMarkerWithOptionalLength(marker, offset - 2, -1);
            return true;
        }
        // offset - 4 steps back over the length field and the marker code.
        logMarkerWithOptionalLength(marker, offset - 4, length);
        numMarkersFound++;
        // A first marker with a length means the data begins with neither SOI nor SOC.
        if (numMarkersFound == 1) {
            LOG.debug("first marker must be parameterless, aborting");
            return true;
        }
        if (length < 2) {
            LOG.debug("length {} doesn't include its field, adjusting", length);
            length = 0;
        } else {
            length -= 2;  // because we are already located after the length field
        }
        boolean stop = false;
        final int numRemaining = data.length - offset;
        // The peek methods see only bytes that lie both in the segment and in data, so a truncated
        // header fails its bounds checks instead of reading past the array.
        final int numAvailable = Math.min(length, numRemaining);
        // Either success means the metadata is complete and the scan stops; SIZ is only tried when
        // the marker is not a valid JPEG or JPEG-LS frame header.
        if (peekJpegSOFn(marker, numAvailable)
                || peekJpeg2000SIZ(marker, numAvailable)) {
            stop = true;
        }
        // For example, a remaining length of 17 with 10 bytes left gives 7 missing bytes and a
        // stop; otherwise offset jumps to the byte after the segment.
        final int missing = length - numRemaining;
        if (missing > 0) {
            LOG.debug("segment truncated by {} byte(s), aborting", missing);
            stop = true;
        } else {
            offset += length;
        }
        return stop;
    }

    /**
     * Reads the next marker code, skipping fill bytes; zero means a stuffed
     * byte.
     *
     * @return unsigned marker code or -1 if end of data was reached
     */
    private int readNextUnfilteredMarker() {
        // Bytes other than 0xFF are skipped. After a 0xFF, further 0xFF fill bytes are skipped and
        // the first different byte is the code: FF FF C0 yields 0xC0, and FF 00 yields 0.
        while (offset < data.length) {
            if (data[offset++] == (byte) 0xFF) {
                while (offset < data.length) {
                    final byte b = data[offset++];
                    if (b != (byte) 0xFF) {
                        return b & 0xFF;
                    }
                }
            }
        }
        // Also reached when data ends right after a 0xFF.
        return -1;
    }

    /**
     * Detects bits used per color component by the codec.
     */
    private boolean peekParameterP(final int bytesAvailable) {
        if (bytesAvailable < 1) {
            return false;
        }
        // The byte is read signed, so 0x80 or above gives a negative value and fails the 2 to 16
        // range.
        final int precision = data[offset];
        if (precision >= 2 && precision <= 16) {
            imageBits = precision;
            return true;
        }
        LOG.debug("out of spec value {} of parameter P", precision);
        return false;
    }

    /**
     * Saves the vertical dimension; zero is accepted but not saved.
     */
    private boolean peekParameterY(final int bytesAvailable) {
        boolean result = true;
        // A value above 2 guarantees that bytes 1 and 2 lie inside the segment.
        if (bytesAvailable > 2) {
            final int height = peek16Unsigned(1);
            // Zero passes validation but leaves imageRows at -1.
            if (height == 0) {
                LOG.warn("zero parameter Y is not fully supported, height will be incorrect");
            } else if (height > MAX_IMAGE_DIMENSION) {
                LOG.debug("suspiciously large value {} of parameter Y", height);
                result = false;
            } else {
                imageRows = height;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Saves the horizontal dimension.
     */
    private boolean peekParameterX(final int bytesAvailable) {
        boolean result = true;
        if (bytesAvailable > 4) {
            final int width = peek16Unsigned(3);
            if (width == 0) {
                LOG.debug("out of spec value {} of parameter X", width);
                result = false;
            } else if (width > MAX_IMAGE_DIMENSION) {
                LOG.debug("suspiciously large value {} of parameter X", width);
                result = false;
            } else {
                imageColumns = width;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Saves the codec's number of components.
     */
    private boolean peekParameterNf(final int bytesAvailable) {
        // The component count is accepted only from 1 to 3 by validateAndSetNumComponents.
        if (bytesAvailable > 5) {
            return validateAndSetNumComponents(data[offset + 5] & 0xFF, "");
        }
        return false;
    }

    private long peekParameterXSiz(final int bytesAvailable) {
        // Returns the unsigned size, or -1 when it is absent or zero; the long return keeps sizes
        // above 2^31 positive.
        if (bytesAvailable > 5) {
            final long xSiz = peek32Unsigned(2);
            if (xSiz == 0) {
                LOG.debug("out of spec value {} of parameter XSiz", xSiz);
                return -1;
            }
            return xSiz;
        }
        return -1;
    }

    private long peekParameterYSiz(final int bytesAvailable) {
        if (bytesAvailable > 9) {
            final long ySiz = peek32Unsigned(6);
            if (ySiz == 0) {
                LOG.debug("out of spec value {} of parameter YSiz", ySiz);
                return -1;
            }
            return ySiz;
        }
        return -1;
    }

    private boolean peekParameterXOSiz(final int bytesAvailable, final long xSiz) {
        boolean result = true;
        if (bytesAvailable > 13) {
            final long xOSiz = peek32Unsigned(10);
            // An all-ones offset is rejected. Otherwise width is XSiz - XOSiz: XSiz 1024 with
            // XOSiz 24 gives 1000 columns, and a zero or negative difference fails.
            if (xOSiz == 0xFFFFFFFFL) {
                LOG.debug("out of spec value {} of parameter XOSiz", xOSiz);
                result = false;
            } else if (xSiz != -1) {
                final long dim = xSiz - xOSiz;
                if (dim < 1 || dim > MAX_IMAGE_DIMENSION) {
                    LOG.debug("suspicious horizontal dimension {} due to XSiz={} and XOSiz={}",
                            dim, xSiz, xOSiz);
                    result = false;
                } else {
                    imageColumns = (int) dim;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    private boolean peekParameterYOSiz(int bytesAvailable, long ySiz) {
        boolean result = true;
        if (bytesAvailable > 17) {
            final long yOSiz = peek32Unsigned(14);
            if (yOSiz == 0xFFFFFFFFL) {
                LOG.debug("out of spec value {} of parameter YOSiz", yOSiz);
                result = false;
            } else if (ySiz != -1) {
                // ySiz 600 with YOSiz 100 gives 500 rows, the same rule as the horizontal case.
                final long dim = ySiz - yOSiz;
                if (dim < 1 || dim > MAX_IMAGE_DIMENSION) {
                    LOG.debug("suspicious vertical dimension {} due to YSiz={} and YOSiz={}",
                            dim, ySiz, yOSiz);
                    result = false;
                } else {
                    imageRows = (int) dim;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    private boolean peekParameterCSiz(final int bytesAvailable) {
        // Csiz is 16 bits at 34-35, so bytesAvailable must exceed 35.
        if (bytesAvailable > 35) {
            return validateAndSetNumComponents(peek16Unsigned(34), "");
        }
        return false;
    }

    private boolean peekParameterSSiz1(final int bytesAvailable) {
        boolean result = true;
        if (bytesAvailable > 36) {
            // imageBits is this value plus one, so a byte of 7 gives 8 bits.
            final int sSiz1 = Math.abs(data[offset + 36]);
            if (sSiz1 > 15) {
                LOG.debug("suspiciously large value {} of parameter SSiz1", sSiz1);
                result = false;
            } else {
                imageBits = 1 + sSiz1;
            }
        } else {
            result = false;
        }
        return result;
    }

    private int peek16Unsigned(final int locOffset) {
        // No bounds check is done here; each caller first compares bytesAvailable against the last
        // byte it reads.
        return ((data[offset + locOffset] & 0xFF) << 8)
                | (data[offset + locOffset + 1] & 0xFF);
    }

    private long peek32Unsigned(final int locOffset) {
        // The first byte is widened to long before the 24-bit shift, so values of 0x80000000 and
        // above stay positive; the lower terms fit in an int.
        return (((long) data[offset + locOffset] & 0xFF) << 24)
                | ((data[offset + locOffset + 1] & 0xFF) << 16)
                | ((data[offset + locOffset + 2] & 0xFF) << 8)
                | (data[offset + locOffset + 3] & 0xFF);
    }

    private boolean validateAndSetNumComponents(final int value, final String paramName) {
        // Accepts 1 to 3; zero and larger counts fail without touching imageComponents.
        if (value == 0) {
            LOG.debug("out of spec value {} of parameter {}", value, paramName);
            return false;
        }
        if (value > 3) {
            LOG.debug("suspiciously large value {} of parameter {}", value, paramName);
            return false;
        }
        imageComponents = value;
        return true;
    }

    private void logMarkerWithOptionalLength(final int marker, final int offset,
            final int length) {
        // Logs only in trace mode with debug enabled; the offset parameter is the marker position
        // and hides the field of that name.
        if (traceMode && LOG.isDebugEnabled()) {
            final String at = String.format("", offset);
            final String mrk = String.format("", marker | 0xFF00);
            String len = "";
            if (length >= 0) {
                len = String.format("", length);
            }
            LOG.debug("marker found at {}: {}{}", at, mrk, len);
        }
    }

    public enum Codec {

        UNKNOWN("unknown"),
        JPEG("JPEG"),
        JPEG_LS("JPEG-LS"),
        JPEG_2000("JPEG 2000");

        public final String label;

        private Codec(String label) {
            this.label = label;
        }

    }

}
