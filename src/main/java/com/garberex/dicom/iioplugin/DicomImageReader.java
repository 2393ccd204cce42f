/*
 * Implements an ImageIO reader for DICOM data. setInput builds a DicomImageObject from a
 * DicomObject, from an array of two DicomObjects or from an ImageInputStream, and then makes a
 * PixelReader for it. The query methods and read rely on these two fields, which stay null until
 * setInput succeeds and are cleared by setInput(null) and dispose. read takes one frame's pixels
 * and has the PixelReader turn them into a RenderableImage. It then adds grayscale and overlay
 * transformations and builds the BufferedImage. After dispose, setInput and every method that
 * checks state throw IllegalStateException.
 */
package com.garberex.dicom.iioplugin;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.iioplugin.image.DicomImageObject;
import com.garberex.dicom.iioplugin.image.DicomImageObjectBuilder;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.input.ImageInputStreamWrapper;
import com.garberex.dicom.iioplugin.pixel.PixelReader;
import com.garberex.dicom.iioplugin.pixel.PixelReaderFactory;
import com.garberex.dicom.iioplugin.transform.GrayscaleTransformationFactory;
import com.garberex.dicom.iioplugin.transform.OverlayTransformationFactory;
import com.garberex.log.JdtLogger;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

/**
 * A JDT ImageIO plugin
 *
 */
public class DicomImageReader extends ImageReader {

    /**
     * Set only by dispose; setInput is refused afterwards, and the state checks use it to choose
     * their error message.
     */
    private boolean disposed;

    /**
     * One static instance for all readers: getDefaultReadParam and getDefaultDicomImageReadParam
     * both return it, and read uses it when no DicomImageReadParam is given.
     */
    private static DicomImageReadParam DEFAULT_PARAM = new DicomImageReadParam();

    private JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(getClass());

    private PixelReaderFactory pixelReaderFactory;
    private GrayscaleTransformationFactory transformationFactory;
    private DicomImageObject dicomImageObject;
    private PixelReader pixelReader;


    public DicomImageReader(ImageReaderSpi originatingProvider) {
        this(originatingProvider,
             new PixelReaderFactory(),
             new GrayscaleTransformationFactory());
    }

    /**
     * Lets the pixel reader factory and transformation factory be chosen in place of the default
     * ones.
     */
    protected DicomImageReader(ImageReaderSpi originatingProvider, 
                               PixelReaderFactory pixelReaderFactory,
                               GrayscaleTransformationFactory transformationFactory) {
        super(originatingProvider);
        this.pixelReaderFactory = pixelReaderFactory;
        this.transformationFactory = transformationFactory;
    }

    /**
     * @see javax.imageio.ImageReader#getNumImages(boolean)
     */
    public int getNumImages(boolean allowSearch) throws IOException {
        // A null image object means either dispose was called or no input was set or decoded; the
        // message names which.
        if (dicomImageObject == null) {
            if (disposed) {
                throw new IllegalStateException("already disposed");
            } else {
                throw new IllegalStateException("no input source set or input can't be decoded");
            }
        }
        try {
            // Each frame counts as one image.
            return dicomImageObject.getNumberOfFrames();
        } catch (DicomException e) {
            // DicomException is turned into IOException, as ImageIO callers expect.
            throw new IOException("unable to read 'NumberOfFrames' from dicom image");
        }
    }

    /**
     * @see javax.imageio.ImageReader#getWidth(int)
     */
    public int getWidth(int imageIndex) throws IOException {
        if (dicomImageObject == null) {
            if (disposed) {
                throw new IllegalStateException("already disposed");
            } else {
                throw new IllegalStateException("no input source set or input can't be decoded");
            }
        }
        try {
            // The same column count is returned for every imageIndex.
            return dicomImageObject.getColumns();
        } catch (DicomException e) {
            throw new IOException("unable to read 'Columns' from dicom image");
        }
    }

    /**
     * @see javax.imageio.ImageReader#getHeight(int)
     */
    public int getHeight(int imageIndex) throws IOException {
        if (dicomImageObject == null) {
            if (disposed) {
                throw new IllegalStateException("already disposed");
            } else {
                throw new IllegalStateException("no input source set or input can't be decoded");
            }
        }
        try {
            return dicomImageObject.getRows();
        } catch (DicomException e) {
            throw new IOException("unable to read 'Rows' from dicom image");
        }
    }

    /**
     * @see javax.imageio.ImageReader#getImageTypes(int)
     */
    public Iterator getImageTypes(int imageIndex) throws IOException {
        // Checks pixelReader instead of dicomImageObject; setInput sets both or neither.
        if (pixelReader == null) {
            if (disposed) {
                throw new IllegalStateException("already disposed");
            } else {
                throw new IllegalStateException("no input source set or input can't be decoded");
            }
        }
        // The same list of types is returned for every index.
        return Arrays.asList(pixelReader.getSupportedImageTypes()).iterator();
    }

    /**
     * @throws IOException
     * @see javax.imageio.ImageReader#getStreamMetadata()
     * @return null
     */
    public IIOMetadata getStreamMetadata() throws IOException {
        // No stream metadata is offered.
        return null;
    }

