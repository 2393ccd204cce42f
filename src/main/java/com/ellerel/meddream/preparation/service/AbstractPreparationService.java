/*
 * Listens for preparation events and maps each event's calling AE title to a PACS configuration
 * id. Each acceptable instance then goes to the subclass's prepare method, together with the log
 * file name the subclass supplies. At startup it scans the same configurations and warns about
 * shared or missing store SCP AE titles. The PACS gateway configurations are the only shared
 * state, and both the startup check and the per-event lookup read them in list order.
 */
package com.ellerel.meddream.preparation.service;

import com.ellerel.meddream.cache.configuration.PacsGatewayProperties;
import com.ellerel.meddream.cache.model.SavedInstanceId;
import com.ellerel.meddream.cache.service.SoapAcceptanceValidator;
import com.ellerel.meddream.dicom.store.PreparationEvent;
import com.ellerel.meddream.model.property.PacsProperties;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationListener;

/**
 * Common preparation logic shared by the preparation service implementations
 */
public abstract class AbstractPreparationService implements ApplicationListener<PreparationEvent>,
    PreparationService, InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(AbstractPreparationService.class);
    private final PacsGatewayProperties pacsGatewayProperties;
    private final SoapAcceptanceValidator soapAcceptanceValidator;

    protected AbstractPreparationService(PacsGatewayProperties pacsGatewayProperties,
        SoapAcceptanceValidator soapAcceptanceValidator) {
        this.pacsGatewayProperties = pacsGatewayProperties;
        this.soapAcceptanceValidator = soapAcceptanceValidator;
    }

    /**
     * Log file name passed with every event-driven prepare call; a subclass may return null here.
     */
    protected abstract String getFLogFileName();

    /**
     * Runs once after injection. The scan only produces warnings, so it is skipped entirely when
     * warn logging is off.
     */
    public void afterPropertiesSet() throws Exception {
        // check that there is no multiple configurations with the same storeScpAet
        if (log.isWarnEnabled() == false) {
            return;
        }

        int count = 0;
        Set<String> storeScpAet = new HashSet<>();
        Set<String> noAET = new HashSet<>();
        for (PacsProperties item : pacsGatewayProperties.getConfigurations()) {
            if (!StringUtils.isEmpty(item.getStoreScpAet())) {
                count++;
                storeScpAet.add(item.getStoreScpAet());
            } else {
                // Configurations with a null or empty AE title are reported by their id instead.
                noAET.add(item.getId());
            }
        }

        // count includes every non-empty AE title, while the set keeps only distinct ones. With
        // titles A, A and B, count is 3 and the set size is 2, so the warning fires.
        if (storeScpAet.size() != count) {
            log.warn("Found multiple PACS configurations with the same storeScpAet");
        }

        if (!noAET.isEmpty()) {
            log.warn("Found PACS configurations:{} without storeScpAet", noAET);
        }
    }

    @Override
    public void onApplicationEvent(PreparationEvent preparationEvent) {
        // Each payload is handled on its own: the try sits inside the loop, so an exception for
        // one instance is logged and the remaining payloads are still prepared.
        for (PreparationEvent.Payload payload : preparationEvent.getPayloads()) {
            // Payloads whose SOP class the validator rejects are skipped without any log entry.
            if (soapAcceptanceValidator.isAcceptable(payload.getSopClassUid())) {
                try {
                    String studyUid = payload.getStudyUid();
                    String seriesUid = payload.getSeriesUid();
                    String instanceUid = payload.getInstanceUid();
                    // The lookup runs again for each payload, even though the calling AE title is
                    // the same for the whole event.
                    String storageId = getStorageIdByCallingAETitle(preparationEvent.getCallingAETitle());
                    if (!StringUtils.isEmpty(storageId)) {
                        prepare(new SavedInstanceId(studyUid, seriesUid, instanceUid, storageId,
                            payload.getFile(), payload.isRefreshStudyStructureOnly()), getFLogFileName());
                    } else {
                        log.error("No plugin found with storeScpAet={}, will not prepare {}/{}/{}.",
                            preparationEvent.getCallingAETitle(), studyUid, seriesUid, instanceUid);
                    }
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Matches the AE title case-insensitively against each configuration's storeScpAet, and the
     * first match in list order wins. When nothing matches it returns null, which
     * onApplicationEvent logs as an error instead of preparing.
     */
    String getStorageIdByCallingAETitle(String callingAETitle) {
        String storageId = null;
        for (PacsProperties pacsProperties : pacsGatewayProperties.getConfigurations()) {
            if (callingAETitle.equalsIgnoreCase(pacsProperties.getStoreScpAet())) {
                storageId = pacsProperties.getId();
                break;
            }
        }
        return storageId;
    }
}
