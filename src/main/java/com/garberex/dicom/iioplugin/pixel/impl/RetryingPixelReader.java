package com.garberex.dicom.iioplugin.pixel.impl;

import com.garberex.dicom.Jdt;
import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.pixel.PixelReader;
import com.garberex.log.JdtLogger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageTypeSpecifier;

/**
 * Try a series of pixel readers till one is successful.
 */
public class RetryingPixelReader implements PixelReader {

    /** logger */
    private JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(getClass());

    /** pixel readers and decoders to try, in that order */
    private PixelReader[] pixelReaders;

    /**
     * The array is used as given, and its order is the order of attempts. readPixels and
     * getSupportedImageTypes need it non-null; only dispose checks for null.
     */
    public RetryingPixelReader(PixelReader[] pixelReaders) {
        this.pixelReaders = pixelReaders;
    }

    /**
     * Construct the retrying pixel reader with a list of class names of pixelreaders to construct. Every candidate
     * that can be constructed is kept and tried in the given order; classes that fail to load or construct are
     * skipped. The optional basePixelReader is used as a constructor argument for pixelreader classes (especially
     * pixeldecoders) if possible.
     * 
     * @param basePixelReader
     * @param pixelDecoderClassNames
     */
    public RetryingPixelReader(PixelReader basePixelReader, String[] pixelDecoderClassNames) {
        this(createPixelReaders(basePixelReader, pixelDecoderClassNames));
    }

    /**
     * Construct a list of pixelreader instances from the given list of class names.
     * 
     * @param basePixelReader
     * @param pixelDecoderClassNames
     */
    private static PixelReader[] createPixelReaders(PixelReader basePixelReader, String[] pixelDecoderClassNames) {
        // A null class-name array fails here with a NullPointerException.
        List list = new ArrayList(pixelDecoderClassNames.length);

        for (int i = 0; i < pixelDecoderClassNames.length; i++) {
            String className = pixelDecoderClassNames[i];
            try {
                Class clazz = Class.forName(className);
                // Classes that do not implement PixelReader are skipped silently.
                if (PixelReader.class.isAssignableFrom(clazz)) {
                    try {
                        // try constructor with baseReader
                        Constructor constructor = clazz.getConstructor(new Class[] { PixelReader.class });
                        // basePixelReader is passed as is, even if null. Any failure here, whether
                        // the constructor is missing or throws, falls back to the no-arg
                        // constructor. If that fails too, the outer catch skips the class.
                        list.add(constructor.newInstance(new Object[] { basePixelReader }));
                    } catch (Exception e) {
                        // try default contructor
                        Constructor constructor = clazz.getConstructor(new Class[] {});
                        list.add(constructor.newInstance(new Object[] {}));
                    }
                }

            } catch (Exception e) {
            } // ignore: try next one
        }

        // May be empty. Then readPixels always throws.
        return (PixelReader[]) list.toArray(new PixelReader[list.size()]);

    }

    @Override
    public RenderableImage readPixels(PixelData pixelData, int width, int height)
            throws DicomImageException {

        for (int i = 0; i < pixelReaders.length; i++) {

            PixelReader pixelReader = pixelReaders[i];

            try {
                log.debug("trying pixel reader: " + pixelReader.getClass().getName());
                return pixelReader.readPixels(pixelData, width, height);
            } catch (Throwable t) {
                log.info(pixelReader.getClass().getName() + " failed (" + t.getMessage() + "), trying next one");
            }
        }

        throw new DicomImageException("none of the pixel readers were able to decode the data");
    }

    @Override
    public ImageTypeSpecifier[] getSupportedImageTypes() {
        List list = new ArrayList();

        for (int i = 0; i < pixelReaders.length; i++) {
            PixelReader pixelReader = pixelReaders[i];
            // Types are concatenated in reader order, and duplicates are kept.
            list.addAll(Arrays.asList(pixelReader.getSupportedImageTypes()));
        }

        return (ImageTypeSpecifier[]) list.toArray(new ImageTypeSpecifier[list.size()]);
    }

    @Override
    public void dispose() {
        for (int i = 0; pixelReaders != null && i < pixelReaders.length; i++) {
            pixelReaders[i].dispose();
        }
    }
}
