/*
 * Turns strings into reversible tokens and back using AES in CBC mode, through one lazily created
 * shared instance. The key and IV are generated randomly at construction and live only in memory.
 * As a result, decrypt can only reverse tokens made by encrypt in the same process run, and equal
 * inputs always give equal tokens.
 */
package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.utils;

import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.exception.UncheckedException;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EncryptionUtils {
    private static final Logger log = LoggerFactory.getLogger(EncryptionUtils.class);

    private static EncryptionUtils encryptionUtils;

    /**
     * Synchronized so that concurrent first callers create just one instance and therefore share
     * one key.
     */
    public static synchronized EncryptionUtils getInstance() {
        if (encryptionUtils == null) {
            encryptionUtils = new EncryptionUtils();
        }
        return encryptionUtils;
    }

    private final String algorithm;
    private final SecretKey key;
    private final IvParameterSpec iv;

    private EncryptionUtils() {
        try {
            algorithm = "AES/CBC/PKCS5Padding";

            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(128);
            key = keyGenerator.generateKey();

            // 16 bytes matches the AES block size, which CBC requires as the IV length.
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            iv = new IvParameterSpec(bytes);
        } catch (Exception e) {
            throw new UncheckedException(e.getMessage(), e);
        }
    }

    public String encrypt(String input) {
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] cipherText = cipher.doFinal(input.getBytes(StandardCharsets.UTF_8));
            // The URL-safe Base64 alphabet uses '-' and '_' instead of '+' and '/', so tokens
            // contain no path separator and can appear in URLs and file names.
            return Base64.getUrlEncoder().encodeToString(cipherText);
        } catch (Exception e) {
            throw new UncheckedException(e.getMessage(), e);
        }
    }

    public String decrypt(String cipherText) {
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            // A bad token, such as invalid Base64, a wrong length or a padding mismatch, surfaces
            // as UncheckedException.
            byte[] plainText = cipher.doFinal(Base64.getUrlDecoder().decode(cipherText));
            String ret = new String(plainText, StandardCharsets.UTF_8);
            log.trace("Encrypted value {}, decrypted value {}", cipherText, ret);
            return ret;
        } catch (Exception e) {
            throw new UncheckedException(e.getMessage(), e);
        }
    }
}
