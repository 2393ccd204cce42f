/*
 * Forwards studies, series or single instances to one or more destination AEs by asking the
 * storage PACS that holds them to run DICOM C-MOVE operations, and records progress and the final
 * verdict in the task message cache under the task id. execute walks each study against each
 * destination, opens one association per pair through CMoveUtils.createScu, runs one C-MOVE per
 * item with executeMove and folds each GeneralizedResult into a single overall result with
 * aggregateResult. During a move, checkStatus gathers the C-MOVE responses into a DetailedResult,
 * which generalizeForwardStatus reduces to a GeneralizedResult. A CMoveException from setup takes
 * priority over the aggregated verdict, which setOverallStatus otherwise turns into an OK or ERROR
 * message.
 */
package com.ellerel.meddream.forward.task;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.SOPClass;
import com.garberex.dicom.Tag;
import com.garberex.dicom.network.StatusCode;
import com.garberex.dicom.scu.AssociationResult;
import com.garberex.dicom.scu.CMoveItemResponse;
import com.garberex.dicom.scu.MultiCMoveSCU;
import com.garberex.dicom.scu.impl.BasicMultiCMoveSCU;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.DcmSndPropertiesHolder;
import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.audit.message.AuditMessageFactory;
import com.ellerel.meddream.cache.configuration.PacsGatewayProperties;
import com.ellerel.meddream.content.provider.impl.StudyMetadataProviderWrapper;
import com.ellerel.meddream.forward.model.ForwardItem;
import com.ellerel.meddream.forward.model.ForwardStudy;
import com.ellerel.meddream.forward.model.ForwardStudyTaskParams;
import com.ellerel.meddream.model.PreparationMessage;
import com.ellerel.meddream.model.property.MedDreamProperties;
import com.ellerel.meddream.model.property.PacsProperties;
import com.ellerel.meddream.model.resource.SystemFileSettingsResource;
import com.ellerel.trustedmessages.MessageCodes;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.annotation.Async;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

import static com.ellerel.trustedmessages.MessageCodes.FORWARD_FAILED;
import static com.ellerel.trustedmessages.MessageCodes.FORWARD_FAILED_ASSOC;
import static com.ellerel.trustedmessages.MessageCodes.FORWARD_FAILED_DETAIL;
import static com.ellerel.trustedmessages.MessageCodes.FORWARD_STATUS_CHECK_FAILED;
import static com.ellerel.trustedmessages.MessageCodes.FORWARD_SUCCESS_DETAIL;
import static com.ellerel.trustedmessages.MessageCodes.FORWARD_WARNING_DETAIL;
import static org.apache.commons.lang3.StringUtils.isEmpty;
import static org.apache.commons.lang3.StringUtils.isNotEmpty;

/**
 * Created only when com.ellerel.meddream.dcmsnd.forwardingMethod is "cmove".
 */
@Service
@ConditionalOnProperty(name = "forwardingMethod", prefix = "com.ellerel.meddream.dcmsnd", havingValue = CMoveForwardTask.FORWARDING_METHOD)
public class CMoveForwardTask extends AbstractDicomForwardTask {

    public static final String FORWARDING_METHOD = "cmove";
    /**
     * Helper that does the per-destination setup and the per-item moves; execute reaches all
     * C-MOVE work through this instance.
     */
    CMoveUtils cMoveUtils = new CMoveUtils();
    /**
     * Supplies the list of storage PACS configurations, which createScu searches by the study's
     * storage id.
     */
    final PacsGatewayProperties pacsGatewayProperties;

    /**
     * Passes the shared collaborators to the parent task and keeps the gateway properties that
     * only the C-MOVE path needs.
     */
    public CMoveForwardTask(final StudyMetadataProviderWrapper studyMetadataProvider,
                            final MedDreamProperties medDreamProperties,
                            final CacheStorage cacheStorage,
                            final GatewayWrapper gatewayWrapper,
                            final DcmSndPropertiesHolder dcmSndProperties,
                            final ApplicationEventPublisher publisher,
                            final AuditMessageFactory auditMessageFactory, final PacsGatewayProperties pacsGatewayProperties) {

        super(studyMetadataProvider, medDreamProperties, cacheStorage, gatewayWrapper, dcmSndProperties, publisher, auditMessageFactory);
        this.pacsGatewayProperties = pacsGatewayProperties;
    }

