package org.dcm4che3.imageio.plugins.dcm;

import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

/**
 * Stand-in for dcm4che3's org.dcm4che3.imageio.plugins.dcm.DicomImageReaderSpi (library not
 * served by any registry): the provider that readers of DICOM frames name as their originator.
 * It claims no input by itself, and makes no reader: the project builds its own.
 */
public class DicomImageReaderSpi extends ImageReaderSpi {

    public DicomImageReaderSpi() {
        super("dcm4che stand-in", "1.0", new String[] {"dicom"}, new String[] {"dcm"},
                new String[] {"application/dicom"}, "org.dcm4che3.imageio.plugins.dcm.DicomImageReader",
                new Class<?>[] {ImageInputStream.class}, null,
                false, null, null, null, null, false, null, null, null, null);
    }

    @Override
    public boolean canDecodeInput(Object source) {
        return false;
    }

    @Override
    public ImageReader createReaderInstance(Object extension) {
        throw new UnsupportedOperationException("The project creates its own DICOM image readers");
    }

    @Override
    public String getDescription(Locale locale) {
        return "DICOM image reader provider";
    }
}
