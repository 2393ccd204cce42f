package com.garberex.dicom;

import com.garberex.log.JdtLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes DICOM data sets: as Part 10 files (preamble, "DICM", file meta information, data set)
 * or as bare data sets, in any transfer syntax that needs no compression of the pixel data
 * (implicit and explicit VR little endian, explicit VR big endian, deflated explicit VR little
 * endian; encapsulated pixel data is written as the fragments it holds).
 */
public class DicomWriter {

    /** Sequences and items are written with undefined length and delimiters. */
    public static final int UNDEFINED_LENGTH_SEQUENCES = 8200;

    /** Sequences and items are written with their lengths. */
    public static final int DEFINED_LENGTH_SEQUENCES = 8201;

    /** No group length elements are written. */
    public static final int WITHOUT_GROUP_LENGTHS = 1;

    /** Each group starts with its group length element. */
    public static final int WITH_GROUP_LENGTHS = 2;

    private static final int PREAMBLE_LENGTH = 128;

    private final JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(DicomWriter.class);

    /** The sequence items whose offset was recorded by the current write. */
    private final Set<DicomObject> positionedItems = Collections.newSetFromMap(new IdentityHashMap<>());

    public DicomWriter() {
    }

    /**
     * Writes the data set.
     *
     * @param dcm                 the data set
     * @param out                 the stream to write to (not closed)
     * @param part10              true to write preamble and file meta information first; the
     *                            file meta information is the data set's own, completed and with
     *                            the transfer syntax written
     * @param transferSyntax      the transfer syntax constant of the data set
     * @param undefinedLengthSeqs true to write sequences with undefined length, false with their
     *                            lengths
     * @param groupLengths        true to write group length elements
     */
    public void write(DicomObject dcm, OutputStream out, boolean part10, int transferSyntax,
                      boolean undefinedLengthSeqs, boolean groupLengths) throws IOException, DicomException {
        TransferSyntaxUID tsuid = TransferSyntax.get(transferSyntax);
        if (tsuid == null) {
            throw new DicomException("unknown transfer syntax constant " + transferSyntax);
        }
        int seqLengthOpt = undefinedLengthSeqs ? UNDEFINED_LENGTH_SEQUENCES : DEFINED_LENGTH_SEQUENCES;
        int groupLengthOpt = groupLengths ? WITH_GROUP_LENGTHS : WITHOUT_GROUP_LENGTHS;
        MultiVROutputStream os = out instanceof MultiVROutputStream ? (MultiVROutputStream) out : new MultiVROutputStream(out);
        if (part10) {
            os.write(new byte[PREAMBLE_LENGTH]);
            os.writeString("DICM");
            DicomObject fmi = completeFileMetaInformation(dcm, tsuid);
            writeDataSet(fmi, os, TransferSyntax.ExplicitVRLittleEndian, DEFINED_LENGTH_SEQUENCES, WITH_GROUP_LENGTHS);
        }
        if (transferSyntax == TransferSyntax.DeflatedExplicitVRLittleEndian) {
            Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
            DeflaterOutputStream deflated = new DeflaterOutputStream(new NonClosing(os), deflater);
            try {
                writeDataSet(dcm, new MultiVROutputStream(deflated), transferSyntax, seqLengthOpt, groupLengthOpt);
                deflated.finish();
            } finally {
                deflater.end();
            }
        } else {
            writeDataSet(dcm, os, transferSyntax, seqLengthOpt, groupLengthOpt);
        }
        os.flush();
    }

    /**
     * Writes the elements of the data set (no file meta information).
     *
     * @param seqLengthOpt   {@link #UNDEFINED_LENGTH_SEQUENCES}, {@link #DEFINED_LENGTH_SEQUENCES},
     *                       8208 (as read, new ones undefined) or 8209 (only those read with
     *                       undefined length undefined)
     * @param groupLengthOpt {@link #WITH_GROUP_LENGTHS} or {@link #WITHOUT_GROUP_LENGTHS}
     */
    public void writeDataSet(DicomObject dcm, OutputStream out, int transferSyntax, int seqLengthOpt,
                             int groupLengthOpt) throws IOException, DicomException {
        MultiVROutputStream os = out instanceof MultiVROutputStream ? (MultiVROutputStream) out : new MultiVROutputStream(out);
        os.setTransferSyntax(transferSyntax);
        positionedItems.clear();
        Enumeration<DataElement> e = dcm.enumerateVRs(transferSyntax, seqLengthOpt, groupLengthOpt);
        while (e.hasMoreElements()) {
            VR vr = (VR) e.nextElement();
            if (vr.writeVR(this, os, seqLengthOpt, groupLengthOpt)) {
                break;
            }
        }
        os.flush();
    }

    /**
     * The file meta information to write: the data set's own, with the transfer syntax set and
     * the version, SOP class and instance and implementation added where missing.
     */
    private DicomObject completeFileMetaInformation(DicomObject dcm, TransferSyntaxUID tsuid) throws DicomException {
        DicomObject fmi = new DicomObject();
        DicomObject given = dcm.getFileMetaInformation();
        if (given != null) {
            Enumeration<DataElement> e = given.enumerateVRs(false);
            while (e.hasMoreElements()) {
                DataElement de = e.nextElement();
                if (de.getGroup() == 2) {
                    VR copy = new VR(fmi, de.getGroup(), de.getElement(), de.getVR());
                    for (int i = 0; i < de.size(); i++) {
                        copy.addValue(de.getValue(i));
                    }
                    fmi.push(copy);
                }
            }
        }
        if (fmi.getSize(0x00020001) <= 0) {
            fmi.setBytes(0x00020001, new byte[]{0, 1}, 0);
        }
        if (fmi.getSize(Tag.MediaStorageSOPClassUID) <= 0 && dcm.getSize(Tag.SOPClassUID) > 0) {
            fmi.setString(Tag.MediaStorageSOPClassUID, dcm.getString(Tag.SOPClassUID, 0), 0);
        }
        if (fmi.getSize(Tag.MediaStorageSOPInstanceUID) <= 0 && dcm.getSize(Tag.SOPInstanceUID) > 0) {
            fmi.setString(Tag.MediaStorageSOPInstanceUID, dcm.getString(Tag.SOPInstanceUID, 0), 0);
        }
        fmi.set(Tag.TransferSyntaxUID, tsuid.getValue());
        if (fmi.getSize(0x00020012) <= 0) {
            fmi.setString(0x00020012, Jdt.getImplementationClassUID(), 0);
        }
        if (fmi.getSize(0x00020013) <= 0) {
            fmi.setString(0x00020013, Jdt.getImplementationVersionName(), 0);
        }
        return fmi;
    }

    /**
     * Called before the header of each element is written. The first element of a sequence item
     * tells where the item starts (its item tag and length take the 8 bytes before).
     *
     * @return how to go on, or null to write the element (this writer has no write listeners)
     */
    TagWriteEvent fireBeforeWriteHeader(VR vr, MultiVROutputStream os, long offset) {
        DicomObject dcm = vr.getDicomObject();
        if (dcm.getParent() != null && positionedItems.add(dcm)) {
            dcm.offset = offset - 8;
        }
        if (log.isDebugEnabled()) {
            log.debug("writing " + DumpUtils.tagString(vr.group, vr.element) + " at offset " + offset);
        }
        return null;
    }

    /** Keeps the deflater from closing the stream of the file meta information. */
    private static final class NonClosing extends OutputStream {
        private final OutputStream out;

        NonClosing(OutputStream out) {
            this.out = out;
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
        }

        @Override
        public void flush() throws IOException {
            out.flush();
        }
    }
}