    @Override
    @Async(value = "forward-task-executor")
    public void execute(final ForwardStudyTaskParams params, final Authentication authentication) throws Exception {

        final String key = params.getTaskId();
        log.debug("Start forward [{}]", params);
        setInProgressStatus(cacheStorage, key);
        // The one-argument constructor sets both counts to -1, but aggregateResult overwrites them
        // with the first real result because the class is UNDEFINED.
        GeneralizedResult overallResult = new GeneralizedResult(ResultClass.UNDEFINED);
        // Holds only the first setup failure; later ones are dropped, and the loops still go on to
        // the remaining destinations and studies.
        CMoveException caughtException = null;

        // Try to forward to each destination AE, setting or adding the overall status after each operation
        for (ForwardStudy forwardStudy : params.getForwardStudies()) {

            String storageId = forwardStudy.getStorageId();
            // The item set is built once per study and reused for every destination, so each
            // destination receives the same study, series or instance requests.
            Set<ForwardItem> forwardItemList = getForwardItemsFromStudy(forwardStudy);

            for (SystemFileSettingsResource.ForwardPacs forwardPacs : params.getForwardPacs()) {

                String destinationAet = forwardPacs.getStoreScpAet();
                // An AtomicReference rather than a plain local because the forEach lambda may only
                // capture effectively final variables, while the finally block still has to see
                // whatever was set inside try.
                AtomicReference<MultiCMoveSCU> scu = new AtomicReference<>(null);

                try {
                    // When createScu throws, set never runs, so the finally block sees null and
                    // does not release a second time an association that createScu has already
                    // released.
                    scu.set(cMoveUtils.createScu(forwardPacs, dcmSndProperties, pacsGatewayProperties.getConfigurations(), storageId));
                    forwardItemList.forEach(forwardItem -> {
                        // executeMove catches its own exceptions and returns
                        // GENERAL_OPERATION_FAILURE, so a failed item does not stop the remaining
                        // items; only createScu raises CMoveException here.
                        GeneralizedResult studyResult = cMoveUtils.executeMove(scu.get(), forwardItem, destinationAet, isSupportForwardSeriesInstance());
                        aggregateResult(studyResult, overallResult);
                    });
                }
                catch (CMoveException e) {
                    // Get the first from possibly multiple exceptions to fail on
                    if (caughtException == null) {
                        caughtException = e;
                    }
                }
                finally {
                    releaseSafely(scu.get());
                }
            }
        }

        // Report the preliminary failure and incomplete forward
        if (caughtException != null) {
            // This path reports only the setup failure and ignores overallResult, even if some
            // moves to other destinations succeeded.
            cacheStorage.addToTaskMessageCache(key,
                    new PreparationMessage(PreparationMessage.Status.ERROR,
                            caughtException.getMessage(), null, caughtException.code, Collections.emptyMap()));
        }
        // Now report the overall status computed by comparing the successes and failures
        else {
            log.debug("Overall result of forward operation: {} object(s) total, {} failed, verdict = {}",
                    overallResult.numTotal, overallResult.numFailed, overallResult.cls);
            // Reached only when every destination set up correctly; an UNDEFINED class at this
            // point makes setOverallStatus throw.
            setOverallStatus(overallResult, key);
        }
    }

