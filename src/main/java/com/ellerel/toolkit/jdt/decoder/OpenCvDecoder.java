package com.ellerel.toolkit.jdt.decoder;

import com.garberex.dicom.iioplugin.image.DicomImageObject;

import javax.imageio.ImageReader;

/**
 * A decoder that hands encoded frames to the OpenCV image reader, together with the image they
 * belong to.
 */
public interface OpenCvDecoder {

    DicomImageObject getDicomImageObject();

    ImageReader getImageReader();
}
