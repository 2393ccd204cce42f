/*
 * Supplies the RSA private key parts as hex strings for Decoder to parse.
 */
package com.ellerel.license.decoder;

public interface DecodeConfig {

    String getPrivateExponent();

    String getPrimeP();

    String getPrimeQ();

    String getPrimeExponentP();

    String getPrimeExponentQ();

    String getCrtCoefficient();
}