    /**
     * Merges one move's result into the running total in place. The first result is copied whole;
     * after that, a more severe class replaces a milder one and the counts are added. Example: the
     * total is ONLY_SUCCESSES with 10 objects and 0 failed, then SOME_FAILURES with 5 objects and
     * 2 failed arrives: the class becomes SOME_FAILURES, numFailed 0+2=2, numTotal 10+5=15. Once a
     * count is -1 (unknown), addToNonNegativeValue keeps it at -1.
     */
    static void aggregateResult(GeneralizedResult individualResult,
                                GeneralizedResult overallResult) {
        if (overallResult.cls == ResultClass.UNDEFINED) {
            overallResult.cls = individualResult.cls;
            overallResult.numTotal = individualResult.numTotal;
            overallResult.numFailed = individualResult.numFailed;
        }
        else {
            switch (individualResult.cls) {
                // These classes replace the overall class regardless of its current value and add
                // nothing to the counts, since their own counts are -1.
                case GENERAL_OPERATION_FAILURE:
                case UNDEFINED:
                    overallResult.cls = individualResult.cls;
                    break;
                // A success never lowers the current class; it only adds objects, so
                // GENERAL_OPERATION_FAILURE followed by ONLY_SUCCESSES stays a general failure.
                case ONLY_SUCCESSES:
                    overallResult.numTotal = addToNonNegativeValue(overallResult.numTotal, individualResult.numTotal);
                    break;
                case SOME_WARNINGS:
                    if (overallResult.cls == ResultClass.ONLY_SUCCESSES) {
                        overallResult.cls = individualResult.cls;
                    }
                    overallResult.numTotal = addToNonNegativeValue(overallResult.numTotal, individualResult.numTotal);
                    break;
                case SOME_FAILURES:
                    if (overallResult.cls == ResultClass.ONLY_SUCCESSES ||
                        overallResult.cls == ResultClass.SOME_WARNINGS) {
                        overallResult.cls = individualResult.cls;
                    }
                    // numFailed is added only for failures; warnings and successes carry 0 failed,
                    // so they leave it as it is.
                    overallResult.numFailed = addToNonNegativeValue(overallResult.numFailed, individualResult.numFailed);
                    overallResult.numTotal = addToNonNegativeValue(overallResult.numTotal, individualResult.numTotal);
                    break;
                // The class is raised to STATUS_CHECK_FAILURE, but its counts (-1) are not added,
                // so totals gathered earlier are kept.
                case STATUS_CHECK_FAILURE:
                    if (overallResult.cls == ResultClass.ONLY_SUCCESSES ||
                        overallResult.cls == ResultClass.SOME_WARNINGS ||
                        overallResult.cls == ResultClass.SOME_FAILURES) {
                        overallResult.cls = individualResult.cls;
                    }
                    break;
            }
        }
    }

    /**
     * Turns the final class into one stored message: successes and warnings become OK messages
     * with the object count, and the three failure classes become ERROR messages. Only
     * SOME_FAILURES also reports the failed count.
     */
    void setOverallStatus(final GeneralizedResult result, final String key) {
        switch (result.cls) {
            case ONLY_SUCCESSES:
                setOkStatus(cacheStorage, key, FORWARD_SUCCESS_DETAIL, Map.of("totalCount", Integer.toString(result.numTotal)));
                break;
            case SOME_WARNINGS:
                setOkStatus(cacheStorage, key, FORWARD_WARNING_DETAIL, Map.of("totalCount", Integer.toString(result.numTotal)));
                break;
            case SOME_FAILURES:
                setErrorStatus(cacheStorage, key, FORWARD_FAILED_DETAIL,
                        Map.of("failedCount", Integer.toString(result.numFailed),
                                "totalCount", Integer.toString(result.numTotal)));
                break;
            case STATUS_CHECK_FAILURE:
                setErrorStatus(cacheStorage, key, FORWARD_STATUS_CHECK_FAILED, null);
                break;
            case GENERAL_OPERATION_FAILURE:
                setErrorStatus(cacheStorage, key, FORWARD_FAILED, null);
                break;
            case UNDEFINED:
            default:
                // This should not be possible but if it is, we need to know ASAP
                throw new IllegalStateException(result.cls.name());
        }
    }

