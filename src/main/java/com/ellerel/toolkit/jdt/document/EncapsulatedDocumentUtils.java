/*
 * Tests whether a DICOM object carries an encapsulated document and writes that element's raw
 * bytes to a caller-supplied stream.
 */
package com.ellerel.toolkit.jdt.document;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.io.IOException;
import java.io.OutputStream;

public final class EncapsulatedDocumentUtils {
    private EncapsulatedDocumentUtils() {
    }

    // 4325393 is the Encapsulated Document tag (0042,0011)
    public static boolean containsEncapsulatedDocument(DicomObject dicomObject) {
        return dicomObject.get(4325393) != null;
    }

    public static void save(DicomObject dicomObject, OutputStream outputStream) throws DicomException, IOException {
        // Writes value 0 of the element unchanged; the stream is neither flushed nor closed here,
        // so the caller still owns it.
        outputStream.write(dicomObject.getBytes(4325393, 0));
    }
}
