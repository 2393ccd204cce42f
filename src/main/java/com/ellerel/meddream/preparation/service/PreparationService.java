package com.ellerel.meddream.preparation.service;

import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.dicom.store.PreparationEvent;

/**
 * Implementations are selected by profile. The job-based one returns execution ids, while the JMS
 * one returns null and throws on restarts.
 */
public interface PreparationService {

    /**
     * Prepares the given instance.
     *
     * @param instanceId instance  identifier
     * @return job execution id, may be null
     */
    Long prepare(InstanceId instanceId) throws Exception;

    /**
     * Prepares the given instance by using provided log file.
     *
     * @param instanceId instance identifier
     * @param logFileName log's file name
     * @return job execution id, may be null
     */
    Long prepare(InstanceId instanceId, String logFileName) throws Exception;

    /**
     * Restart preparation job with the same job parameters as in the original job
     *
     * @param jobExecutionId the specific failed job to restart
     * @throws Exception on failure
     */
    void restartPreparationJob(Long jobExecutionId) throws Exception;

    /**
     * Restart the last execution of the specific preparation job instance once only.
     * If the job instance execution fails again the instance should never be restarted.
     * @param jobInstanceId the job instance
     * @throws Exception on failure
     */
    void restartPreparationJobByInstanceOnce(Long jobInstanceId) throws Exception;

    /**
     * Entry point for store events, implemented through ApplicationListener in
     * AbstractPreparationService.
     */
    void onApplicationEvent(PreparationEvent preparationEvent) ;
}
