/*
 * Exposes a DICOM upload workflow under /uploader, registered only when UploaderCondition matches
 * and callable only with the ROLE_UPLOAD_DICOM_FILES role. A client reads limits from /settings
 * and posts files to /upload, which stores them in a temp directory keyed by the client id joined
 * with the HTTP session id. It then calls /send with the same id to start UploaderTask on that
 * directory. /send returns an encrypted task id, which /status polls and /cancel uses either to
 * terminate the task or, failing that, to delete the staged files. Unexpected errors become an
 * UploaderException that carries only a random reference, while the full cause is logged under
 * that reference.
 */
package com.ellerel.meddream.uploader;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.ellerel.meddream.model.PreparationMessage;
import com.ellerel.meddream.model.resource.JobResource;
import com.ellerel.meddream.service.EncryptionService;
import com.ellerel.meddream.uploader.model.Device;
import com.ellerel.meddream.uploader.model.MessageResource;
import com.ellerel.meddream.uploader.model.TaskParameters;
import com.ellerel.meddream.uploader.model.UploaderException;
import com.ellerel.meddream.uploader.model.UploaderJobStatusResource;
import com.ellerel.meddream.uploader.service.UploaderDirectoryService;
import com.ellerel.meddream.uploader.service.UploaderTask;
import com.ellerel.meddream.util.CommonUtil;
import com.ellerel.meddream.util.PathUtils;
import com.ellerel.meddream.util.ResponseEntityUtils;
import com.ellerel.trustedmessages.MessageCodes;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.constraints.NotNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.web.servlet.MultipartProperties;
import org.springframework.context.annotation.Conditional;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@RestController
@RequestMapping("/uploader")
@Conditional(UploaderCondition.class)
public class UploaderController {

    private static final Logger LOG = LoggerFactory.getLogger(UploaderController.class);

    private final UploaderDirectoryService uploaderDirectoryService;

    private final EncryptionService encryptionService;

    private final UploaderTask uploaderTask;

    private final MultipartProperties multipartProperties;


    public UploaderController(EncryptionService encryptionService, UploaderDirectoryService uploaderDirectoryService,
                             UploaderTask uploaderTask, MultipartProperties multipartProperties) {
        this.encryptionService = encryptionService;
        this.uploaderDirectoryService = uploaderDirectoryService;
        this.uploaderTask = uploaderTask;
        this.multipartProperties = multipartProperties;

    }

