/*
 * Builds a DICOMDIR index file for a set of files or directories with dcm4che. make checks its
 * input, deletes any earlier file at the target, creates an empty DICOMDIR and optionally rewrites
 * its file meta information with the configured implementation UID and version name. It then opens
 * the file for writing and walks each path recursively, adding patient, study, series and instance
 * records and reusing records that already exist. The number of new records decides whether the
 * build succeeded. The reader and writer fields are only usable between opening in make and close,
 * and skipped paths are noted in messages.
 */
package com.ellerel.meddream.export.iso;

import com.ellerel.meddream.util.PathUtils;
import com.ellerel.uid.Product;
import com.ellerel.uid.UIDGeneratorUtil;
import com.ellerel.uid.UIDLevel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomEncodingOptions;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.io.DicomInputStream.IncludeBulkData;
import org.dcm4che3.io.DicomOutputStream;
import org.dcm4che3.media.DicomDirReader;
import org.dcm4che3.media.DicomDirWriter;
import org.dcm4che3.media.RecordFactory;
import org.dcm4che3.media.RecordType;
import org.dcm4che3.util.SafeClose;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DicomDir implements AutoCloseable {
    
    private static final Logger log = LoggerFactory.getLogger(DicomDir.class);

    /**
     * When true, an instance whose SOP Instance UID already has a record under the same series, or
     * at root level for study-less files, is not added a second time.
     */
    private boolean checkDuplicate = true;
    
    private File file;
    /**
     * in and out are set to the same DicomDirWriter, so lookups through in see records written
     * earlier in the same build.
     */
    private DicomDirReader in;
    private DicomDirWriter out;
    private RecordFactory recFact = new RecordFactory();
    /**
     * Gathers notes about paths skipped during make; callers read it through getMessages.
     */
    private StringBuilder messages = new StringBuilder();

    /**
     * Feeds the generated SOP Instance UID of the DICOMDIR itself.
     */
    private String productVersion = "1";
    /**
     * Left empty, these make adjustImplementationTags keep the values dcm4che wrote.
     */
    private String implementationVersionName = "";
    private String implementationClassUID = "";

    /**
     * Locate the DICOM files list and make DICOMDIR file
     *
     * @param directoryOrFile initial path in search of DICOM files
     * @param dicomDirPath absolute path where to locate created DICOMDIR file
     * @param fileID FileSet ID in DICOMDIR
     */
    public void make(Path directoryOrFile, Path dicomDirPath, String fileID) {
        // The single path is wrapped in a one-element list so both overloads share the same
        // validation and cleanup.
        List<Path> directoriesOrFiles = new ArrayList<>();
        directoriesOrFiles.add(directoryOrFile);
        make(directoriesOrFiles, dicomDirPath, fileID);
    }

    /**
     * Locate the DICOM files list and make DICOMDIR file
     *
     * @param directoriesOrFiles list of initial path in search of DICOM files
     * @param dicomDirPath absolute path where to locate created DICOMDIR file
     * @param fileID FileSet ID in DICOMDIR
     */
    public void make(List<Path> directoriesOrFiles, Path dicomDirPath, String fileID) {
        log.debug("Make DICOMDIR {} from:{}", dicomDirPath, directoriesOrFiles);

        if (directoriesOrFiles == null || directoriesOrFiles.isEmpty()) {
            throw new ExportException("Missing DICOM files/directories");
        }

        if (PathUtils.isEmpty(dicomDirPath)) {
            throw new ExportException("Missing DICOMDIR destination path");
        }

        // Removing the old target first means createEmptyDirectory always starts from no file.
        PathUtils.deletePath(dicomDirPath);
        try {
            file = dicomDirPath.toFile();
            // A fresh SOP Instance UID is generated for each build; the two null arguments leave
            // out a descriptor file.
            DicomDirWriter.createEmptyDirectory(file, getSOPInstanceUID(), fileID, null, null);
            // The meta information is rewritten before the writer opens the file, so records are
            // appended to the adjusted file.
            adjustImplementationTags(file);
            in = out = DicomDirWriter.open(file);
            // All flags false: no group length elements, and explicit lengths for sequences and
            // items.
            out.setEncodingOptions(new DicomEncodingOptions(false, false, false, false, false));
            // Counts new directory records across all paths; for example, one file from an unseen
            // patient and study adds 4 (patient, study, series, instance).
            int num = 0;
            for (final Path item : directoriesOrFiles) {
                // A missing path is logged and skipped instead of failing the whole build.
                if (!item.toFile().exists()) {
                    log.error("Path do not exist {}", item);
                    messages.append("Skip missing file:").append(item);
                    continue;
                }
                num += addReferenceTo(item.toFile());
            }
            // Releases the writer before the zero check; the close in finally then runs again on
            // fields already set to null.
            close();
            // Zero new records means no usable DICOM file was found. The exception is caught
            // below, which deletes the partial DICOMDIR and wraps it again.
            if (num == 0) {
                throw new ExportException("DICOM files not found");
            }
        } catch (Exception e) {
            // Every failure, including the not-found case, removes the partly written file before
            // rethrowing.
            PathUtils.deletePath(dicomDirPath);
            throw new ExportException(e);
        } finally {
            close();
        }
    }

    public void setProductVersion(String productVersion) {
        // Null or empty falls back to the default "1".
        if (productVersion == null || productVersion.isEmpty()) {
            productVersion = "1";
        }
        this.productVersion = productVersion;
    }

    public void setImplementationClassUID(String uid) {
        implementationClassUID = uid;
    }
    
    public void setImplementationVersionName(String nameAndVersion) {
        implementationVersionName = nameAndVersion;
    }
    
    /**
     * Each call returns a new UID built from the product, productVersion and image level.
     */
    private String getSOPInstanceUID() {
        return UIDGeneratorUtil.generateUID(Product.MEDDREAM_WEB_DICOM_VIEWER, productVersion, UIDLevel.IMAGE, 1);
    }

    /**
     * Reads the whole new DICOMDIR, sets ImplementationClassUID and/or ImplementationVersionName
     * in its file meta information and writes meta and dataset back to the same file. Errors are
     * only logged, which leaves the file as dcm4che created it.
     */
    void adjustImplementationTags(File f) {
        if (!StringUtils.isEmpty(implementationClassUID) || !StringUtils.isEmpty(implementationVersionName)) {
            try {
                Attributes tags;
                Attributes meta;
                // The input stream is closed before the output stream opens the same file, because
                // opening it for output replaces its contents.
                try (DicomInputStream din = new DicomInputStream(f)) {
                    tags = din.readDataset();
                    meta = din.getFileMetaInformation();
                    if (!StringUtils.isEmpty(implementationClassUID)) {
                        meta.setString(Tag.ImplementationClassUID, VR.UI, implementationClassUID);
                    }
                    if (!StringUtils.isEmpty(implementationVersionName)) {
                        meta.setString(Tag.ImplementationVersionName, VR.SH, implementationVersionName);
                    }
                }
                try (DicomOutputStream dout = new DicomOutputStream(f)) {
                    dout.writeDataset(meta, tags);
                }
            } catch (Exception e) {
                log.warn("Failed to adjust Implementation* tags in created DICOMDIR", e);
            }
        }
    }

    public String getMessages() {
        return messages.toString();
    }

    @Override
    public void close() {
        // in and out are one object, so closing in closes the writer; clearing both fields marks
        // the instance as closed.
        SafeClose.close(in);
        in = null;
        out = null;
    }

    //<editor-fold defaultstate="collapsed" desc="Private helping methods">
    private int addReferenceTo(final File f) throws IOException {
        // Recursive walk that returns the number of records added for the file or the whole
        // subtree.
        int num = 0;
        final boolean isDir = f.isDirectory();

        // Skips the DICOMDIR itself, directories whose names contain REPORT or IHE_PDI, and any
        // entry whose name contains readme.txt or index.html.
        if (f.equals(file) || (isDir && f.getName().contains("REPORT")) || (isDir && f.getName().contains("IHE_PDI"))
                || f.getName().contains("readme.txt") || f.getName().contains("index.html")) {
            return num;
        }

        if (isDir) {
            // list() can return null, for example when the directory cannot be read; such a
            // directory then adds 0.
            final String names[] = f.list();
            if (names != null) {
                for (String s : names) {
                    num += addReferenceTo(new File(f, s));
                }
            }
            return num;
        }

        // num is still 0 here, so the count comes only from this one file.
        return addReferenceTo(f, num);
    }

    private int addReferenceTo(final File f, int num) throws IOException {
        Attributes fmi, dataset;
        try (DicomInputStream din = new DicomInputStream(f)) {
            // Only header attributes are needed for records, so bulk data is skipped and reading
            // stops before pixel data.
            din.setIncludeBulkData(IncludeBulkData.NO);
            fmi = din.readFileMetaInformation();
            dataset = din.readDatasetUntilPixelData();
        } catch (IOException e) {
            log.error("Failed to parse:{} file:{}", e.getMessage(), f);
            messages.append("Skip failed parse file:").append(f);
            return 0;
        }
        // A file with no file meta information gets one built from the dataset, with Implicit VR
        // Little Endian as the transfer syntax.
        if (fmi == null)
            fmi = dataset.createFileMetaInformation(UID.ImplicitVRLittleEndian);
        final String iuid = fmi.getString(Tag.MediaStorageSOPInstanceUID, null);
        // Without MediaStorageSOPInstanceUID the instance cannot be keyed or checked for
        // duplicates.
        if (iuid == null) {
            log.warn("Skip bad file:{}", f);
            messages.append("Skip bad file:").append(f);
            return 0;
        }
        // toFileIDs turns the file path into the path components stored in the record's Referenced
        // File ID.
        return addRecords(dataset, num, out.toFileIDs(f), iuid, fmi);
    }

    /**
     * A dataset without Study Instance UID gets a root-level instance record; otherwise the
     * patient/study/series/instance tree is used.
     */
    private int addRecords(final Attributes dataset, int num, String[] fileIDs, final String instanceUid, final Attributes fmi) throws IOException {
        final String studyUid = dataset.getString(Tag.StudyInstanceUID, null);
        if (studyUid == null) {
            return addInstanceRecord(dataset, num, fileIDs, instanceUid, fmi);
        } else {
            return addFullRecord(dataset, num, fileIDs, instanceUid, studyUid, fmi);
        }
    }

    private int addFullRecord(final Attributes dataset, int num, String[] fileIDs, final String instanceUid, final String studyUid, final Attributes fmi) throws IOException {
        String patientId = dataset.getString(Tag.PatientID, null);
        final String seriesUid = dataset.getString(Tag.SeriesInstanceUID, null);
        // A missing PatientID is replaced by the study UID and written into the dataset, so the
        // new patient record carries the same key that later lookups use.
        if (patientId == null) {
            patientId = studyUid;
            dataset.setString(Tag.PatientID, VR.LO, patientId);
        }
        Attributes patRec = in.findPatientRecord(patientId);
        if (patRec == null) {
            patRec = recFact.createRecord(RecordType.PATIENT, null, dataset, null, null);
            out.addRootDirectoryRecord(patRec);
            num++;
        }
        Attributes studyRec = in.findStudyRecord(patRec, studyUid);
        if (studyRec == null) {
            studyRec = recFact.createRecord(RecordType.STUDY, null, dataset, null, null);
            out.addLowerDirectoryRecord(patRec, studyRec);
            num++;
        }
        // Without a Series Instance UID, patient and study records may still be added but no
        // instance record; their count is still returned.
        if (seriesUid != null) {
            Attributes seriesRec = in.findSeriesRecord(studyRec, seriesUid);
            if (seriesRec == null) {
                seriesRec = recFact.createRecord(RecordType.SERIES, null, dataset, null, null);
                out.addLowerDirectoryRecord(studyRec, seriesRec);
                num++;
            }
            num = addInstanceAttribute(dataset, num, fileIDs, instanceUid, fmi, seriesRec);
        }
        return num;
    }

    private int addInstanceAttribute(final Attributes dataset, int num, String[] fileIDs, final String instanceUid, final Attributes fmi, final Attributes seriesRec) throws IOException {
        if (instanceUid != null) {
            if (checkDuplicate) {
                Attributes instRec = in.findLowerInstanceRecord(seriesRec, false, instanceUid);
                // A match means the series record already existed, so nothing new was added for
                // this file and 0 is returned.
                if (instRec != null)
                    return 0;
            }
            // RecordFactory chooses the record type and fields from the dataset and file meta
            // information.
            final Attributes instRec = recFact.createRecord(dataset, fmi, fileIDs);
            out.addLowerDirectoryRecord(seriesRec, instRec);
            num++;
        }
        return num;
    }

    private int addInstanceRecord(final Attributes dataset, int num, String[] fileIDs, final String instanceUid, final Attributes fmi) throws IOException {
        if (instanceUid == null)
            return num;
        if (checkDuplicate) {
            // Searches only root-level instance records, the ones this method creates.
            Attributes instRec = in.findRootInstanceRecord(false, instanceUid);
            if (instRec != null)
                return 0;
        }
        final Attributes instRec = recFact.createRecord(dataset, fmi, fileIDs);
        out.addRootDirectoryRecord(instRec);
        num++;
        return num;
    }
    //</editor-fold>


}
