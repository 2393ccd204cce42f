/*
 * Runs an uploader send task in the background: it checks the target device, lists the files under
 * the task directory, splits them into chunks and sends each chunk on its own executor thread.
 * Progress is kept as string counters in a PreparationMessage stored in the task message cache
 * under the task id, and every update goes through one synchronized read-modify-write helper.
 * Stopping is cooperative: terminateTask marks the cached message TERMINATED, and execute,
 * waitFailed and the sender's stop callback each poll the cache for that status. Each per-file
 * callback publishes an instances-transferred audit event, and execute deletes the task directory
 * however it ends.
 */
package com.ellerel.meddream.uploader.service;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.audit.message.AuditMessageFactory;
import com.ellerel.meddream.audit.utils.AuditEventPublisherUtils;
import com.ellerel.meddream.audit.utils.EventIdentificationContentsBuilder.EventOutcomeIndicator;
import com.ellerel.meddream.model.PreparationMessage;
import com.ellerel.meddream.model.SessionDetails;
import com.ellerel.meddream.uploader.UploaderCondition;
import com.ellerel.meddream.uploader.model.Device;
import com.ellerel.meddream.uploader.model.TaskParameters;
import com.ellerel.meddream.util.DicomCreatorInfo;
import com.ellerel.meddream.util.DicomFileSender;
import com.ellerel.meddream.util.PathUtils;
import com.ellerel.trustedmessages.MessageCodes;
import com.ellerel.trustedmessages.MessageParameters;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.info.BuildProperties;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Conditional;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

import static com.ellerel.meddream.audit.utils.EventIdentificationContentsBuilder.EventOutcomeIndicator.MAJOR_FAILURE;
import static com.ellerel.meddream.audit.utils.EventIdentificationContentsBuilder.EventOutcomeIndicator.MINOR_FAILURE;
import static com.ellerel.meddream.audit.utils.EventIdentificationContentsBuilder.EventOutcomeIndicator.SUCCESS;
import static com.ellerel.meddream.util.AuthenticationTokenUtils.getSessionDetails;

@Service
@Conditional(UploaderCondition.class)
public class UploaderTask {

    private static final Logger LOG = LoggerFactory.getLogger(UploaderTask.class);

    private final CacheStorage cacheStorage;

    /**
     * Chunk sends run on this pool, separate from the uploader-task-executor that runs execute
     * itself, so this pool's size bounds how many chunks are in flight at once.
     */
    private final ThreadPoolTaskExecutor fileSendExecutor;

    private final UploaderDirectoryService uploaderDirectoryService;

    private final DicomFileSender dicomFileSender;

    private final ApplicationEventPublisher publisher;
    private final AuditMessageFactory auditMessageFactory;

    public UploaderTask(CacheStorage cacheStorage,
                        BuildProperties buildProperties,
                        @Qualifier("uploader-file-send-executor") ThreadPoolTaskExecutor fileSendExecutor,
                        UploaderDirectoryService uploaderDirectoryService,
                        ApplicationEventPublisher publisher,
                        AuditMessageFactory auditMessageFactory) {
        this.cacheStorage = cacheStorage;
        this.fileSendExecutor = fileSendExecutor;
        this.uploaderDirectoryService = uploaderDirectoryService;
        this.publisher = publisher;
        this.auditMessageFactory = auditMessageFactory;
        // Proxy host and port are read once here, and this single sender instance is shared by
        // every chunk send on every thread.
        this.dicomFileSender = new DicomFileSender(uploaderDirectoryService.getUploaderProperties().getProxyHost(),
                uploaderDirectoryService.getUploaderProperties().getProxyPort(),
                DicomCreatorInfo.DICOM_IMPLEMENTATION_CLASS_UID,
                DicomCreatorInfo.getNameAndVersion(buildProperties));
    }