    /**
     * Tolerates null and swallows any exception from release, so it can run in finally blocks and
     * on error paths without hiding the exception that is already on its way out.
     */
    private static void releaseSafely(final MultiCMoveSCU scu) {
        try {
            if (scu != null) {
                scu.release();
            }
        }
        catch (Exception e) {
            // We have done what we could to minimize system resource consumption, but can't do anything else
            log.debug("Failed to release the association", e);
        }
    }

    /**
     * Example: current -1 and add 5 returns -1, while current 3 and add 5 returns 8. Only the
     * current value is checked, so a negative add is still summed.
     */
    private static int addToNonNegativeValue(final int current, final int add) {
        if (current < 0) {
            // A negative value means unknown; keep it unknown
            return current;
        }
        return current + add;
    }

    private static void setInProgressStatus(final CacheStorage cacheStorage, final String key) {
        // The first message for the task, written before any association is opened, so a poller
        // sees progress at once.
        cacheStorage.addToTaskMessageCache(key,
                new PreparationMessage(PreparationMessage.Status.IN_PROGRESS, "In progress"));
    }

    /**
     * Parameters may be null; the STATUS_CHECK_FAILURE and GENERAL_OPERATION_FAILURE cases pass
     * null because they carry no counts.
     */
    private static void setErrorStatus(final CacheStorage cacheStorage, final String key,
                                       final MessageCodes messageCode,
                                       final Map<String, String> parameters) {

        cacheStorage.addToTaskMessageCache(key,
                new PreparationMessage(PreparationMessage.Status.ERROR,
                        messageCode.getMessage(), messageCode.getCode(), parameters));
    }

    private static void setOkStatus(final CacheStorage cacheStorage, final String key,
                                    final MessageCodes messageCode,
                                    final Map<String, String> parameters) {
        cacheStorage.addToTaskMessageCache(key,
                new PreparationMessage(PreparationMessage.Status.OK,
                        messageCode.getMessage(), messageCode.getCode(), parameters));
    }

    /**
     * After UNDEFINED, the values are listed from most to least severe. aggregateResult encodes
     * that order in its switch rather than through ordinal(), so reordering the values does not
     * change the merge.
     */
    enum ResultClass {
        UNDEFINED,
        GENERAL_OPERATION_FAILURE,
        STATUS_CHECK_FAILURE,
        SOME_FAILURES,
        SOME_WARNINGS,
        ONLY_SUCCESSES
    }

    /**
     * Summary of one or more moves. A count of -1 means unknown, as set by the one-argument
     * constructor for the failure classes, which have no reliable counts.
     */
    static class GeneralizedResult {
        ResultClass cls;
        int numTotal;
        int numFailed;

        GeneralizedResult(ResultClass cls) {
            this.cls = cls;
            this.numFailed = -1;
            this.numTotal = -1;
        }

        GeneralizedResult(ResultClass cls, int numTotal, int numFailed) {
            this.cls = cls;
            this.numTotal = numTotal;
            this.numFailed = numFailed;
        }
    }

    /**
     * Unchecked, so it can pass out of the forEach lambda and from CMoveUtils without throws
     * clauses. It carries the message code separately from the text, and the text need not be the
     * code's own message.
     */
    static class CMoveException extends RuntimeException {

        final String code;

        public CMoveException(MessageCodes messageCodes, String message) {
            super(message);
            this.code = messageCodes.getCode();
        }
    }

    /**
     * Mutable collector for one C-MOVE. status -1 means no response was read or reading one
     * failed, and Integer.MAX_VALUE in a count means the PACS has not reported that count.
     * checkStatus overwrites every field on each response, so after the move the last response's
     * values remain.
     */
    static class DetailedResult {

        final String studyUid;
        final String seriesUid;
        final String imageUid;
        final String destinationAet;
        int status = -1;
        String furtherMeaning = "";
        /**
         * Integer.MAX_VALUE marks "not reported"; subOperationsAsInt reads it as 0 and
         * toLogMessage leaves it out.
         */
        int remainingSuboperations = Integer.MAX_VALUE;
        int completedSuboperations = Integer.MAX_VALUE;
        int failedSuboperations = Integer.MAX_VALUE;
        int warningSuboperations = Integer.MAX_VALUE;

