package com.ellerel.medcad;

/**
 * One DICOM attribute handed between the viewer and a plugin: its tag, value representation and
 * value. The value of a sequence (SQ) is a list of items, each a map from tag to attribute.
 */
public interface DicomAttributeResource {
    int getTag();

    String getVr();

    Object getValue();
}
