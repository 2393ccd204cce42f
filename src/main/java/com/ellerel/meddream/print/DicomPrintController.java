/*
 * Serves DICOM printing over REST under /dicom-print: it reads the print dialog settings, submits
 * a print job, reports a job's state and cancels a job. createJob turns the posted PrintData into
 * session parameters plus one page task per page. It hands them to DicomPrintTask under a fresh
 * random task ID and returns that ID only after passing it through EncryptionService.encrypt.
 * status and stopJob take that returned value, decrypt it back to the task ID and ask
 * DicomPrintTask for its PreparationMessage, so clients must send back exactly what createJob gave
 * them. Failures inside each handler's try block become a DicomPrintException that carries only a
 * log reference.
 */
package com.ellerel.meddream.print;

import com.ellerel.meddream.model.PreparationMessage;
import com.ellerel.meddream.model.resource.JobResource;
import com.ellerel.meddream.print.model.DicomPrintDialogSettingsResource;
import com.ellerel.meddream.print.model.JobStatusResource;
import com.ellerel.meddream.print.model.PrintData;
import com.ellerel.meddream.print.model.PrintFilmParameters;
import com.ellerel.meddream.print.model.PrintPageTaskParameters;
import com.ellerel.meddream.print.model.PrintSessionParameters;
import com.ellerel.meddream.print.model.TaskParameters;
import com.ellerel.meddream.service.EncryptionService;
import com.ellerel.meddream.util.CommonUtil;
import com.ellerel.meddream.util.ResponseEntityUtils;

import java.util.List;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Spring registers this controller only when DicomPrintCondition matches.
 */
@Slf4j
@RestController
@RequestMapping("/dicom-print")
@Conditional(DicomPrintCondition.class)
public class DicomPrintController {

    private static final Logger LOG = LoggerFactory.getLogger(DicomPrintController.class);
    /**
     * Applies encrypt to outgoing task IDs and decrypt to the job IDs that clients send back.
     */
    private final EncryptionService encryptionService;
    /**
     * Receives new jobs through execute, and is queried by task ID for PreparationMessage state or
     * asked to terminate a task.
     */
    private final DicomPrintTask dicomPrintTask;
    private final DicomPrintSettingsService dicomPrintSettingsService;

    public DicomPrintController(EncryptionService encryptionService, DicomPrintTask dicomPrintTask, DicomPrintSettingsService dicomPrintSettingsService) {
        this.encryptionService = encryptionService;
        this.dicomPrintTask = dicomPrintTask;
        this.dicomPrintSettingsService = dicomPrintSettingsService;
    }

    /**
     * Logs the full exception at error level under a random UUID and returns the
     * DicomPrintException rather than throwing it, so every caller writes throw on the result;
     * DicomPrintSettingsController reuses it too.
     */
    public static DicomPrintException wrapNonRecoverableError(final Throwable exception) {
        // Reference to the detailed error shown in a client instead of disclosing the error
        String logRef = UUID.randomUUID().toString();
        log.error(logRef, exception);
        return new DicomPrintException(String.format("Server side error occurred. Cause reference: %s", logRef));
    }

    /**
     * Returns the DICOM print settings
     *
     * @response.representation.200.body DicomPrintDialogSettingsResource
     */
    @GetMapping(value = "/settings", produces = {MediaType.APPLICATION_JSON_VALUE})
    public ResponseEntity<byte[]> getSettings() {
        try {
            // The service's settings are wrapped in DicomPrintDialogSettingsResource; a failure
            // while loading them also ends up as the log-reference exception.
            return ResponseEntityUtils.create(new DicomPrintDialogSettingsResource(dicomPrintSettingsService.getSettings()), HttpStatus.OK);
        } catch (Exception e) {
            throw wrapNonRecoverableError(e);
        }
    }

