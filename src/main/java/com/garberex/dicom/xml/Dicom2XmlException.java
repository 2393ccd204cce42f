package com.garberex.dicom.xml;

/**
 * Signals that a data set could not be converted to XML.
 */
public class Dicom2XmlException extends Exception {

    private static final long serialVersionUID = 1L;

    public Dicom2XmlException(String message) {
        super(message);
    }

    public Dicom2XmlException(String message, Throwable cause) {
        super(message, cause);
    }
}
