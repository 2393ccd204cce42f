package com.ellerel.meddream.imaging.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.export.service.TaskIdService;
import com.ellerel.meddream.imaging.mpr.model.MprTaskResult;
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
 * Manages the status of imaging task processes.
 */
@Service
public class ImagingTaskStatusService {
    /**
     * Each status maps one-to-one from a PreparationMessage status; UNKNOWN has no counterpart
     * there.
     */
    public enum TaskStatus {
        UNKNOWN,
        STARTED,
        FAILED,
        COMPLETED
    }

    final CacheStorage cacheStorage;
    final ObjectMapper objectMapper;
    final TaskIdService taskIdService;

    public ImagingTaskStatusService(CacheStorage cacheStorage, TaskIdService taskIdService) {
        this.cacheStorage = cacheStorage;
        this.taskIdService = taskIdService;
        // This mapper keeps Jackson defaults, so JSON with properties MprTaskResult lacks fails to
        // deserialize in getMprTaskResult.
        this.objectMapper = new ObjectMapper();
    }

    /**
     * Returns the status of a specific task by identifier.
     *
     * @param key Tasks unique identifier
     * @throws InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException,
     * NoSuchAlgorithmException, BadPaddingException, InvalidKeyException, NoSuchProviderException Error occurred on decrypt encoded
     * @return The status of the task
     */
    public TaskStatus getTaskStatus(String key) throws
            InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException,
            NoSuchAlgorithmException, BadPaddingException, InvalidKeyException, NoSuchProviderException {

        // UNKNOWN covers both a missing cache entry and a message status other than the three
        // handled below.
        TaskStatus ret = TaskStatus.UNKNOWN;
        // The external key is decrypted to the cache id first. A key that cannot be decrypted
        // raises one of the declared exceptions, not UNKNOWN.
        PreparationMessage preparationMessage = cacheStorage.getFromTaskMessageCache(taskIdService.decrypt(key));
        if (preparationMessage != null) {
            if (preparationMessage.getStatus() == PreparationMessage.Status.IN_PROGRESS) {
                ret = TaskStatus.STARTED;
            } else if(preparationMessage.getStatus() == PreparationMessage.Status.ERROR) {
                ret = TaskStatus.FAILED;
            } else if (preparationMessage.getStatus() == PreparationMessage.Status.OK) {
                ret = TaskStatus.COMPLETED;
            }
        }

        return ret;
    }

    /**
     * Retrieves the result of an MPR task, parsed from the cached task message.
     *
     * @param key The unique identifier of the task
     * @return MprTaskResult read from the task message
     */
    public MprTaskResult getMprTaskResult(String key) throws
            JsonProcessingException, InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException,
            NoSuchAlgorithmException, BadPaddingException, InvalidKeyException, NoSuchProviderException {

        // Precondition: an entry exists for the key and its message holds MprTaskResult JSON.
        // There is no null check here, unlike getTaskStatus.
        PreparationMessage preparationMessage = cacheStorage.getFromTaskMessageCache(taskIdService.decrypt(key));
        return objectMapper.readValue(preparationMessage.getMessage(), MprTaskResult.class);
    }

    /**
     * Returns the preparation message associated with a specific task identifier.
     *
     * @param key Tasks unique identifier
     * @throws InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException,
     * NoSuchAlgorithmException, BadPaddingException, InvalidKeyException, NoSuchProviderException Error occurred on decrypt encoded
     * @return {@link PreparationMessage} with the details of the imaging task
     */
    public PreparationMessage getPreparationMessage(String key) throws
            InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException,
            NoSuchAlgorithmException, BadPaddingException, InvalidKeyException, NoSuchProviderException {

        // This can return null when nothing is cached for the decrypted id, as the null check in
        // getTaskStatus allows.
        return cacheStorage.getFromTaskMessageCache(taskIdService.decrypt(key));
    }
}
