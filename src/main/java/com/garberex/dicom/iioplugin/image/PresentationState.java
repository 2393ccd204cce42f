package com.garberex.dicom.iioplugin.image;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.data.DataTools;
import com.garberex.dicom.data.LUT;
import com.garberex.dicom.data.ModalityLUT;
import com.garberex.dicom.data.PixelRepresentation;
import com.garberex.dicom.data.VoiLUT;

/**
 * The grayscale values a Grayscale Softcopy Presentation State applies to an image: its Modality LUT
 * module (rescale or Modality LUT Sequence) and the first item of its Softcopy VOI LUT Sequence
 * (window or VOI LUT).
 */
public class PresentationState {

    private static final int RESCALE_INTERCEPT = 0x00281052;
    private static final int RESCALE_SLOPE = 0x00281053;
    private static final int WINDOW_CENTER = 0x00281050;
    private static final int WINDOW_WIDTH = 0x00281051;
    private static final int MODALITY_LUT_SEQUENCE = 0x00283000;
    private static final int VOI_LUT_SEQUENCE = 0x00283010;
    private static final int SOFTCOPY_VOI_LUT_SEQUENCE = 0x00283110;

    private final DicomObject presentationState;

    public PresentationState(DicomObject presentationState) {
        this.presentationState = presentationState;
    }

    public Double getRescaleSlope() throws DicomException {
        return presentationState.getSize(RESCALE_SLOPE) < 1 ? null
                : Double.valueOf(presentationState.getBigDecimal(RESCALE_SLOPE, 0).doubleValue());
    }

    public Double getRescaleIntercept() throws DicomException {
        return presentationState.getSize(RESCALE_INTERCEPT) < 1 ? null
                : Double.valueOf(presentationState.getBigDecimal(RESCALE_INTERCEPT, 0).doubleValue());
    }

    public LUT getModalityLUT(PixelRepresentation pixelRepresentation) throws DicomException {
        DicomObject lutItem = (DicomObject) presentationState.get(MODALITY_LUT_SEQUENCE);
        return lutItem == null ? null : new ModalityLUT(lutItem, pixelRepresentation);
    }

    public Double getWindowCenter() throws DicomException {
        DicomObject voi = getSoftcopyVoiLut();
        return voi == null ? null : DataTools.toDouble((String) voi.get(WINDOW_CENTER));
    }

    public Double getWindowWidth() throws DicomException {
        DicomObject voi = getSoftcopyVoiLut();
        return voi == null ? null : DataTools.toDouble((String) voi.get(WINDOW_WIDTH));
    }

    public LUT getVoiLUT(PixelRepresentation pixelRepresentation) throws DicomException {
        DicomObject voi = getSoftcopyVoiLut();
        DicomObject lutItem = voi == null ? null : (DicomObject) voi.get(VOI_LUT_SEQUENCE);
        return lutItem == null ? null : new VoiLUT(lutItem, pixelRepresentation);
    }

    private DicomObject getSoftcopyVoiLut() {
        return (DicomObject) presentationState.get(SOFTCOPY_VOI_LUT_SEQUENCE);
    }
}
