/*
 * Turns a preparation request into a preliminary-preparation JMS message instead of running the
 * preparation in this process. It is active only under the jms-preliminary-preparation profile,
 * which makes it the alternative to the batch-job service. Event handling comes from the base
 * class. Both prepare variants funnel into the single-argument one, so a log file name never
 * reaches the message. Job restarts do not apply here and throw.
 */
package com.ellerel.meddream.preparation.service;

import com.ellerel.meddream.cache.configuration.PacsGatewayProperties;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.model.SavedInstanceId;
import com.ellerel.meddream.cache.service.SoapAcceptanceValidator;
import com.ellerel.meddream.model.JmsPreliminaryPreparationRequest;
import com.ellerel.meddream.preparation.jms.preliminary.PreliminaryPreparationMessageProducer;

import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Profile("jms-preliminary-preparation")
public class JmsPreparationService extends AbstractPreparationService {
    private static final Logger log = LoggerFactory.getLogger(JmsPreparationService.class);

    private final PreliminaryPreparationMessageProducer preparationMessageProducer;

    public JmsPreparationService(PacsGatewayProperties pacsGatewayProperties,
                                 SoapAcceptanceValidator soapAcceptanceValidator,
                                 PreliminaryPreparationMessageProducer preparationMessageProducer) {
        super(pacsGatewayProperties, soapAcceptanceValidator);
        this.preparationMessageProducer = preparationMessageProducer;
    }

    @Override
    protected String getFLogFileName() {
        // No log file is used, since prepare(instanceId, logFileName) discards the name anyway.
        return null;
    }

    @Override
    public Long prepare(InstanceId instanceId) throws Exception {
        log.debug("Preparing instance [{}]", instanceId);

        JmsPreliminaryPreparationRequest request = new JmsPreliminaryPreparationRequest();
        request.setStudyUid(instanceId.getStudyUid());
        request.setSeriesUid(instanceId.getSeriesUid());
        request.setInstanceUid(instanceId.getInstanceUid());
        request.setStorageId(instanceId.getStorageId());

        // Only a saved instance carries the refresh flag and the received file; a plain InstanceId
        // leaves those request fields unset.
        if (instanceId instanceof SavedInstanceId) {
            SavedInstanceId savedInstanceId = (SavedInstanceId) instanceId;
            request.setRefreshStudyStructureOnly(savedInstanceId.isRefreshStudyStructureOnly());
            if (savedInstanceId.getFile() != null) {
                // The file travels as an absolute path string, not as file content.
                request.setDicomFile(savedInstanceId.getFile().getAbsolutePath());
            }
        }

        preparationMessageProducer.send(request);

        // No job runs in this process, so there is no execution id to return; callers get null, as
        // the interface allows.
        return null;
    }

    @Override
    public Long prepare(InstanceId instanceId, String logFileName) throws Exception {
        return prepare(instanceId);
    }

    @Override
    public void restartPreparationJob(Long jobExecutionId) throws Exception {
        // Unchecked, so a scheduled restart that reaches this service fails with this exception.
        throw new NotImplementedException("Method 'restartPreparationJob' not implemented in JMS preparation.");
    }

    @Override
    public void restartPreparationJobByInstanceOnce(Long jobInstanceId) throws Exception {
        throw new NotImplementedException("Method 'restartPreparationJobByInstanceOnce' not implemented in JMS preparation.");
    }

}
