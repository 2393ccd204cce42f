/*
 * Exposes the forward REST endpoints, which are registered only when ForwardControllerCondition
 * allows them: listing the configured target PACSes, starting a forward job, and polling its
 * status. A send request is filled in with patient data from study metadata, matched to configured
 * PACSes by their store SCP AE title, and handed to the shared ForwardTask. The task id that comes
 * out is encrypted and returned as the job id. The status endpoint decrypts that id with the same
 * EncryptionService and maps the task state to a response.
 */
package com.ellerel.meddream.forward;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.ellerel.meddream.api.SystemSettingsService;
import com.ellerel.meddream.cache.model.StudyId;
import com.ellerel.meddream.content.provider.impl.StudyMetadataProviderWrapper;
import com.ellerel.meddream.exception.MedDreamException;
import com.ellerel.meddream.forward.model.ForwardStudy;
import com.ellerel.meddream.forward.model.ForwardStudyTaskParams;
import com.ellerel.meddream.forward.model.JobStatusResource;
import com.ellerel.meddream.forward.model.PacsResource;
import com.ellerel.meddream.forward.task.ForwardTask;
import com.ellerel.meddream.forward.validator.ForwardParamValidator;
import com.ellerel.meddream.model.resource.JobResource;
import com.ellerel.meddream.model.resource.MessageResource;
import com.ellerel.meddream.model.resource.StudyStructureResource;
import com.ellerel.meddream.model.resource.SystemFileSettingsResource;
import com.ellerel.meddream.service.EncryptionService;
import com.ellerel.meddream.util.AttributeFormat;
import com.ellerel.meddream.util.ResponseEntityUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.Valid;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Conditional;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Conditional(ForwardControllerCondition.class)
@RestController
@RequestMapping("/forward")
@Slf4j
public class ForwardController {

    private final SystemSettingsService systemSettingsService;
    private final ForwardTask forwardTask;
    private final StudyMetadataProviderWrapper studyMetadataProviderWrapper;
    /**
     * Encrypts task ids into the job ids returned by send and decrypts them again in status.
     */
    final EncryptionService encryptionService;
    /**
     * Cached target PACS list; null until getForwardPacses first loads it from the file settings.
     */
    private List<SystemFileSettingsResource.ForwardPacs> forwardPacses;

    /**
     * Forward Controller.
     *
     * @param systemSettingsService      SystemSettingsService
     * @param forwardTask                ForwardTask
     * @param studyMetadataProviderWrapper studyMetadataProviderWrapper
     * @param encryptionService          EncryptionService
     */
    public ForwardController(final SystemSettingsService systemSettingsService,
                             final ForwardTask forwardTask, final StudyMetadataProviderWrapper studyMetadataProviderWrapper,
                             final EncryptionService encryptionService) {
        this.systemSettingsService = systemSettingsService;
        this.forwardTask = forwardTask;
        this.studyMetadataProviderWrapper = studyMetadataProviderWrapper;
        this.encryptionService = encryptionService;
    }

