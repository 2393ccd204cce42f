package org.weasis.opencv.data;

import org.opencv.core.Mat;

/**
 * Stand-in for Weasis' org.weasis.opencv.data.PlanarImage (the Weasis OpenCV wrapper is not
 * served by any registry): an image held in native OpenCV memory, freed by release().
 */
public interface PlanarImage {

    Mat toMat();

    void release();
}
