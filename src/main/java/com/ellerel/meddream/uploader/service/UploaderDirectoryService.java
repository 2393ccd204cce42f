package com.ellerel.meddream.uploader.service;

import com.ellerel.meddream.api.DcmSndPropertiesHolder;
import com.ellerel.meddream.model.property.MedDreamProperties;
import com.ellerel.meddream.uploader.UploaderCondition;
import com.ellerel.meddream.uploader.configuraton.UploaderProperties;
import com.ellerel.meddream.uploader.model.Device;
import com.ellerel.meddream.uploader.model.UploaderException;
import com.ellerel.meddream.util.PathUtils;

import java.nio.file.Files;
import java.nio.file.Path;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Service;

@Service
@Conditional(UploaderCondition.class)
@Getter
public class UploaderDirectoryService {

    private static final Logger LOG = LoggerFactory.getLogger(UploaderDirectoryService.class);

    public static final String UPLOAD_DIR_PREFIX = "_upload";

    private final MedDreamProperties medDreamProperties;
    private final UploaderProperties uploaderProperties;
    private final DcmSndPropertiesHolder dcmSndProperties;

    public UploaderDirectoryService(MedDreamProperties medDreamProperties,
                                    UploaderProperties uploaderProperties,
                                    DcmSndPropertiesHolder dcmSndProperties) {
        this.medDreamProperties = medDreamProperties;
        this.uploaderProperties = uploaderProperties;
        this.dcmSndProperties = dcmSndProperties;
    }

    /**
     * Creates the upload temp directory for a session with the provided id.
     * To get the current directory use {@link this#getTempDir(String)}
     *
     * @param id Session identifier
     * @return temp directory absolute path
     * @throws UploaderException - if the directory could not be created
     */
    public Path getNextTempDir(String id) {
        var tempDir = getTempDir(id);
        if (!PathUtils.createDirectory(tempDir)) {
            LOG.error("Failed to create temp directory [{}]", tempDir);
            throw new UploaderException("Failed to create temp directory");
        }
        return tempDir.toAbsolutePath();
    }

    /**
     * @param id Session identifier
     * @return temp directory Path
     */
    public Path getTempDir(String id) {
        return getRootDirectory().resolve(id + UPLOAD_DIR_PREFIX).toAbsolutePath();
    }

    /**
     * Get uploader base directory for temp directories
     *
     * @return directory for holding temp upload directories
     */
    public Path getRootDirectory() {
        // An empty uploader temp dir falls back to the "uploader" subdirectory of the general temp
        // dir.
        var tempDir = uploaderProperties.getTempDir();
        if (PathUtils.isEmpty(tempDir)) {
            tempDir = medDreamProperties.getTempDir().resolve("uploader");
        }

        // Missing directories are created on every call. A failure surfaces as
        // IllegalArgumentException, not UploaderException.
        if (!PathUtils.existPath(tempDir)) {
            try {
                Files.createDirectories(tempDir);
            } catch (Exception ex) {
                LOG.error("Upload directory not found:{}", tempDir);
                throw new IllegalArgumentException("Upload directory not found and could not be created!", ex);
            }
        }
        return tempDir;
    }

    /**
     * Scans a file(directory) for DICOM files and removes non DICOM files.
     * If it's an archive - decompresses and scans the content also
     *
     * @param tmpPath file to scan
     */
    public void scanFiles(Path tmpPath) {
        // tmpPath is both the scan root and the deletion boundary, so only files under it can be
        // removed through removeFile.
        var scanner = new FileScanner(uploaderProperties, tmpPath);
        scanner.scanFile(tmpPath);
    }

    /**
     * Device ids are compared case-insensitively. The first match wins, and null is returned when
     * none match.
     */
    public Device getDevice(String id) {
        return uploaderProperties.getDevices().stream().filter(device -> device.getId().equalsIgnoreCase(id))
                .findFirst().orElse(null);
    }

}
