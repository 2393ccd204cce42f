package com.garberex.dicom.iioplugin.input;

import java.io.IOException;
import java.io.InputStream;

import javax.imageio.stream.ImageInputStream;

/**
 * An InputStream view of an ImageInputStream, so the DICOM reader can parse the input of the ImageIO
 * plugin. Closing it leaves the ImageInputStream open, which belongs to the caller.
 */
public class ImageInputStreamWrapper extends InputStream {

    private final ImageInputStream imageInputStream;

    public ImageInputStreamWrapper(ImageInputStream imageInputStream) {
        this.imageInputStream = imageInputStream;
    }

    @Override
    public int read() throws IOException {
        return imageInputStream.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return imageInputStream.read(b, off, len);
    }

    @Override
    public long skip(long n) throws IOException {
        return n <= 0 ? 0 : imageInputStream.skipBytes(n);
    }
}
