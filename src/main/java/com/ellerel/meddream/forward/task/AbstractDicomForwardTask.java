/*
 * Sits between ForwardTask and concrete DICOM forward tasks, and reports task progress by reading
 * the PreparationMessage held in the task message cache under a task key. Each status method does
 * its own cache lookup, so a status and its message come from separate reads. The message, code
 * and parameters are returned only once the stored status is OK or ERROR; while the task is in
 * progress, or when nothing is cached, they are null. The two placeholder constants name the
 * parameter keys for the total and failed counts.
 */
package com.ellerel.meddream.forward.task;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.DcmSndPropertiesHolder;
import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.audit.message.AuditMessageFactory;
import com.ellerel.meddream.content.provider.impl.StudyMetadataProviderWrapper;
import com.ellerel.meddream.model.PreparationMessage;
import com.ellerel.meddream.model.property.MedDreamProperties;

import java.util.Map;

import org.springframework.context.ApplicationEventPublisher;

public abstract class AbstractDicomForwardTask extends ForwardTask {

    // placeholders for PreparationMessage
    static final String PLACEHOLDER_STUDY_SIZE = "totalCount";
    static final String PLACEHOLDER_NUM_FAILURES = "failedCount";

    protected AbstractDicomForwardTask(StudyMetadataProviderWrapper studyMetadataProvider, MedDreamProperties medDreamProperties, CacheStorage cacheStorage, GatewayWrapper gatewayWrapper, DcmSndPropertiesHolder dcmSndProperties, ApplicationEventPublisher publisher, AuditMessageFactory auditMessageFactory) {
        super(studyMetadataProvider, medDreamProperties, cacheStorage, gatewayWrapper, dcmSndProperties, publisher, auditMessageFactory);
    }

    @Override
    public TaskStatus getTaskStatus(String key) {
        // Starts as UNKNOWN, so a missing cache entry, or any status other than IN_PROGRESS, ERROR
        // or OK, reports UNKNOWN; a cached ERROR message, for example, maps to FAILED.
        TaskStatus ret = TaskStatus.UNKNOWN;
        PreparationMessage preparationMessage = cacheStorage.getFromTaskMessageCache(key);
        if (preparationMessage != null) {
            if (preparationMessage.getStatus() == PreparationMessage.Status.IN_PROGRESS) {
                ret = TaskStatus.STARTED;
            } else if (preparationMessage.getStatus() == PreparationMessage.Status.ERROR) {
                ret = TaskStatus.FAILED;
            } else if (preparationMessage.getStatus() == PreparationMessage.Status.OK) {
                ret = TaskStatus.COMPLETED;
            }
        }
        return ret;
    }

    @Override
    public String getTaskStatusMessage(String key) {
        String ret = null;
        PreparationMessage preparationMessage = cacheStorage.getFromTaskMessageCache(key);
        // Text is returned only for a finished task; an IN_PROGRESS entry yields null even if it
        // already holds a message.
        if (preparationMessage != null &&
                (PreparationMessage.Status.OK == preparationMessage.getStatus() || PreparationMessage.Status.ERROR == preparationMessage.getStatus())) {
            ret = preparationMessage.getMessage();
        }
        return ret;
    }

    @Override
    public String getTaskStatusMessageCode(String key) {
        String ret = null;
        PreparationMessage preparationMessage = cacheStorage.getFromTaskMessageCache(key);
        // Uses the same terminal-status gate as getTaskStatusMessage, so the code and its
        // parameters appear only alongside the final message.
        if (preparationMessage != null &&
                (PreparationMessage.Status.OK == preparationMessage.getStatus() || PreparationMessage.Status.ERROR == preparationMessage.getStatus())) {
            ret = preparationMessage.getMessageCode();
        }
        return ret;
    }

    @Override
    public Map<String, String> getTaskStatusMessageParameters(String key) {
        PreparationMessage preparationMessage = cacheStorage.getFromTaskMessageCache(key);
        if (preparationMessage != null &&
                (PreparationMessage.Status.OK == preparationMessage.getStatus() || PreparationMessage.Status.ERROR == preparationMessage.getStatus())) {
            return preparationMessage.getMessageParameters();
        }
        return null;
    }

}