        public DetailedResult(String studyUid, String seriesUid, String imageUid, String destinationAet) {
            this.studyUid = studyUid;
            this.seriesUid = seriesUid;
            this.imageUid = imageUid;
            this.destinationAet = destinationAet;
        }

        /**
         * Warnings count as failures here. Example: 8 completed, 1 failed and 1 warning give 2
         * from this method and 10 from totalSuboperations.
         */
        int totalFailedSuboperations() {
            return subOperationsAsInt(failedSuboperations) +
                   subOperationsAsInt(warningSuboperations);
        }

        /**
         * Remaining suboperations are left out, so only finished ones are counted.
         */
        int totalSuboperations() {
            return subOperationsAsInt(completedSuboperations) +
                   subOperationsAsInt(failedSuboperations) +
                   subOperationsAsInt(warningSuboperations);
        }

        /**
         * Builds a one-line progress description; blank series or image UIDs and unreported counts
         * are omitted, so a study-level response before any counts gives just the study and
         * destination.
         */
        String toLogMessage() {
            StringBuilder builder = new StringBuilder();
            builder.append("Forwarding study ").append(studyUid);
            if (! StringUtils.isBlank(seriesUid)) {
                builder.append(", series ").append(seriesUid);
            }
            if (!StringUtils.isBlank(imageUid)) {
                builder.append(", image ").append(imageUid);
            }
            builder.append(" to '").append(destinationAet).append("'");

            if (Integer.MAX_VALUE != completedSuboperations) {
                builder.append(", ").append(completedSuboperations).append(" object(s) completed");
            }
            if (Integer.MAX_VALUE != failedSuboperations) {
                builder.append(", ").append(failedSuboperations).append(" failed");
            }
            if (Integer.MAX_VALUE != remainingSuboperations) {
                builder.append(", ").append(remainingSuboperations).append(" remaining");
            }
            if (Integer.MAX_VALUE != warningSuboperations) {
                builder.append(", ").append(warningSuboperations).append(" warning(s)");
            }

            return builder.toString();
        }

        /**
         * Returns a suffix ready to append to a log line, or an empty string when the PACS gave no
         * status description.
         */
        String formatErrorComment() {
            if (StringUtils.isNotEmpty(furtherMeaning)) {
                return " and ErrorComment '" + furtherMeaning + "'";
            }
            return "";
        }

        static int subOperationsAsInt(int count) {
            return Integer.MAX_VALUE == count ? 0 : count;
        }
    }

    public static class CMoveUtils {

        /**
         * Checks the configuration, then opens and negotiates one association with the storage
         * PACS that holds the study, so the caller can run several moves on it. getPacsProperties
         * is called outside the try, so its CMoveException reaches the caller unchanged. A
         * connection or negotiation error becomes FORWARD_FAILED_ASSOC, and a refusal becomes
         * FORWARD_FAILED. Both release the SCU before throwing, so the caller never receives an
         * SCU it must release after a failure.
         */
        MultiCMoveSCU createScu(SystemFileSettingsResource.ForwardPacs forwardPacs,
                                DcmSndPropertiesHolder dcmSndProperties,
                                List<PacsProperties> pacsPropertiesList,
                                String storageId) throws CMoveException {

            log.debug("Create SCU: forwardPacs [{}], dcmSndProperties [{}], pacsPropertiesList [{}]", forwardPacs, dcmSndProperties, pacsPropertiesList);
            PacsProperties pacsProperties = getPacsProperties(pacsPropertiesList, storageId, forwardPacs);
            String pacsAet = pacsProperties.getStoreScpAet();
            MultiCMoveSCU scu = null;
            boolean accepted;

            try {
                // Create SCU, create association to the storage PACS
                scu = createMoveScu(pacsProperties, forwardPacs, dcmSndProperties);
                // The association request has to be built before associate() can negotiate it.
                scu.createAssociationRequest();
                AssociationResult associationResult = scu.associate();
                accepted = associationResult.isAccepted();
            }
            catch (Exception e) {
                log.error("Failed association or connection with storage PACS '{}'. Destination config {}, storage config {}.",
                        pacsAet, forwardPacs, pacsProperties, e);
                releaseSafely(scu);
                throw new CMoveException(FORWARD_FAILED_ASSOC, FORWARD_FAILED_ASSOC.getMessage());
            }

            if (!accepted) {
                log.error("C-MOVE association not accepted by storage PACS '{}'. Destination config {}, storage config {}.",
                        pacsAet, forwardPacs, pacsProperties);
                releaseSafely(scu);
                throw new CMoveException(FORWARD_FAILED, "Association not accepted by the PACS containing the study");
            }

            return scu;
        }