    /**
     * Runs on the uploader-task-executor, so callers return at once and must poll
     * getPreparationMessage for progress and the final status.
     */
    @Async("uploader-task-executor")
    public void execute(TaskParameters params, Authentication authentication) {
        try {
            // Installs the caller's authentication on this worker thread; the send threads do not
            // get it this way, so it is passed to send explicitly for audit session details.
            SecurityContextHolder.getContext().setAuthentication(authentication);

            String key = params.getTaskId();

            // A task terminated before it starts returns here, and the finally block still deletes
            // its directory.
            if (isTerminated(key)) {
                return;
            }

            setPreparationMessage(key, message -> {
                message.setStatus(PreparationMessage.Status.IN_PROGRESS);
                message.setMessage(MessageCodes.UPLOADER_PREPARING_FILES.getMessage());
                message.setMessageCode(MessageCodes.UPLOADER_PREPARING_FILES.getCode());
                return message;
            });

            Device device = uploaderDirectoryService.getDevice(params.getDeviceId());

            // Missing or invalid device replaces the cached message outright with a new ERROR
            // message instead of merging into the existing one.
            if (device == null || !device.isValid()) {
                LOG.debug("Send uploaded files task with parameters: {} device invalid", params);
                cacheStorage.addToTaskMessageCache(key, new PreparationMessage(
                        PreparationMessage.Status.ERROR,
                        MessageCodes.UPLOADER_FAIL_SEND_NO_DEVICE.getMessage(),
                        MessageCodes.UPLOADER_FAIL_SEND_NO_DEVICE.getCode(),
                        null));
                return;
            }

            uploaderDirectoryService.scanFiles(params.getDirectoryPath());
            List<Path> files = findFiles(params.getDirectoryPath());

            // findFiles also returns an empty list when walking the directory fails, so both cases
            // end with the no-files error.
            if (files.isEmpty()) {
                LOG.debug("Send uploaded files task with parameters: {} found files: 0", params);
                cacheStorage.addToTaskMessageCache(key, new PreparationMessage(
                        PreparationMessage.Status.ERROR,
                        MessageCodes.UPLOADER_FAIL_SEND_NO_FILES.getMessage(),
                        MessageCodes.UPLOADER_FAIL_SEND_NO_FILES.getCode(),
                        null));
                return;
            }
            LOG.info("Send uploaded files task with parameters: {} found files: {}", params, files.size());

            // Counters start as strings; TOTAL is the number of files found, while FAILED and
            // PROCESSED start at "0" and are raised by the send callbacks.
            setPreparationMessage(key, message -> {
                message.setMessage(MessageCodes.UPLOADER_SEND_FILES.getMessage());
                message.setMessageCode(MessageCodes.UPLOADER_SEND_FILES.getCode());
                message.getMessageParameters().put(MessageParameters.TOTAL_COUNT.getName(), Integer.toString(files.size()));
                message.getMessageParameters().put(MessageParameters.FAILED_COUNT.getName(), "0");
                message.getMessageParameters().put(MessageParameters.PROCESSED_COUNT.getName(), "0");
                return message;
            });

            List<Future<Boolean>> resultFutures = new ArrayList<>();
            // Example: 10 files with sendFilesInOneThread 4 give chunks of 4, 4 and 2, so three
            // futures; a value of 0 makes the division in prepareChunks throw, which ends in the
            // generic error branch.
            prepareChunks(new ArrayList<>(files), device.getSendFilesInOneThread().intValue())
                    .forEach(item -> resultFutures.add(fileSendExecutor.submit(() -> {
                        return send(device, item, authentication, key);
                    })));

            // Blocks until each future has finished or been cancelled; termination also counts as
            // a failure, so a terminated task ends here with status ERROR.
            if (waitFailed(key, resultFutures)) {
                LOG.info("Upload task with parameters: {} completed with errors", params);
                setPreparationMessage(key, message -> {
                    message.setStatus(PreparationMessage.Status.ERROR);
                    // If no file was counted, the counters are dropped for a generic failure
                    // message; otherwise they are kept so partial progress stays visible.
                    if (nothingSent(message)) {
                        message.setMessage(MessageCodes.UPLOADER_FAIL_SEND_FILES.getMessage());
                        message.setMessageCode(MessageCodes.UPLOADER_FAIL_SEND_FILES.getCode());
                        message.getMessageParameters().clear();
                    }
                    return message;
                });
            } else {
                LOG.info("Upload task with parameters: {} completed without errors", params);
                setPreparationMessage(key, message -> {
                    message.setStatus(PreparationMessage.Status.OK);
                    return message;
                });
            }
        } catch (Exception e) {
            // A random reference links the user-facing message to this log entry without putting
            // the exception text in the cache.
            String logRef = UUID.randomUUID().toString();
            LOG.error("LogRef: {}. An error occurred while running uploader send task {}, error message [{}]", logRef, params.getTaskId(), e.getMessage(), e);
            cacheStorage.addToTaskMessageCache(params.getTaskId(), new PreparationMessage(
                    PreparationMessage.Status.ERROR,
                    String.format("Running uploader send has failed. Reason reference: %s", logRef)));
        } finally {
            LOG.debug("Remove uploaded files with directory: {}", params.getDirectoryPath());
            // Runs on every path, including the early returns for a terminated task, a bad device
            // or no files.
            PathUtils.deleteDirectory(params.getDirectoryPath(), true);
        }
    }

