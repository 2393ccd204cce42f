/*
 * Decodes compressed pixel data by handing it to an Image I/O ImageReader chosen by MIME type. The
 * constructor picks that reader once and keeps it in a field. Each readPixels call then feeds that
 * call's byte range to the same reader through an in-memory image stream, reads image 0 with
 * default parameters and converts the BufferedImage into a RenderableImage. getSupportedImageTypes
 * asks the same reader about image 0, and dispose releases it.
 */
package com.garberex.dicom.iioplugin.pixel.impl;

import com.garberex.dicom.Jdt;
import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.BufferedImageTools;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.pixel.PixelDecoder;
import com.garberex.log.JdtLogger;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.stream.MemoryCacheImageInputStream;

/**
 * Dispatch the pixel conversion to an ImageReader instance for a specific codec.
 */
public abstract class DispatchingPixelDecoder extends PixelDecoder {

    /** logger */
    protected JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(DispatchingPixelDecoder.class);

    /** class name of the imagereader class */
    protected String readerClassName;

    /** ImageReader for the codec which is currently used for this image */
    protected ImageReader imageReader;

    /**
     * Takes the first reader the Image I/O registry lists for mimeType whose class name equals
     * readerClassName, or simply the first one when readerClassName is null; if nothing matches,
     * imageReader stays null and readPixels fails with "codec not found".
     */
    public DispatchingPixelDecoder(String mimeType, String readerClassName) {
        // The base class gets no underlying pixel reader; decoding here goes only through the
        // ImageReader.
        super(null);

        // Kept only for the error message readPixels throws when no reader was found.
        this.readerClassName = readerClassName;

        for (Iterator it = ImageIO.getImageReadersByMIMEType(mimeType); it.hasNext();) {
            ImageReader reader = (ImageReader) it.next();
            if (readerClassName == null || readerClassName.equals(reader.getClass().getName())) {
                imageReader = reader;
                // Stopping at the first match means registry order decides when several readers
                // qualify.
                break;
            }
        }
    }

    @Override
    public RenderableImage readPixels(PixelData pixelData, int width, int height)
            throws DicomImageException {
        if (imageReader != null) {

            // Logged on every call, not once per decoder.
            log.info(this.getClass().getName() + " will use ImageReader " + imageReader.getClass().getName());

            try {

                // write bytestream to imageinputstream
                ByteArrayInputStream bais = new ByteArrayInputStream(pixelData.getPixelBytes(), pixelData.getOffset(),
                        pixelData.getLength());
                // Only the bytes from pixelData's offset, for its length, reach the reader, so
                // data before or after that range is never seen by the codec.
                MemoryCacheImageInputStream miis = new MemoryCacheImageInputStream(bais);

                // set image input
                imageReader.setInput(miis);

                // get proper readparam
                ImageReadParam param = imageReader.getDefaultReadParam();

                // read image into bufferedimage
                BufferedImage image = imageReader.read(0, param);

                // convert bufferedimage to renderableimage
                RenderableImage renderable = BufferedImageTools.toRenderableImage(image,
                        pixelData.isConvertSampleModelToRGB());
                // The flag from pixelData decides whether BufferedImageTools converts the sample
                // model to RGB.
                return renderable;

            } catch (IOException e) {
                // Only IOException is wrapped; runtime exceptions from the reader propagate as
                // they are.
                throw new DicomImageException("error decompressing pixel data", e);
            }
        } else {
            // Thrown on every call when the constructor found no matching reader.
            throw new DicomImageException("codec not found: " + readerClassName);
        }
    }

    @Override
    public ImageTypeSpecifier[] getSupportedImageTypes() {
        if (imageReader != null) {
            try {
                List imageTypeSpecifiers = new ArrayList();
                Iterator it = null;
                // Types are requested for image index 0 only, matching the single image readPixels
                // reads.
                it = imageReader.getImageTypes(0);
                while (it.hasNext()) {
                    imageTypeSpecifiers.add(it.next());
                }
                return (ImageTypeSpecifier[]) imageTypeSpecifiers
                        .toArray(new ImageTypeSpecifier[imageTypeSpecifiers.size()]);
            } catch (IOException e) {
                // A failure is logged rather than thrown, so callers get the same empty array as
                // when no reader exists.
                log.warn("error getting imagetypes: " + e.getMessage());
            }
        }
        return new ImageTypeSpecifier[] {};
    }

    @Override
    public void dispose() {
        // Nothing to release when no reader was found.
        if (imageReader != null)
            imageReader.dispose();
    }
}
