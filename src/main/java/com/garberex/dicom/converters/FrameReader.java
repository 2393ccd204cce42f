package com.garberex.dicom.converters;

import com.garberex.dicom.DicomException;

import java.io.IOException;

/**
 * Reads the frames of pixel data one after the other.
 */
interface FrameReader {

    /**
     * @param buffer the array to read a native frame into (its length is the frame size), null
     *               for encapsulated frames
     * @return the frame, or null after the last one
     */
    byte[] readFrame(byte[] buffer) throws IOException, DicomException;

    /**
     * Reads what follows the last frame up to the end of the pixel data.
     */
    void close() throws IOException, DicomException;
}
