package com.garberex.dicom.scu.impl;

import com.garberex.dicom.SOPClassUID;
import com.garberex.dicom.TransferSyntax;
import com.garberex.dicom.TransferSyntaxUID;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.network.Abort;
import com.garberex.dicom.network.Dimse;
import com.garberex.dicom.network.ULServiceMessage;
import com.garberex.dicom.scu.AbortException;
import com.garberex.dicom.scu.SCUException;
import com.garberex.dicom.scu.SCUPresentationContext;

/**
 * Base of the query/retrieve SCUs: one information model, proposed with explicit and implicit VR
 * little endian.
 */
abstract class QueryRetrieveSCU extends BasicSCU {

    private final SOPClassUID informationModel;

    QueryRetrieveSCU(String host, int port, String calledAE, String callingAE, SOPClassUID informationModel) {
        super(host, port, calledAE, callingAE);
        this.informationModel = informationModel;
    }

    static SOPClassUID sopClass(String uid) {
        try {
            return (SOPClassUID) UID.getUIDEntry(uid);
        } catch (UnknownUIDException e) {
            throw new IllegalStateException("SOP class " + uid + " missing from the dictionary", e);
        }
    }

    SOPClassUID getInformationModel() {
        return informationModel;
    }

    protected void addSCUSpecificDetails(BasicAssociationRequest associationRequest) {
        associationRequest.addPresentationContext(new BasicSCUPresentationContext(associationRequest.nextId(),
                informationModel,
                new TransferSyntaxUID[] {TransferSyntax.ExplicitVRLittleEndianUID,
                    TransferSyntax.ImplicitVRLittleEndianUID}));
    }

    /**
     * The accepted presentation context of the information model.
     */
    SCUPresentationContext acceptedPresentationContext() throws SCUException {
        checkCancelled();
        if (getAssociationResult() == null) {
            throw new SCUException("SCU not associated");
        }
        SCUPresentationContext[] presentationContexts = getAssociationResult().getPresentationContexts();
        for (SCUPresentationContext pc : presentationContexts) {
            if (pc.isAccepted() && pc.getAbstractSyntax().equals(informationModel)) {
                return pc;
            }
        }
        throw new SCUException(informationModel.getName() + " was not accepted by remote AE");
    }

    /**
     * Reads the next response; an abort or another PDU ends the operation.
     */
    Dimse readResponse() throws java.io.IOException, com.garberex.dicom.DicomException, SCUException {
        fireSCUProgressStart(18, null);
        ULServiceMessage message = getAssociationIO().read();
        fireSCUProgressEnd(18, message);
        switch (message.getMessageType()) {
            case ULServiceMessage.P_DATA_TF:
                return (Dimse) message;
            case ULServiceMessage.A_ABORT:
                throw new AbortException((Abort) message);
            default:
                throw new SCUException("unexpected pdu received when expecting dimse: " + message);
        }
    }
}
