package org.weasis.opencv.data;

import org.opencv.core.Mat;

/**
 * Stand-in for Weasis' org.weasis.opencv.data.ImageCV (the Weasis OpenCV wrapper is not served by
 * any registry): an OpenCV matrix (org.openpnp:opencv) seen as a {@link PlanarImage}.
 */
public class ImageCV extends Mat implements PlanarImage {

    public ImageCV() {
        super();
    }

    /**
     * The same pixels as the given matrix (OpenCV counts the references); the given header is
     * released.
     */
    public static ImageCV toImageCV(Mat source) {
        if (source instanceof ImageCV imageCV) {
            return imageCV;
        }
        ImageCV image = new ImageCV();
        source.assignTo(image);
        source.release();
        return image;
    }

    @Override
    public Mat toMat() {
        return this;
    }
}
