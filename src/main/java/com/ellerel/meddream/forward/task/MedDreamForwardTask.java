/*
 * Forwards DICOM instances by C-STORE to one or more destinations when the forwarding method
 * property is native. execute resolves the requested studies into instances and gets a file path
 * for each on one thread pool. It then sends each file to every destination on a second pool and
 * writes a final status with counts into the task message cache. Paths come from the gateway
 * directly or, when forceLocalSave is set or the gateway lacks that call, from copies saved into a
 * per-task temporary directory that is deleted at the end. Begin and end audit events go out once
 * per forward item and destination, tracked in a set of ids shared by all send tasks.
 */
package com.ellerel.meddream.forward.task;

import com.ellerel.gateway.sdk.common.model.PacsGatewayMethodNotImplementedException;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.DcmSndPropertiesHolder;
import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.audit.message.AuditMessageFactory;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.model.StudyId;
import com.ellerel.meddream.content.provider.impl.StudyMetadataProviderWrapper;
import com.ellerel.meddream.exception.UncheckedException;
import com.ellerel.meddream.forward.model.ForwardInstance;
import com.ellerel.meddream.forward.model.ForwardItem;
import com.ellerel.meddream.forward.model.ForwardStudy;
import com.ellerel.meddream.forward.model.ForwardStudyTaskParams;
import com.ellerel.meddream.forward.model.ImagePath;
import com.ellerel.meddream.forward.model.Instance;
import com.ellerel.meddream.model.PreparationMessage;
import com.ellerel.meddream.model.property.MedDreamProperties;
import com.ellerel.meddream.model.resource.SystemFileSettingsResource;
import com.ellerel.meddream.util.DicomCreatorInfo;
import com.ellerel.meddream.util.DicomFileSender;
import com.ellerel.meddream.util.PathUtils;

import jakarta.validation.constraints.NotNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.xml.datatype.DatatypeConfigurationException;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.info.BuildProperties;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

import static com.ellerel.meddream.audit.utils.EventIdentificationContentsBuilder.EventOutcomeIndicator.SERIOUS_FAILURE;
import static com.ellerel.meddream.audit.utils.EventIdentificationContentsBuilder.EventOutcomeIndicator.SUCCESS;
import static com.ellerel.meddream.util.AuthenticationTokenUtils.getSessionDetails;
import static com.ellerel.trustedmessages.MessageCodes.FORWARD_FAILED_DETAIL;
import static com.ellerel.trustedmessages.MessageCodes.FORWARD_SUCCESS_DETAIL;
import static java.lang.String.format;
import static org.apache.commons.lang3.ObjectUtils.isEmpty;

/**
 * The bean is created only when the forwarding method property equals native, the same value as
 * FORWARDING_METHOD.
 */
@Service
@ConditionalOnProperty(prefix = "com.ellerel.meddream.dcmsnd", name = "forwardingMethod", havingValue = "native")

public class MedDreamForwardTask extends AbstractDicomForwardTask {
    public static final String FORWARDING_METHOD = "native";
    /**
     * Built once in the constructor and shared by every send thread; each call sends one file.
     */
    DicomFileSender dicomFileSender;
    /**
     * When true, each instance is copied into the task directory before sending. It starts from
     * configuration, and getForwardInstance switches it on when the gateway cannot give a path; it
     * then stays on for later calls on this bean.
     */
    boolean forceLocalSave;
    /**
     * Pool that fetches paths or saves copies; the send pool below runs the C-STORE calls.
     */
    final ThreadPoolTaskExecutor forwardDicomPathExecutor;
    final ThreadPoolTaskExecutor forwardDicomSendExecutor;

    public MedDreamForwardTask(StudyMetadataProviderWrapper studyMetadataProvider,
                               MedDreamProperties medDreamProperties,
                               BuildProperties buildProperties,
                               CacheStorage cacheStorage,
                               GatewayWrapper gatewayWrapper,
                               DcmSndPropertiesHolder dcmSndProperties,
                               ApplicationEventPublisher publisher,
                               AuditMessageFactory auditMessageFactory,
                               @Qualifier("forward-dicom-path-executor") ThreadPoolTaskExecutor forwardDicomPathExecutor,
                               @Qualifier("forward-dicom-send-executor") ThreadPoolTaskExecutor forwardDicomSendExecutor) {
        super(studyMetadataProvider, medDreamProperties, cacheStorage, gatewayWrapper, dcmSndProperties, publisher, auditMessageFactory);
        // The sender gets the configured proxy host and port, plus this application's
        // implementation class UID and its name-and-version string from the build properties.
        dicomFileSender = new DicomFileSender(
                dcmSndProperties.getForwardProxyHost(),
                dcmSndProperties.getForwardProxyPort(),
                DicomCreatorInfo.DICOM_IMPLEMENTATION_CLASS_UID,
                DicomCreatorInfo.getNameAndVersion(buildProperties));
        this.forwardDicomPathExecutor = forwardDicomPathExecutor;
        this.forwardDicomSendExecutor = forwardDicomSendExecutor;
        this.forceLocalSave = dcmSndProperties.isForceLocalSave();
    }

