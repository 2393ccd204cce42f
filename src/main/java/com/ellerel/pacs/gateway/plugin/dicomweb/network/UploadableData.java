package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

/**
 * One DICOM Part 10 file to be sent by STOW-RS: the whole file is read, its Study Instance UID is
 * taken from the dataset, and the file is wrapped in a multipart/related body.
 */
public class UploadableData {
    private static final int STUDY_INSTANCE_UID = 0x0020000D;
    private static final int TRANSFER_SYNTAX_UID = 0x00020010;
    private static final int ITEM = 0xFFFEE000;
    private static final int ITEM_DELIMITATION = 0xFFFEE00D;
    private static final int SEQUENCE_DELIMITATION = 0xFFFEE0DD;
    private static final long UNDEFINED_LENGTH = 0xFFFFFFFFL;
    /** Explicit VRs whose length takes 4 bytes after 2 reserved ones. */
    private static final Set<String> LONG_VRS = Set.of("OB", "OD", "OF", "OL", "OV", "OW", "SQ", "SV", "UC", "UN", "UR", "UT", "UV");

    private final byte[] content;
    private final String studyUid;
    private final String boundary = UUID.randomUUID().toString();

    public UploadableData(InputStream dicomInputStream) {
        try {
            content = dicomInputStream.readAllBytes();
        } catch (IOException e) {
            throw new DicomWebPluginException("Failed to read the DICOM file", e);
        }
        studyUid = readStudyUid();
    }

    public String getStudyUid() {
        return studyUid;
    }

    public String buildContentType() {
        return "multipart/related; type=\"application/dicom\"; boundary=" + boundary;
    }

    public byte[] buildRequestBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream(content.length + 200);
        out.writeBytes(("--" + boundary + "\r\nContent-Type: application/dicom\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(content);
        out.writeBytes(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
        return out.toByteArray();
    }

    private String readStudyUid() {
        if (content.length < 132 || !"DICM".equals(new String(content, 128, 4, StandardCharsets.US_ASCII))) {
            throw new DicomWebPluginException("Not a DICOM file: no DICM prefix");
        }
        try {
            ByteBuffer buf = ByteBuffer.wrap(content).order(ByteOrder.LITTLE_ENDIAN);
            buf.position(132);
            // The file meta information is always explicit VR little endian.
            String transferSyntax = "";
            while (buf.remaining() >= 8 && buf.getShort(buf.position()) == 0x0002) {
                int start = buf.position();
                long length = readHeader(buf, true)[1];
                if (readTag(content, start) == TRANSFER_SYNTAX_UID) {
                    transferSyntax = text(buf.position(), (int) length);
                }
                buf.position(buf.position() + (int) length);
            }
            if (transferSyntax.startsWith("1.2.840.10008.1.2.1.99")) {
                throw new DicomWebPluginException("Deflated DICOM files are not supported");
            }
            boolean explicit = !"1.2.840.10008.1.2".equals(transferSyntax);
            if ("1.2.840.10008.1.2.2".equals(transferSyntax)) {
                buf.order(ByteOrder.BIG_ENDIAN);
            }
            while (buf.remaining() >= 8) {
                int tag = (buf.getShort() & 0xFFFF) << 16 | (buf.getShort() & 0xFFFF);
                buf.position(buf.position() - 4);
                if (Integer.compareUnsigned(tag, STUDY_INSTANCE_UID) > 0) {
                    break;
                }
                long[] header = readHeader(buf, explicit);
                if (tag == STUDY_INSTANCE_UID) {
                    return text(buf.position(), (int) header[1]);
                }
                skipValue(buf, header[1], explicit);
            }
        } catch (RuntimeException e) {
            if (e instanceof DicomWebPluginException) {
                throw e;
            }
            throw new DicomWebPluginException("Malformed DICOM file", e);
        }
        throw new DicomWebPluginException("No Study Instance UID in the DICOM file");
    }

    /** Reads tag, VR and length; returns {tag, length}. Item tags have no VR. */
    private static long[] readHeader(ByteBuffer buf, boolean explicit) {
        int tag = (buf.getShort() & 0xFFFF) << 16 | (buf.getShort() & 0xFFFF);
        long length;
        if (explicit && (tag >>> 16) != 0xFFFE) {
            String vr = new String(new byte[] {buf.get(), buf.get()}, StandardCharsets.US_ASCII);
            if (LONG_VRS.contains(vr)) {
                buf.getShort();
                length = buf.getInt() & 0xFFFFFFFFL;
            } else {
                length = buf.getShort() & 0xFFFF;
            }
        } else {
            length = buf.getInt() & 0xFFFFFFFFL;
        }
        return new long[] {tag, length};
    }

    /** Skips a value; one of undefined length is a sequence (or encapsulated data) of items. */
    private static void skipValue(ByteBuffer buf, long length, boolean explicit) {
        if (length != UNDEFINED_LENGTH) {
            buf.position(buf.position() + (int) length);
            return;
        }
        while (true) {
            long[] item = readHeader(buf, explicit);
            if ((int) item[0] == SEQUENCE_DELIMITATION) {
                return;
            }
            if ((int) item[0] != ITEM) {
                throw new DicomWebPluginException("Unexpected tag in a sequence");
            }
            if (item[1] != UNDEFINED_LENGTH) {
                buf.position(buf.position() + (int) item[1]);
                continue;
            }
            // an item of undefined length holds a dataset up to its delimitation item
            while (true) {
                long[] element = readHeader(buf, explicit);
                if ((int) element[0] == ITEM_DELIMITATION) {
                    break;
                }
                skipValue(buf, element[1], explicit);
            }
        }
    }

    private static int readTag(byte[] data, int at) {
        ByteBuffer buf = ByteBuffer.wrap(data, at, 4).order(ByteOrder.LITTLE_ENDIAN);
        return (buf.getShort() & 0xFFFF) << 16 | (buf.getShort() & 0xFFFF);
    }

    /** A UI value: trailing NUL or space padding removed. */
    private String text(int at, int length) {
        return new String(content, at, length, StandardCharsets.US_ASCII).replace("\0", "").trim();
    }
}
