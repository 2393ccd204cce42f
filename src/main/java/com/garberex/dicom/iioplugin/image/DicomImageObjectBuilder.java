package com.garberex.dicom.iioplugin.image;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Builds the DicomImageObject the image readers work on.
 */
public class DicomImageObjectBuilder {

    public DicomImageObject buildDicomImageObject(DicomObject image) {
        return new DicomImageObject(image, null);
    }

    /**
     * An image shown through a (grayscale softcopy) presentation state, which then supplies the
     * modality LUT and VOI values.
     */
    public DicomImageObject buildDicomImageObject(DicomObject image, DicomObject presentationState) {
        return new DicomImageObject(image, presentationState);
    }

    /**
     * Reads the DICOM image (a Part 10 file or a bare data set) from the stream.
     */
    public DicomImageObject buildDicomImageObject(InputStream in) throws DicomException, IOException {
        return new DicomImageObject(new DicomReader().read(in), null);
    }
}