    /**
     * Runs on the forward-task-executor pool, so the caller does not wait for sending to finish.
     */
    @Override
    @Async("forward-task-executor")
    public void execute(ForwardStudyTaskParams params, Authentication authentication) throws Exception {
        final var key = params.getTaskId();
        // IN_PROGRESS is stored first so that status polls under this task id see progress while
        // the work is queued.
        cacheStorage.addToTaskMessageCache(key, new PreparationMessage(PreparationMessage.Status.IN_PROGRESS));

        // This per-task directory holds local copies and must outlive every send. It is therefore
        // deleted only after all results are collected, or at once on an early failure.
        var dir = Files.createTempDirectory(medDreamProperties.getTempDir(), "forward");

        List<Instance> instances;
        // submit for each paths
        var forwardResultFutures = new ArrayList<Future<Integer>>();
        // keep track of instances that are being forwarded, in order to gather begin/end of forwarding status correctly
        Set<Integer> ids = ConcurrentHashMap.newKeySet();
        // A failure while listing instances or submitting work deletes the directory, records
        // ERROR and rethrows. Failures inside the pools are not seen here; they surface later
        // through the futures.
        try {
            instances = getInstances(params);
            var callables = instances.stream()
                    .map(instanceId -> (Callable<ForwardInstance>) () -> {
                        // Pool threads do not carry the caller's security context, so each path
                        // task sets the authentication before calling the gateway.
                        SecurityContextHolder.getContext().setAuthentication(authentication);
                        return getForwardInstance(instanceId, dir.toFile());
                    })
                    .toList();
            // get image paths, pass to send
            var imagePathFutures = callables.stream()
                    .map(forwardDicomPathExecutor::submit)
                    .toList();
            // Each send task blocks on its own path future, so sending an instance starts as soon
            // as its file is ready. A failure while getting the path surfaces as an exception when
            // the send result is read.
            for (var future : imagePathFutures) {
                forwardResultFutures.add(forwardDicomSendExecutor.submit(() -> submitForward(params, authentication, ids, future.get())));
            }
        } catch (Exception e) {
            PathUtils.deleteDirectory(dir, true);
            cacheStorage.addToTaskMessageCache(key, new PreparationMessage(PreparationMessage.Status.ERROR));
            throw e;
        }
        // check errors
        var failedCount = forwardResultFutures.stream().mapToInt(f -> {
            try {
                return f.get();
            } catch (Exception e) {
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                log.error(e.getMessage(), e);
                return 1;
            }
        }).sum();

        // totalCount is the number of instances left after selection filtering. With no matching
        // instances, failedCount is 0 and the task ends OK with a total of "0".
        var numTotalStr = Integer.toString(instances.size());
        PathUtils.deleteDirectory(dir, true);
        // The final message replaces IN_PROGRESS under the same key. ERROR carries failedCount and
        // totalCount as parameters; OK carries only totalCount.
        if (failedCount > 0) {
            cacheStorage.addToTaskMessageCache(key, new PreparationMessage(
                    PreparationMessage.Status.ERROR,
                    FORWARD_FAILED_DETAIL.getMessage(),
                    FORWARD_FAILED_DETAIL.getCode(),
                    Map.of("failedCount", Integer.toString(failedCount),
                           "totalCount", numTotalStr)));

            log.error("Forward of study={} to destination={} failed, didn't send {} file(s) out of {}",
                    getDistinctStudyUids(instances), getDistinctAeTitles(params.getForwardPacs()), failedCount, numTotalStr);

        } else {
            if (log.isInfoEnabled()) {
                log.info("Forward finished, destination={}, study={}, {} image(s)",
                        getDistinctAeTitles(params.getForwardPacs()), getDistinctStudyUids(instances), numTotalStr);
            }
            cacheStorage.addToTaskMessageCache(key, new PreparationMessage(
                    PreparationMessage.Status.OK,
                    FORWARD_SUCCESS_DETAIL.getMessage(),
                    FORWARD_SUCCESS_DETAIL.getCode(),
                    Map.of("totalCount", numTotalStr)));
        }
    }

