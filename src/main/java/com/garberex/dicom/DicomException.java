package com.garberex.dicom;

/**
 * Signals that a DICOM data set or one of its values could not be read, written or represented.
 */
public class DicomException extends Exception {

    private static final long serialVersionUID = 1L;

    /** What kind of failure this is, 0 if not told (see for example LUT.DICOMEXCEPTION_SIGNEDLUTDATA). */
    private int type;

    public DicomException() {
        super();
    }

    public DicomException(String message) {
        super(message);
    }

    public DicomException(String message, Throwable cause) {
        super(message, cause);
    }

    public DicomException(Throwable cause) {
        super(cause);
    }

    /**
     * @return an exception of the given kind
     */
    public static DicomException dicomException(int type, String message) {
        DicomException ex = new DicomException(message);
        ex.type = type;
        return ex;
    }

    /**
     * @return the kind of failure, 0 if not told
     */
    public int getType() {
        return type;
    }
}
