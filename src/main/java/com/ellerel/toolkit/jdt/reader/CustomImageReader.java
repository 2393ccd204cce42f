/*
 * Turns a `DicomObject` into a renderable frame. `setInput` must be called first: it builds the
 * `DicomImageObject` and picks a pixel reader, using the OpenCV-based factory when the native
 * library is loaded and the default factory otherwise. `getRenderableImage` reads a frame's
 * pixels, attaches the default grayscale transformations, then applies the caller's window and
 * rescale values and optional overlays. The thumbnail variant decodes through OpenCV into a
 * `BufferedImage` when the reader supports it and otherwise falls back to `getRenderableImage`.
 * `dispose` releases the pixel reader and clears all state.
 */
package com.ellerel.toolkit.jdt.reader;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.data.PixelRepresentation;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.DicomImageReadParam;
import com.garberex.dicom.iioplugin.DicomImageReader;
import com.garberex.dicom.iioplugin.image.BufferedImageTools;
import com.garberex.dicom.iioplugin.image.DicomImageObject;
import com.garberex.dicom.iioplugin.image.DicomImageObjectBuilder;
import com.garberex.dicom.iioplugin.image.GrayscaleIndex;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.pixel.PixelReader;
import com.garberex.dicom.iioplugin.pixel.PixelReaderFactory;
import com.garberex.dicom.iioplugin.transform.GrayscaleTransformationFactory;
import com.garberex.dicom.iioplugin.transform.OverlayTransformationFactory;
import com.garberex.dicom.iioplugin.transform.impl.ModalityLutRescaleTransformation;
import com.garberex.dicom.iioplugin.transform.impl.VoiLutWindowTransformation;
import com.ellerel.toolkit.jdt.configuration.JdtConfig;
import com.ellerel.toolkit.jdt.decoder.OpenCvDispatchingPixelDecoder;
import com.ellerel.toolkit.jdt.image.RawPixelsUtils;
import com.ellerel.toolkit.jdt.utils.BufferedImageUtils;
import com.ellerel.toolkit.jdt.utils.OpenCvLibrary;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;

import javax.imageio.spi.ImageReaderSpi;

import lombok.Getter;

import org.dcm4che3.data.Tag;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lombok generates getters for the three instance fields below.
 */
