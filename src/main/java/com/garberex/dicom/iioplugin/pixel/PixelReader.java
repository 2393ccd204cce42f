package com.garberex.dicom.iioplugin.pixel;

import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.RenderableImage;

import javax.imageio.ImageTypeSpecifier;

/**
 * Turns the bytes of one frame into a RenderableImage.
 */
public interface PixelReader {

    RenderableImage readPixels(PixelData pixelData, int width, int height) throws DicomImageException;

    ImageTypeSpecifier[] getSupportedImageTypes();

    /**
     * Releases what the reader holds; it is not used afterwards.
     */
    void dispose();
}