        BasicMultiCMoveSCU createMoveScu(PacsProperties pacsProperties,
                                                SystemFileSettingsResource.ForwardPacs forwardPacs,
                                                DcmSndPropertiesHolder dcmSndProperties) {

            // The SCU connects to the storage PACS's own IP, port and AE title, and names the
            // destination AE as the C-MOVE target, so the storage PACS itself pushes the objects
            // to the destination. Forwarding therefore works only if the storage PACS knows the
            // destination AE.
            return new BasicMultiCMoveSCU(pacsProperties.getStoreScpIp(),
                    pacsProperties.getStoreScpPort(),
                    pacsProperties.getStoreScpAet(),
                    dcmSndProperties.getBind(),
                    forwardPacs.getStoreScpAet(),
                    SOPClass.StudyRootQueryRetrieveInformationModelMOVEUID);
        }

        /**
         * Retrieves the PACS properties from the study properties list by its storage ID.
         * If the study containing PACS is not found, or problems in the configuration are detected,
         * CMoveException will be thrown.
         *
         * @param pacsPropertiesList list of all the storage PACS properties
         * @param storageId storage ID of the study
         * @param forwardPacs properties of the destination PACS and AE
         * @return properties of the study containing PACS
         * @throws CMoveException when something goes wrong.
         */
        static PacsProperties getPacsProperties(List<PacsProperties> pacsPropertiesList, String storageId,
                                                SystemFileSettingsResource.ForwardPacs forwardPacs) {

            Optional<PacsProperties> result = pacsPropertiesList.stream()
                    .filter(p -> storageId.equalsIgnoreCase(p.getId())).findFirst();

            if (result.isEmpty()) {
                log.error("Storage '{}' not found in configuration", storageId);
                throw new CMoveException(FORWARD_FAILED, "Unknown storage ID for forward operation");
            }

            String storagesSupportedByThisAe = forwardPacs.getSender();
            if (isNotEmpty(storagesSupportedByThisAe)) {
                // The sender list is split on commas and each entry is compared as it is, ignoring
                // case but not trimmed, so "A, B" does not match a storage id of "B" because of
                // the space. An empty or null list means the destination accepts any storage.
                String[] storages = storagesSupportedByThisAe.split(",");
                if (Arrays.stream(storages).noneMatch(storageId::equalsIgnoreCase)) {
                    log.error("This destination restricts storage IDs and '{}' is not among them: {}",
                            storageId, forwardPacs);
                    throw new CMoveException(FORWARD_FAILED,
                            "Configuration indicates that destination AE is unknown to the PACS containing the study");
                }
            }

            PacsProperties storageCfg = result.get();
            // A port of 0 counts as missing, like an empty IP or AE title, so a storage without
            // full storeScp settings fails before any network traffic.
            if (isEmpty(storageCfg.getStoreScpIp()) || storageCfg.getStoreScpPort() == 0 ||
                isEmpty(storageCfg.getStoreScpAet())) {
                log.error("One or more of storeScp* parameters for storage '{}' is missing: {}",
                        storageId, storageCfg);
                throw new CMoveException(FORWARD_FAILED, "Forward functionality not configured");
            }

            return storageCfg;
        }

