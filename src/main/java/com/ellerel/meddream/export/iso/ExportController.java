package com.ellerel.meddream.export.iso;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.ellerel.meddream.content.aspect.ExportStudiesAccessControl;
import com.ellerel.meddream.exception.MedDreamException;
import com.ellerel.meddream.export.iso.model.ExportData;
import com.ellerel.meddream.export.iso.model.ISOVol;
import com.ellerel.meddream.export.iso.model.IsoResult;
import com.ellerel.meddream.export.model.ExportJobStatusResource;
import com.ellerel.meddream.export.model.ExportMessageResource;
import com.ellerel.meddream.export.service.DirectoryService;
import com.ellerel.meddream.export.service.TaskStatusService;
import com.ellerel.meddream.model.PreparationMessage;
import com.ellerel.meddream.model.resource.JobResource;
import com.ellerel.meddream.util.PathUtils;
import com.ellerel.meddream.util.ResponseEntityUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;

import lombok.Generated;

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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/export")
@Conditional(ExportControllerCondition.class)
public class ExportController {

    @Generated
    private static final Logger log = LoggerFactory.getLogger(ExportController.class);

    private final IsoService isoService;

    private final TaskStatusService taskStatusService;

    private final DirectoryService directoryService;

    public ExportController(IsoService isoService, TaskStatusService taskStatusService, DirectoryService directoryService) {
        this.isoService = isoService;
        this.taskStatusService = taskStatusService;
        this.directoryService = directoryService;
    }

    @Secured("ROLE_EXPORT_ISO")
    @GetMapping(value = "/sizes", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<byte[]> sizes() throws JsonProcessingException {
        return ResponseEntityUtils.create(isoService.getSizes());
    }

    @Secured("ROLE_EXPORT_ISO")
    @ExportStudiesAccessControl
    @PostMapping(value = "/begin", produces = MediaType.APPLICATION_JSON_VALUE, consumes = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<byte[]> export(@RequestBody ExportData parameters) {
        try {
            return ResponseEntityUtils.create(new JobResource(isoService.startIsoTask(parameters)), HttpStatus.ACCEPTED);
        } catch (Exception e) {
            throw wrapNonRecoverableError(e);
        }
    }

    @Secured("ROLE_EXPORT_ISO")
    @GetMapping(value = "/status/{jobId:.*}", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<byte[]> status(@PathVariable("jobId") String jobId) {
        try {
            TaskStatusService.TaskStatus taskStatus = taskStatusService.getTaskStatus(jobId);
            switch (taskStatus) {
                case STARTED:
                    return ResponseEntityUtils.create(new ExportJobStatusResource(ExportJobStatusResource.Status.PROCESSING, taskStatusService.getIsoTaskResult(jobId).getDetails()));
                case COMPLETED:
                    return ResponseEntityUtils.create(new ExportJobStatusResource(ExportJobStatusResource.Status.FINISHED,
                            Integer.toString(taskStatusService.getIsoTaskResult(jobId).getVolumes().size())));
                case FAILED:
                    PreparationMessage pm = taskStatusService.getPreparationMessage(jobId);
                    return ResponseEntityUtils.create(new ExportMessageResource(ExportMessageResource.MessageType.ERROR,
                            pm.getMessage(), pm.getMessageCode(), pm.getMessageParameters()), HttpStatus.UNPROCESSABLE_ENTITY);
                default:
                    return ResponseEntityUtils.create(new ExportJobStatusResource(ExportJobStatusResource.Status.PREPARING, null));
            }
        } catch (Exception e) {
            throw wrapNonRecoverableError(e);
        }
    }

    @Secured("ROLE_EXPORT_ISO")
    @PostMapping(value = "/clean/{jobId:.*}", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<Void> cleanJob(@PathVariable("jobId") String jobId) {
        try {
            if (TaskStatusService.TaskStatus.COMPLETED == taskStatusService.getTaskStatus(jobId)) {
                IsoResult isoResult = taskStatusService.getIsoTaskResult(jobId);
                Path tmpDir = isoResult.getVolumes().get(0).getFilePath().getParent();
                PathUtils.deleteDirectory(tmpDir, true);
            } else {
                taskStatusService.terminateTask(jobId);
            }

            return new ResponseEntity<>(HttpStatus.NO_CONTENT);
        } catch (Exception e) {
            throw wrapNonRecoverableError(e);
        }
    }

    @Secured("ROLE_EXPORT_ISO")
    @GetMapping(value = "/download/{jobId:.*}/volume/{volId:.*}")
    public ResponseEntity<Resource> volDownload(@PathVariable("volId") String volId, @PathVariable("jobId") String jobId,
                                                @RequestParam("extension") String extension) {
        try {
            if (TaskStatusService.TaskStatus.COMPLETED == taskStatusService.getTaskStatus(jobId)) {
                Optional<ISOVol> volume = taskStatusService.getIsoTaskResult(jobId).getVolumes().stream().filter(v -> v.getId().equals(volId)).findFirst();
                if (volume.isPresent() && PathUtils.existPath(volume.get().getFilePath())) {
                    Path filePath = volume.get().getFilePath();
                    if (!directoryService.isObsoleted(filePath)) {
                        Resource resource = new FileSystemResource(filePath);
                        String name = PathUtils.getFileName(filePath);
                        if (!name.endsWith(".zip") && "burn".equalsIgnoreCase(extension)) {
                            name = name.replace(".iso", ".burn");
                        }
                        HttpHeaders header = new HttpHeaders();
                        header.add(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=" + name);
                        header.add(HttpHeaders.CACHE_CONTROL, "no-cache, no-store, must-revalidate");
                        header.add(HttpHeaders.PRAGMA, "no-cache");
                        header.add(HttpHeaders.EXPIRES, "0");
                        return ResponseEntity.ok().headers(header).contentType(MediaType.APPLICATION_OCTET_STREAM)
                                .contentLength(Files.size(filePath)).body(resource);
                    }
                }
            }
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        } catch (Exception e) {
            throw wrapNonRecoverableError(e);
        }
    }

    private MedDreamException wrapNonRecoverableError(Exception exception) {
        String logRef = UUID.randomUUID().toString();
        log.error(logRef, exception);
        String standardErrMsg = String.format("Server side error occurred. Cause reference: %s", logRef);
        return new MedDreamException(standardErrMsg);
    }

}
