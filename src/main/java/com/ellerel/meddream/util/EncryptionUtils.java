/*
 * Encrypts and decrypts strings with AES in GCM mode through the BouncyCastle provider, registered
 * once in a static block, and Base64-encodes the result. The no-argument constructor makes a
 * random 256-bit key for the instance and a random 16-byte IV for each message, prepended to the
 * ciphertext. The other constructor takes a Base64 key and a Base64 IV that is reused for all
 * messages. decrypt only reverses output produced with the same key, IV setting and Base64
 * alphabet.
 */
package com.ellerel.meddream.util;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class EncryptionUtils {
    private static final String ALGORITHM = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 16;
    private final SecretKey secretKey;
    private final byte[] initializationVector;
    /**
     * Null when IVs are per message; encrypt and decrypt branch on this to decide whether the IV
     * travels with the data.
     */
    private final GCMParameterSpec gcmParameterSpec;
    private final boolean useUrlSafeEncoding;

    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    public EncryptionUtils() throws NoSuchAlgorithmException {
        this.secretKey = generateSecretKey(256);
        // a fresh IV is generated for every message and stored in front of the ciphertext
        this.initializationVector = null;
        this.gcmParameterSpec = null;
        this.useUrlSafeEncoding = true;
    }

    public EncryptionUtils(String password, String salt, boolean useUrlSafeEncoding) {
        this.secretKey = new SecretKeySpec(Base64.getDecoder().decode(password.getBytes(StandardCharsets.UTF_8)), "AES");
        this.initializationVector = Base64.getDecoder().decode(salt.getBytes(StandardCharsets.UTF_8));
        // The GCM tag length is taken as the IV length in bits, so a salt decoding to 16 bytes
        // gives a 128-bit tag.
        this.gcmParameterSpec = new GCMParameterSpec(this.initializationVector.length * Byte.SIZE, this.initializationVector);
        this.useUrlSafeEncoding = useUrlSafeEncoding;
    }

    public String encrypt(String value) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, NoSuchProviderException {
        Cipher cipher = Cipher.getInstance(ALGORITHM, "BC");
        GCMParameterSpec parameterSpec = this.gcmParameterSpec;
        byte[] iv = null;
        if (parameterSpec == null) {
            iv = generateIv().getIV();
            // 16 random bytes give a tag length of 16 * 8 = 128 bits.
            parameterSpec = new GCMParameterSpec(iv.length * Byte.SIZE, iv);
        }
        cipher.init(Cipher.ENCRYPT_MODE, this.secretKey, parameterSpec);

        byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        if (iv != null) {
            // The layout is IV, then ciphertext with tag: a 5-byte input yields 16 + 5 + 16 = 37
            // bytes before Base64.
            byte[] combined = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, combined, 0, iv.length);
            System.arraycopy(encrypted, 0, combined, iv.length, encrypted.length);
            encrypted = combined;
        }

        // The alphabet chosen here must match the one decrypt uses for this instance.
        if (this.useUrlSafeEncoding) {
            return Base64.getUrlEncoder().encodeToString(encrypted);
        } else {
            return Base64.getEncoder().encodeToString(encrypted);
        }
    }

    public String decrypt(String enc) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, NoSuchProviderException {
        Cipher cipher = Cipher.getInstance(ALGORITHM, "BC");
        byte[] data;
        if (this.useUrlSafeEncoding) {
            data = Base64.getUrlDecoder().decode(enc);
        } else {
            data = Base64.getDecoder().decode(enc);
        }

        GCMParameterSpec parameterSpec = this.gcmParameterSpec;
        int offset = 0;
        if (parameterSpec == null) {
            // Data shorter than the IV prefix cannot be split, so it is rejected with the same
            // exception type that cipher failures use.
            if (data.length < IV_LENGTH) {
                throw new BadPaddingException("Input too short");
            }
            parameterSpec = new GCMParameterSpec(IV_LENGTH * Byte.SIZE, data, 0, IV_LENGTH);
            offset = IV_LENGTH;
        }
        cipher.init(Cipher.DECRYPT_MODE, this.secretKey, parameterSpec);

        // Only bytes after the offset are decrypted; GCM verification failures surface as
        // exceptions from doFinal.
        return new String(cipher.doFinal(data, offset, data.length - offset), StandardCharsets.UTF_8);
    }

    private SecretKey generateSecretKey(int size) throws NoSuchAlgorithmException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(size);

        return keyGenerator.generateKey();
    }

    private IvParameterSpec generateIv() {
        byte[] iv = new byte[IV_LENGTH];
        CommonUtil.RANDOM.nextBytes(iv);

        return new IvParameterSpec(iv);
    }
}
