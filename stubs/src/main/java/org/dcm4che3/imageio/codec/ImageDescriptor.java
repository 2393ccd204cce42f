package org.dcm4che3.imageio.codec;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.image.PhotometricInterpretation;

/**
 * Stand-in for dcm4che3's org.dcm4che3.imageio.codec.ImageDescriptor (library not served by any
 * registry): the Image Pixel attributes of a data set (PS3.3 C.7.6.3).
 */
public class ImageDescriptor {

    private final int rows;
    private final int columns;
    private final int samples;
    private final PhotometricInterpretation photometricInterpretation;
    private final int bitsAllocated;
    private final int bitsStored;
    private final int pixelRepresentation;
    private final int planarConfiguration;
    private final int frames;

    public ImageDescriptor(Attributes attrs) {
        rows = attrs.getInt(Tag.Rows, 0);
        columns = attrs.getInt(Tag.Columns, 0);
        samples = attrs.getInt(Tag.SamplesPerPixel, 1);
        photometricInterpretation = PhotometricInterpretation.fromString(attrs.getString(Tag.PhotometricInterpretation, "MONOCHROME2"));
        bitsAllocated = attrs.getInt(Tag.BitsAllocated, 8);
        bitsStored = attrs.getInt(Tag.BitsStored, bitsAllocated);
        pixelRepresentation = attrs.getInt(Tag.PixelRepresentation, 0);
        planarConfiguration = attrs.getInt(Tag.PlanarConfiguration, 0);
        frames = attrs.getInt(Tag.NumberOfFrames, 1);
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    public int getSamples() {
        return samples;
    }

    public PhotometricInterpretation getPhotometricInterpretation() {
        return photometricInterpretation;
    }

    public int getBitsAllocated() {
        return bitsAllocated;
    }

    public int getBitsStored() {
        return bitsStored;
    }

    public boolean isSigned() {
        return pixelRepresentation != 0;
    }

    public boolean isBanded() {
        return samples > 1 && planarConfiguration != 0;
    }

    public int getFrames() {
        return frames;
    }

}
