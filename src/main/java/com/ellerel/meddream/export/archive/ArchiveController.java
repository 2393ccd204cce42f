/*
 * Exposes the archive export REST API under /archive and is registered only when the archive
 * feature flag is on. Three POST endpoints start an archive task through ArchiveService for
 * studies, a series or an instance, and answer 202 Accepted with a job id. Clients then poll
 * status, fetch the finished file from download, and call clean to remove it or cancel the job.
 * Every endpoint requires ROLE_EXPORT_ARCH and passes any exception through
 * wrapNonRecoverableError, so clients see only a generic message with a log reference.
 */
package com.ellerel.meddream.export.archive;

import com.ellerel.meddream.content.aspect.ExportStudiesAccessControl;
import com.ellerel.meddream.content.aspect.ParamsRequestBodyAndStudyUidAccessControl;
import com.ellerel.meddream.exception.MedDreamException;
import com.ellerel.meddream.export.archive.model.ArchiveResult;
import com.ellerel.meddream.export.model.ExportJobStatusResource;
import com.ellerel.meddream.export.model.ExportMessageResource;
import com.ellerel.meddream.export.service.DirectoryService;
import com.ellerel.meddream.export.service.TaskStatusService;
import com.ellerel.meddream.model.PreparationMessage;
import com.ellerel.meddream.model.archive.ParamsRequestBody;
import com.ellerel.meddream.model.archive.StudiesRequestBody;
import com.ellerel.meddream.model.resource.JobResource;
import com.ellerel.meddream.util.CommonUtil;
import com.ellerel.meddream.util.PathUtils;
import com.ellerel.meddream.util.ResponseEntityUtils;
import com.ellerel.meddream.util.UidUtils;

import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/archive")
@Conditional(ArchiveControllerCondition.class)
public class ArchiveController {

    private static final Logger LOG = LoggerFactory.getLogger(ArchiveController.class);

    private final ArchiveService archiveService;
    private final TaskStatusService taskStatusService;
    private final DirectoryService directoryService;

    public ArchiveController(ArchiveService archiveService, TaskStatusService taskStatusService,
                             DirectoryService directoryService) {
        this.archiveService = archiveService;
        this.taskStatusService = taskStatusService;
        this.directoryService = directoryService;
    }

    @Secured({"ROLE_EXPORT_ARCH"})
    @ExportStudiesAccessControl
    @PostMapping(value = "/studies", produces = "application/json")
    public ResponseEntity<byte[]> archiveStudies(@RequestBody StudiesRequestBody studiesRequestBody) {
        try {
            // The id from ArchiveService is already encrypted, so the client never sees the raw
            // task id.
            JobResource jobResource = new JobResource(archiveService.archiveStudies(studiesRequestBody.getFormat(), studiesRequestBody.getStudies()));
            return ResponseEntityUtils.create(jobResource, HttpStatus.ACCEPTED);
        } catch (Exception e) {
            throw wrapNonRecoverableError(e);
        }
    }

    /**
     * The .* path patterns let UIDs containing dots match in full; the access-control annotation
     * points at argument 0 for the request body and argument 1 for the study UID.
     */
    @Secured({"ROLE_EXPORT_ARCH"})
    @ParamsRequestBodyAndStudyUidAccessControl(paramsRequestBodyParameterIndex = 0, studyUidParameterIndex = 1)
    @PostMapping(value = "/studies/{studyUid:.*}/series/{seriesUid:.*}", produces = "application/json")
    public ResponseEntity<byte[]> archiveSeries(@RequestBody ParamsRequestBody paramsRequestBody, @PathVariable("studyUid") final String studyUid, @PathVariable("seriesUid") final String seriesUid) {
        try {
            // Storage id and format pass through CommonUtil.sanitize, and UidUtils turns the raw
            // series path value into a series instance UID before the task is created.
            JobResource jobResource = new JobResource(archiveService.archiveSeries(CommonUtil.sanitize(paramsRequestBody.getStorageId()), studyUid, UidUtils.getSeriesInstanceUid(seriesUid), CommonUtil.sanitize(paramsRequestBody.getFormat())));
            return ResponseEntityUtils.create(jobResource, HttpStatus.ACCEPTED);
        } catch (Exception e) {
            throw wrapNonRecoverableError(e);
        }
    }

    @Secured({"ROLE_EXPORT_ARCH"})
    @ParamsRequestBodyAndStudyUidAccessControl(paramsRequestBodyParameterIndex = 0, studyUidParameterIndex = 1)
    @PostMapping(value = "/studies/{studyUid:.*}/series/{seriesUid:.*}/images/{imageUid:.*}", produces = "application/json")
    public ResponseEntity<byte[]> archiveInstance(@RequestBody ParamsRequestBody paramsRequestBody, @PathVariable("studyUid") final String studyUid, @PathVariable("seriesUid") final String seriesUid, @PathVariable("imageUid") final String imageUid) {
        try {
            // Same as the series endpoint, with the image path value also converted to a SOP
            // instance UID.
            JobResource jobResource = new JobResource(archiveService.archiveInstance(CommonUtil.sanitize(paramsRequestBody.getStorageId()), studyUid, UidUtils.getSeriesInstanceUid(seriesUid), UidUtils.getSopInstanceUid(imageUid), CommonUtil.sanitize(paramsRequestBody.getFormat())));
            return ResponseEntityUtils.create(jobResource, HttpStatus.ACCEPTED);
        } catch (Exception e) {
            throw wrapNonRecoverableError(e);
        }
    }

