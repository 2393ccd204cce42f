package org.dcm4che3.imageio.plugins.dcm;

import javax.imageio.ImageReadParam;

/**
 * Stand-in for dcm4che3's org.dcm4che3.imageio.plugins.dcm.DicomImageReadParam (library not
 * served by any registry): how a DICOM frame is rendered for display, i.e. the window (or a VOI
 * LUT of the data set, or the frame's own range), and the gray value burned in for overlays.
 */
public class DicomImageReadParam extends ImageReadParam {

    private float windowCenter;
    private float windowWidth;
    private boolean autoWindowing = true;
    private boolean preferWindow = true;
    private int voiLUTIndex;
    private int overlayGrayscaleValue = 0xFFFF;

    public float getWindowCenter() {
        return windowCenter;
    }

    public void setWindowCenter(float windowCenter) {
        this.windowCenter = windowCenter;
    }

    public float getWindowWidth() {
        return windowWidth;
    }

    public void setWindowWidth(float windowWidth) {
        this.windowWidth = windowWidth;
    }

    public boolean isAutoWindowing() {
        return autoWindowing;
    }

    public void setAutoWindowing(boolean autoWindowing) {
        this.autoWindowing = autoWindowing;
    }

    public boolean isPreferWindow() {
        return preferWindow;
    }

    public void setPreferWindow(boolean preferWindow) {
        this.preferWindow = preferWindow;
    }

    public int getVOILUTIndex() {
        return voiLUTIndex;
    }

    public void setVOILUTIndex(int voiLUTIndex) {
        this.voiLUTIndex = voiLUTIndex;
    }

    public int getOverlayGrayscaleValue() {
        return overlayGrayscaleValue;
    }

    public void setOverlayGrayscaleValue(int overlayGrayscaleValue) {
        this.overlayGrayscaleValue = overlayGrayscaleValue;
    }
}
