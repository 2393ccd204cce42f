package com.ellerel.meddream.export.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.export.archive.model.ArchiveResult;
import com.ellerel.meddream.export.iso.model.IsoResult;
import com.ellerel.meddream.model.PreparationMessage;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.springframework.stereotype.Service;

/**
 * Class for reading current status of long running export tasks and mainly for getting their status.
 */
@Service
public class TaskStatusService {

    /**
     * UNKNOWN covers both a missing cache entry and any preparation status not mapped below,
     * including TERMINATED.
     */
    public enum TaskStatus {
        UNKNOWN, STARTED, FAILED, COMPLETED
    }

    final CacheStorage cacheStorage;

    final ObjectMapper objectMapper;

    final TaskIdService taskIdService;

    public TaskStatusService(CacheStorage cacheStorage, TaskIdService taskIdService) {
        this.cacheStorage = cacheStorage;
        this.taskIdService = taskIdService;
        // A private mapper with default settings, used only to read result JSON stored in task
        // messages.
        objectMapper = new ObjectMapper();
    }

    /**
     * Retrieve decoded status of a task from during long-running task completion, in either category of long ISO export task.
     *
     * @param key encrypted taskId key
     * @return export task status according received from export task and being cached system
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws InvalidKeyException
     * @throws NoSuchProviderException
     */
    public TaskStatus getTaskStatus(String key) throws InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException, NoSuchProviderException {
        TaskStatus ret = TaskStatus.UNKNOWN;
        // Every public method decrypts the key first, because the cache is keyed by the plain task
        // id.
        PreparationMessage preparationMessage = cacheStorage.getFromTaskMessageCache(taskIdService.decrypt(key));
        // No cached entry yields UNKNOWN rather than an error.
        if (preparationMessage != null) {
            if (preparationMessage.getStatus() == PreparationMessage.Status.IN_PROGRESS) {
                ret = TaskStatus.STARTED;
            } else if (preparationMessage.getStatus() == PreparationMessage.Status.ERROR) {
                ret = TaskStatus.FAILED;
            } else if (preparationMessage.getStatus() == PreparationMessage.Status.OK){
                ret = TaskStatus.COMPLETED;
            }
        }
        return ret;
    }

    /**
     * Retrieve decoded result of long running task of ISO export completed task
     *
     * @param key encrypted taskId key
     * @return ISO export result
     * @throws JsonProcessingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws InvalidKeyException
     * @throws NoSuchProviderException
     */
    public IsoResult getIsoTaskResult(String key) throws JsonProcessingException, InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException, NoSuchProviderException {
        // Expects an existing entry whose message holds IsoResult JSON; the entry is neither
        // null-checked nor status-checked here.
        PreparationMessage preparationMessage = cacheStorage.getFromTaskMessageCache(taskIdService.decrypt(key));
        return objectMapper.readValue(preparationMessage.getMessage(), IsoResult.class);
    }

    /**
     * Retrieve decoded result of long running task of Archive export completed task
     *
     * @param key encrypted taskId key
     * @return Archive export task result
     * @throws JsonProcessingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws InvalidKeyException
     * @throws NoSuchProviderException
     */
    public ArchiveResult getArchiveTaskResult(String key) throws JsonProcessingException, InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException, NoSuchProviderException {
        // Same as getIsoTaskResult, but the message must hold ArchiveResult JSON.
        PreparationMessage preparationMessage = cacheStorage.getFromTaskMessageCache(taskIdService.decrypt(key));
        return objectMapper.readValue(preparationMessage.getMessage(), ArchiveResult.class);
    }

    /**
     * Retrieve the async export preparation status message
     *
     * @param key encrypted taskId key
     * @return PreparationMessage with status and message
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws InvalidKeyException
     * @throws NoSuchProviderException
     */
    public PreparationMessage getPreparationMessage(String key) throws InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException, NoSuchProviderException {
        // Returns null when the cache has no entry for the id, which getTaskStatus treats as
        // UNKNOWN.
        return cacheStorage.getFromTaskMessageCache(taskIdService.decrypt(key));
    }

    /**
     * Terminate task with putting 'TERMINATED' status into the cache.
     *
     * @param key encrypted taskId key
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws InvalidKeyException
     * @throws NoSuchProviderException
     */
    public void terminateTask(String key) throws InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException, NoSuchProviderException {
        // Overwrites any existing entry for the id, so a stored result message is replaced. This
        // method only marks the cache and does not itself stop running work.
        cacheStorage.addToTaskMessageCache(taskIdService.decrypt(key), new PreparationMessage(PreparationMessage.Status.TERMINATED));
    }

}