    /**
     * Returns available devices and upload limits.
     *
     * @return available devices and upload settings
     */
    @Secured({ "ROLE_UPLOAD_DICOM_FILES" })
    @GetMapping(value = "/settings", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<byte[]> getDevices() {
        try {
            // Sizes are sent in bytes through DataSize.toBytes so the client can check files
            // before posting, e.g. a 10MB limit is reported as 10485760.
            Map<String, Object> result = new HashMap<>();
            result.put("devices", uploaderDirectoryService.getUploaderProperties().getDevices());
            result.put("maxFileSize", multipartProperties.getMaxFileSize().toBytes());
            result.put("maxRequestSize", multipartProperties.getMaxRequestSize().toBytes());
            result.put("uploadThreadCount", uploaderDirectoryService.getUploaderProperties().getUploadThreadCount());
            return ResponseEntityUtils.create(result, HttpStatus.OK);
        } catch (Exception e) {
            throw wrapNonRecoverableError(e);
        }
    }

    /**
     * Method for uploading files.
     * Files are saved into temp locations under Id.
     *
     * @param id    uuid of uploading files
     * @param files uploading files
     * @return empty body
     */
    @Secured({ "ROLE_UPLOAD_DICOM_FILES" })
    @PostMapping(value = "/upload", consumes = MediaType.MULTIPART_FORM_DATA_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<byte[]> upload(@RequestParam("id") @NotNull String id, @RequestParam("files") MultipartFile[] files, HttpServletRequest request) {
        Path tmpPath = null;

        // The directory key is the sanitized id followed by the session id, so staged files belong
        // to one session; send and stopJob build the same key and must stay in step with this.
        String sanitizedId = CommonUtil.sanitizeString(id);
        try {
            // Upload obtains its directory with getNextTempDir, while send and stopJob look the
            // same key up with getTempDir.
            tmpPath = uploaderDirectoryService.getNextTempDir(sanitizedId + request.getSession().getId());
            for (MultipartFile file : files) {
                // saveFile catches its own failures, so one bad part is logged and skipped without
                // aborting the rest of the request.
                saveFile(file, tmpPath);
            }
            // If every part was empty, unnamed, rejected or failed, the directory is removed and a
            // 422 "no files" message is returned instead of 204.
            if (PathUtils.isDirEmpty(tmpPath)) {
                PathUtils.deletePath(tmpPath);
                return noFilesUploaded();
            }
            LOG.info("Uploader id: {} saved files to: {}", sanitizedId, tmpPath);
            return new ResponseEntity<>(HttpStatus.NO_CONTENT);
        } catch (OutOfMemoryError | Exception e) {
            PathUtils.deleteDirectory(tmpPath, true);
            throw wrapNonRecoverableError(e);
        }
    }

    /**
     * Writes one multipart part under tmpPath using its sanitized original filename, skipping
     * parts that are empty or have no name.
     */
    private void saveFile(MultipartFile file, Path tmpPath) {
        Path destinationFile = null;
        try {
            if (!file.isEmpty() && file.getOriginalFilename() != null) {
                // Both paths are made absolute and normalized so ".." segments are resolved before
                // the containment test, e.g. base /tmp/u with name "../x" gives /tmp/x, which
                // fails startsWith and is skipped.
                Path basePath = tmpPath.toAbsolutePath().normalize();
                Path candidate = basePath.resolve(CommonUtil.sanitizeString(file.getOriginalFilename()))
                        .normalize();
                // A name that resolves to the base itself, such as ".", is also rejected, because
                // transferTo would target the directory rather than a file.
                if (!candidate.startsWith(basePath) || candidate.equals(basePath)) {
                    LOG.warn("Uploader skipped file outside of upload directory: {}", file);
                    return;
                }
                destinationFile = candidate;

                // The name may contain separators, e.g. "a/b.dcm", so the parent folders under the
                // base are created before writing.
                Files.createDirectories(destinationFile.getParent());
                file.transferTo(destinationFile);
                LOG.debug("Uploader saved file: {}", destinationFile);
            }
        } catch (Exception e) {
            LOG.error("Failed to upload file: {}", file, e);
            // This removes whatever was written for this part; destinationFile is still null if
            // the failure happened before the path was chosen.
            PathUtils.deleteDirectory(destinationFile, true);
        }
    }

    /**
     * This helper is shared by upload and send and builds a 422 ERROR message with the
     * UPLOADER_NO_FILES_UPLOADED text and code.
     */
    private ResponseEntity<byte[]> noFilesUploaded() throws JsonProcessingException {
        return ResponseEntityUtils.create(new MessageResource(MessageResource.MessageType.ERROR,
                MessageCodes.UPLOADER_NO_FILES_UPLOADED.getMessage(), MessageCodes.UPLOADER_NO_FILES_UPLOADED.getCode(), null), HttpStatus.UNPROCESSABLE_ENTITY);
    }

    /**
     * Task for sending all files under Id directory to the selected device.
     *
     * @param id       of files directory
     * @param deviceId device id
     * @return task id
     */
    @Secured({ "ROLE_UPLOAD_DICOM_FILES" })
    @GetMapping(value = "/send", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<byte[]> send(@RequestParam("id") @NotNull String id, @RequestParam("deviceId") @NotNull String deviceId, HttpServletRequest request) throws JsonProcessingException {

        String sanitizedId = CommonUtil.sanitizeString(id);
        String sanitizedDeviceId = CommonUtil.sanitizeString(deviceId);

        Path tmpPath = uploaderDirectoryService.getTempDir(sanitizedId + request.getSession().getId());

        // A key that resolves outside the uploader root, or a directory with nothing staged, is
        // answered as "no files" and nothing is sent.
        if (!PathUtils.pathContains(tmpPath, uploaderDirectoryService.getRootDirectory()) || PathUtils.isDirEmpty(tmpPath)) {
            return noFilesUploaded();
        }

        LOG.debug("Send uploaded files id: {}, device id: {}", sanitizedId, sanitizedDeviceId);

        Device device = uploaderDirectoryService.getDevice(sanitizedDeviceId);

        // With an unknown or invalid device the staged files are deleted, so the client must
        // upload them again before retrying.
        if (device == null || !device.isValid()) {
            LOG.debug("Remove uploaded files with directory: {}", tmpPath);
            PathUtils.deleteDirectory(tmpPath, true);
            return ResponseEntityUtils.create(new MessageResource(MessageResource.MessageType.ERROR,
                    MessageCodes.UPLOADER_FAIL_SEND_NO_DEVICE.getMessage(), MessageCodes.UPLOADER_FAIL_SEND_NO_DEVICE.getCode(), null), HttpStatus.UNPROCESSABLE_ENTITY);
        }

        try {
            // The task id is a fresh random UUID; only its encrypted form leaves the server, and
            // status and stopJob decrypt it back into the task key.
            TaskParameters taskParameters = new TaskParameters(UUID.randomUUID().toString(), sanitizedDeviceId, tmpPath);

            // The caller's Authentication is taken from this request's security context and handed
            // to the task together with the parameters.
            uploaderTask.execute(taskParameters, SecurityContextHolder.getContext().getAuthentication());
            return ResponseEntityUtils.create(new JobResource(encryptionService.encrypt(taskParameters.getTaskId())), HttpStatus.ACCEPTED);
        } catch (Exception e) {
            // If starting the task fails, the staged directory is removed before the error is
            // wrapped.
            LOG.debug("Remove uploaded files with directory: {}", tmpPath);
            PathUtils.deleteDirectory(tmpPath, true);
            throw wrapNonRecoverableError(e);
        }
    }

    /**
     * Request job status
     *
     * @param jobId: job id
     */
    @Secured({ "ROLE_UPLOAD_DICOM_FILES" })
    @GetMapping(value = "/status/{jobId:.*}", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<byte[]> status(@PathVariable("jobId") String jobId) {
        try {
            String sanitizedJobId = CommonUtil.sanitizeString(jobId);
            // The job id from the path is decrypted to recover the task key that send generated.
            String key = encryptionService.decrypt(sanitizedJobId);
            PreparationMessage preparationMessage = uploaderTask.getPreparationMessage(key);

            // A missing message for the key is reported as PREPARING with 200, not as an unknown
            // job.
            if (preparationMessage == null) {
                LOG.debug("Upload task with jobId: {} not running", sanitizedJobId);
                return ResponseEntityUtils.create(new UploaderJobStatusResource(UploaderJobStatusResource.Status.PREPARING,
                        new PreparationMessage(null, MessageCodes.UPLOADER_PREPARING_FILES.getMessage(), MessageCodes.UPLOADER_PREPARING_FILES.getCode(), null)), HttpStatus.OK);
            }

            if (preparationMessage.getStatus() == PreparationMessage.Status.IN_PROGRESS) {
                return ResponseEntityUtils.create(new UploaderJobStatusResource(UploaderJobStatusResource.Status.PROCESSING, preparationMessage), HttpStatus.OK);
            }

            // Status mapping: IN_PROGRESS gives PROCESSING; OK and TERMINATED both give FINISHED;
            // any other status, such as ERROR, gives ERROR with 422.
            if (preparationMessage.getStatus() == PreparationMessage.Status.OK || preparationMessage.getStatus() == PreparationMessage.Status.TERMINATED) {
                return ResponseEntityUtils.create(new UploaderJobStatusResource(UploaderJobStatusResource.Status.FINISHED, preparationMessage), HttpStatus.OK);
            }

            return ResponseEntityUtils.create(new UploaderJobStatusResource(UploaderJobStatusResource.Status.ERROR, preparationMessage), HttpStatus.UNPROCESSABLE_ENTITY);
        } catch (Exception e) {
            throw wrapNonRecoverableError(e);
        }
    }

    /**
     * Stops task if it is running and removes files from directory.
     *
     * @param jobId encrypted task id
     * @param id    directory id
     */
    @Secured({ "ROLE_UPLOAD_DICOM_FILES" })
    @GetMapping(value = "/cancel", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<Void> stopJob(@RequestParam(value = "id", required = false) String id,
                                        @RequestParam(value = "jobId", required = false) String jobId, HttpServletRequest request) {

        // Both parameters are optional, so the request can name a job, a staged directory, or
        // both.
        String sanitizedId = CommonUtil.sanitizeString(id);
        String sanitizedJobId = CommonUtil.sanitizeString(jobId);
        try {
            if (StringUtils.isNotEmpty(sanitizedJobId)) {
                String key = encryptionService.decrypt(sanitizedJobId);
                PreparationMessage message = uploaderTask.getPreparationMessage(key);
                LOG.info("Upload task with jobId: {}, id: {}, status: {}", sanitizedJobId, sanitizedId, message);

                // The task is terminated only if a message exists and its status is not OK, ERROR
                // or TERMINATED. Clearing sanitizedId then skips the directory cleanup below for a
                // task that was still running.
                if (message != null && PreparationMessage.Status.OK != message.getStatus() && PreparationMessage.Status.ERROR != message.getStatus()
                        && PreparationMessage.Status.TERMINATED != message.getStatus()) {
                    uploaderTask.terminateTask(key);
                    sanitizedId = "";
                }
            }

            // The directory is cleaned when no job id was given, when the job had no message, or
            // when it had already reached a final status; it goes through the same root and
            // emptiness checks as send.
            if (StringUtils.isNotEmpty(sanitizedId)) {
                Path sendDirectory = uploaderDirectoryService.getTempDir(sanitizedId + request.getSession().getId());
                if (PathUtils.pathContains(sendDirectory, uploaderDirectoryService.getRootDirectory()) && !PathUtils.isDirEmpty(sendDirectory)) {
                    LOG.info("Clean upload task with jobId: {}, id: {}, directory: {}", sanitizedJobId, sanitizedId, sendDirectory);
                    PathUtils.deleteDirectory(sendDirectory, true);
                }
            }

            // The response is 204 whether or not anything was terminated or deleted.
            return new ResponseEntity<>(HttpStatus.NO_CONTENT);
        } catch (Exception e) {
            throw wrapNonRecoverableError(e);
        }
    }

    /**
     * The full exception is logged under a random UUID, and the client sees only "Server side
     * error occurred. Cause reference: " followed by that UUID, which links the response to the
     * log entry.
     */
    private UploaderException wrapNonRecoverableError(Throwable exception) {
        String logRef = UUID.randomUUID().toString();
        log.error(logRef, exception);
        return new UploaderException(String.format("Server side error occurred. Cause reference: %s", logRef));
    }
}
