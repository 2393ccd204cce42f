package com.ellerel.medcad.services;

/**
 * DICOM service handed to plugins; it declares nothing yet.
 */
public interface DicomService {
}
