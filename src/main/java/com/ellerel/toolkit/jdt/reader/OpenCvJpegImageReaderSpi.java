package com.ellerel.toolkit.jdt.reader;

import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

/**
 * Provider of the {@link OpenCvImageReader} for JPEG encoded DICOM frames. It claims no input on
 * its own (the decoders create the reader directly), so it never displaces ImageIO's readers.
 */
public class OpenCvJpegImageReaderSpi extends ImageReaderSpi {

    public OpenCvJpegImageReaderSpi() {
        super("Ellerel", "1.0", new String[] {"jpeg", "JPEG"}, new String[] {"jpg", "jpeg"},
                new String[] {"image/jpeg"}, OpenCvImageReader.class.getName(),
                new Class<?>[] {ImageInputStream.class}, null, false, null, null, null, null, false, null,
                null, null, null);
    }

    @Override
    public boolean canDecodeInput(Object source) {
        return false;
    }

    @Override
    public ImageReader createReaderInstance(Object extension) {
        return new OpenCvImageReader(this, false);
    }

    @Override
    public String getDescription(Locale locale) {
        return "OpenCV JPEG image reader for DICOM frames";
    }
}
