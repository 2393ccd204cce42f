package com.garberex.dicom.iioplugin.transform.impl;

import com.garberex.dicom.iioplugin.image.GrayscaleIndex;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.transform.GrayscaleTransformation;

import java.awt.image.DataBuffer;
import java.awt.image.SampleModel;

/**
 * VOI stage for images that name neither a window nor a VOI LUT: the window spans the lowest to
 * the highest value that occurs in the image.
 */
public class AutoWindowTransformation implements GrayscaleTransformation {

    private final RenderableImage renderableImage;

    public AutoWindowTransformation(RenderableImage renderableImage) {
        this.renderableImage = renderableImage;
    }

    @Override
    public GrayscaleIndex transform(GrayscaleIndex grayscaleIndex) {
        SampleModel sampleModel = renderableImage.getSampleModel();
        DataBuffer dataBuffer = renderableImage.getDataBuffer();
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int y = 0; y < sampleModel.getHeight(); y++) {
            for (int x = 0; x < sampleModel.getWidth(); x++) {
                int value = grayscaleIndex.lookup(sampleModel.getSample(x, y, 0, dataBuffer));
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
        }
        if (min > max) {
            return grayscaleIndex;
        }
        double width = max - min + 1;
        double center = min + width / 2;
        return new VoiLutWindowTransformation(center, width).transform(grayscaleIndex);
    }
}
