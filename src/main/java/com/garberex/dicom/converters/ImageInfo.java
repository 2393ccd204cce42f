package com.garberex.dicom.converters;

import com.garberex.dicom.TransferSyntaxUID;

/**
 * The attributes of an image that a frame conversion needs: transfer syntax, frame geometry and
 * the VR of the pixel data.
 */
public class ImageInfo {

    private final TransferSyntaxUID transferSyntaxUID;

    private final int frames;

    private final int rows;

    private final int columns;

    private final String photometricInterpretation;

    private final int samplesPerPixel;

    private final int bitsAllocated;

    private final Integer planarConfiguration;

    private final int pixelDataVRType;

    public ImageInfo(TransferSyntaxUID transferSyntaxUID, int frames, int rows, int columns,
                     String photometricInterpretation, int samplesPerPixel, int bitsAllocated,
                     Integer planarConfiguration, int pixelDataVRType) {
        this.transferSyntaxUID = transferSyntaxUID;
        this.frames = frames;
        this.rows = rows;
        this.columns = columns;
        this.photometricInterpretation = photometricInterpretation;
        this.samplesPerPixel = samplesPerPixel;
        this.bitsAllocated = bitsAllocated;
        this.planarConfiguration = planarConfiguration;
        this.pixelDataVRType = pixelDataVRType;
    }

    public TransferSyntaxUID getTransferSyntaxUID() {
        return transferSyntaxUID;
    }

    public int getFrames() {
        return frames;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    public String getPhotometricInterpretation() {
        return photometricInterpretation;
    }

    public int getSamplesPerPixel() {
        return samplesPerPixel;
    }

    public int getBitsAllocated() {
        return bitsAllocated;
    }

    /**
     * @return the planar configuration, null if the image has none
     */
    public Integer getPlanarConfiguration() {
        return planarConfiguration;
    }

    /**
     * @return the VR type code of the pixel data (8 OB, 24 OW)
     */
    public int getPixelDataVRType() {
        return pixelDataVRType;
    }
}