    /**
     * Study UIDs for log lines, collected in a set so each study appears once.
     */
    private static Set<String> getDistinctStudyUids(List<Instance> instances) {
        return instances.stream().map(i -> i.getInstanceId().getStudyUid()).collect(Collectors.toSet());
    }

    /**
     * Destination AE titles for log lines, with duplicates removed.
     */
    private static Set<String> getDistinctAeTitles(List<SystemFileSettingsResource.ForwardPacs> pacses) {
        return pacses.stream().map(SystemFileSettingsResource.ForwardPacs::getStoreScpAet).collect(Collectors.toSet());
    }

    /**
     * Sends one instance to every destination in request order and returns 0. The first
     * destination that fails publishes a SERIOUS_FAILURE audit event and throws, so later
     * destinations are skipped for this instance.
     */
    private int submitForward(ForwardStudyTaskParams params,
                              Authentication authentication,
                              Set<Integer> ids,
                              ForwardInstance forwardInstance) throws DatatypeConfigurationException {
        var instance = forwardInstance.getInstance();
        var instanceId = instance.getInstanceId();
        var item = instance.getForwardItem();
        // Instances that share a forward item share this id. When no instance UIDs were requested,
        // that is every instance of the study or series. Begin and end audit events then go out
        // once per item and destination, not once per instance.
        var id = item.hashCode();
        for (var forwardPacs : params.getForwardPacs()) {
            // Adding the destination's AE title, IP and port to the item hash makes audit
            // deduplication per item and per destination. The same item sent to two destinations
            // therefore gets two begin/end pairs.
            var itemDestId = Objects.hash(id, forwardPacs.getStoreScpAet(), forwardPacs.getStoreScpIp(), forwardPacs.getStoreScpPort());
            try {
                // Begin and end events are published only while this id is absent. The id is added
                // after a successful send, so later instances of the same item to the same
                // destination publish neither.
                if (!ids.contains(itemDestId)) {
                    sendBeginTransferringInstancesMessage(
                            instanceId.getStudyUid(),
                            item.getSeriesUid(),
                            item.getInstanceUid(),
                            instance.getPatientName(),
                            instance.getPatientId(),
                            forwardPacs.getStoreScpAet(),
                            instanceId.getStorageId(),
                            SUCCESS,
                            getSessionDetails(authentication)
                    );
                }

                dicomFileSender.send(forwardPacs.getStoreScpIp(), forwardPacs.getStoreScpPort(), dcmSndProperties.getBind(),
                        forwardPacs.getStoreScpAet(), forwardInstance.getImagePath().getPath());
                if (log.isInfoEnabled()) {
                    log.info("Successfully forwarded study={}, series={}, image={}, item={}, to '{}'",
                            instanceId.getStudyUid(), instanceId.getSeriesUid(), instanceId.getInstanceUid(), item, forwardPacs.getStoreScpAet());
                }
                if (!ids.contains(itemDestId)) {
                    sendInstancesTransferredMessage(
                            instanceId.getStudyUid(),
                            item.getSeriesUid(),
                            item.getInstanceUid(),
                            instance.getPatientName(),
                            instance.getPatientId(),
                            forwardPacs.getStoreScpAet(),
                            instanceId.getStorageId(),
                            SUCCESS,
                            getSessionDetails(authentication)
                    );
                }
                ids.add(itemDestId);
            } catch (Exception e) {
                // The failure event is published for every failed instance, without deduplication.
                // The id is not added, so a later instance of the same item can still publish
                // begin and end.
                if (log.isWarnEnabled()) {
                    log.warn("Failed forwarding study={}, series={}, image={}, item={}, to '{}': {}",
                            instanceId.getStudyUid(), item.getSeriesUid(), item.getInstanceUid(), item, forwardPacs.getStoreScpAet(), e.getMessage());
                }
                sendInstancesTransferredMessage(
                        instanceId.getStudyUid(),
                        item.getSeriesUid(),
                        item.getInstanceUid(),
                        instance.getPatientName(),
                        instance.getPatientId(),
                        forwardPacs.getStoreScpAet(),
                        instanceId.getStorageId(),
                        SERIOUS_FAILURE,
                        getSessionDetails(authentication)
                );
                // The message names the transfer syntax, SOP class, instance and destination. The
                // exception becomes the future's failure, which execute counts.
                throw new UncheckedException(format("C-STORE has failed for transferSyntaxUid [%s], sopClassUid [%s], Instance [%s], destination [%s] with exception [%s]",
                        instance.getTransferSyntaxUid(), instance.getSopClassUid(), instanceId, forwardPacs.getStoreScpAet(), e.getMessage()), e);
            }
        }
        return 0;
    }

