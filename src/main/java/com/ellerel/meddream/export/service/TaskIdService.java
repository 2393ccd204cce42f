package com.ellerel.meddream.export.service;

import com.ellerel.meddream.service.EncryptionService;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.springframework.stereotype.Service;

/**
 * Class holds functionality of generation of taskId token used to track task status and get an the export result
 */
@Service
public class TaskIdService {

    private final EncryptionService encryptionService;

    public TaskIdService(final EncryptionService encryptionService) {
        this.encryptionService = encryptionService;
    }

    /**
     * Create task id token as UUID
     *
     * @return UUID string
     */
    public String createTaskId() {
        // A random UUID in the usual 36-character hyphenated form; this plain id is what
        // TaskStatusService uses as the task message cache key.
        return UUID.randomUUID().toString();
    }

    /**
     * Encrypt given input string to protect not disclosure it to user
     *
     * @param taskId string to encrypt
     * @return encrypted taskId string
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchProviderException
     */
    public String encrypt(String taskId) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException, NoSuchProviderException {
        // Callers hand out the encrypted form and keep the plain id internal. decrypt must turn
        // this result back into the same id, or cache lookups by the returned key find nothing.
        return encryptionService.encrypt(taskId);
    }

    /**
     * Decrypt given taskId string
     *
     * @param enc encrypted taskId string
     * @return decrypted taskId string
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchProviderException
     */
    public String decrypt(String enc) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException, NoSuchProviderException {
        // Any failure from encryptionService propagates unchanged as one of the declared checked
        // exceptions; nothing is caught or mapped here.
        return encryptionService.decrypt(enc);
    }
}