        /**
         * Runs one C-MOVE of the given item to the destination AE and generalizes the collected responses.
         *
         * @param scu Storage PACS SCU
         * @param forwardItem study, series or instance to move
         * @param destinationAet destination AE title where to send the item
         * @param supportedForwardSeriesInstance whether forwarding of a series or an instance is supported
         * @return generalized result of the C-MOVE, a general operation failure if it threw
         */
        GeneralizedResult executeMove(MultiCMoveSCU scu,
                                      ForwardItem forwardItem,
                                      String destinationAet, boolean supportedForwardSeriesInstance) {

            try {
                DetailedResult forwardResult = new DetailedResult(forwardItem.getStudyUid(),
                        forwardItem.getSeriesUid(), forwardItem.getInstanceUid(), destinationAet);
                final long startTime = System.currentTimeMillis();

                // executeMove returns only after the last response, so forwardResult holds the
                // final status when it is generalized below.
                scu.executeMove(
                        getObjectByForwardItem(forwardItem, supportedForwardSeriesInstance),
                        // Called for each C-MOVE response; updates `forwardResult`
                        cMoveItemResponse -> checkStatus(cMoveItemResponse, forwardResult));

                GeneralizedResult status = generalizeForwardStatus(forwardItem, destinationAet, forwardResult);
                if (log.isDebugEnabled()) {
                    log.debug("Completed C-MOVE of {} to '{}' in {} ms", forwardItem, destinationAet,
                            System.currentTimeMillis() - startTime);
                }
                return status;
            } catch (Exception e) {
                log.error("Failed C-MOVE of {} to '{}'", forwardItem, destinationAet, e);
                return new GeneralizedResult(ResultClass.GENERAL_OPERATION_FAILURE);
            }
        }

        /**
         * Picks the most specific retrieve level the item allows, but only when series or instance
         * forwarding is supported. Example: with supported false and a series UID present, the
         * level is still STUDY and only the study UID is sent. The instance level also sends the
         * series UID, and every level sends the study UID.
         */
        private DicomObject getObjectByForwardItem(ForwardItem forwardItem, boolean supportedForwardSeriesInstance) throws DicomException {

            DicomObject identifier = new DicomObject();

            // Tags: 524370 = (0008,0052) Query/Retrieve Level,
            // 2097166 = (0020,000E) Series Instance UID, 2097165 = (0020,000D) Study Instance UID
            if (supportedForwardSeriesInstance && StringUtils.isNotBlank(forwardItem.getInstanceUid())) {
                identifier.setString(524370, "IMAGE", 0);
                identifier.setString(Tag.SOPInstanceUID, forwardItem.getInstanceUid(), 0);
                identifier.setString(2097166, forwardItem.getSeriesUid(), 0);
            } else if (supportedForwardSeriesInstance && StringUtils.isNotBlank(forwardItem.getSeriesUid())) {
                identifier.setString(524370, "SERIES", 0);
                identifier.setString(2097166, forwardItem.getSeriesUid(), 0);
            } else {
                identifier.setString(524370, "STUDY", 0);
            }

            identifier.setString(2097165, forwardItem.getStudyUid(), 0);

            return identifier;
        }

        /**
         * Copies the status code and the counts of suboperations of a C-MOVE response into the aggregate result.
         * If they cannot be read, the status is set to -1.
         * @param response next CMOVE-RSP
         * @param forwardResult Aggregate result of all the CMOVE-RSPs so far
         */
        static void checkStatus(CMoveItemResponse response, DetailedResult forwardResult) {
            try {
                forwardResult.status = response.getResponse().getStatus();
                forwardResult.remainingSuboperations = response.getRemainingSuboperations();
                forwardResult.completedSuboperations = response.getCompletedSuboperations();
                forwardResult.failedSuboperations = response.getFailedSuboperations();
                forwardResult.warningSuboperations = response.getWarningSuboperations();
                StatusCode sc = response.getStatusCode();
                if (sc != null) {
                    forwardResult.furtherMeaning = sc.getDescription();
                }

                if (log.isDebugEnabled()) {
                    log.debug(forwardResult.toLogMessage());
                }
            }
            catch (Exception e) { // Includes DicomException
                log.error(e.getMessage(), e);
                forwardResult.status = -1;
            }
        }