    /**
     * Returns true when the processed counter is missing, empty or "0" and the failed counter is
     * "0" or empty.
     */
    private boolean nothingSent(PreparationMessage message) {
        String countProcessed = message.getMessageParameters().get(MessageParameters.PROCESSED_COUNT.getName());
        String failedProcessed = message.getMessageParameters().get(MessageParameters.FAILED_COUNT.getName());

        return (StringUtils.isEmpty(countProcessed) || countProcessed.equals("0")) &&
                (failedProcessed.equals("0") || StringUtils.isEmpty(failedProcessed));
    }

    /**
     * Synchronized because send callbacks on several threads and terminateTask update the same
     * cached message; without it two increments could read the same count and one would be lost.
     */
    private synchronized void setPreparationMessage(String key, UnaryOperator<PreparationMessage> updater) {
        PreparationMessage message = getPreparationMessage(key);
        // No message is cached yet for a new task id, so updates start from an empty message.
        if (message == null) {
            message = new PreparationMessage();
        }
        cacheStorage.addToTaskMessageCache(key, updater.apply(message));
    }

    private List<Path> findFiles(Path dicomDirPath) {
        List<Path> files = new ArrayList<>();
        // Files.walk descends into all subdirectories and only regular files are kept;
        // try-with-resources closes the stream that holds directory handles.
        try (Stream<Path> stream = Files.walk(dicomDirPath)) {
            stream.filter(Files::isRegularFile).forEach(files::add);
        } catch (Exception e) {
            LOG.error("Failed to collect files from: {}", dicomDirPath, e);
        }
        return files;
    }

    /**
     * Waits on futures in submission order and checks termination before each wait, cancelling the
     * remaining futures with interrupt once the task is terminated.
     */
    private boolean waitFailed(String key, List<Future<Boolean>> resultFutures) {
        AtomicBoolean failedSomething = new AtomicBoolean(false);
        for (Future<Boolean> future : resultFutures) {
            try {
                if (isTerminated(key)) {
                    future.cancel(true);
                    failedSomething.set(true);
                    continue;
                }
                if (Boolean.FALSE.equals(future.get())) {
                    failedSomething.set(true);
                }
            } catch (Exception e) {
                failedSomething.set(true);

                // Restoring the flag makes later get calls on unfinished futures throw at once,
                // and those are also counted as failures.
                if (e instanceof InterruptedException) {
                    // restore interrupted state
                    Thread.currentThread().interrupt();
                }
                LOG.error(e.getMessage(), e);
            }
        }
        return failedSomething.get();
    }

    // splits the input into consecutive groups of at most chunkSize elements
    public static <T> Collection<List<T>> prepareChunks(Collection<T> inputList, long chunkSize) {

        AtomicInteger counter = new AtomicInteger();

        return inputList.stream()
                .collect(Collectors.groupingBy(it -> counter.getAndIncrement() / chunkSize))
                .values();
    }

    /**
     * Falls back to the dcmSnd bind value when the uploader store SCU AE title is null or empty.
     */
    private String getStoreScuAet() {
        if (StringUtils.isEmpty(uploaderDirectoryService.getUploaderProperties().getStoreScuAet())) {
            return uploaderDirectoryService.getDcmSndProperties().getBind();
        }
        return uploaderDirectoryService.getUploaderProperties().getStoreScuAet();
    }

    /**
     * Example: "3" with diff 1 gives "4"; a missing value yields diff itself, so diff 0 turns an
     * absent counter into "0" and leaves an existing one unchanged.
     */
    private String updateCount(String value, int diff) {
        if (value != null) {
            return Integer.toString(Integer.parseInt(value) + diff);
        }
        return Integer.toString(diff);
    }

