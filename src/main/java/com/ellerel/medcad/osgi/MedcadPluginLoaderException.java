package com.ellerel.medcad.osgi;

/**
 * Unchecked wrapper for the framework and file errors of MedcadPluginLoader.
 */
public class MedcadPluginLoaderException extends RuntimeException {
    public MedcadPluginLoaderException(Throwable cause) {
        super(cause);
    }
}
