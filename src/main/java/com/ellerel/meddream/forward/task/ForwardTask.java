/*
 * Shared base for study forwarding tasks: it holds the injected services, checks plugin forwarding
 * at startup, publishes begin and end transfer audit events, and expands a requested study into
 * forward items. Subclasses implement execute and the per-task status queries. They use
 * getForwardItemsFromStudy to decide what to send, and call the two audit helpers around each
 * transfer. The supportForwardSeriesInstance flag, set after construction, decides whether the
 * series and instance selections in a request are honoured or the whole study is sent.
 */
package com.ellerel.meddream.forward.task;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.DcmSndPropertiesHolder;
import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.audit.message.AuditMessageFactory;
import com.ellerel.meddream.audit.utils.AuditEventPublisherUtils;
import com.ellerel.meddream.audit.utils.EventIdentificationContentsBuilder;
import com.ellerel.meddream.content.provider.impl.StudyMetadataProviderWrapper;
import com.ellerel.meddream.forward.model.ForwardItem;
import com.ellerel.meddream.forward.model.ForwardStudy;
import com.ellerel.meddream.forward.model.ForwardStudyTaskParams;
import com.ellerel.meddream.model.SessionDetails;
import com.ellerel.meddream.model.property.MedDreamProperties;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.datatype.DatatypeConfigurationException;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.security.core.Authentication;
import org.springframework.util.Assert;

import static org.apache.commons.lang3.ObjectUtils.isEmpty;

public abstract class ForwardTask implements InitializingBean {

    protected static final Logger log = LoggerFactory.getLogger(ForwardTask.class);

    /**
     * Fields are package-private with Lombok getters, so subclasses in this package read them
     * directly and others go through the getters.
     */
    @Getter final StudyMetadataProviderWrapper studyMetadataProvider;
    @Getter final MedDreamProperties medDreamProperties;
    @Getter final CacheStorage cacheStorage;
    @Getter final GatewayWrapper gatewayWrapper;
    @Getter final DcmSndPropertiesHolder dcmSndProperties;
    @Getter private final ApplicationEventPublisher publisher;
    @Getter private final AuditMessageFactory auditMessageFactory;

    /**
     * When false, which is the default, series and instance selections in a request are ignored
     * and each study is forwarded whole. It changes only through the Lombok setter.
     */
    @Setter
    @Getter
    private boolean supportForwardSeriesInstance = false;

    protected ForwardTask(StudyMetadataProviderWrapper studyMetadataProvider,
                          MedDreamProperties medDreamProperties,
                          CacheStorage cacheStorage,
                          GatewayWrapper gatewayWrapper,
                          DcmSndPropertiesHolder dcmSndProperties,
                          ApplicationEventPublisher publisher,
                          AuditMessageFactory auditMessageFactory) {
        this.studyMetadataProvider = studyMetadataProvider;
        this.medDreamProperties = medDreamProperties;
        this.cacheStorage = cacheStorage;
        this.gatewayWrapper = gatewayWrapper;
        this.dcmSndProperties = dcmSndProperties;
        this.publisher = publisher;
        this.auditMessageFactory = auditMessageFactory;
    }

    /**
     * Runs once after Spring injects the bean, and acts only for the plugin forwarding method. If
     * the gateway reports any PACS ids, at least one must support forwarding; otherwise
     * Assert.isTrue throws IllegalArgumentException and bean creation fails. An empty id list
     * passes, so startup with no storages is not blocked.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        if ("plugin".equals(dcmSndProperties.getForwardingMethod())) {
            final var pacsIds = gatewayWrapper.getAvailablePacsIds();
            if (!pacsIds.isEmpty()) {
                Assert.isTrue(pacsIds.stream().anyMatch(gatewayWrapper::isSupportsPacsForward),
                        "Plugin-based forwarding requires at least one forwardApiEnabled=true plugin");
            }
        }
    }

    /**
     * Skips null, empty and whitespace-only values, so optional tags are absent from the audit
     * data rather than present as blanks.
     */
    private void setNonEmptyTransferMessageData(Map<Integer, String> data, int tag, String value) {
        if (!StringUtils.isBlank(value)) {
            data.put(tag, value);
        }
    }