    @Secured({"ROLE_EXPORT_ARCH"})
    @GetMapping(value = "/status/{jobId:.*}", produces = "application/json")
    public ResponseEntity<byte[]> status(@PathVariable("jobId") String jobId) {
        try {
            TaskStatusService.TaskStatus taskStatus = taskStatusService.getTaskStatus(jobId);

            // STARTED maps to PROCESSING, COMPLETED to FINISHED with the allExported flag as a
            // string ("true" or "false"), FAILED to 422 with the stored message, code and
            // parameters, and any other status to PREPARING.
            return switch (taskStatus) {
                case STARTED -> ResponseEntityUtils.create(new ExportJobStatusResource(ExportJobStatusResource.Status.PROCESSING, null));
                case COMPLETED -> ResponseEntityUtils.create(new ExportJobStatusResource(ExportJobStatusResource.Status.FINISHED, Boolean.toString(taskStatusService.getArchiveTaskResult(jobId).isAllExported())));
                case FAILED -> {
                    PreparationMessage pm = taskStatusService.getPreparationMessage(jobId);
                    ExportMessageResource messageResource = new ExportMessageResource(ExportMessageResource.MessageType.ERROR,
                            pm.getMessage(), pm.getMessageCode(), pm.getMessageParameters());
                    yield ResponseEntityUtils.create(messageResource, HttpStatus.UNPROCESSABLE_ENTITY);
                }
                // Covers every status not listed above, so a new TaskStatus value reports as
                // PREPARING until a case is added for it.
                default -> ResponseEntityUtils.create(new ExportJobStatusResource(ExportJobStatusResource.Status.PREPARING, null));
            };
        } catch (Exception e) {
            throw wrapNonRecoverableError(e);
        }
    }

    @Secured({"ROLE_EXPORT_ARCH"})
    @PostMapping(value = "/clean/{jobId:.*}", produces = "application/json")
    public ResponseEntity<Void> cleanJob(@PathVariable("jobId") String jobId) {
        try {
            if (TaskStatusService.TaskStatus.COMPLETED == taskStatusService.getTaskStatus(jobId)) {
                ArchiveResult archiveResult = taskStatusService.getArchiveTaskResult(jobId);
                // The zip path is resolved directly inside the task's temp directory, so its
                // parent is that directory and this removes the archive together with everything
                // else the task left there.
                Path tmpDir = archiveResult.getZipPath().getParent();
                PathUtils.deleteDirectory(tmpDir, true);
            } else {
                taskStatusService.terminateTask(jobId);
            }

            return new ResponseEntity<>(HttpStatus.NO_CONTENT);
        } catch (Exception e) {
            throw wrapNonRecoverableError(e);
        }
    }

    @Secured({"ROLE_EXPORT_ARCH"})
    @GetMapping(value = "/download/{jobId:.*}", produces = "application/json")
    public ResponseEntity<Resource> download(@PathVariable("jobId") String jobId) {
        try {
            // Returns 404 both when the job is not completed and when DirectoryService reports the
            // zip as obsoleted, so a client cannot tell the two cases apart.
            if (TaskStatusService.TaskStatus.COMPLETED == taskStatusService.getTaskStatus(jobId)) {
                ArchiveResult archiveResult = taskStatusService.getArchiveTaskResult(jobId);
                Path zipPath = archiveResult.getZipPath();
                if (!directoryService.isObsoleted(zipPath)) {
                    long fileSize = Files.size(zipPath);
                    String name;
                    // A blank stored file name falls back to the on-disk name, e.g.
                    // "Exported_<yyyyMMdd>.zip".
                    if (archiveResult.getFileName().isBlank()) {
                        name = zipPath.getFileName().toString();
                    } else {
                        name = archiveResult.getFileName();
                    }
                    FileSystemResource resource = new FileSystemResource(zipPath);
                    return makeDownloadFileResponse(name, fileSize, resource);
                }
            }
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        } catch (Exception e) {
            throw wrapNonRecoverableError(e);
        }
    }

    /**
     * Builds a 200 response that streams the file, with no-cache headers for HTTP/1.1, HTTP/1.0
     * and an expired date, and a content length taken from the size read before this call.
     */
    private ResponseEntity<Resource> makeDownloadFileResponse(String name, long fileSize, FileSystemResource resource) {
        HttpHeaders header = new HttpHeaders();
        header.add("Content-Disposition", getAttachmentHeaderValue(name));
        header.add("Cache-Control", "no-cache, no-store, must-revalidate");
        header.add("Pragma", "no-cache");
        header.add("Expires", "0");
        // The content type is guessed from the download name's extension; when no guess is found,
        // it falls back to application/octet-stream and logs a warning.
        String contentType = URLConnection.guessContentTypeFromName(name);
        if (contentType == null) {
            LOG.warn("Can't determine Content Type for name '{}', using default", name);
            contentType = "application/octet-stream";
        }
        return ResponseEntity.ok()
                .headers(header)
                .contentType(MediaType.parseMediaType(contentType))
                .contentLength(fileSize)
                .body(resource);
    }

    private String getAttachmentHeaderValue(String fileName) {
        // URL-encoding keeps quotes and non-ASCII out of the quoted header value; a name made only
        // of letters, digits, underscores and dots passes unchanged, a space becomes "+", and
        // other characters become %XX UTF-8 sequences.
        fileName = URLEncoder.encode(fileName, StandardCharsets.UTF_8);
        return "attachment; filename=\"" + fileName + "\"";
    }

    /**
     * Logs the full exception under a fresh random reference and returns an exception that carries
     * only that reference, so internal details stay on the server while a client report can still
     * be matched to the log.
     */
    private MedDreamException wrapNonRecoverableError(Exception exception) {
        String logRef = UUID.randomUUID().toString();
        log.error(logRef, exception);
        String standardErrMsg = String.format("Server side error occurred. Cause reference: %s", logRef);
        return new MedDreamException(standardErrMsg);
    }
}
