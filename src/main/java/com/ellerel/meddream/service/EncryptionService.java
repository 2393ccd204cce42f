/*
 * Spring service that encrypts and decrypts strings through one EncryptionUtils instance, chosen
 * once at construction from the configured encryption password and salt; both methods only
 * delegate to it and pass on its checked exceptions.
 */
package com.ellerel.meddream.service;

import com.ellerel.meddream.model.property.MedDreamProperties;
import com.ellerel.meddream.util.EncryptionUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class EncryptionService {
	private final EncryptionUtils encryptionUtils;

	public EncryptionService(MedDreamProperties medDreamProperties)
			throws NoSuchAlgorithmException {
		// An empty or null password selects the no-argument EncryptionUtils; otherwise the
		// password and salt are passed on together with the flag, so the salt is only read when a
		// password is set.
		if (StringUtils.isEmpty(medDreamProperties.getEncryptionPassword())) {
			encryptionUtils = new EncryptionUtils();
		} else {
			encryptionUtils = new EncryptionUtils(medDreamProperties.getEncryptionPassword(),
					medDreamProperties.getEncryptionSalt(), true);
		}
	}

	public String encrypt(String value)
			throws InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException,
			NoSuchAlgorithmException, BadPaddingException, InvalidKeyException, NoSuchProviderException {
		return encryptionUtils.encrypt(value);
	}

	public String decrypt(String enc)
			throws InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException,
			NoSuchAlgorithmException, BadPaddingException, InvalidKeyException, NoSuchProviderException {
		return encryptionUtils.decrypt(enc);
	}

}
