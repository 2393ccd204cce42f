package com.garberex.dicom.iioplugin.transform.impl;

import com.garberex.dicom.data.Overlay;

import java.awt.image.WritableRaster;

/**
 * Draws one frame of an overlay plane onto a rendered raster.
 */
public class OverlayTransformation {

    private final Overlay overlay;
    private final int overlayFrame;

    /**
     * @param overlayFrame the frame within the overlay (0-based) that belongs to the image frame
     */
    public OverlayTransformation(Overlay overlay, int overlayFrame) {
        this.overlay = overlay;
        this.overlayFrame = overlayFrame;
    }

    /**
     * Sets every pixel under a set overlay bit to the given samples (one per band). Bits that fall
     * outside the raster are left out.
     */
    public void apply(WritableRaster raster, int[] samples) {
        int top = overlay.getOriginRow() - 1;
        int left = overlay.getOriginColumn() - 1;
        for (int row = 0; row < overlay.getRows(); row++) {
            int y = top + row;
            if (y < 0 || y >= raster.getHeight()) {
                continue;
            }
            for (int column = 0; column < overlay.getColumns(); column++) {
                int x = left + column;
                if (x >= 0 && x < raster.getWidth() && overlay.isSet(overlayFrame, row, column)) {
                    raster.setPixel(x, y, samples);
                }
            }
        }
    }
}
