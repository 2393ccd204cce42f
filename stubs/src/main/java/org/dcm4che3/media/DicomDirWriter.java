package org.dcm4che3.media;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomEncodingOptions;
import org.dcm4che3.io.DicomOutputStream;

/**
 * Stand-in for dcm4che3's org.dcm4che3.media.DicomDirWriter (library not served by any registry):
 * adds directory records to a DICOMDIR. The records are kept in memory and the file is written
 * whole, in explicit VR little endian with every record offset (PS3.3 F.3.2.2) filled in, when
 * the writer is closed.
 */
public class DicomDirWriter extends DicomDirReader {

    private DicomEncodingOptions encOpts = DicomEncodingOptions.DEFAULT;
    private boolean dirty;

    protected DicomDirWriter(File file) throws IOException {
        super(file);
    }

    public static DicomDirWriter open(File file) throws IOException {
        return new DicomDirWriter(file);
    }

    /**
     * Writes a DICOMDIR without records.
     */
    public static void createEmptyDirectory(File file, String iuid, String id, File descFile, String charset)
            throws IOException {
        Attributes fmi = new Attributes();
        fmi.setBytes(Tag.FileMetaInformationVersion, VR.OB, new byte[] {0, 1});
        fmi.setString(Tag.MediaStorageSOPClassUID, VR.UI, UID.MediaStorageDirectoryStorage);
        fmi.setString(Tag.MediaStorageSOPInstanceUID, VR.UI, iuid);
        fmi.setString(Tag.TransferSyntaxUID, VR.UI, UID.ExplicitVRLittleEndian);
        Attributes empty = new Attributes();
        empty.setString(Tag.SOPClassUID, VR.UI, UID.MediaStorageDirectoryStorage);
        empty.setString(Tag.SOPInstanceUID, VR.UI, iuid);
        Attributes created = empty.createFileMetaInformation(UID.ExplicitVRLittleEndian);
        fmi.setString(Tag.ImplementationClassUID, VR.UI, created.getString(Tag.ImplementationClassUID));
        fmi.setString(Tag.ImplementationVersionName, VR.SH, created.getString(Tag.ImplementationVersionName));
        Attributes fsInfo = new Attributes();
        fsInfo.setString(Tag.FileSetID, VR.CS, id);
        if (descFile != null) {
            fsInfo.setString(Tag.FileSetDescriptorFileID, VR.CS, toFileIDs(file.getAbsoluteFile().getParentFile(), descFile));
            if (charset != null && !charset.isEmpty()) {
                fsInfo.setString(Tag.SpecificCharacterSetOfFileSetDescriptorFile, VR.CS, charset);
            }
        }
        fsInfo.setInt(Tag.OffsetOfTheFirstDirectoryRecordOfTheRootDirectoryEntity, VR.UL, 0);
        fsInfo.setInt(Tag.OffsetOfTheLastDirectoryRecordOfTheRootDirectoryEntity, VR.UL, 0);
        fsInfo.setInt(Tag.FileSetConsistencyFlag, VR.US, 0);
        fsInfo.newSequence(Tag.DirectoryRecordSequence, 0);
        try (DicomOutputStream out = new DicomOutputStream(file)) {
            out.writeDataset(fmi, fsInfo);
        }
    }

    public void setEncodingOptions(DicomEncodingOptions encOpts) {
        this.encOpts = encOpts;
    }

    /**
     * The components of the file's path below the DICOMDIR's directory, e.g. {"DIR1", "IM1"}.
     */
    public String[] toFileIDs(File f) {
        return toFileIDs(file.getAbsoluteFile().getParentFile(), f);
    }

    private static String[] toFileIDs(File dir, File f) {
        String relative = dir.toPath().relativize(f.getAbsoluteFile().toPath()).toString();
        return relative.split(File.separator.equals("\\") ? "\\\\" : File.separator);
    }

    public Attributes addRootDirectoryRecord(Attributes rec) {
        records.add(rec);
        roots.add(rec);
        lower.put(rec, new ArrayList<>());
        dirty = true;
        return rec;
    }

    public Attributes addLowerDirectoryRecord(Attributes parentRec, Attributes rec) {
        records.add(rec);
        lower.computeIfAbsent(parentRec, k -> new ArrayList<>()).add(rec);
        lower.put(rec, new ArrayList<>());
        dirty = true;
        return rec;
    }

