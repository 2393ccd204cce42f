/*
 * Extends the library RLE decoder only to report which PixelReader class it wraps, as
 * CustomPixelDecoder requires; all decoding is inherited unchanged.
 */
package com.ellerel.toolkit.jdt.decoder;

import com.garberex.dicom.data.PlanarConfiguration;
import com.garberex.dicom.iioplugin.pixel.PixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.RlePixelDecoder;

public class CustomRlePixelDecoder extends RlePixelDecoder implements CustomPixelDecoder {

    public CustomRlePixelDecoder(PixelReader pixelReader, PlanarConfiguration planarConfiguration) {
        super(pixelReader, planarConfiguration);
    }

    @Override
    public Class getPixelReaderClass() {
        return pixelReader.getClass();
    }
}