    /**
     * Get the available pacs.
     *
     * @return a list of pacs
     */
    @Secured("ROLE_FORWARD")
    @GetMapping(value = "/recipients", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<byte[]> pacsResources() throws JsonProcessingException {
        // Each configured PACS is mapped to a PacsResource, so an empty configuration yields an
        // empty list.
        return ResponseEntityUtils.create(getForwardPacses().stream().map(PacsResource::new).toList());
    }

    /**
     * Get the list of avaible pacs.
     *
     * @return the list of pacs
     */
    private List<SystemFileSettingsResource.ForwardPacs> getForwardPacses() {
        // Loaded on first use and reused afterwards, so settings edited later are not seen by this
        // controller; if the settings return null, loading is tried again on the next call.
        if (forwardPacses == null) {
            forwardPacses = this.systemSettingsService.loadFileSettings().getForwardPacs();
        }
        return forwardPacses;
    }

    /**
     * Forward studies to pacs.
     *
     * @param forwardParam forwardParam
     * @param request      request
     * @return the job resource of the started forward task
     */
    @Secured("ROLE_FORWARD")
    @PostMapping(
            value = "/send",
            produces = MediaType.APPLICATION_JSON_VALUE,
            consumes = MediaType.APPLICATION_JSON_VALUE
    )
    public ResponseEntity<byte[]> send(@RequestBody @Valid final ForwardParam forwardParam,
                                       final HttpServletRequest request) {
        try {

            // Person name settings are read once per request and applied to every study's patient
            // name below.
            SystemFileSettingsResource.PersonNameConfiguration personConfig =
                    this.systemSettingsService.loadFileSettings().personNameConfiguration;
            // Each study's patient ID and formatted patient name are set from its stored metadata,
            // looked up by study UID and storage id, replacing whatever the request carried.
            for (ForwardStudy forwardStudy : forwardParam.studies) {
                StudyStructureResource studyMetadata = this.studyMetadataProviderWrapper.getStudyMetadata(new StudyId(forwardStudy.getUid(), forwardStudy.getStorageId()));
                forwardStudy.setPatientID(studyMetadata.getPatientID());
                forwardStudy.setPatientName(AttributeFormat.formatPN(studyMetadata.getPatientName(), personConfig));

            }

            // Keeps configured PACSes whose store SCP AE title equals a requested title, in
            // configuration order: with A, B, C configured and [C, B] requested, the result is [B,
            // C]. A title requested twice adds its PACS twice, and unknown titles are ignored.
            List<SystemFileSettingsResource.ForwardPacs> forwardPacs = new ArrayList<>();
            getForwardPacses().forEach(p -> {
                for (String pacsAet : forwardParam.pacsAet) {
                    if (p.getStoreScpAet().equals(pacsAet)) {
                        forwardPacs.add(p);
                    }
                }
            });

            // No match throws IllegalArgumentException, which the catch below wraps, like every
            // other failure, in a MedDreamException carrying the same message.
            Assert.notEmpty(forwardPacs, "Target PACS(es) not found");

            ForwardStudyTaskParams params = new ForwardStudyTaskParams(forwardParam.studies, forwardPacs);
            // The series and instance flag is set on the shared ForwardTask from the current
            // settings right before execute, so each request runs with the setting loaded for it.
            forwardTask.setSupportForwardSeriesInstance(systemSettingsService.loadFileSettings().getFeatures().allowForwardSeriesAndInstanceDicomToPacs);
            // The caller's authentication is taken from this request thread's security context and
            // handed to the task along with the params.
            this.forwardTask.execute(params, SecurityContextHolder.getContext().getAuthentication());
            // Answers 202 Accepted with the encrypted task id, which the client then passes to the
            // status endpoint.
            return ResponseEntityUtils.create(new JobResource(encryptionService.encrypt(params.getTaskId())), HttpStatus.ACCEPTED);
        } catch (Exception e) {
            throw new MedDreamException(e.getMessage(), e);
        }
    }

    /**
     * Get the status of forward process.
     *
     * @param jobId   jobId
     * @param request request
     * @return the job status
     * @throws Exception if a error occur
     */
    @Secured("ROLE_FORWARD")
    @GetMapping(
            value = "/status/{jobId:.*}",
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    public ResponseEntity<byte[]> status(@PathVariable("jobId") final String jobId,
                                         final HttpServletRequest request) throws Exception {
        // jobId is the encrypted task id returned by send; any exception from decryption
        // propagates out of this method.
        final String key = encryptionService.decrypt(jobId);

        final ForwardTask.TaskStatus taskStatus = this.forwardTask.getTaskStatus(key);
        // STARTED and COMPLETED answer 200 with PROCESSING or FINISHED, FAILED answers 422 with an
        // error message resource, and any other status answers 200 PREPARING with no message.
        return switch (taskStatus) {
            case STARTED -> ResponseEntityUtils.create(new JobStatusResource(JobStatusResource.Status.PROCESSING, this.forwardTask.getTaskStatusMessage(key)),
                    HttpStatus.OK);
            case COMPLETED -> ResponseEntityUtils.create(new JobStatusResource(JobStatusResource.Status.FINISHED, this.forwardTask.getTaskStatusMessage(key),
                    this.forwardTask.getTaskStatusMessageCode(key), this.forwardTask.getTaskStatusMessageParameters(key)),
                    HttpStatus.OK);
            case FAILED -> ResponseEntityUtils.create(new MessageResource(null, this.forwardTask.getTaskStatusMessageCode(key),
                    MessageResource.MessageType.error, this.forwardTask.getTaskStatusMessage(key), this.forwardTask.getTaskStatusMessageParameters(key)),
                    HttpStatus.UNPROCESSABLE_ENTITY);
            default -> ResponseEntityUtils.create(new JobStatusResource(JobStatusResource.Status.PREPARING, null), HttpStatus.OK);
        };
    }

    /**
     * Forward parameters.
     */
    @Setter
    @Getter
    @ForwardParamValidator
    public static class ForwardParam {
        List<ForwardStudy> studies;
        List<String> pacsAet;

        @Override
        public String toString() {
            return "ForwardParam{studies=" + studies + ", pacsAet=" + pacsAet + "}";
        }
    }
}
