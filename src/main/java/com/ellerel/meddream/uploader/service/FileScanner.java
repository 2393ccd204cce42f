package com.ellerel.meddream.uploader.service;

import com.garberex.dicom.CustomDicomReader;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.garberex.dicom.SOPClassUID;
import com.garberex.dicom.Tag;
import com.garberex.dicom.UID;
import com.palantir.isofilereader.isofilereader.IsoFileReader;
import com.ellerel.license.util.FileUtils;
import com.ellerel.meddream.uploader.configuraton.UploaderProperties;
import com.ellerel.meddream.util.CommonUtil;
import com.ellerel.meddream.util.PathUtils;
import com.ellerel.meddream.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps only DICOM content under a temp directory: it unpacks archives into it, applies DICOMDIR
 * listings and deletes everything else. Deletions through removeFile are limited to tempDirectory.
 */
public class FileScanner {

    private static final Logger LOG = LoggerFactory.getLogger(FileScanner.class);

    private static final String DICOMDIR = "DICOMDIR";

    private final UploaderProperties uploaderProperties;
    // base directory for all temp files
    private final Path tempDirectory;

    public FileScanner(UploaderProperties uploaderProperties, Path tempDirectory) {
        this.uploaderProperties = uploaderProperties;
        this.tempDirectory = tempDirectory;
    }

