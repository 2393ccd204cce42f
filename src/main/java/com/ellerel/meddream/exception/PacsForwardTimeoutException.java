/*
 * Unchecked exception with no message, cause or fields of its own.
 */
package com.ellerel.meddream.exception;

public class PacsForwardTimeoutException extends RuntimeException {
}
