package com.garberex.dicom.iioplugin.image;

import com.garberex.dicom.iioplugin.transform.GrayscaleTransformation;
import com.garberex.dicom.iioplugin.transform.impl.OverlayTransformation;

import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.SampleModel;
import java.util.ArrayList;
import java.util.List;

/**
 * The pixels of one frame as read by a PixelReader, with what is needed to render them: a color
 * model for color images, or a grayscale index and the grayscale transformations (modality LUT, VOI
 * LUT, MONOCHROME1 inversion) for grayscale images, plus the overlays to draw.
 */
public class RenderableImage {

    private final DataBuffer dataBuffer;
    private final SampleModel sampleModel;
    private final ColorModel colorModel;
    private GrayscaleIndex grayscaleIndex;
    private GrayscaleTransformation modalityLutTransformation;
    private GrayscaleTransformation voiLutTransformation;
    private GrayscaleTransformation monochrome1Transformation;
    private final List<OverlayTransformation> overlayTransformations = new ArrayList<>();

    /**
     * A color (or indexed color) image.
     */
    public RenderableImage(DataBuffer dataBuffer, SampleModel sampleModel, ColorModel colorModel) {
        this.dataBuffer = dataBuffer;
        this.sampleModel = sampleModel;
        this.colorModel = colorModel;
    }

    /**
     * A grayscale image: one band, rendered through the grayscale index.
     */
    public RenderableImage(DataBuffer dataBuffer, SampleModel sampleModel, GrayscaleIndex grayscaleIndex) {
        this.dataBuffer = dataBuffer;
        this.sampleModel = sampleModel;
        this.colorModel = null;
        this.grayscaleIndex = grayscaleIndex;
    }

    public DataBuffer getDataBuffer() {
        return dataBuffer;
    }

    public SampleModel getSampleModel() {
        return sampleModel;
    }

    /** The color model of a color image; null for a grayscale image. */
    public ColorModel getColorModel() {
        return colorModel;
    }

    /** The grayscale index of a grayscale image; null for a color image. */
    public GrayscaleIndex getGrayscaleIndex() {
        return grayscaleIndex;
    }

    public void setGrayscaleIndex(GrayscaleIndex grayscaleIndex) {
        this.grayscaleIndex = grayscaleIndex;
    }

    public GrayscaleTransformation getModalityLutTransformation() {
        return modalityLutTransformation;
    }

    public void setModalityLutTransformation(GrayscaleTransformation modalityLutTransformation) {
        this.modalityLutTransformation = modalityLutTransformation;
    }

    public GrayscaleTransformation getVoiLutTransformation() {
        return voiLutTransformation;
    }

    public void setVoiLutTransformation(GrayscaleTransformation voiLutTransformation) {
        this.voiLutTransformation = voiLutTransformation;
    }

    public GrayscaleTransformation getMonochrome1Transformation() {
        return monochrome1Transformation;
    }

    public void setMonochrome1Transformation(GrayscaleTransformation monochrome1Transformation) {
        this.monochrome1Transformation = monochrome1Transformation;
    }

    /** The overlays to draw, in the order they were added; empty when there are none. */
    public OverlayTransformation[] getOverlayTransformations() {
        return overlayTransformations.toArray(new OverlayTransformation[0]);
    }

    public void addOverlayTransformation(OverlayTransformation overlayTransformation) {
        overlayTransformations.add(overlayTransformation);
    }
}
