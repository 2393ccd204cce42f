package org.dcm4che3.io;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.BulkData;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Fragments;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.data.Values;

/**
 * Stand-in for dcm4che3's org.dcm4che3.io.DicomInputStream (library not served by any registry):
 * reads a DICOM file (PS3.10, with or without preamble and meta header) or a bare data set in
 * implicit or explicit VR, little or big endian, deflated or not (PS3.5 7 and A), with sequences
 * and items of defined and undefined length and encapsulated pixel data.
 */
public class DicomInputStream extends FilterInputStream {

    public enum IncludeBulkData {
        NO, YES, URI
    }

    private static final int ITEM = 0xFFFEE000;
    private static final int ITEM_DELIMITATION = 0xFFFEE00D;
    private static final int SEQUENCE_DELIMITATION = 0xFFFEE0DD;
    private static final int UNDEFINED = -1;

    private final String uri;
    private long pos;
    private boolean started;
    private String tsuid;
    private boolean explicitVR;
    private boolean bigEndian;
    private Attributes fmi;
    private IncludeBulkData includeBulkData = IncludeBulkData.YES;
    private BulkDataDescriptor bulkDataDescriptor = BulkDataDescriptor.DEFAULT;
    private boolean stopped;

    public DicomInputStream(File file) throws IOException {
        super(new BufferedInputStream(new FileInputStream(file)));
        this.uri = file.toURI().toString();
    }

    public DicomInputStream(InputStream in) throws IOException {
        super(in.markSupported() ? in : new BufferedInputStream(in));
        this.uri = null;
    }

    /**
     * A bare data set in the given transfer syntax.
     */
    public DicomInputStream(InputStream in, String tsuid) throws IOException {
        this(in);
        started = true;
        setTransferSyntax(tsuid);
    }

    public void setIncludeBulkData(IncludeBulkData includeBulkData) {
        this.includeBulkData = includeBulkData;
    }

    public void setBulkDataDescriptor(BulkDataDescriptor bulkDataDescriptor) {
        this.bulkDataDescriptor = bulkDataDescriptor;
    }

    public String getTransferSyntax() {
        return tsuid;
    }

    public boolean explicitVR() {
        return explicitVR;
    }

    public boolean bigEndian() {
        return bigEndian;
    }

    public Attributes getFileMetaInformation() {
        return fmi;
    }

