package com.garberex.dicom.iioplugin.transform;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.data.Overlay;
import com.garberex.dicom.iioplugin.image.DicomImageObject;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.transform.impl.OverlayTransformation;

/**
 * Adds the overlays of an image that belong to one frame to its RenderableImage.
 */
public class OverlayTransformationFactory {

    private OverlayTransformationFactory() {
    }

    /**
     * @param imageIndex  the frame (0-based)
     * @param overlayMask bit n selects the overlay in group 0x6000 + 2n
     */
    public static void addTransformations(RenderableImage renderableImage, DicomImageObject dicomImageObject,
            int imageIndex, int overlayMask) throws DicomException {
        for (Overlay overlay : dicomImageObject.getOverlays()) {
            int bit = (overlay.getGroup() - 0x6000) / 2;
            if ((overlayMask & (1 << bit)) == 0 || overlay.getData() == null) {
                continue;
            }
            // Image Frame Origin is 1-based: the overlay's first frame goes with that image frame
            int overlayFrame = imageIndex + 1 - overlay.getImageFrameOrigin();
            if (overlayFrame < 0 || overlayFrame >= Math.max(overlay.getNumberOfFrames(), 1)) {
                continue;
            }
            renderableImage.addOverlayTransformation(new OverlayTransformation(overlay, overlayFrame));
        }
    }
}
