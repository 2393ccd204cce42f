/*
 * Builds a batch of upload jobs that send DICOM images to an upload service, one job per image. A
 * share request is validated first, then its images are grouped by study UID; every image in a
 * study shares one random directory id and reports that study's file count. When a job runs, it
 * reads the image from the gateway, optionally anonymizes it through temporary files, and hands
 * the stream and form fields to the uploader. All jobs from one call share a failure flag, so once
 * a job fails, any job that starts later skips its image.
 */
package com.ellerel.meddream.share.service;

import com.ellerel.dicom.library.manual.Anonymizer;
import com.ellerel.dicom.library.manual.Config;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.api.LicensingService;
import com.ellerel.meddream.exception.MedDreamException;
import com.ellerel.meddream.model.property.MedDreamProperties;
import com.ellerel.meddream.share.configuration.SendToDLServiceProperties;
import com.ellerel.meddream.util.IOUtils;
import com.ellerel.meddream.util.PathUtils;
import com.ellerel.uid.Product;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;
import jakarta.validation.Validator;
import jakarta.validation.constraints.NotEmpty;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.info.BuildProperties;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class SendToDLService {
    /**
     * Form-field keys for each upload; uploadToDicomLibrary fills their values.
     */
    static final String DIR_IDENT = "dirIdent";
    static final String FILE_IDENT = "fileIdent";
    static final String TOTAL_SIZE = "totalSize";
    static final String TOTAL_COUNT = "totalCount";
    static final String MAILFROM = "mailfrom";
    static final String MAILTO = "mailto";
    static final String MESSAGE = "message";
    static final String SUBJECT = "subject";
    static final String SERIAL = "serial";
    static final String LANGUAGE = "lang";
    private final LicensingService licensingService;
    private final SendToDLServiceProperties serviceConfig;
    private final GatewayWrapper gatewayWrapper;
    private final ImageToDLUploader uploader;
    private final Validator validator;
    private final BuildProperties buildProperties;
    /**
     * Fallback location for anonymization temp files, used only when the service configuration
     * gives no temp directory.
     */
    private final Path tempDir;

    @Autowired
    public SendToDLService(SendToDLServiceProperties serviceConfig, GatewayWrapper gatewayWrapper, ImageToDLUploader uploader, Validator validator, BuildProperties buildProperties, LicensingService licensingService, MedDreamProperties medDreamProperties) {
        this.serviceConfig = serviceConfig;
        this.gatewayWrapper = gatewayWrapper;
        this.uploader = uploader;
        this.validator = validator;
        this.buildProperties = buildProperties;
        this.licensingService = licensingService;
        this.tempDir = medDreamProperties.getTempDir();
    }

    /**
     * Runs Bean Validation on the request and joins every violation as "path message", separated
     * by commas, into one MedDreamException.
     */
    private void validateSettings(ImagesToSend imagesToSend) {
        Set<ConstraintViolation<ImagesToSend>> errorsFound = validator.validate(imagesToSend);
        if (!errorsFound.isEmpty()) {
            throw new MedDreamException("Invalid params", new ConstraintViolationException(errorsFound.stream().map(e -> e.getPropertyPath().toString() + " " + e.getMessage()).collect(Collectors.joining(", ")), errorsFound));
        }
    }

    /**
     * A null or empty session id yields parameters with no session entry.
     */
    private ExtraParameters getExtraParameters(String sessionId) {
        ExtraParameters extraParameters = new ExtraParameters();
        if (!StringUtils.isEmpty(sessionId)) {
            extraParameters.addParameter(ExtraParameters.Parameter.SESSION_ID, sessionId);
        }
        return extraParameters;
    }

    /**
     * Only builds the jobs; running them is left to the caller. Validation runs here, so an
     * invalid request throws before any job exists.
     */
    public List<Callable<ImageInstanceId>> createUploadTasks(ImagesToSend imagesToSend) {
        validateSettings(imagesToSend);

        ExtraParameters extraParameters = getExtraParameters(imagesToSend.getSessionId());

        // Example: three images of study A and two of study B give two groups. Each group gets its
        // own dirIdent, and totalCount is 3 or 2.
        Map<String, List<ImageInstanceId>> imagesByStudy = imagesToSend.images.stream().collect(Collectors.groupingBy(ImageInstanceId::getStudyUid));
        List<Callable<ImageInstanceId>> uploadTasks = new ArrayList<>(imagesToSend.images.size());
        // Shared by every job built here, across all studies, so one failure stops the jobs that
        // start afterwards.
        AtomicBoolean breakJobs = new AtomicBoolean(false);
        // One anonymizer Config, carrying product and build version, is reused by every job.
        Config config = new Config();
        config.setProduct(Product.MEDDREAM_WEB_DICOM_VIEWER);
        config.setVersion(buildProperties.getVersion());
        for (Map.Entry<String, List<ImageInstanceId>> study : imagesByStudy.entrySet()) {
            String clientId = UUID.randomUUID().toString();
            int fileCount = study.getValue().size();
            log.debug("Send studyUID {}, files :{}", study.getKey(), fileCount);
            for (ImageInstanceId image : study.getValue()) {
                uploadTasks.add(() -> {
                    // After a failure has been flagged, a job returns its image without fetching
                    // or uploading it, so a returned image does not prove it was sent.
                    if (breakJobs.get()) {
                        return image;
                    }
                    Path anonymizedDicomFile = null;
                    try {
                        InputStream imageAsStream = gatewayWrapper.getImageInputStream(image.getStorageId(), image.getStudyUid(), image.getSeriesUid(), image.getInstanceUid(), extraParameters);
                        // A level of 0 or below sends the gateway stream unchanged;
                        // anonymizedDicomFile then stays null.
                        if (imagesToSend.getAnonymizeLevel() > 0) {
                            anonymizedDicomFile = anonymizeDicomFile(config, image, imageAsStream, imagesToSend.getAnonymizeLevel());
                            // Swaps in a stream over the anonymized file; the gateway stream was
                            // already consumed and closed inside anonymizeDicomFile.
                            imageAsStream = Files.newInputStream(anonymizedDicomFile);
                        }
                        // the stream is closed by the upload
                        uploadToDicomLibrary(imageAsStream, imagesToSend, fileCount, clientId);
                    } catch (Exception e) {
                        // Set before rethrowing, so jobs starting later see the failure.
                        breakJobs.set(true);
                        log.error("Failed to upload dicom file {}, skipp other files jobs", image, e);
                        throw new RuntimeException("Failed to upload dicom file for " + image, e);
                    } finally {
                        // Removes the anonymized temp file whether the upload succeeded or failed.
                        PathUtils.deletePath(anonymizedDicomFile);
                    }
                    return image;
                });
            }
        }
        return uploadTasks;
    }

    /**
     * Copies the stream to a temp file, then runs the anonymizer into a sibling file whose name
     * adds "_anonym" (for example "x.dicom" becomes "x.dicom_anonym"). It deletes the copy and
     * returns the sibling's path; the caller owns that file.
     */
    public Path anonymizeDicomFile(Config config, ImageInstanceId imageId, InputStream originalDicomStream, int anonymizeLevel) throws IOException {
        String tempFileSuffix = ".dicom";
        Path origDicomFile = null;
        try {
            // The configured directory is created when missing; the fallback directory is used as
            // it is.
            if (serviceConfig.getTempDir() != null) {
                Files.createDirectories(serviceConfig.getTempDir());
                origDicomFile = Files.createTempFile(serviceConfig.getTempDir(), null, tempFileSuffix);
            } else {
                origDicomFile = Files.createTempFile(tempDir, null, tempFileSuffix);
            }
            Files.copy(originalDicomStream, origDicomFile, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException e) {
            IOUtils.closeQuietly(originalDicomStream);
            if (origDicomFile != null) {
                Files.deleteIfExists(origDicomFile);
            }
            throw e;
        }
        Path anonymizedFilePath = origDicomFile.getParent().resolve(origDicomFile.getFileName() + "_anonym");
        // The resource closes the already-read gateway stream once anonymization finishes or
        // fails.
        try (InputStream stream = originalDicomStream) {
            log.debug("Anonymize: {} with config:{}, origDicomFile:{}, anonymizedFilePath:{}, level:{}", imageId, config, origDicomFile, anonymizedFilePath, anonymizeLevel);
            // Level 2 rewrites UIDs only; any other level reaching here gets full anonymization.
            if (anonymizeLevel == 2) {
                Anonymizer.anonymizeUids(config, origDicomFile, anonymizedFilePath);
            } else {
                Anonymizer.anonymize(config, origDicomFile, anonymizedFilePath);
            }
        } finally {
            // The unanonymized copy is removed even if the anonymizer throws.
            Files.deleteIfExists(origDicomFile);
        }
        return anonymizedFilePath;
    }

    /**
     * Fills the form fields, passes them with the stream to the uploader, wraps any failure in a
     * RuntimeException and always closes the stream.
     */
    private void uploadToDicomLibrary(InputStream imageStream, ImagesToSend toSend, int fileCount, String clientId) {
        try {
            Map<String, Object> postData = new HashMap<>(8);
            postData.put(DIR_IDENT, clientId);
            // A fresh id per file, while dirIdent is shared by all files of one study.
            postData.put(FILE_IDENT, UUID.randomUUID().toString());
            // Taken from available() before any reading: the bytes the stream reports as readable
            // without blocking.
            postData.put(TOTAL_SIZE, imageStream.available());
            postData.put(TOTAL_COUNT, fileCount);
            postData.put(MAILFROM, toSend.mailReplyTo);
            postData.put(MAILTO, toSend.mailSendTo);
            postData.put(MESSAGE, toSend.message);
            postData.put(SUBJECT, toSend.subject);
            postData.put(LANGUAGE, toSend.language);
            // The license serial is fetched again for every uploaded file.
            postData.put(SERIAL, licensingService.getLicenseSerial());
            uploader.uploadImageToDicomLibrary(imageStream, postData);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(imageStream);
        }
    }

    /**
     * Dicom image identifier
     */
    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class ImageInstanceId {
        @NotEmpty
        String studyUid;
        @NotEmpty
        String seriesUid;
        @NotEmpty
        String instanceUid;
        @NotEmpty
        String storageId;

        public ImageInstanceId(String instanceUid, String storageId) {
            this("", "", instanceUid, storageId);
        }
    }

    /**
     * Parameters for data share
     */
    @NoArgsConstructor
    @Getter
    @Setter
    @EqualsAndHashCode
    public static class ImagesToSend {
        @NotEmpty
        Set<ImageInstanceId> images;
        @NotEmpty
        String mailSendTo;
        @NotEmpty
        String mailReplyTo;
        String message;
        String subject;
        String sessionId;
        String language;
        /**
         * Anonymize level: no anonymization (0), anonymize UIDs (2), standard anonymization otherwise
         */
        int anonymizeLevel = 1;

        /**
         * Leaves message and subject null and keeps anonymizeLevel at its default of 1.
         */
        public ImagesToSend(Set<ImageInstanceId> images, String mailSendTo, String mailReplyTo, String sessionId, String language) {
            this.images = images;
            this.mailReplyTo = mailReplyTo;
            this.mailSendTo = mailSendTo;
            this.sessionId = sessionId;
            this.language = language;
        }
    }

    /**
     * Holds a status code and message. The initial status of -1 matches neither SUCCESS (0) nor
     * ERROR (1) until a value is set.
     */
    @NoArgsConstructor
    @Setter
    static class DicomLibraryResponse {
        static final int SUCCESS = 0;
        static final int ERROR = 1;
        int status = -1;
        String message;

        public DicomLibraryResponse(int status) {
            this.status = status;
        }

        @Override
        public String toString() {
            // For example, status 0 with no message prints "status: 0, message: null".
            return "status: " + status + ", message: " + message;
        }
    }
}
