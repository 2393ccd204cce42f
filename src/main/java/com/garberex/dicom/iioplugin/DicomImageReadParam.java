package com.garberex.dicom.iioplugin;

import javax.imageio.ImageReadParam;

/**
 * Read options of the DICOM ImageIO plugin.
 */
public class DicomImageReadParam extends ImageReadParam {

    /** Every one of the 16 overlay groups 0x6000..0x601E. */
    public static final int ALL_OVERLAYS = 0xFFFF;

    private boolean copyPixelData = true;
    private boolean convertRGBtoColorByPixel;
    private boolean convertSampleModelToRGB;
    private boolean paletteColorAsRGB;
    private boolean yBRAsRGB = true;
    private boolean autoWindowLevel = true;
    private boolean createDicomBufferedImage;
    private boolean overlaysOnDicomBufferedImage;
    private int overlayMask = ALL_OVERLAYS;

    /**
     * Whether a frame is read from a copy of the pixel data (true) or from the data set's own
     * array, which the image then shares.
     */
    public boolean isCopyPixelData() {
        return copyPixelData;
    }

    /** Whether planar RGB data is interleaved into color-by-pixel samples. */
    public boolean isConvertRGBtoColorByPixel() {
        return convertRGBtoColorByPixel;
    }

    public void setConvertRGBtoColorByPixel(boolean convertRGBtoColorByPixel) {
        this.convertRGBtoColorByPixel = convertRGBtoColorByPixel;
    }

    /** Whether color images decoded by a codec are brought to interleaved R, G, B bytes. */
    public boolean isConvertSampleModelToRGB() {
        return convertSampleModelToRGB;
    }

    public void setConvertSampleModelToRGB(boolean convertSampleModelToRGB) {
        this.convertSampleModelToRGB = convertSampleModelToRGB;
    }

    /** Whether PALETTE COLOR images are returned as RGB images instead of indexed ones. */
    public boolean isPaletteColorAsRGB() {
        return paletteColorAsRGB;
    }

    public void setPaletteColorAsRGB(boolean paletteColorAsRGB) {
        this.paletteColorAsRGB = paletteColorAsRGB;
    }

    /** YBR pixels are always converted to RGB by the pixel reader; this only records the wish. */
    public void setYBRAsRGB(boolean yBRAsRGB) {
        this.yBRAsRGB = yBRAsRGB;
    }

    /**
     * Whether a window is computed from the pixel values when the image names neither a window nor
     * a VOI LUT.
     */
    public boolean isAutoWindowLevel() {
        return autoWindowLevel;
    }

    public void setAutoWindowLevel(boolean autoWindowLevel) {
        this.autoWindowLevel = autoWindowLevel;
    }

    /**
     * Whether a {@link DicomBufferedImage} (stored samples kept, display through its color model) is
     * created instead of a plain 8-bit rendering.
     */
    public boolean isCreateDicomBufferedImage() {
        return createDicomBufferedImage;
    }

    public void setCreateDicomBufferedImage(boolean createDicomBufferedImage) {
        this.createDicomBufferedImage = createDicomBufferedImage;
    }

    public boolean isOverlaysOnDicomBufferedImage() {
        return overlaysOnDicomBufferedImage;
    }

    public void setOverlaysOnDicomBufferedImage(boolean overlaysOnDicomBufferedImage) {
        this.overlaysOnDicomBufferedImage = overlaysOnDicomBufferedImage;
    }

    /**
     * Which overlay groups are drawn: bit n stands for group 0x6000 + 2n.
     */
    public int getOverlayMask() {
        return overlayMask;
    }
}
