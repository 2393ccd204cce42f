/*
 * Checks that a remote DICOM node answers by sending a C-ECHO verification request over an
 * association and returning the status from its reply. When the association request is built,
 * addSCUSpecificDetails proposes the Verification SOP class with implicit VR little endian.
 * executeEcho looks up that same context in the association result, writes one request and reads
 * one reply. execute chains request creation, association, echo and release.
 */
package com.garberex.dicom.scu.impl;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.SOPClass;
import com.garberex.dicom.TransferSyntax;
import com.garberex.dicom.network.Command;
import com.garberex.dicom.network.Dimse;
import com.garberex.dicom.network.ULServiceMessage;
import com.garberex.dicom.scu.CEchoSCU;
import com.garberex.dicom.scu.SCUException;
import com.garberex.dicom.scu.SCUFactory;
import com.garberex.dicom.scu.SCUPresentationContext;

import java.io.IOException;

/**
 * SCU for CEcho-SCP.
 */
public class BasicCEchoSCU extends BasicSCU implements CEchoSCU {

    public BasicCEchoSCU(String host, int port, String calledAE, String callingAE) {
        super(host, port, calledAE, callingAE);
    }

    /**
     * Proposes only this one pair, which executeEcho later looks up with the same two UIDs.
     */
    protected void addSCUSpecificDetails(BasicAssociationRequest associationRequest) {
        // Create the presentation context
        associationRequest.addPresentationContext(new BasicSCUPresentationContext(associationRequest.nextId(),
                                                                                  SOPClass.VerificationUID,
                                                                                  TransferSyntax.ImplicitVRLittleEndianUID));
    }

    public int executeEcho() throws SCUException, IOException {
        // Requires a prior associate(). Fails before sending if the context is missing or was
        // rejected.
        checkCancelled();
        // A null association result is taken to mean associate() has not run yet.
        if (getAssociationResult() == null) {
            throw new SCUException("SCU not associated");
        }
        SCUPresentationContext verificationPresentationContext = getAssociationResult()
                .findPresentationContext(SOPClass.VerificationUID, TransferSyntax.ImplicitVRLittleEndianUID);
        if (verificationPresentationContext == null) {
            throw new SCUException("Verification SOP class was not negotiated");
        }
        if (!verificationPresentationContext.isAccepted()) {
            throw new SCUException("Verification SOP class was not accepted by remote AE");
        }
        try {
            Command cEchoRequestCommand = Command.createCEchoReq(SCUFactory.getMessageID(),
                                                                 SOPClass.Verification);
            // A C-ECHO carries no data set, hence the null third argument; the context id ties the
            // message to the accepted verification context.
            Dimse cechoreq = new Dimse(verificationPresentationContext.getPresentationContextId(),
                                       cEchoRequestCommand,
                                       null);

            // Send the CEcho-RQ.
            fireSCUProgressStart(4, cechoreq);
            getAssociationIO().write(cechoreq);
            fireSCUProgressEnd(4, cechoreq);

            // Wait for the CEcho-RSP.
            fireSCUProgressStart(5, null);
            // Exactly one message is read, and its type alone decides whether a status comes back.
            ULServiceMessage ulServiceMessage = getAssociationIO().read();
            fireSCUProgressEnd(5, ulServiceMessage);
            // Returns the response status as received; any non-DIMSE message raises an
            // SCUException.
            if (ulServiceMessage instanceof Dimse) {
                Command cEchoResponseCommand = ((Dimse) ulServiceMessage).getCommand();
                // Any status is returned as received, including failure codes, so callers must
                // inspect it themselves.
                return cEchoResponseCommand.getStatus();
            } else {
                throw new SCUException("unexpected pdu received: " + ulServiceMessage.getClass());
            }
        } catch (DicomException e) {
            // Only DicomException is wrapped; IOException from the write or read passes through
            // unchanged.
            throw new SCUException(e);
        }
    }

    @Override
    public int execute() throws SCUException, IOException {
        // Runs the whole cycle on one call: build the request, associate, echo, release.
        createAssociationRequest();
        associate();
        int status;
        try {
            status = executeEcho();
        } finally {
            // Release also runs when the echo throws, but a failure in associate() skips it
            // because that call sits outside the try.
            release();
        }
        return status;
    }

}