    /**
     * Builds the tag-to-value map for a begin-transfer audit message and publishes it with this
     * task as the event source. Study UID, patient name and patient ID are always put, even when
     * null. Series and SOP instance UIDs are put only when not blank, so a whole-study item with
     * null series and instance yields a map of three entries.
     */
    void sendBeginTransferringInstancesMessage(String studyUid, String seriesUid, String imageUid, String patientName,
                                               String patientId, String receivingApplicationEntityTitle, String storageId,
                                               EventIdentificationContentsBuilder.EventOutcomeIndicator outcomeIndicator,
                                               SessionDetails sessionDetails) throws DatatypeConfigurationException {
        final var data = new HashMap<Integer, String>();
        // DICOM tags: Study Instance UID, Series Instance UID, SOP Instance UID, Patient's Name, Patient ID
        data.put(0x0020000D, studyUid);
        setNonEmptyTransferMessageData(data, 0x0020000E, seriesUid);
        setNonEmptyTransferMessageData(data, 0x00080018, imageUid);
        data.put(0x000100010, patientName);
        data.put(0x000100020, patientId);
        AuditEventPublisherUtils.publishAuditEvent(publisher, this, auditMessageFactory.createBeginTransferringInstancesMessage(
                storageId, receivingApplicationEntityTitle, data, sessionDetails, outcomeIndicator));
    }

    /**
     * Builds the same tag map as the begin message, but for the transferred-instances audit event.
     * The outcome indicator passed in marks the event as success or failure.
     */
    void sendInstancesTransferredMessage(String studyUid, String seriesUid, String imageUid, String patientName,
                                         String patientId, String receivingApplicationEntityTitle, String storageId,
                                         EventIdentificationContentsBuilder.EventOutcomeIndicator eventOutcomeIndicator,
                                         SessionDetails sessionDetails) throws DatatypeConfigurationException {
        final var data = new HashMap<Integer, String>();
        // DICOM tags: Study Instance UID, Series Instance UID, SOP Instance UID, Patient's Name, Patient ID
        data.put(0x0020000D, studyUid);
        setNonEmptyTransferMessageData(data, 0x0020000E, seriesUid);
        setNonEmptyTransferMessageData(data, 0x00080018, imageUid);
        data.put(0x000100010, patientName);
        data.put(0x000100020, patientId);
        AuditEventPublisherUtils.publishAuditEvent(publisher, this, auditMessageFactory.createInstancesTransferredMessage(
                storageId, receivingApplicationEntityTitle, data, sessionDetails, eventOutcomeIndicator));
    }

    /**
     * Runs one forward request; the caller's authentication is passed so implementations can act
     * and audit as that user.
     */
    public abstract void execute(final ForwardStudyTaskParams params, final Authentication authentication) throws Exception;

    /**
     * Status queries are keyed by the task id carried in ForwardStudyTaskParams.
     */
    public abstract TaskStatus getTaskStatus(String taskId);

    public abstract String getTaskStatusMessage(String taskId);

    public abstract String getTaskStatusMessageCode(String taskId);

    public abstract Map<String, String> getTaskStatusMessageParameters(String taskId);

    /**
     * Expands one requested study into the items to send. With series forwarding on and series
     * listed, each non-blank instance UID of a series gives a (study, series, instance) item, and
     * a series with no instances gives a (study, series, null) item covering the whole series.
     * Otherwise one (study, null, null) item covers the whole study. The LinkedHashSet drops items
     * that are equal under ForwardItem.equals and keeps request order. Example: series A [x, "",
     * y] and series B [] give (S,A,x), (S,A,y), (S,B,null).
     */
    protected Set<ForwardItem> getForwardItemsFromStudy(ForwardStudy forwardStudy) {
        final var forwardItems = new LinkedHashSet<ForwardItem>();
        if (isSupportForwardSeriesInstance() && !isEmpty(forwardStudy.getSeries())) {
            forwardStudy.getSeries().forEach(series -> {
                if (!isEmpty(series.getInstances())) {
                    series.getInstances().stream()
                            .filter(StringUtils::isNotBlank)
                            .forEach(instanceUid -> forwardItems.add(new ForwardItem(forwardStudy.getUid(), series.getUid(), instanceUid)));
                } else {
                    forwardItems.add(new ForwardItem(forwardStudy.getUid(), series.getUid(), null));
                }
            });
        } else {
            forwardItems.add(new ForwardItem(forwardStudy.getUid(), null, null));
        }
        return forwardItems;
    }

    public enum TaskStatus {
        UNKNOWN,
        STARTED,
        FAILED,
        COMPLETED
    }
}
