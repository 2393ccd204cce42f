package com.ellerel.meddream.export.model;

/**
 * Exception class which indicates that the export process is terminated.
 */
public class TerminatedException extends RuntimeException {
}
