/*
 * Decrypts license data given as a hex string with an RSA private key whose parts come from a
 * DecodeConfig. The constructor rejects any missing part and parses each one from hex; decode then
 * cuts the input into 128-character chunks, runs each through the private-key operation via the
 * Chinese remainder theorem, strips PKCS#1 type 2 padding, and joins the recovered bytes as UTF-8.
 * Failed chunks are skipped and any thrown error yields an empty string.
 */
package com.ellerel.license.decoder;

import com.ellerel.license.exception.LicenseDecoderException;
import com.ellerel.license.util.LicenseMessages;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Decoder {

    private final static Logger LOG = LoggerFactory.getLogger(Decoder.class);

    private static final BigInteger privateModulus = new BigInteger("6666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666", 16);

    private final BigInteger privExponent;

    private final BigInteger primeP;
    private final BigInteger primeQ;
    private final BigInteger primeExponentP;
    private final BigInteger primeExponentQ;

    private final BigInteger crtCoefficient;

    public Decoder(final DecodeConfig config) {
        if(config == null){
            LOG.error("Missing config data");
            throw new LicenseDecoderException(LicenseMessages.MISSING_DECODER_CONFIG.getTM());
        }
        // getString maps null to "" and trims, so null, empty and blank values all count as
        // missing; checks run in order and the first gap picks the message.
        final String privExponentString = getString(config.getPrivateExponent());
        if(privExponentString.isEmpty()){
            LOG.error("Missing config private exponent");
            throw new LicenseDecoderException(LicenseMessages.MISSING_CONFIG_PRIVATE_EXP.getTM());
        }
        final String primePString = getString(config.getPrimeP());
        if(primePString.isEmpty()){
            LOG.error("Missing config prime p");
            throw new LicenseDecoderException(LicenseMessages.MISSING_CONFIG_PRIME_P.getTM());
        }
        final String primeQString = getString(config.getPrimeQ());
        if(primeQString.isEmpty()){
            LOG.error("Missing config prime q");
            throw new LicenseDecoderException(LicenseMessages.MISSING_CONFIG_PRIME_Q.getTM());
        }
        final String primeExponentPString = getString(config.getPrimeExponentP());
        if(primeExponentPString.isEmpty()){
            LOG.error("Missing config prime exponent p");
            throw new LicenseDecoderException(LicenseMessages.MISSING_CONFIG_PRIME_EXPONENT_P.getTM());
        }
        final String primeExponentQString = getString(config.getPrimeExponentQ());
        if(primeExponentQString.isEmpty()){
            LOG.error("Missing config prime exponent q");
            throw new LicenseDecoderException(LicenseMessages.MISSING_CONFIG_PRIME_EXPONENT_Q.getTM());
        }
        final String crtCoefficientString = getString(config.getCrtCoefficient());
        if(crtCoefficientString.isEmpty()){
            LOG.error("Missing config crt coefficient");
            throw new LicenseDecoderException(LicenseMessages.MISSING_CONFIG_CRT.getTM());
        }

        // Every value is read as base 16; a non-hex character makes BigInteger throw
        // NumberFormatException here.
        privExponent = new BigInteger(privExponentString, 16);

        primeP = new BigInteger(primePString, 16);
        primeQ = new BigInteger(primeQString, 16);
        primeExponentP = new BigInteger(primeExponentPString, 16);
        primeExponentQ = new BigInteger(primeExponentQString, 16);

        crtCoefficient = new BigInteger(crtCoefficientString, 16);
    }

    private static String getString(final String item) {
        if(item == null){
            return "";
        }
        return item.trim();
    }

    // param len = modulus.bitLength()
    private static int getBlockSize(final int len) {
        // Bytes needed to hold len bits, rounded up: 1024 gives (1024 + 7) >> 3 = 128, 1025 gives
        // 129.
        return (len + 7) >> 3;
    }

    private static byte[] pkcs1Unpad(final BigInteger d, final int n) {
        // toByteArray is minimal big-endian, so the block's leading zero byte is absent and a
        // valid block shows as n - 1 bytes starting with 2. For n = 5 and block 00 02 7A 00 41, b
        // is 02 7A 00 41: length 4, type 2, padding 7A skipped, separator passed, 41 returned.
        final byte[] b = d.toByteArray();

        int i = 0;
        while (i < b.length && b[i] == 0) {
            i++;
        }

        if (i < b.length && b.length - i == n-1 && b[i++] == 2) {
            // skip random padding
            while (i < b.length && b[i] != 0) {
                i++;
            }

            // No zero separator after the padding: empty result, which decode logs as a failed
            // chunk.
            if (i >= b.length) {
                return new byte[0];
            }

            i++;

            return Arrays.copyOfRange(b, i, b.length);
        }

        return new byte[0];
    }

    public String decode(final String encryptedData) {
        if (encryptedData==null || encryptedData.isEmpty()) {
            LOG.warn("Input data is null or empty");
            return "";
        }

        try {
            // 128 hex characters per chunk; 300 characters give loopCount 2 and mod 44, so two
            // full chunks and a final 44-character one.
            final int chunkLength = 128;
            final int totalLength = encryptedData.length();
            final int loopCount = totalLength / chunkLength;
            final int mod = totalLength % chunkLength;

            final ByteArrayOutputStream decryptedStream = new ByteArrayOutputStream();

            for (int i=0; i<loopCount; i++) {
                String chunkToDecrypt = encryptedData.substring(i * chunkLength, (i + 1) * chunkLength);
                byte[] data = decryptChunk(chunkToDecrypt);
                // An empty result is only logged; output keeps the other chunks' bytes.
                if (data.length > 0) {
                    decryptedStream.write(data);
                } else {
                    LOG.warn("Decryption failed for chunk: {}", chunkToDecrypt );
                }
            }
            if (mod > 0) {
                String chunkToDecrypt = encryptedData.substring(loopCount * chunkLength);
                byte[] data = decryptChunk(chunkToDecrypt);
                if (data.length > 0) {
                    decryptedStream.write(data);
                } else {
                    LOG.warn("Decryption failed for remaining chunk: {}", chunkToDecrypt);
                }
            }

            return decryptedStream.toString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOG.error("Failed to decode encrypted data: {}", encryptedData, e);
        }
        return "";
    }

    private byte[] decryptChunk(String chunk) {
        BigInteger c = new BigInteger(chunk, 16);
        BigInteger m = rsaDoPrivate(c);
        if(m == null) {
            LOG.error("Failed to decrypt chunk:{}", chunk);
            throw new LicenseDecoderException(LicenseMessages.FAILED_TO_DECRYPT.getTM());
        }
        return pkcs1Unpad(m, getBlockSize(privateModulus.bitLength()));
    }

    private BigInteger rsaDoPrivate(final BigInteger x) {
        if (primeP != null && primeQ != null) { // p and q is not null
            // xp = c^dP mod p and xq = c^dQ mod q.
            BigInteger xp = x.mod(primeP).modPow(primeExponentP, primeP);
            BigInteger xq = x.mod(primeQ).modPow(primeExponentQ, primeQ);

            // Adds p until xp is at least xq, leaving xp unchanged modulo p; e.g. p = 7, xp = 3,
            // xq = 10 becomes xp = 10.
            while (xp.compareTo(xq) < 0) {
                xp = xp.add(primeP);
            }

            // Recombines as xq + q * ((xp - xq) * crtCoefficient mod p), which needs
            // crtCoefficient to be q's inverse modulo p and gives a value below p * q.
            return xp.subtract(xq).multiply(crtCoefficient).mod(primeP).multiply(primeQ).add(xq);
        } else { // without p & q
            return x.modPow(privExponent, privateModulus);
        }
    }

}
