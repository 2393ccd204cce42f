package com.garberex.dicom;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Works out where each sequence item of a data set starts once the data set is written, as a
 * DICOMDIR needs for its record offsets (PS3.3 section F.3.2.2: offsets count from the first byte
 * of the file). The data set is written to nowhere with the options it will be written with; the
 * writer leaves each item's start on the item, where {@link DicomObject#getOffset} reads it.
 */
public class Offsets {

    private final DicomObject dicomObject;

    public Offsets(DicomObject dicomObject) {
        this.dicomObject = dicomObject;
    }

    /**
     * @param transferSyntax      the transfer syntax the data set is written in
     * @param sequenceUndefined   whether sequences are written with undefined length
     * @param groupLengths        whether group length elements are written
     * @param fileMetaInformation whether the data set is written as a file, after the preamble and
     *                            file meta information; else offsets count from its first byte
     */
    public void updateSequenceItemOffsets(int transferSyntax, boolean sequenceUndefined, boolean groupLengths,
                                          boolean fileMetaInformation) throws DicomException {
        try {
            new DicomWriter().write(dicomObject, OutputStream.nullOutputStream(), fileMetaInformation, transferSyntax,
                    sequenceUndefined, groupLengths);
        } catch (IOException e) {
            // a stream that discards everything does not fail
            throw new IllegalStateException(e);
        }
    }
}
