package com.garberex.dicom.iioplugin.pixel;

import javax.imageio.ImageTypeSpecifier;

/**
 * A PixelReader for compressed pixel data: it decodes the frame and hands the decoded bytes to the
 * wrapped PixelReader, which knows the photometric interpretation.
 */
public abstract class PixelDecoder implements PixelReader {

    /** reader for the decoded bytes; null for decoders that build the image themselves */
    protected PixelReader pixelReader;

    protected PixelDecoder(PixelReader pixelReader) {
        this.pixelReader = pixelReader;
    }

    @Override
    public ImageTypeSpecifier[] getSupportedImageTypes() {
        return pixelReader != null ? pixelReader.getSupportedImageTypes() : new ImageTypeSpecifier[] {};
    }

    @Override
    public void dispose() {
        if (pixelReader != null) {
            pixelReader.dispose();
        }
    }
}