    // ---- bytes

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b >= 0) {
            pos++;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        if (n > 0) {
            pos += n;
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long s = super.skip(n);
        pos += s;
        return s;
    }

    private void readFully(byte[] b) throws IOException {
        int off = 0;
        while (off < b.length) {
            int n = read(b, off, b.length - off);
            if (n < 0) {
                throw new EOFException("Unexpected end of DICOM stream at " + pos);
            }
            off += n;
        }
    }

    private void skipFully(long n) throws IOException {
        while (n > 0) {
            long s = skip(n);
            if (s <= 0) {
                if (read() < 0) {
                    throw new EOFException("Unexpected end of DICOM stream at " + pos);
                }
                s = 1;
            }
            n -= s;
        }
    }

    private int ushort(byte[] b, int off, boolean be) {
        return be ? ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF) : (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8);
    }

    private int uint(byte[] b, int off, boolean be) {
        return be ? (ushort(b, off, true) << 16) | ushort(b, off + 2, true)
                : ushort(b, off, false) | (ushort(b, off + 2, false) << 16);
    }

    // ---- file start, meta header, transfer syntax

    private void setTransferSyntax(String ts) {
        this.tsuid = ts;
        this.explicitVR = !UID.ImplicitVRLittleEndian.equals(ts);
        this.bigEndian = UID.ExplicitVRBigEndian.equals(ts);
    }

    /**
     * Reads the preamble and the File Meta Information; null when the stream has no meta header,
     * in which case the transfer syntax is guessed from the first element.
     */
    public Attributes readFileMetaInformation() throws IOException {
        if (started) {
            return fmi;
        }
        started = true;
        byte[] head = new byte[132];
        in.mark(140);
        int n = in.readNBytes(head, 0, 132);
        if (n == 132 && head[128] == 'D' && head[129] == 'I' && head[130] == 'C' && head[131] == 'M') {
            pos += 132;
        } else {
            in.reset();
        }
        in.mark(16);
        byte[] first = new byte[8];
        n = in.readNBytes(first, 0, 8);
        in.reset();
        if (n < 8) {
            throw new EOFException("Not a DICOM stream: fewer than 8 bytes");
        }
        boolean be = ushort(first, 0, false) > ushort(first, 0, true);
        boolean explicit = Character.isUpperCase(first[4]) && Character.isUpperCase(first[5])
                && VR.valueOf(ushort(first, 4, true)) != null;
        if (ushort(first, 0, false) == 0x0002) {
            explicitVR = explicit;
            bigEndian = false;
            fmi = new Attributes();
            readAttributes(fmi, UNDEFINED, 0x00030000, true);
            String ts = fmi.getString(Tag.TransferSyntaxUID, null);
            if (ts == null) {
                ts = explicit ? UID.ExplicitVRLittleEndian : UID.ImplicitVRLittleEndian;
            }
            setTransferSyntax(ts);
            if (UID.DeflatedExplicitVRLittleEndian.equals(ts)) {
                in = new BufferedInputStream(new InflaterInputStream(in, new Inflater(true)));
            }
            return fmi;
        }
        setTransferSyntax(explicit ? (be ? UID.ExplicitVRBigEndian : UID.ExplicitVRLittleEndian)
                : UID.ImplicitVRLittleEndian);
        return null;
    }

    public Attributes readDataset() throws IOException {
        return readDataset(-1, -1);
    }

    /**
     * Reads the data set up to the end of the stream, or up to (not including) stopTag.
     */
    public Attributes readDataset(int len, int stopTag) throws IOException {
        readFileMetaInformation();
        Attributes attrs = new Attributes();
        readAttributes(attrs, len, stopTag, false);
        return attrs;
    }

    public Attributes readDatasetUntilPixelData() throws IOException {
        return readDataset(-1, Tag.PixelData);
    }

    /**
     * The meta header (if any) and the data set into the given attributes.
     */
    public void readAllAttributes(Attributes attrs) throws IOException {
        Attributes meta = readFileMetaInformation();
        if (meta != null && meta != attrs) {
            attrs.addAll(meta);
        }
        readAttributes(attrs, UNDEFINED, -1, false);
    }

    // ---- elements

    /**
     * Reads elements into attrs until len bytes are consumed (or, for undefined length, until an
     * item delimitation or the end of the stream), stopping before stopTag when it is not -1.
     */
    private void readAttributes(Attributes attrs, int len, int stopTag, boolean metaOnly) throws IOException {
        long end = len == UNDEFINED ? Long.MAX_VALUE : pos + (len & 0xFFFFFFFFL);
        byte[] h = new byte[8];
        while (pos < end && !stopped) {
            in.mark(12);
            int n = in.readNBytes(h, 0, metaOnly ? 2 : 8);
            if (n == 0) {
                return;
            }
            if (metaOnly) {
                int group = ushort(h, 0, false);
                in.reset();
                if (group != 0x0002) {
                    return;
                }
                n = in.readNBytes(h, 0, 8);
            }
            if (n < 8) {
                throw new EOFException("Truncated element header at " + pos);
            }
            pos += 8;
            boolean be = bigEndian && !metaOnly;
            int tag = (ushort(h, 0, be) << 16) | ushort(h, 2, be);
            if (stopTag != -1 && Integer.compareUnsigned(tag, stopTag) >= 0 && tag != ITEM_DELIMITATION) {
                in.reset();
                pos -= 8;
                stopped = true;
                return;
            }
            if (tag == ITEM_DELIMITATION) {
                return;
            }
            VR vr;
            int vlen;
            if ((explicitVR || metaOnly) && (tag >>> 16) != 0xFFFE) {
                vr = VR.valueOf(ushort(h, 4, true));
                if (vr == null) {
                    throw new IOException(String.format("Unknown VR code %c%c of (%04X,%04X) at %d",
                            (char) h[4], (char) h[5], tag >>> 16, tag & 0xFFFF, pos - 8));
                }
                if (vr.headerLength() == 12) {
                    byte[] l = new byte[4];
                    readFully(l);
                    vlen = uint(l, 0, be);
                } else {
                    vlen = ushort(h, 6, be);
                }
            } else {
                vlen = uint(h, 4, be);
                vr = (tag >>> 16) == 0xFFFE ? null : implicitVR(attrs, tag);
            }
            if (vr == null) {
                // an item or delimiter where an attribute was expected: skip it
                if (vlen != UNDEFINED) {
                    skipFully(vlen & 0xFFFFFFFFL);
                }
                continue;
            }
            readValue(attrs, tag, vr, vlen);
        }
    }

    private VR implicitVR(Attributes attrs, int tag) {
        if (tag == Tag.PixelData) {
            return VR.OW;
        }
        return ElementDictionary.vrOf(tag, attrs.getPrivateCreator(tag));
    }

    private void readValue(Attributes attrs, int tag, VR vr, int vlen) throws IOException {
        if (vr == VR.SQ || vlen == UNDEFINED && vr == VR.UN && tag != Tag.PixelData) {
            readSequence(attrs, tag, vlen, vr == VR.UN);
            return;
        }
        if (vlen == UNDEFINED) {
            readFragments(attrs, tag, vr);
            return;
        }
        long length = vlen & 0xFFFFFFFFL;
        boolean topLevel = attrs.getParent() == null;
        if (bulkDataDescriptor.isBulkData(tag, vr, topLevel)) {
            if (includeBulkData == IncludeBulkData.NO) {
                skipFully(length);
                return;
            }
            if (includeBulkData == IncludeBulkData.URI && uri != null && !isDeflated()) {
                attrs.setValue(tag, vr, new BulkData(uri, pos, vlen, bigEndian));
                skipFully(length);
                return;
            }
        }
        byte[] b = new byte[(int) length];
        readFully(b);
        if (bigEndian && !vr.isStringType()) {
            Values.swap(b, vr);
        }
        attrs.setBytes(tag, vr, b);
    }

    private boolean isDeflated() {
        return UID.DeflatedExplicitVRLittleEndian.equals(tsuid);
    }

    private void readSequence(Attributes attrs, int tag, int vlen, boolean implicitItems) throws IOException {
        Sequence sq = attrs.newSequence(tag, 4);
        boolean savedExplicit = explicitVR;
        boolean savedBigEndian = bigEndian;
        if (implicitItems) {
            explicitVR = false;
            bigEndian = false;
        }
        try {
            long end = vlen == UNDEFINED ? Long.MAX_VALUE : pos + (vlen & 0xFFFFFFFFL);
            byte[] h = new byte[8];
            while (pos < end) {
                long itemPosition = pos;
                readFully(h);
                int itag = (ushort(h, 0, bigEndian) << 16) | ushort(h, 2, bigEndian);
                int ilen = uint(h, 4, bigEndian);
                if (itag == SEQUENCE_DELIMITATION) {
                    break;
                }
                if (itag != ITEM) {
                    throw new IOException(String.format("Expected item in (%04X,%04X), found (%04X,%04X) at %d",
                            tag >>> 16, tag & 0xFFFF, itag >>> 16, itag & 0xFFFF, pos - 8));
                }
                Attributes item = new Attributes();
                item.setItemPosition(itemPosition);
                sq.add(item);
                boolean wasStopped = stopped;
                readAttributes(item, ilen, -1, false);
                stopped = wasStopped;
            }
        } finally {
            explicitVR = savedExplicit;
            bigEndian = savedBigEndian;
        }
    }

    private void readFragments(Attributes attrs, int tag, VR vr) throws IOException {
        Fragments fragments = new Fragments(8);
        byte[] h = new byte[8];
        while (true) {
            readFully(h);
            int itag = (ushort(h, 0, bigEndian) << 16) | ushort(h, 2, bigEndian);
            long ilen = uint(h, 4, bigEndian) & 0xFFFFFFFFL;
            if (itag == SEQUENCE_DELIMITATION) {
                break;
            }
            if (itag != ITEM) {
                throw new IOException(String.format("Expected fragment item, found (%04X,%04X) at %d",
                        itag >>> 16, itag & 0xFFFF, pos - 8));
            }
            if (includeBulkData == IncludeBulkData.NO) {
                skipFully(ilen);
            } else if (includeBulkData == IncludeBulkData.URI && uri != null && !isDeflated()) {
                fragments.add(new BulkData(uri, pos, (int) ilen, bigEndian));
                skipFully(ilen);
            } else {
                byte[] b = new byte[(int) ilen];
                readFully(b);
                fragments.add(b);
            }
        }
        if (includeBulkData != IncludeBulkData.NO) {
            attrs.setValue(tag, vr, fragments);
        }
    }
}
