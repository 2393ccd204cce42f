package org.dcm4che3.io;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.BulkData;
import org.dcm4che3.data.Fragments;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.data.Values;

/**
 * Stand-in for dcm4che3's org.dcm4che3.io.DicomOutputStream (library not served by any registry):
 * writes a DICOM file (preamble, File Meta Information in explicit VR little endian, then the data
 * set in the meta header's transfer syntax) or a bare data set, with the lengths that the
 * {@link DicomEncodingOptions} ask for (PS3.5 7 and PS3.10 7.1).
 */
public class DicomOutputStream extends FilterOutputStream {

    private static final int ITEM = 0xFFFEE000;
    private static final int ITEM_DELIMITATION = 0xFFFEE00D;
    private static final int SEQUENCE_DELIMITATION = 0xFFFEE0DD;

    private DicomEncodingOptions encOpts = DicomEncodingOptions.DEFAULT;
    private boolean explicitVR;
    private boolean bigEndian;
    private final boolean withPreamble;

    public DicomOutputStream(File file) throws IOException {
        super(new BufferedOutputStream(new FileOutputStream(file)));
        this.withPreamble = true;
    }

    /**
     * A bare data set (no preamble) in the given transfer syntax.
     */
    public DicomOutputStream(OutputStream out, String tsuid) throws IOException {
        super(out);
        this.withPreamble = false;
        setTransferSyntax(tsuid);
    }

    public void setEncodingOptions(DicomEncodingOptions encOpts) {
        this.encOpts = encOpts;
    }

    private void setTransferSyntax(String tsuid) {
        explicitVR = !UID.ImplicitVRLittleEndian.equals(tsuid);
        bigEndian = UID.ExplicitVRBigEndian.equals(tsuid);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    /**
     * Writes the meta header (when given, with its group length) and then the data set in the
     * meta header's transfer syntax; a deflated syntax deflates the data set.
     */
    public void writeDataset(Attributes fmi, Attributes dataset) throws IOException {
        if (fmi != null) {
            writeFileMetaInformation(fmi);
            String ts = fmi.getString(Tag.TransferSyntaxUID, UID.ExplicitVRLittleEndian);
            setTransferSyntax(ts);
            if (UID.DeflatedExplicitVRLittleEndian.equals(ts)) {
                DeflaterOutputStream deflater = new DeflaterOutputStream(out, new Deflater(Deflater.DEFAULT_COMPRESSION, true));
                writeAttributes(deflater, dataset);
                deflater.finish();
                out.flush();
                return;
            }
        }
        writeAttributes(out, dataset);
        out.flush();
    }

    public void writeFileMetaInformation(Attributes fmi) throws IOException {
        if (withPreamble) {
            out.write(new byte[128]);
            out.write(new byte[] {'D', 'I', 'C', 'M'});
        }
        boolean savedExplicit = explicitVR;
        boolean savedBigEndian = bigEndian;
        explicitVR = true;
        bigEndian = false;
        ByteArrayOutputStream group = new ByteArrayOutputStream();
        for (int tag : fmi.tags()) {
            if ((tag >>> 16) == 0x0002 && tag != Tag.FileMetaInformationGroupLength) {
                writeElement(group, fmi, tag);
            }
        }
        writeHeader(out, Tag.FileMetaInformationGroupLength, VR.UL, 4);
        writeInt(out, group.size());
        group.writeTo(out);
        explicitVR = savedExplicit;
        bigEndian = savedBigEndian;
    }

    private void writeAttributes(OutputStream os, Attributes attrs) throws IOException {
        for (int tag : attrs.tags()) {
            if ((tag & 0xFFFF) == 0 || (tag >>> 16) == 0x0002 && attrs.getParent() == null && withPreamble) {
                continue;
            }
            writeElement(os, attrs, tag);
        }
    }

    private void writeElement(OutputStream os, Attributes attrs, int tag) throws IOException {
        VR vr = attrs.getVR(tag);
        Object value = attrs.getValue(tag);
        if (value instanceof Sequence sq) {
            writeSequence(os, tag, sq);
            return;
        }
        if (value instanceof Fragments fragments) {
            writeHeader(os, tag, vr, -1);
            for (Object fragment : fragments) {
                byte[] b = fragment instanceof BulkData bd ? bd.toBytes() : (byte[]) fragment;
                writeHeader(os, ITEM, null, b.length + (b.length & 1));
                os.write(b);
                if ((b.length & 1) != 0) {
                    os.write(0);
                }
            }
            writeHeader(os, SEQUENCE_DELIMITATION, null, 0);
            return;
        }
        byte[] b = value instanceof BulkData bd ? bd.toBytes() : attrs.getBytes(tag);
        if (b == null) {
            b = new byte[0];
        }
        boolean pad = (b.length & 1) != 0;
        writeHeader(os, tag, vr, b.length + (pad ? 1 : 0));
        if (bigEndian && !vr.isStringType() && !(value instanceof BulkData bd && bd.bigEndian())) {
            b = Values.swap(b.clone(), vr);
        }
        os.write(b);
        if (pad) {
            os.write(vr.isStringType() && vr != VR.UI ? ' ' : 0);
        }
    }

    private void writeSequence(OutputStream os, int tag, Sequence sq) throws IOException {
        boolean undefSq = sq.isEmpty() ? encOpts.undefEmptySequenceLength : encOpts.undefSequenceLength;
        ByteArrayOutputStream items = new ByteArrayOutputStream();
        OutputStream target = undefSq ? null : items;
        if (undefSq) {
            writeHeader(os, tag, VR.SQ, -1);
            target = os;
        }
        for (Attributes item : sq) {
            boolean undefItem = item.isEmpty() ? encOpts.undefEmptyItemLength : encOpts.undefItemLength;
            if (undefItem) {
                writeHeader(target, ITEM, null, -1);
                writeAttributes(target, item);
                writeHeader(target, ITEM_DELIMITATION, null, 0);
            } else {
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                writeAttributes(content, item);
                writeHeader(target, ITEM, null, content.size());
                content.writeTo(target);
            }
        }
        if (undefSq) {
            writeHeader(os, SEQUENCE_DELIMITATION, null, 0);
        } else {
            writeHeader(os, tag, VR.SQ, items.size());
            items.writeTo(os);
        }
    }

    /**
     * Tag, VR (explicit syntaxes, not for items) and length; -1 writes an undefined length.
     */
    private void writeHeader(OutputStream os, int tag, VR vr, int length) throws IOException {
        writeShort(os, tag >>> 16);
        writeShort(os, tag & 0xFFFF);
        if (vr != null && explicitVR) {
            os.write(vr.name().charAt(0));
            os.write(vr.name().charAt(1));
            if (vr.headerLength() == 12) {
                writeShort(os, 0);
                writeInt(os, length);
            } else {
                writeShort(os, length);
            }
        } else {
            writeInt(os, length);
        }
    }

    private void writeShort(OutputStream os, int v) throws IOException {
        if (bigEndian) {
            os.write(v >>> 8);
            os.write(v);
        } else {
            os.write(v);
            os.write(v >>> 8);
        }
    }

    private void writeInt(OutputStream os, int v) throws IOException {
        if (bigEndian) {
            writeShort(os, v >>> 16);
            writeShort(os, v & 0xFFFF);
        } else {
            writeShort(os, v & 0xFFFF);
            writeShort(os, v >>> 16);
        }
    }
}
