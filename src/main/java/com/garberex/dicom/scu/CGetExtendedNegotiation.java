package com.garberex.dicom.scu;

import com.garberex.dicom.SOPClass;
import com.garberex.dicom.SOPClassUID;
import com.garberex.dicom.scu.impl.BasicExtendedNegotiation;

/**
 * An extended negotiation item for C-GET SOP classes.
 */
public class CGetExtendedNegotiation extends BasicExtendedNegotiation {

    /**
     * Read back as byte 0 of the item; only an exact value of 1 counts as true.
     */
    private boolean relationalRetrieval = false;

    private boolean enhancedMultiFrameImageConversion = false;

    /**
     * Creates an empty negotiation item.
     */
    public CGetExtendedNegotiation() {
        // Required by BasicAssociationResult, which builds fresh instances through the no-argument
        // constructor.
        super(null);
    }

    /**
     * Creates an extended negotiation item for the specified SOP class.
     * @param sopClassUID UID of the C-GET SOP class for which negotiation is to
     * be performed.
     */
    public CGetExtendedNegotiation(SOPClassUID sopClassUID) {
        super(sopClassUID);
        // Only the three query/retrieve C-GET models are accepted; any other SOP class throws.
        if (!sopClassUID
                .equals(SOPClass.PatientRootQueryRetrieveInformationModelGETUID)
                && !sopClassUID
                        .equals(SOPClass.StudyRootQueryRetrieveInformationModelGETUID)
                && !sopClassUID
                        .equals(SOPClass.PatientStudyOnlyQueryRetrieveInformationModelGETUID)) {
            throw new IllegalArgumentException(
                    "specified SOP class is not of a query/retrieve information model C-GET");
        }
    }

    /**
     * Returns whether or not the Relational-Retrieval Option is requested.
     * Defaults to false.
     */
    public boolean isRelationalRetrieval() {
        return relationalRetrieval;
    }

    /**
     * Can be set to true to notify that the scu requests the
     * Relational-Retrieval Option.
     */
    public void setRelationalRetrieval(boolean relationalRetrieval) {
        this.relationalRetrieval = relationalRetrieval;
    }

    /**
     * Returns true if Enhanced Multi-Frame Image Conversion is requested.
     * Defaults to false.
     */
    public boolean isEnhancedMultiFrameImageConversion() {
        return enhancedMultiFrameImageConversion;
    }

    /**
     * Can be set to true to request the Enhanced Multi-Frame Image Conversion
     * option.
     */
    public void setEnhancedMultiFrameImageConversion(
            boolean enhancedMultiFrameImageConversion) {
        this.enhancedMultiFrameImageConversion = enhancedMultiFrameImageConversion;
    }

    public byte[] getBytes() {
        // The second byte is written only when conversion is requested, so the plain item stays
        // one byte long.
        if (!enhancedMultiFrameImageConversion) {
            byte[] data = new byte[1];
            data[0] = relationalRetrieval ? (byte) 1 : (byte) 0;
            return data;
        } else {
            byte[] data = new byte[2];
            data[0] = relationalRetrieval ? (byte) 1 : (byte) 0;
            data[1] = 1;
            return data;
        }
    }

    public void fromBytes(byte[] data) {
        if (data == null)
            return;
        // Missing bytes read as false, so a one-byte item clears the conversion flag. A null array
        // leaves both flags unchanged.
        relationalRetrieval = data.length > 0 && data[0] == 1;
        enhancedMultiFrameImageConversion = data.length > 1 && data[1] == 1;
    }
}