        /**
         * Only the final status decides the class. Status -1, which includes a move that produced
         * no responses, gives STATUS_CHECK_FAILURE. Example: status 0 with warnings never reported
         * gives trueWarnings 0 and ONLY_SUCCESSES with the sum of completed and failed counts; 3
         * reported warnings give SOME_WARNINGS.
         */
        static GeneralizedResult generalizeForwardStatus(ForwardItem forwardItem, String destinationAet, DetailedResult forwardResult) {
            GeneralizedResult result;

            if (forwardResult.status == -1) {
                result = new GeneralizedResult(ResultClass.STATUS_CHECK_FAILURE);
            }
            else if (forwardResult.status == 0 || forwardResult.status == 0xFF00) {
                int trueWarnings = DetailedResult.subOperationsAsInt(forwardResult.warningSuboperations);
                log.info("Forward finished with {} warning(s), {} to '{}'", trueWarnings, forwardItem, destinationAet);
                if (trueWarnings > 0) {
                    result = new GeneralizedResult(ResultClass.SOME_WARNINGS, forwardResult.totalSuboperations(), 0);
                } else {
                    result = new GeneralizedResult(ResultClass.ONLY_SUCCESSES, forwardResult.totalSuboperations(), 0);
                }
            }
            else {
                result = generalizeErrorAndWarningStatuses(forwardItem, destinationAet, forwardResult);
            }

            return result;
        }

        /**
         * Try to explain the status as something between a warning and failure.
         *
         * @param forwardItem object whose forwarding was attempted
         * @param destinationAet AE title of destination where the attempt was made
         * @param forwardResult previously obtained C-MOVE status messages
         * @return failures if any suboperation failed or warned, a warning for warning statuses,
         *         otherwise general failure
         */
        private static GeneralizedResult generalizeErrorAndWarningStatuses(ForwardItem forwardItem,
                                                                           String destinationAet,
                                                                           DetailedResult forwardResult) {

            int operationStatus = forwardResult.status;
            // Formats the status as four upper-case hex digits followed by H, for example 0xC000
            // as "C000H".
            String status = String.format("%04XH", operationStatus);
            // Computed once for the log lines; the GeneralizedResult recomputes the count as an
            // int.
            String numTotal = Integer.toString(forwardResult.totalSuboperations());

            if (forwardResult.totalFailedSuboperations() != 0) {
                log.error("Forwarded incomplete {} to '{}', {} image(s) failed out of {}, Status {}",
                        forwardItem, destinationAet, forwardResult.totalFailedSuboperations(), numTotal, status);
                return new GeneralizedResult(ResultClass.SOME_FAILURES, forwardResult.totalSuboperations(),
                        forwardResult.totalFailedSuboperations());
            } else if (operationStatus == 0x0001 ||
                    (0x0100 <= operationStatus && operationStatus < 0x01FF) ||
                    (0xB000 <= operationStatus && operationStatus < 0xBFFF)) {
                log.warn("Forward of {} to '{}' completed with a warning, {} instance(s), Status {}",
                        forwardItem, destinationAet, numTotal, status);
                return new GeneralizedResult(ResultClass.SOME_WARNINGS, forwardResult.totalSuboperations(), 0);
            } else {
                // The PACS description is logged only in this branch, where no count explains the
                // failure.
                String errorComment = forwardResult.formatErrorComment();
                log.error("Forward of {} to '{}' failed with Status {}{}",
                        forwardItem, destinationAet, status, errorComment);
                return new GeneralizedResult(ResultClass.GENERAL_OPERATION_FAILURE);
            }
        }
    }
}