    private boolean send(Device device, List<Path> files, Authentication authentication, String key) {
        // A thread interrupted by cancel(true) reports failure without calling the sender.
        if (Thread.currentThread().isInterrupted()) {
            return false;
        }
        try {
            AtomicBoolean success = new AtomicBoolean(true);
            // The first callback handles a file that failed and the second one that succeeded; the
            // last lambda is handed to the sender as its stop check.
            dicomFileSender.send(device.getStoreScpIp(), device.getStoreScpPort(), getStoreScuAet(), device.getStoreScpAet(), files,
                    (path, dicomObject) -> {
                        // A single failed file marks the whole chunk as failed, which makes
                        // waitFailed report failure.
                        success.set(false);
                        setPreparationMessage(key, message -> {
                            // A failed file raises both FAILED and PROCESSED, so PROCESSED counts
                            // every file handled, not only the successful ones.
                            message.getMessageParameters().compute(MessageParameters.FAILED_COUNT.getName(), (k, v) -> updateCount(v, 1));
                            message.getMessageParameters().compute(MessageParameters.PROCESSED_COUNT.getName(), (k, v) -> updateCount(v, 1));
                            return message;
                        });
                        sendTransferredMessage(device, path, dicomObject, MINOR_FAILURE, getSessionDetails(authentication));
                    },
                    (path, dicomObject) -> {
                        setPreparationMessage(key, message -> {
                            message.getMessageParameters().compute(MessageParameters.PROCESSED_COUNT.getName(), (k, v) -> updateCount(v, 1));
                            return message;
                        });
                        sendTransferredMessage(device, path, dicomObject, SUCCESS, getSessionDetails(authentication));
                    },
                    () -> isTerminated(key));
            return success.get();

        } catch (Exception e) {
            // An exception from the whole chunk send leaves the counters untouched and publishes
            // one MAJOR_FAILURE audit event with empty data.
            LOG.error("Failed to send uploaded files:{} to device:{}", files.size(), device, e);
            publishAuditEvent(device, new HashMap<>(0), MAJOR_FAILURE, getSessionDetails(authentication));
            return false;
        }
    }

    private void sendTransferredMessage(Device device, Path path, DicomObject dicomObject, EventOutcomeIndicator eventOutcomeIndicator, SessionDetails sessionDetails) {

        Map<Integer, String> data = new HashMap<>();
        // With no DICOM object the audit event carries empty data; a read error keeps whatever
        // tags were read before it.
        if (dicomObject != null) {
            try {
                // (0020,000D) Study Instance UID
                data.put(0x0020000D, dicomObject.getString(0x0020000D, 0));
                // (0010,0010) Patient's Name
                data.put(0x00100010, dicomObject.getString(0x00100010, 0));
                // (0010,0020) Patient ID
                data.put(0x00100020, dicomObject.getString(0x00100020, 0));
            } catch (DicomException e) {
                LOG.error("Fails to read dicom object for audit from uploader sender", e);
            }
        }
        // Successes are logged only at debug level, while failures are always logged as errors.
        if (eventOutcomeIndicator == SUCCESS) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Successfully send uploaded file: {}, data: {} to device: {}", path, data, device);
            }
        } else {
            LOG.error("Failed send uploaded file: {}, data: {} to device: {}", path, data, device);
        }
        publishAuditEvent(device, data, eventOutcomeIndicator, sessionDetails);

    }

    /**
     * Exceptions from building or publishing the audit message are logged and swallowed, so
     * auditing never fails a send.
     */
    private void publishAuditEvent(Device device, Map<Integer, String> data, EventOutcomeIndicator eventOutcomeIndicator, SessionDetails sessionDetails) {
        try {
            AuditEventPublisherUtils.publishAuditEvent(
                    this.publisher,
                    this,
                    auditMessageFactory.createInstancesTransferredMessage("uploader", device.getStoreScpAet(), data, sessionDetails, eventOutcomeIndicator));

        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Public so callers can poll task status and counters by task id.
     */
    public PreparationMessage getPreparationMessage(String key) {
        return cacheStorage.getFromTaskMessageCache(key);
    }

    /**
     * Besides setting TERMINATED, recomputing each counter with diff 0 turns absent counters into
     * "0" and leaves existing ones unchanged; running sends notice the status through
     * isTerminated.
     */
    public void terminateTask(String key) {
        setPreparationMessage(key, message -> {
            message.setStatus(PreparationMessage.Status.TERMINATED);
            message.setMessage(MessageCodes.UPLOADER_SEND_FILES.getMessage());
            message.setMessageCode(MessageCodes.UPLOADER_SEND_FILES.getCode());
            message.getMessageParameters().compute(MessageParameters.TOTAL_COUNT.getName(), (k, v) -> updateCount(v, 0));
            message.getMessageParameters().compute(MessageParameters.FAILED_COUNT.getName(), (k, v) -> updateCount(v, 0));
            message.getMessageParameters().compute(MessageParameters.PROCESSED_COUNT.getName(), (k, v) -> updateCount(v, 0));
            return message;
        });
    }

    /**
     * A cache read error is logged and treated as not terminated, so the task keeps running.
     */
    private boolean isTerminated(String key) {
        try {
            PreparationMessage message = cacheStorage.getFromTaskMessageCache(key);
            if (message != null && message.getStatus() == PreparationMessage.Status.TERMINATED) {
                LOG.info("Task {} has been terminated", key);
                return true;
            }
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return false;
    }
}
