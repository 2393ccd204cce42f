package com.ellerel.toolkit.jdt.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The images (frames) decoded from one DICOM object, in frame order.
 */
public class DicomImages {

    private final List<CustomDicomImage> customDicomImages = new ArrayList<>();

    /**
     * The list itself, so callers add images to it.
     */
    public List<CustomDicomImage> getCustomDicomImages() {
        return customDicomImages;
    }
}
