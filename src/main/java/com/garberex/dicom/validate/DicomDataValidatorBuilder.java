package com.garberex.dicom.validate;

import com.garberex.dicom.charset.DicomCharset;

/**
 * Builds a {@link DicomDataValidator} for the character sets of a data set.
 */
public class DicomDataValidatorBuilder {

    private DicomCharset[] dicomCharsets = {DicomCharset.DEFAULT};

    public DicomDataValidatorBuilder dicomCharsets(DicomCharset[] dicomCharsets) {
        this.dicomCharsets = dicomCharsets;
        return this;
    }

    public DicomDataValidator build() {
        return new DicomDataValidator(dicomCharsets);
    }
}