    //generates a unique name from current time, a random number and a nanotime
    private static String generateName() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) +
                CommonUtil.RANDOM.nextInt(100000) + System.nanoTime();
    }

    /**
     * Scans a file(directory) for DICOM files and removes non DICOM files.
     * If file is archive then it's decompressed and then scanned.
     *
     * @param filePath file/directory to scan
     */
    public void scanFile(Path filePath) {
        LOG.trace("Check file/dir:{}", filePath);

        if (!PathUtils.existPath(filePath)) {
            LOG.error("File not found:{}", filePath);
            return;
        }

        // When a DICOMDIR is found and applied, the other files here are not checked one by one;
        // cleanDir prunes them instead. When it is not applied, every entry is scanned, and
        // archives recurse back in here.
        if (Files.isDirectory(filePath)) {
            // try to find DICOMDIR file if it exists
            if (!scanDICOMDIRFile(filePath)) {
                // DICOMDIR not found, scan the rest files
                PathUtils.findFileInDir(filePath, item -> true).forEach(this::scanFile);
            }
        } else if (Files.isRegularFile(filePath)) {
            manageFile(filePath);
        } else {
            LOG.error("File not a directory/regular file:{}", filePath);
        }
    }


    /**
     * Decide if should remove the file.
     * Files with skipped names or extensions are removed.
     * If file extension is one of uploaderProperties.getSupportArchiveFileExt() then
     * it's decompressed and removed.
     * Else the file is checked for DICOM and its SOP Class UID must not be in SKIP_SOP_CLASS.
     * Then if file is accepted DICOM - keep or else remove it
     *
     * @param filePath path to file
     */
    private void manageFile(Path filePath) {
        // Names are matched exactly and case-sensitively, before any extension or DICOM check.
        if (uploaderProperties.getSkipFileNames().contains(filePath.getFileName().toString())) {
            LOG.debug("Remove file by name: {}", filePath);
            removeFile(filePath);
            return;
        }

        // Extensions are upper-cased before lookup, so the configured extension lists must hold
        // upper-case values.
        var ext = PathUtils.getPathExt(filePath).toUpperCase(Locale.getDefault());
        if (uploaderProperties.getSkipFileExt().contains(ext)) {
            LOG.debug("Remove file by ext: {}", filePath);
            removeFile(filePath);
            return;
        }

        LOG.debug("File:{} extension: {}", filePath, ext);
        // Archives are never parsed as DICOM. Only ISO and ZIP are extracted. Any other listed
        // extension extracts nothing, and the file is still removed.
        if (uploaderProperties.getSupportArchiveFileExt().contains(ext)) {
            processSomeKindArchive(filePath, ext);
        } else {
            // check with DICOM parser
            if (!isDicom(filePath, sopClass -> !UploaderProperties.SKIP_SOP_CLASS.contains(sopClass))) {
                removeFile(filePath);
                LOG.debug("Remove not DICOM file: {}", filePath);
            } else {
                LOG.debug("Accept DICOM file: {}", filePath);
            }
        }
    }

    private void processSomeKindArchive(Path filePath, String ext) {
        // The extraction directory sits under tempDirectory, so removeFile may delete what the
        // recursive scan rejects.
        var tmpDir = tempDirectory.resolve(generateName());
        PathUtils.createDirectory(tmpDir);
        LOG.debug("Decompress file: {} to: {}", filePath, tmpDir);
        // decompress file
        if (ext.equalsIgnoreCase("iso")) {
            decompressIso(filePath, tmpDir);
        } else if ("ZIP".equals(ext)) {
            ZipUtils.unzip(filePath, tmpDir);
        }

        //check if extracted anything before scanning
        if (!PathUtils.isDirEmpty(tmpDir)) {
            // do recursive scan
            scanFile(tmpDir);
        }
        //if after the scanning the directory is empty - removing it
        if (PathUtils.isDirEmpty(tmpDir)) {
            PathUtils.deletePath(tmpDir);
            LOG.debug("Remove empty file: {}", tmpDir);
        }
        //remove archive
        removeFile(filePath);
        LOG.debug("Remove file: {}", filePath);
    }

    /**
     * Remove file if it inside {@link this#tempDirectory}
     *
     * @param filePath file to remove
     */
    private void removeFile(Path filePath) {
        // just as additional safety net, file must be inside tmp folder
        if (PathUtils.pathContains(filePath, tempDirectory)) {
            if (Files.isDirectory(filePath)) {
                //delete directory recursively
                PathUtils.deleteDirectory(filePath, true);
            } else {
                //otherwise just delete file
                PathUtils.deletePath(filePath);
            }
        }
    }

    /**
     * Find DICOMDIR file in directory and manage files
     *
     * @param filePath dir path
     * @return true - if found DICOMDIR, and manages files, false - if DICOMDIR not found
     */
    private boolean scanDICOMDIRFile(Path filePath) {
        //search for DICOMDIR file (Media Storage Directory Storage SOP Class)
        List<Path> files = PathUtils.findFileInDir(filePath, item -> Files.isRegularFile(item) &&
                item.getFileName().toString().equalsIgnoreCase(DICOMDIR) &&
                isDicom(item, sopClass -> sopClass.equals("1.2.840.10008.1.3.10")));

        LOG.debug("Scanned for {}: {} in: {}", DICOMDIR, files, filePath);

        if (!files.isEmpty()) {
            //we do assumption that only one DICOMDIR file can be in directory
            return manageDirFiles(files.get(0));
        }

        return false;
    }

    /**
     * Manages DICOMDIR file
     *
     * @param filePath DICOMDIR file path
     * @return true - if DICOMDIR was identified and processed, false - otherwise
     */
    //CPD-OFF
    private boolean manageDirFiles(Path filePath) {
        // A path with no parent gives no directory to resolve entries against. It is not applied,
        // and the caller falls back to a full scan.
        if (filePath.getParent() == null) {
            return false;
        }
        //get directory which will contain all items which should be in DICOMDIR
        var dicomDirPath = filePath.getParent();
        LOG.debug("Process {}: {} in: {}", DICOMDIR, filePath, dicomDirPath);
        //collect files which should exist in DICOMDIR
        Set<String> dicomFiles = new HashSet<>();
        DicomObject dicomDirData = null;
        try {
            dicomDirData = getAttributes(filePath);
            if (dicomDirData == null) {
                //DICOMDIR was not recognized by dicom
                return false;
            }
            //check if any sequences and iterate over them; (0004,1220) Directory Record Sequence
            int len = dicomDirData.getSize(266784);
            if (len <= 0) {
                //no any directory sequences found, assume that meaningless DICOMDIR
                return false;
            }
            for (int i = 0; i < len; i++) {
                //iterate over Directory Record Sequence and find pointers to the items
                var items = dicomDirData.getSequenceItem(266784, i);
                var pathParts = collectItemsValues(items);

                // Records with no Referenced File ID, such as patient or study records, give ""
                // and are skipped.
                if (!StringUtils.isBlank(pathParts)) {
                    // build absolute path, need to replace '/'(linux) with file separator
                    var path = dicomDirPath.resolve(pathParts.replace("/", File.separator));
                    // Rejects entries such as "../x" that would resolve outside the DICOMDIR's
                    // directory.
                    if (!path.normalize().startsWith(dicomDirPath.normalize())) {
                        LOG.warn("File outside of {} directory: {}, file: {}", DICOMDIR, dicomDirPath, path);
                        continue;
                    }
                    if (!FileUtils.pathExist(path)) {
                        LOG.warn("Missing file in {} directory: {}, file: {}", DICOMDIR, dicomDirPath, path);
                        continue;
                    }
                    if (acceptFile(path)) {
                        dicomFiles.add(path.toString());
                    } else {
                        LOG.warn("File is not DICOM in {} directory: {}, file: {}", DICOMDIR, dicomDirPath, path);
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("Failed to read " + DICOMDIR, e);
            dicomFiles.clear();
        } finally {
            if (dicomDirData != null) {
                dicomDirData.clear();
            }
            //remove DICOMDIR file
            PathUtils.deletePath(filePath);
            LOG.debug("Remove {}: {}", DICOMDIR, filePath);
        }

        //collected items from DICOMDIR and if any found do cleanup of the directory
        if (!dicomFiles.isEmpty()) {
            cleanDir(dicomFiles, dicomDirPath);
            return true;
        }
        return false;
    }
    //CPD-ON

    /**
     * Collect values of the Referenced File ID (0004,1500) of the DicomObject sequence item
     *
     * @param items DicomObject sequence
     * @return collected values as String
     * @throws DicomException
     */
    private String collectItemsValues(DicomObject items) throws DicomException {
        int len = items.getSize(267520);
        if (len <= 0) {
            return "";
        }
        List<String> values = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            values.add(items.getString(267520, i, true));
        }

        return String.join(File.separator, values);
    }

    /**
     * Scan directory for files not listed in DICOMDIR and remove them.
     * Directory is scanned recursively.
     *
     * @param dicomFiles file paths collected from DICOMDIR
     * @param dicomDirPath directory which has DICOMDIR
     */
    private void cleanDir(Set<String> dicomFiles, Path dicomDirPath) {
        //scan file in dir and retain only listed files
        try (Stream<Path> stream = Files.list(dicomDirPath)) {
            stream.forEach(item -> {
                if (Files.isDirectory(item)) {
                    // scan after this directory
                    cleanDir(dicomFiles, item);
                    if (PathUtils.isEmpty(item)) {
                        PathUtils.deleteDirectory(item, true);
                        LOG.debug("Clean remove directory: {}", item);
                    }
                } else if (!dicomFiles.contains(item.toString())) {
                    PathUtils.deletePath(item);
                    LOG.debug("Clean remove file: {}", item);
                }
            });
        } catch (IOException e) {
            LOG.error("Failed to remove non related files in: {}", dicomDirPath, e);
        }
    }

    /**
     * Check - should accept the file or not
     *
     * @param sourcePath path
     * @return true - accept, false - otherwise
     */
    private boolean acceptFile(Path sourcePath) {
        var ext = PathUtils.getPathExt(sourcePath).toUpperCase(Locale.getDefault());
        // check against extension
        if (StringUtils.isNotBlank(ext) && uploaderProperties.getSkipFileExt().contains(ext)) {
            return false;
        }
        return isDicom(sourcePath, sopClass -> !UploaderProperties.SKIP_SOP_CLASS.contains(sopClass));
    }

    /**
     * Decompress ISO file to some directory
     *
     * @param isoPath ISO file
     * @param outputDir decompress to this directory
     */
    private void decompressIso(Path isoPath, Path outputDir) {
        // Any failure opening or walking the image is only logged. The output directory may then
        // be empty or partly filled.
        try (IsoFileReader reader = new IsoFileReader(isoPath.toFile(), "0,1,0")) {
            var files = reader.convertTreeFilesToFlatList(reader.getAllFiles());
            files.forEach(file -> {
                if (!file.isDirectory()) {
                    // ISO internal path
                    var filePath = file.getFullFileName(File.separatorChar);
                    // The leading separator is dropped so resolve() treats the internal path as
                    // relative to outputDir.
                    var outFile = outputDir.resolve(filePath.substring(1)).toAbsolutePath().normalize();
                    // make sure output path is in output dir
                    if (outFile.startsWith(outputDir.toAbsolutePath().normalize())) {
                        // create output dir
                        PathUtils.createDirectories(outFile.getParent());
                        try (InputStream in = reader.getFileStream(file)) {
                            // extract file to tmpDir
                            Files.copy(in, outFile, StandardCopyOption.REPLACE_EXISTING);
                        } catch (IOException e) {
                            LOG.error("Failed to extract ISO file: {} internal file: {} to: {}", isoPath, filePath,
                                    outFile, e);
                        }
                    }
                }
            });
        } catch (Exception e) {
            LOG.error("Failed to read ISO file: {}", isoPath, e);
        }
    }

    /**
     * Read DICOMDIR attributes to {@link DicomObject}
     *
     * @param dicomPath DICOMDIR file
     * @return parsed values
     */
    private static DicomObject getAttributes(Path dicomPath) {
        try (InputStream inputStream = Files.newInputStream(dicomPath)) {
            DicomReader dcmReader = new CustomDicomReader();
            // get all DicomObject
            return dcmReader.read(inputStream, false);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Read DICOM SOP Class and delegate check to filter
     *
     * @param path dicom file path
     * @param filter check predicate
     * @return true if filter returns true, false - otherwise
     */
    private static boolean isDicom(Path path, Predicate<String> filter) {
        try (InputStream inputStream = Files.newInputStream(path)) {
            AtomicBoolean sop = new AtomicBoolean(false);
            DicomReader dcmReader = new CustomDicomReader();
            // read only SOP: (0002,0002) Media Storage SOP Class UID or (0008,0016) SOP Class UID
            dcmReader.addTagReadListener(event -> {
                int tag = event.getDataElement().getTag();
                int tagReadStatus = 1;
                try {
                    if (!sop.get() && (tag == Tag.MediaStorageSOPClassUID ||
                            tag == Tag.SOPClassUID)) {
                        sop.set(true);
                        tagReadStatus = 0;
                    }
                } catch (Exception ignore) {
                }

                if (sop.get() && tagReadStatus != 0) {
                    event.setStopReading(true);
                    event.setDataReadStatus(1);
                } else {
                    event.setDataReadStatus(tagReadStatus);
                }
            });
            DicomObject dicomObject = dcmReader.read(inputStream, false);
            SOPClassUID sopClassUid;
            try {
                // The dataset's SOP Class UID takes precedence. The file meta value is used only
                // when the dataset one was not read.
                if (dicomObject.get(Tag.SOPClassUID) != null) {
                    sopClassUid = (SOPClassUID) UID.getUIDEntry(dicomObject.getString(Tag.SOPClassUID, 0));
                } else {
                    sopClassUid = (SOPClassUID) UID.getUIDEntry(dicomObject.getFileMetaInformation()
                            .getString(Tag.MediaStorageSOPClassUID, 0));
                }
            } finally {
                dicomObject.clear();
            }
            // An unknown or blank UID rejects the file before the filter is consulted.
            return !(sopClassUid == null ||
                    sopClassUid.getValue().isBlank()) &&
                    filter.test(sopClassUid.getValue());
        } catch (Exception e) {
            LOG.error("Failed to read: {}", path, e);
            return false;
        }
    }

}