    /**
     * Reads each requested study's structure from its PACS storage and keeps the instances that
     * getForwardItem selects. Each Instance takes its storage id, patient name and patient ID from
     * the request, not from the PACS data. The order is study, series, then instance, as returned,
     * and nothing is deduplicated.
     */
    @NotNull
    List<Instance> getInstances(ForwardStudyTaskParams params) {
        final var instances = new ArrayList<Instance>();
        for (final var forwardStudy : params.getForwardStudies()) {
            final var resource = studyMetadataProvider.getStudyStructureFromPacs(new StudyId(forwardStudy.getUid(), forwardStudy.getStorageId()));
            resource.getSeries()
                    .forEach(series -> series.getInstances()
                            .forEach(instance -> {
                                final var item = getForwardItem(forwardStudy, series.getSeriesInstanceUID(), instance.getSopInstanceUID());
                                if (item != null) {
                                    instances.add(new Instance(new InstanceId(forwardStudy.getUid(), series.getSeriesInstanceUID(), instance.getSopInstanceUID(), forwardStudy.getStorageId()),
                                            instance.getSopClassUID(),
                                            instance.getTransferSyntaxUID(),
                                            forwardStudy.getPatientName(),
                                            forwardStudy.getPatientID(),
                                            item));
                                }
                            })
                    );
        }
        return instances;
    }

    /**
     * Decides whether one PACS instance is selected, and under which item. With series forwarding
     * off or no series requested, every instance maps to (study, null, null). Otherwise the series
     * UID is matched ignoring case. A requested series with no instances selects all of its
     * instances under (study, series, null), while one with instances selects only exact UID
     * matches. Null drops the instance. Example: a request for series A with [x] gives null for
     * instance y of A and for any instance of B.
     */
    private ForwardItem getForwardItem(ForwardStudy forwardStudy, String seriesUid, String instanceUid) {
        if (isSupportForwardSeriesInstance() && !isEmpty(forwardStudy.getSeries())) {
            for (var series : forwardStudy.getSeries()) {
                if (series.getUid().equalsIgnoreCase(seriesUid)) {
                    if (isEmpty(series.getInstances())) {
                        return new ForwardItem(forwardStudy.getUid(), series.getUid(), null);
                    } else if (series.getInstances().contains(instanceUid)) {
                        return new ForwardItem(forwardStudy.getUid(), series.getUid(), instanceUid);
                    }
                }
            }
        } else {
            return new ForwardItem(forwardStudy.getUid(), null, null);
        }

        return null;
    }

    /**
     * Returns the instance with an ImagePath whose flag is true only for copies saved into dir. A
     * PacsGatewayMethodNotImplementedException from getImagePath switches to saving a copy, for
     * this call and every later one on the bean.
     */
    ForwardInstance getForwardInstance(Instance instance, File dir) throws IOException {
        try {
            if (forceLocalSave) {
                File file = getSavedDicomFile(instance, dir);
                return new ForwardInstance(instance, new ImagePath(file.toPath(), true));
            } else {
                return new ForwardInstance(instance, new ImagePath(gatewayWrapper.getImagePath(instance.getInstanceId().getStorageId(),
                                                                                               instance.getInstanceId().getStudyUid(),
                                                                                               instance.getInstanceId().getSeriesUid(),
                                                                                               instance.getInstanceId().getInstanceUid()), false));
            }
        } catch (PacsGatewayMethodNotImplementedException e) {
            forceLocalSave = true;
            log.warn("Storage {} didn't provide a path to image, using a slower workaround.", instance.getInstanceId().getStorageId(), e);
            return new ForwardInstance(instance, new ImagePath(getSavedDicomFile(instance, dir).toPath(), true));
        }
    }

    /**
     * Copies the gateway's stream for the instance into a new forward_*.dcm file in dir, using a
     * buffer of 300 * 1024 = 307200 bytes. On failure the error is logged and rethrown, and the
     * partly written file is left in dir.
     */
    File getSavedDicomFile(Instance instance, File dir) throws IOException {
        var file = File.createTempFile("forward_", ".dcm", dir);
        try (var inputStream = gatewayWrapper.getImageInputStream(instance.getInstanceId().getStorageId(),
                                                                  instance.getInstanceId().getStudyUid(),
                                                                  instance.getInstanceId().getSeriesUid(),
                                                                  instance.getInstanceId().getInstanceUid());
             var outputStream = new FileOutputStream(file)) {
            IOUtils.copy(inputStream, outputStream, 300 * 1024);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw e;
        }
        return file;
    }
}
