/*
 * Launches the SendToDL batch job for a request by flattening it into job parameters.
 * addSendToDLJob stores the simple fields as strings and the images set and session details as
 * JSON, then runs the job through the JobLauncher. SendToDLTasklet reads these same keys back.
 */
package com.ellerel.meddream.share.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.util.AuthenticationTokenUtils;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameter;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class JobSendToDLService {
    private final JobLauncher jobLauncher;
    private final Job sendToDLJob;
    private final ObjectMapper objectMapper;

    public JobSendToDLService(JobLauncher jobLauncher, @Qualifier("sendToDLJob") Job sendToDLJob) {
        this.jobLauncher = jobLauncher;
        this.sendToDLJob = sendToDLJob;
        this.objectMapper = new ObjectMapper();
    }

    public JobExecution addSendToDLJob(final SendToDLService.ImagesToSend imagesToSend, final Authentication authentication) throws JobParametersInvalidException, JobExecutionAlreadyRunningException, JobRestartException, JobInstanceAlreadyCompleteException, JsonProcessingException {
        Map<String, JobParameter<?>> parameters = new HashMap<>();
        // The launch timestamp in milliseconds makes each parameter set distinct, so every call
        // produces a new job instance rather than matching an earlier, completed one.
        parameters.put("time", new JobParameter(Instant.now().toEpochMilli(), Long.class));
        parameters.put("mailSendTo", new JobParameter(imagesToSend.getMailSendTo(), String.class));
        parameters.put("mailReplyTo", new JobParameter(imagesToSend.getMailReplyTo(), String.class));
        // Optional fields are omitted when null; the tasklet then reads them back as null.
        addJobParameterIfNotNull(parameters, "message", imagesToSend.getMessage(), String.class);
        addJobParameterIfNotNull(parameters, "subject", imagesToSend.getSubject(), String.class);
        // String.valueOf never yields null here, so anonymizeLevel is always stored, and the
        // tasklet parses it back with Integer.parseInt.
        addJobParameterIfNotNull(parameters, "anonymizeLevel", String.valueOf(imagesToSend.getAnonymizeLevel()), String.class);
        addJobParameterIfNotNull(parameters, "sessionId", imagesToSend.getSessionId(), String.class);
        addJobParameterIfNotNull(parameters, "language", imagesToSend.getLanguage(), String.class);
        // Session details of the caller are stored as JSON so the job, even a restarted one, can
        // rebuild them for the audit message.
        addJobParameterIfNotNull(parameters, "sessionDetails", objectMapper.writeValueAsString(AuthenticationTokenUtils.getSessionDetails(authentication)), String.class);
        // Serialised as a JSON array that the tasklet reads back as a Set of ImageInstanceId.
        addJobParameterIfNotNull(parameters, "images", new ObjectMapper().writeValueAsString(imagesToSend.getImages()), String.class);

        JobParameters jobParameters = new JobParameters(parameters);
        // The returned JobExecution reflects whatever state the launcher reports when run returns.
        return jobLauncher.run(sendToDLJob, jobParameters);
    }

    /**
     * Wraps a non-null value in a JobParameter of the given type; null values add no key at all.
     */
    void addJobParameterIfNotNull(Map<String, JobParameter<?>> parameters, String key, Object value, Class type) {
        if (value != null)
            parameters.put(key, new JobParameter(value, type));
    }
}