@Getter
public class CustomImageReader extends DicomImageReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(CustomImageReader.class);

    static {
        // Makes sure configuration is set up even when this reader is used without
        // `CustomDicomImageBuilder`.
        JdtConfig.setup();
    }

    public static final boolean CONVERT_SAMPLE_MODEL_TO_RGB = true;

    private DicomImageObject dicomImageObject;
    private PixelReader pixelReader;
    private boolean renderBuildInOverlay;

    public CustomImageReader(ImageReaderSpi originatingProvider,
                             boolean renderBuildInOverlay) {
        super(originatingProvider);
        this.renderBuildInOverlay = renderBuildInOverlay;
    }

    /**
     * Pixel flags come from `param`, and the dimensions come from the columns and rows of the
     * `DicomImageObject`. The window and rescale update runs after the default grayscale
     * transformations have been attached. It throws `NullPointerException` if `setInput` has not
     * been called.
     */
    public RenderableImage getRenderableImage(final int imageIndex,
                                              final Double windowCenter,
                                              final Double windowWidth,
                                              final Double rescaleSlope,
                                              final Double rescaleIntercept,
                                              final DicomImageReadParam param) throws DicomException, DicomImageException {
        final var image = pixelReader.readPixels(dicomImageObject.getPixels(
                        param.isCopyPixelData(),
                        param.isConvertRGBtoColorByPixel(),
                        param.isConvertSampleModelToRGB(),
                        imageIndex),
                dicomImageObject.getColumns(),
                dicomImageObject.getRows());

        GrayscaleTransformationFactory.addTransformations(image, dicomImageObject);

        updateWindowAndRescaleParams(image, dicomImageObject, windowCenter, windowWidth, rescaleSlope, rescaleIntercept);

        if (param.isOverlaysOnDicomBufferedImage()) {
            OverlayTransformationFactory.addTransformations(image, dicomImageObject, imageIndex, param.getOverlayMask());
        }

        return image;
    }

    public RenderableImage getThumbnailRenderableImage(final int imageIndex,
                                                       final Double windowCenter,
                                                       final Double windowWidth,
                                                       final Double rescaleSlope,
                                                       final Double rescaleIntercept,
                                                       final DicomImageReadParam param) throws DicomException, DicomImageException {

        // Only the OpenCV dispatching decoder can produce a `BufferedImage` directly. Any other
        // reader takes the regular path.
        if (!(pixelReader instanceof OpenCvDispatchingPixelDecoder)) {
            return getRenderableImage(imageIndex, windowCenter, windowWidth, rescaleSlope, rescaleIntercept, param);
        }
        final var pixelData = dicomImageObject.getPixels(
                param.isCopyPixelData(),
                param.isConvertRGBtoColorByPixel(),
                param.isConvertSampleModelToRGB(),
                imageIndex);

        final var bufferedImage = BufferedImageUtils.getBufferedImage(pixelData.getPixelBytes(),
                (OpenCvDispatchingPixelDecoder) pixelReader);

        RenderableImage image;
        // Signed pixels are shifted sample by sample by the offset for the stored bit depth. The
        // `short` cast keeps each sum within 16 bits. Only 16-bit signed or unsigned buffers are
        // accepted; any other buffer type throws.
        if (PixelRepresentation.TWOS_COMPLEMENT == dicomImageObject.getPixelRepresentation()) {
            final var raster = bufferedImage.getData();
            short[] shorts;
            int dataType = raster.getDataBuffer().getDataType();
            if (dataType == DataBuffer.TYPE_SHORT) {
                shorts = ((DataBufferShort) raster.getDataBuffer()).getData();
            } else if (dataType == DataBuffer.TYPE_USHORT) {
                shorts = ((DataBufferUShort) raster.getDataBuffer()).getData();
            } else {
                throw new RuntimeException("Unsupported data buffer type " + dataType);
            }

            for (int i = 0; i < shorts.length; i++) {
                shorts[i] = (short) (shorts[i] + RawPixelsUtils.getOffset(dicomImageObject.getBitsStored()));
            }
            // A signed buffer is converted directly. An unsigned buffer needs its own single-band
            // sample model and grayscale index.
            if (dataType == DataBuffer.TYPE_SHORT) {
                image = BufferedImageTools.toRenderableImage(bufferedImage, pixelData.isConvertSampleModelToRGB());
            } else {
                // unsigned short to use as render image sample model
                image = new RenderableImage(
                        raster.getDataBuffer(),
                        new PixelInterleavedSampleModel(
                                bufferedImage.getData().getDataBuffer().getDataType(),
                                dicomImageObject.getColumns(),
                                dicomImageObject.getRows(),
                                1,
                                dicomImageObject.getColumns(),
                                new int[] {0}),
                        new GrayscaleIndex(
                                dicomImageObject.getBitsStored(),
                                dicomImageObject.getBitsStored() > 8 ? 16 : 8,
                                RawPixelsUtils.getOffset(dicomImageObject.getBitsStored())));
            }
        } else {
            image = BufferedImageTools.toRenderableImage(bufferedImage, pixelData.isConvertSampleModelToRGB());
        }

        // Same post-processing as `getRenderableImage`, so thumbnails get the same window, rescale
        // and overlay handling.
        GrayscaleTransformationFactory.addTransformations(image, dicomImageObject);
        updateWindowAndRescaleParams(image, dicomImageObject, windowCenter, windowWidth, rescaleSlope, rescaleIntercept);
        addOverlayTransformations(imageIndex, param, image);
        return image;
    }

    /**
     * Overlays are added only when the read parameters ask for them on the buffered image.
     */
    private void addOverlayTransformations(int imageIndex, DicomImageReadParam param, RenderableImage image) throws DicomException {
        if (param.isOverlaysOnDicomBufferedImage()) {
            OverlayTransformationFactory.addTransformations(image, dicomImageObject, imageIndex, param.getOverlayMask());
        }
    }

    /**
     * Does nothing unless both the window center and width are given. For MR, XA, XRF and PT with
     * a known slope and intercept, the window is moved from rescaled values into stored pixel
     * values. Every other modality uses the window as given.
     */
    private void updateWindowAndRescaleParams(RenderableImage image,
                                              DicomImageObject dicomImageObject,
                                              Double windowCenter,
                                              Double windowWidth,
                                              Double rescaleSlope,
                                              Double rescaleIntercept) throws DicomException {
        if (windowCenter != null && windowWidth != null) {
            // A missing Modality tag becomes "", which matches no listed modality.
            String modality = dicomImageObject.getImage().get(Tag.Modality) != null
                    ? dicomImageObject.getModality()
                    : "";
            if (("MR".equals(modality) || "XA".equals(modality) || "XRF".equals(modality) || "PT".equals(modality)) &&
                    rescaleSlope != null &&
                    rescaleIntercept != null) {

                // Example: 12 stored bits give a maximum of 4095. With a slope of 0.0001 the
                // product is 0.4095, below 1, so the window is left unconverted.
                int max = (1 << dicomImageObject.getBitsStored()) - 1;

                // move the window into stored pixel values only if the rescaled pixel range reaches at least 1
                if (max * rescaleSlope >= 1) {
                    // Example: slope 2, intercept -100, center 300 and width 400 give a width of
                    // 200 and a center of (300 + 100) / 2 = 200.
                    windowWidth = windowWidth / rescaleSlope;
                    windowCenter = (windowCenter - rescaleIntercept) / rescaleSlope;
                    // convert the gray range back to stored pixel values by reversing slope and intercept
                    if (image.getGrayscaleIndex() != null) {
                        // The first and last gray values are mapped back through the inverse
                        // rescale to form the new pixel range.
                        final int[] grays = image.getGrayscaleIndex().getGrayscaleValues();

                        final var newPixelRange = new GrayscaleIndex.PixelRange(
                                ModalityLutRescaleTransformation.reverseApplySlopeAndIntercept(grays[0], rescaleSlope, rescaleIntercept),
                                ModalityLutRescaleTransformation.reverseApplySlopeAndIntercept(grays[grays.length - 1], rescaleSlope, rescaleIntercept));

                        image.getGrayscaleIndex().setPixelRange(newPixelRange);
                    }
                }
            }
            // Set for any modality once both window values are present, converted or not.
            image.setVoiLutTransformation(new VoiLutWindowTransformation(windowCenter, windowWidth));
        }
    }

    /**
     * The parent's input is set before the image object is built. A `DicomException` from creating
     * the pixel reader is rethrown unchecked. `renderBuildInOverlay` reaches the pixel reader only
     * on the OpenCV path.
     */
    @Override
    public void setInput(Object input) {
        super.setInput(input);
        dicomImageObject = getDicomImageObject(input);
        try {
            if (!OpenCvLibrary.isOpencvLibraryLoaded) {
                LOGGER.warn("OpenCv not used.");
                pixelReader = new PixelReaderFactory().createPixelReader(dicomImageObject);
            } else {
                pixelReader = new CustomPixelReaderFactory().createPixelReader(dicomImageObject, renderBuildInOverlay);
            }

        } catch (DicomException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The pixel reader is disposed before the references are cleared. After this, `setInput` must
     * be called again before reading.
     */
    @Override
    public void dispose() {
        super.dispose();
        if (pixelReader != null) {
            pixelReader.dispose();
        }
        input = null;
        dicomImageObject = null;
        pixelReader = null;
    }

    /**
     * Casts the input, so any input that is not a `DicomObject` throws `ClassCastException`. A new
     * builder is used on each call.
     */
    public DicomImageObject getDicomImageObject(Object o) {
        final var dicomImageObjectBuilder = new DicomImageObjectBuilder();
        return dicomImageObjectBuilder.buildDicomImageObject((DicomObject) o);
    }

}
