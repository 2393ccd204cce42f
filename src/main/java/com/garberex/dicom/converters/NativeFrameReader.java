package com.garberex.dicom.converters;

import com.garberex.dicom.MultiVRInputStream;

import java.io.IOException;

/**
 * Reads the frames of native (not encapsulated) pixel data: each frame is the next
 * buffer.length bytes.
 */
class NativeFrameReader implements FrameReader {

    private final MultiVRInputStream multiVRInputStream;

    private long bytesRead;

    NativeFrameReader(MultiVRInputStream multiVRInputStream) {
        this.multiVRInputStream = multiVRInputStream;
    }

    @Override
    public byte[] readFrame(byte[] buffer) throws IOException {
        multiVRInputStream.readFully(buffer);
        bytesRead += buffer.length;
        return buffer;
    }

    /**
     * Skips the pad byte that follows pixel data of odd length.
     */
    @Override
    public void close() throws IOException {
        if (bytesRead % 2 != 0) {
            multiVRInputStream.skipBytes(1);
        }
    }
}