    /**
     * @see javax.imageio.ImageReader#getImageMetadata(int)
     * @return null
     */
    public IIOMetadata getImageMetadata(int imageIndex) throws IOException {
        return null;
    }

    /**
     * @see javax.imageio.ImageReader#read(int, javax.imageio.ImageReadParam)
     */
    public BufferedImage read(int imageIndex, ImageReadParam param) throws IOException {
        if (pixelReader == null) {
            if (disposed) {
                throw new IllegalStateException("already disposed");
            } else {
                throw new IllegalStateException("no input source set or input can't be decoded");
            }
        }

        // Index must be a frame number, e.g. with 3 frames 0 to 2 pass and 3 throws.
        if (imageIndex < 0 || imageIndex >= getNumImages(false))
            throw new ArrayIndexOutOfBoundsException(imageIndex);

        // A plain ImageReadParam is ignored and the defaults are used; only a DicomImageReadParam
        // changes the behaviour.
        DicomImageReadParam imageReadParam = DEFAULT_PARAM;
        if (param != null && param instanceof DicomImageReadParam) {
            imageReadParam = (DicomImageReadParam) param;
        }

        try {
            // The param's three flags and the frame index choose the pixel data; columns and rows
            // give the image size.
            RenderableImage image = pixelReader.readPixels(dicomImageObject.getPixels(imageReadParam.isCopyPixelData(),
                    imageReadParam.isConvertRGBtoColorByPixel(),
                    imageReadParam.isConvertSampleModelToRGB(),
                    imageIndex), dicomImageObject.getColumns(), dicomImageObject.getRows());
            GrayscaleTransformationFactory.addTransformations(image, dicomImageObject);
            OverlayTransformationFactory.addTransformations(image, dicomImageObject, imageIndex, imageReadParam.getOverlayMask());
            return DicomBufferedImageFactory.createDicomBufferedImage(image, imageReadParam);
        } catch (Exception e) {
            log.warn("error reading dicom image", e);
            throw new IOException("unable to read pixels: " + e.getMessage());
        }
    }

    /**
     * @see javax.imageio.ImageReader#setInput(java.lang.Object, boolean, boolean)
     */
    public void setInput(Object input, boolean seekForwardOnly, boolean ignoreMetadata) {
        if (disposed) throw new IllegalStateException("already disposed");
        // The input is stored before it is checked, so a rejected input stays in input while both
        // decoded fields are null.
        this.input = input;
        if (input != null) {
            this.seekForwardOnly = seekForwardOnly;
            this.ignoreMetadata = ignoreMetadata;
            minIndex = 0;
            DicomImageObjectBuilder dicomImageObjectBuilder = new DicomImageObjectBuilder();
            // Clears the old state, so a failed setInput never leaves the previous image readable.
            dicomImageObject = null;
            pixelReader = null;

            if (input instanceof DicomObject) {
                log.debug("input: using a single DicomObject");
                dicomImageObject = dicomImageObjectBuilder.buildDicomImageObject((DicomObject) input);
            } else if (input instanceof DicomObject[]) {
                DicomObject[] dicomObjects = (DicomObject[]) input;
                // Arrays of any other length are only logged, and then rejected by the null check
                // below.
                if (dicomObjects.length == 2) {
                    log.debug("input: using a two DicomObjects");
                    dicomImageObject = dicomImageObjectBuilder.buildDicomImageObject(dicomObjects[0], dicomObjects[1]);
                } else {
                    log.error("input: only DicomObject-arrays of dimension 2 are supported");
                }
            } else if (input instanceof ImageInputStream) {
                try {
                    dicomImageObject = dicomImageObjectBuilder.buildDicomImageObject(new ImageInputStreamWrapper((ImageInputStream) input));
                } catch (Exception e) {
                    log.warn("error parsing provided ImageInputStream", e);
                    throw new IllegalArgumentException("unable to use provided ImageInputStream: " + e.getMessage());
                }
            }

            // Also catches input types that none of the branches above handle.
            if (dicomImageObject == null) {
                throw new IllegalArgumentException("unsupported input type: " + input.getClass().getName());
            }
            try {
                pixelReader = pixelReaderFactory.createPixelReader(dicomImageObject);
            } catch (Exception e) {
                throw new IllegalArgumentException("unable to create an appropriate PixelReader: " + e.getMessage());
            }
        } else {
            dicomImageObject = null;
            pixelReader = null;
        }
    }

    /**
     * @see javax.imageio.ImageReader#dispose()
     */
    public void dispose() {
        // Lets the pixel reader release its resources before the references are dropped.
        if (pixelReader != null) {
            pixelReader.dispose();
        }
        input = null;
        dicomImageObject = null;
        pixelReader = null;
        disposed = true;
    }

    /**
     * @see javax.imageio.ImageReader#getDefaultReadParam()
     */
    public ImageReadParam getDefaultReadParam() {
        return DEFAULT_PARAM;
    }

    /**
     * @return a default-{@link DicomImageReadParam}
     */
    public static DicomImageReadParam getDefaultDicomImageReadParam() {
        return DEFAULT_PARAM;
    }

}
