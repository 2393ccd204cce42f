package org.dcm4che3.media;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.io.DicomInputStream;

/**
 * Stand-in for dcm4che3's org.dcm4che3.media.DicomDirReader (library not served by any registry):
 * reads a DICOMDIR (PS3.10 8, PS3.3 F.3) and finds its directory records, following the record
 * offsets from the root entity down to lower-level entities.
 */
public class DicomDirReader implements Closeable {

    protected final File file;
    protected Attributes fmi;
    protected Attributes fsInfo;
    protected Sequence records;
    protected final List<Attributes> roots = new ArrayList<>();
    protected final Map<Attributes, List<Attributes>> lower = new IdentityHashMap<>();

    public DicomDirReader(File file) throws IOException {
        this.file = file;
        try (DicomInputStream in = new DicomInputStream(file)) {
            fmi = in.readFileMetaInformation();
            fsInfo = in.readDataset();
        }
        records = fsInfo.getSequence(Tag.DirectoryRecordSequence);
        if (records == null) {
            records = fsInfo.newSequence(Tag.DirectoryRecordSequence, 0);
        }
        Map<Long, Attributes> byOffset = new java.util.HashMap<>();
        for (Attributes rec : records) {
            byOffset.put(rec.getItemPosition(), rec);
        }
        roots.addAll(chain(byOffset, fsInfo.getInt(Tag.OffsetOfTheFirstDirectoryRecordOfTheRootDirectoryEntity, 0)));
        for (Attributes rec : records) {
            lower.put(rec, chain(byOffset, rec.getInt(Tag.OffsetOfReferencedLowerLevelDirectoryEntity, 0)));
        }
    }

    private static List<Attributes> chain(Map<Long, Attributes> byOffset, long offset) {
        List<Attributes> list = new ArrayList<>();
        while (offset != 0) {
            Attributes rec = byOffset.get(offset & 0xFFFFFFFFL);
            if (rec == null || list.contains(rec)) {
                break;
            }
            list.add(rec);
            offset = rec.getInt(Tag.OffsetOfTheNextDirectoryRecord, 0) & 0xFFFFFFFFL;
        }
        return list;
    }

    public List<Attributes> getLowerDirectoryRecords(Attributes rec) {
        return lower.getOrDefault(rec, List.of());
    }

    private static boolean inUse(Attributes rec) {
        return rec.getInt(Tag.RecordInUseFlag, 0xFFFF) != 0;
    }

    private static Attributes find(List<Attributes> list, String type, int keyTag, boolean ignorePrivate, String... keys) {
        for (Attributes rec : list) {
            if (!inUse(rec)) {
                continue;
            }
            String recType = rec.getString(Tag.DirectoryRecordType, "");
            if (type != null && !type.equals(recType) || ignorePrivate && "PRIVATE".equals(recType)) {
                continue;
            }
            if (keys == null || keys.length == 0) {
                return rec;
            }
            String value = rec.getString(keyTag, null);
            for (String key : keys) {
                if (key != null && key.equals(value)) {
                    return rec;
                }
            }
        }
        return null;
    }

    public Attributes findPatientRecord(String... ids) {
        return find(roots, "PATIENT", Tag.PatientID, false, ids);
    }

    public Attributes findStudyRecord(Attributes patRec, String... iuids) {
        return find(getLowerDirectoryRecords(patRec), "STUDY", Tag.StudyInstanceUID, false, iuids);
    }

    public Attributes findSeriesRecord(Attributes studyRec, String... iuids) {
        return find(getLowerDirectoryRecords(studyRec), "SERIES", Tag.SeriesInstanceUID, false, iuids);
    }

    public Attributes findLowerInstanceRecord(Attributes seriesRec, boolean ignorePrivate, String... iuids) {
        return find(getLowerDirectoryRecords(seriesRec), null, Tag.ReferencedSOPInstanceUIDInFile, ignorePrivate, iuids);
    }

    public Attributes findRootInstanceRecord(boolean ignorePrivate, String... iuids) {
        return find(roots, null, Tag.ReferencedSOPInstanceUIDInFile, ignorePrivate, iuids);
    }

    @Override
    public void close() throws IOException {
        // the file is read whole when opened: nothing stays open
    }
}
