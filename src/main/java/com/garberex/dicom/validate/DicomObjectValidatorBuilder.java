package com.garberex.dicom.validate;

import com.garberex.dicom.DicomObject;

import java.util.Objects;

/**
 * <p>
 *  Builder for validating a DICOM object.
 * </p>
 *
 */
public class DicomObjectValidatorBuilder {
    private DicomObject dicomObject;

    /**
     * @return an instance of DicomObjectValidator, throws instance of NullPointerException
     * if required parameters are not supplied.
     */
    public DicomObjectValidator build() {
        // Fails with NullPointerException "dicomObject" if no object was set. Each build uses the
        // object set at that moment.
        Objects.requireNonNull(dicomObject, "dicomObject");
        return new DicomObjectValidator(dicomObject);
    }

    /**
     * @param dicomObject the DicomObject to validate
     * @return this for building method chaining
     */
    public DicomObjectValidatorBuilder dicomObject(DicomObject dicomObject) {
        this.dicomObject = dicomObject;
        return this;
    }
}
