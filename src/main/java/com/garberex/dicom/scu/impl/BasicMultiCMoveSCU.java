package com.garberex.dicom.scu.impl;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.SOPClassUID;
import com.garberex.dicom.network.Command;
import com.garberex.dicom.network.Dimse;
import com.garberex.dicom.scu.CMoveItemResponse;
import com.garberex.dicom.scu.MultiCMoveSCU;
import com.garberex.dicom.scu.SCUException;
import com.garberex.dicom.scu.SCUFactory;
import com.garberex.dicom.scu.SCUPresentationContext;

import java.io.IOException;
import java.util.function.Consumer;

/**
 * C-MOVE SCU (PS3.4 annex C.4.2): asks the peer to send the matching instances to a move
 * destination.
 */
public class BasicMultiCMoveSCU extends QueryRetrieveSCU implements MultiCMoveSCU {

    private final String moveDestinationAE;

    public BasicMultiCMoveSCU(String host, int port, String calledAE, String callingAE, String moveDestinationAE,
                              SOPClassUID informationModel) {
        super(host, port, calledAE, callingAE, informationModel);
        this.moveDestinationAE = moveDestinationAE;
    }

    public CMoveItemResponse executeMove(DicomObject identifier, Consumer<CMoveItemResponse> responseConsumer)
            throws DicomException, IOException, SCUException {
        SCUPresentationContext pc = acceptedPresentationContext();
        Command request = Command.createCMoveReq(SCUFactory.getMessageID(), getInformationModel().getConstant(),
                Command.MEDIUM_PRIORITY, moveDestinationAE);
        Dimse dimse = new Dimse(pc.getPresentationContextId(), request, identifier);
        fireSCUProgressStart(9, dimse);
        getAssociationIO().write(dimse);
        fireSCUProgressEnd(9, dimse);

        while (true) {
            CMoveItemResponse response = new BasicCMoveGetItemResponse(readResponse());
            responseConsumer.accept(response);
            if (!response.isPending()) {
                return response;
            }
        }
    }
}