    /**
     * Create new DICOM print job and returns an identifier of the created job.
     *
     * @response.representation.202.body JobResource
     * @param payload print job data
     */
    @PostMapping(value = "/print", produces = {MediaType.APPLICATION_JSON_VALUE})
    public ResponseEntity<byte[]> createJob(@RequestBody final PrintData payload) {

        // The device ID is sanitized once and used both in the task parameters and in the
        // empty-pages log message.
        String deviceId = CommonUtil.sanitize(payload.getDeviceId());
        PrintSessionParameters printSessionParameters = new PrintSessionParameters();
        printSessionParameters.setNumOfCopies(payload.getNumOfCopies());
        printSessionParameters.setPriority(payload.getPriority());
        printSessionParameters.setFilmSessionLabel(payload.getFilmSessionLabel());

        // Each page maps to one PrintPageTaskParameters; annotation text is sanitized in place on
        // the payload's annotation object, and that same object is passed on, so the task sees
        // only sanitized text. Pages without an annotation pass null.
        List<PrintPageTaskParameters> printPageTaskParametersList = payload.getPages().stream().map(printPage -> {
            if (printPage.getAnnotation() != null) {
                printPage.getAnnotation().setAnnotationText(CommonUtil.sanitizeString(printPage.getAnnotation().getAnnotationText()));
            }
            return new PrintPageTaskParameters(new PrintFilmParameters(printPage),
                printPage.getImages(), printPage.getAnnotation());
        }).toList();

        // This check sits outside the try, so an empty page list surfaces as this plain message
        // rather than as a log-reference error.
        if (printPageTaskParametersList.isEmpty()) {
            LOG.error("Failed to create DICOM print job with empty pages for device: {}", deviceId);
            throw new DicomPrintException("Failed Dicom print - no pages to print");
        }

        try {
            // The random UUID is the internal task ID; execute receives it inside the parameters,
            // while the client only ever sees its encrypted form.
            TaskParameters taskParameters = new TaskParameters(UUID.randomUUID().toString(), payload.isColorPrint(), deviceId, printSessionParameters, printPageTaskParametersList);
            dicomPrintTask.execute(taskParameters);
            return ResponseEntityUtils.create(new JobResource(encryptionService.encrypt(taskParameters.taskId())), HttpStatus.ACCEPTED);
        } catch (Exception e) {
            LOG.debug("Failed to create DICOM print job with:{} ", payload);
            throw wrapNonRecoverableError(e);
        }
    }


    /**
     * Retrieve the state of DICOM print job.
     *
     * @param jobId a job identifier
     * @response.representation.200.body JobStatusResource
     */
    @GetMapping(value = "/status/{jobId:.*}", produces = {MediaType.APPLICATION_JSON_VALUE})
    public ResponseEntity<byte[]> status(@PathVariable("jobId") final String jobId) {
        try {
            // The decrypted value is the same task ID that createJob generated, so it can be used
            // directly as the DicomPrintTask key.
            String sanitizedJobId = CommonUtil.sanitizeString(jobId);
            String key = encryptionService.decrypt(sanitizedJobId);
            PreparationMessage preparationMessage = dicomPrintTask.getPreparationMessage(key);
            // No message for the key is reported as PREPARING with 200 rather than as an error, so
            // an ID the task does not know also reads as PREPARING.
            if (preparationMessage == null) {
                LOG.debug("DICOM print task with jobId: {} not running", sanitizedJobId);
                return ResponseEntityUtils.create(new JobStatusResource(JobStatusResource.Status.PREPARING), HttpStatus.OK);
            }
            // Status mapping: IN_PROGRESS gives PROCESSING; OK and TERMINATED both give FINISHED;
            // any other status gives ERROR with 422 Unprocessable Entity.
            if (preparationMessage.getStatus() == PreparationMessage.Status.IN_PROGRESS) {
                // Processing response
                return ResponseEntityUtils.create(new JobStatusResource(JobStatusResource.Status.PROCESSING, preparationMessage), HttpStatus.OK);
            } else if (preparationMessage.getStatus() == PreparationMessage.Status.OK || preparationMessage.getStatus() == PreparationMessage.Status.TERMINATED) {

                // Finished success response
                return ResponseEntityUtils.create(new JobStatusResource(JobStatusResource.Status.FINISHED, preparationMessage), HttpStatus.OK);
            } else {
                // Error response
                return ResponseEntityUtils.create(new JobStatusResource(JobStatusResource.Status.ERROR, preparationMessage), HttpStatus.UNPROCESSABLE_ENTITY);
            }
        } catch (Exception e) {
            throw wrapNonRecoverableError(e);
        }
    }

    /**
     * Stop DICOM print task
     *
     * @param jobId an identifier of the job
     */
    @GetMapping(value = "/cancel", produces = {MediaType.APPLICATION_JSON_VALUE})
    public ResponseEntity<Void> stopJob(@RequestParam(value = "jobId", required = false) String jobId) {
        try {
            String sanitizedJobId = CommonUtil.sanitizeString(jobId);
            // When the sanitized ID is null or empty, nothing is looked up or terminated, yet the
            // call still answers 204.
            if (StringUtils.isNotEmpty(sanitizedJobId)) {
                String key = encryptionService.decrypt(sanitizedJobId);
                PreparationMessage message = dicomPrintTask.getPreparationMessage(key);
                LOG.info("DICOM print task with jobId: {}, status: {}", sanitizedJobId, message);
                // Termination is requested only for a known task whose status is not OK, ERROR or
                // TERMINATED, so finished or unknown jobs are left untouched.
                if (message != null && PreparationMessage.Status.OK != message.getStatus() && PreparationMessage.Status.ERROR != message.getStatus() && PreparationMessage.Status.TERMINATED != message.getStatus()) {
                    dicomPrintTask.terminateTask(key);
                }
            }
            return new ResponseEntity<>(HttpStatus.NO_CONTENT);
        } catch (Exception e) {
            throw wrapNonRecoverableError(e);
        }
    }
}