    /**
     * Writes the DICOMDIR with its records when any were added.
     */
    public void commit() throws IOException {
        if (!dirty) {
            return;
        }
        fsInfo.remove(Tag.DirectoryRecordSequence);
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        try (DicomOutputStream out = new DicomOutputStream(head, UID.ExplicitVRLittleEndian)) {
            out.writeFileMetaInformation(fmi);
            out.writeDataset(null, fsInfo);
        }
        // each record's place in the file: after the header, the sequence's own header and the
        // records before it; a record's size does not depend on the offsets it holds
        List<byte[]> encoded = new ArrayList<>();
        long position = 128 + 4 + head.size() + 12;
        List<Long> offsets = new ArrayList<>();
        for (Attributes rec : records) {
            byte[] content = encode(rec);
            encoded.add(content);
            offsets.add(position);
            position += 8 + content.length + (encOpts.undefItemLength ? 8 : 0);
        }
        long sequenceLength = position - (128 + 4 + head.size() + 12);
        for (int i = 0; i < records.size(); i++) {
            Attributes rec = records.get(i);
            List<Attributes> children = lower.getOrDefault(rec, List.of());
            rec.setLong(Tag.OffsetOfReferencedLowerLevelDirectoryEntity, VR.UL,
                    children.isEmpty() ? 0 : offsets.get(indexOf(children.get(0))));
        }
        link(roots, offsets);
        for (List<Attributes> children : lower.values()) {
            link(children, offsets);
        }
        fsInfo.setLong(Tag.OffsetOfTheFirstDirectoryRecordOfTheRootDirectoryEntity, VR.UL,
                roots.isEmpty() ? 0 : offsets.get(indexOf(roots.get(0))));
        fsInfo.setLong(Tag.OffsetOfTheLastDirectoryRecordOfTheRootDirectoryEntity, VR.UL,
                roots.isEmpty() ? 0 : offsets.get(indexOf(roots.get(roots.size() - 1))));
        try (OutputStream out = new FileOutputStream(file)) {
            head.reset();
            try (DicomOutputStream dos = new DicomOutputStream(head, UID.ExplicitVRLittleEndian)) {
                dos.writeFileMetaInformation(fmi);
                dos.writeDataset(null, fsInfo);
            }
            out.write(new byte[128]);
            out.write(new byte[] {'D', 'I', 'C', 'M'});
            head.writeTo(out);
            writeHeader(out, Tag.DirectoryRecordSequence, encOpts.undefSequenceLength ? -1 : sequenceLength, true);
            for (Attributes rec : records) {
                byte[] content = encode(rec);
                writeHeader(out, 0xFFFEE000, encOpts.undefItemLength ? -1 : content.length, false);
                out.write(content);
                if (encOpts.undefItemLength) {
                    writeHeader(out, 0xFFFEE00D, 0, false);
                }
            }
            if (encOpts.undefSequenceLength) {
                writeHeader(out, 0xFFFEE0DD, 0, false);
            }
        }
        fsInfo.newSequence(Tag.DirectoryRecordSequence, records.size()).addAll(records);
        records = fsInfo.getSequence(Tag.DirectoryRecordSequence);
        dirty = false;
    }

    private int indexOf(Attributes rec) {
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i) == rec) {
                return i;
            }
        }
        throw new IllegalStateException("Record not in the directory");
    }

    private void link(List<Attributes> siblings, List<Long> offsets) {
        for (int i = 0; i < siblings.size(); i++) {
            siblings.get(i).setLong(Tag.OffsetOfTheNextDirectoryRecord, VR.UL,
                    i + 1 < siblings.size() ? offsets.get(indexOf(siblings.get(i + 1))) : 0);
        }
    }

    private byte[] encode(Attributes rec) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (DicomOutputStream out = new DicomOutputStream(bos, UID.ExplicitVRLittleEndian)) {
            out.setEncodingOptions(encOpts);
            out.writeDataset(null, rec);
        }
        return bos.toByteArray();
    }

    private static void writeHeader(OutputStream out, int tag, long length, boolean sequence) throws IOException {
        out.write(tag >>> 16 & 0xFF);
        out.write(tag >>> 24);
        out.write(tag & 0xFF);
        out.write(tag >>> 8 & 0xFF);
        if (sequence) {
            out.write(new byte[] {'S', 'Q', 0, 0});
        }
        int len = (int) length;
        out.write(len & 0xFF);
        out.write(len >>> 8 & 0xFF);
        out.write(len >>> 16 & 0xFF);
        out.write(len >>> 24 & 0xFF);
    }

    @Override
    public void close() throws IOException {
        commit();
    }
}
