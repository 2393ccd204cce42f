/*
 * Builds the outcome of an association from the request that was sent and the acknowledge
 * received. The constructor copies the request's contexts and items through the superclass. It
 * then writes each context's result and accepted transfer syntax from the acknowledge entry with
 * the same id, rebuilds extended negotiations from the reply bytes, and rebuilds role selections
 * from the roles the acknowledge reports. The context ids must therefore stay as sent, which is
 * why item removal here leaves contexts alone.
 */
package com.garberex.dicom.scu.impl;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.SOPClassUID;
import com.garberex.dicom.TransferSyntaxUID;
import com.garberex.dicom.network.Acknowledge;
import com.garberex.dicom.network.ExtendedNegotiation;
import com.garberex.dicom.network.PresentationContext;
import com.garberex.dicom.scu.AssociationItem;
import com.garberex.dicom.scu.AssociationRequest;
import com.garberex.dicom.scu.AssociationResult;
import com.garberex.dicom.scu.SCUPresentationContext;
import com.garberex.dicom.scu.SOPClassExtendedNegotiation;
import com.garberex.dicom.scu.SOPClassRoleSelection;
import com.garberex.log.JdtLogger;

import java.util.Iterator;

public class BasicAssociationResult extends BasicAssociationRequest implements AssociationResult {

    private static final JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(BasicAssociationResult.class);

    /**
     * Create an AssociationResult from an request and an AC.
     */
    public BasicAssociationResult(AssociationRequest associationRequest, Acknowledge ack) {
        // The superclass copy leaves extended negotiations and role selections empty, so the two
        // later steps fill them from the request's arrays.
        super(associationRequest);
        updatePresentationContexts(ack);
        updateExtendedNegotiations(associationRequest.getExtendedNegotiations(), ack);
        updateRoleSelection(associationRequest.getRoleSelections(), ack);
    }

    /**
     * Update the presentationcontexts with the results of the association
     * request from the acknowledge.
     */
    private void updatePresentationContexts(Acknowledge ack) {
        // The context objects updated here are the ones the request's getPresentationContexts
        // returned; no copies are made.
        for (Iterator it = presentationContexts.values().iterator(); it.hasNext();) {
            BasicSCUPresentationContext presentationContext = (BasicSCUPresentationContext) it.next();
            int pcid = presentationContext.getPresentationContextId();
            PresentationContext ackPresentationContext = ack.findPresentationContext(pcid);
            presentationContext.setResult(ackPresentationContext.getResult());
            presentationContext.setAcceptedTransferSyntax((TransferSyntaxUID) ackPresentationContext.getAcceptedTS());
        }
    }

    private void updateExtendedNegotiations(SOPClassExtendedNegotiation[] requestExtendedNegotiations, Acknowledge ack) {
        for (int i = 0; i < requestExtendedNegotiations.length; i++) {
            // A fresh object of the same concrete class holds the reply, so the request's own
            // negotiation is not changed. Without a reply entry for the SOP class it keeps its
            // defaults: for a CGetExtendedNegotiation both options then read false, while reply
            // bytes {1} give relational retrieval only.
            SOPClassExtendedNegotiation returnedSOPClassExtendedNegotiation = createNewInstance(requestExtendedNegotiations[i]);
            ((BasicExtendedNegotiation) returnedSOPClassExtendedNegotiation).setSOPClassUID(requestExtendedNegotiations[i].getSOPClassUID());
            ExtendedNegotiation returnedExtendedNegotation = findExtendedNegotiation(ack,
                                                                                     requestExtendedNegotiations[i].getSOPClassUID());
            if (returnedExtendedNegotation != null) {
                returnedSOPClassExtendedNegotiation.fromBytes(returnedExtendedNegotation.getData());
            }
            extendedNegotiations.put(requestExtendedNegotiations[i].getSOPClassUID(),
                                     returnedSOPClassExtendedNegotiation);
        }
    }

    /**
     * Returns the first acknowledge entry whose abstract syntax equals the SOP class, or null if
     * none matches.
     */
    private ExtendedNegotiation findExtendedNegotiation(Acknowledge ack, SOPClassUID sopClassUID) {
        for (int i = 0; i < ack.getExtendedNegotiations().length; i++) {
            if (sopClassUID.equals(ack.getExtendedNegotiations()[i].getAbstractSyntax())) {
                return ack.getExtendedNegotiations()[i];
            }
        }
        return null;
    }

    /**
     * Needs a public no-argument constructor on the negotiation's class; any reflection failure is
     * rethrown as an AssertionError.
     */
    private SOPClassExtendedNegotiation createNewInstance(SOPClassExtendedNegotiation sopClassExtendedNegotiation) {
        try {
            return (SOPClassExtendedNegotiation) sopClassExtendedNegotiation.getClass().newInstance();
        } catch (Exception ex) {
            throw new AssertionError(ex); // Should never happen
        }
    }

    /**
     * Check if the association request is accepted.
     * @return true if something was accepted, false if everything was rejected.
     */
    public boolean isAccepted() {
        // True as soon as one context is accepted; with no contexts at all the result is false.
        SCUPresentationContext[] presentationContexts = getPresentationContexts();
        for (int i = 0; i < presentationContexts.length; i++) {
            if (presentationContexts[i].isAccepted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the superclass, only the item is dropped; contexts and their ids stay as negotiated,
     * which keeps them aligned with the acknowledge.
     */
    public void removeAssociationItem(AssociationItem associationItem) {
        associationItems.remove(associationItem);
    }

    private void updateRoleSelection(SOPClassRoleSelection[] proposedSOPClassRoleSelections, Acknowledge ack) {
        // When the acknowledge reports the default SCU role, both roles are stored as DEFAULT and
        // its SCP role is not used; otherwise both roles come from the acknowledge. An
        // IllegalValueException is logged and leaves that SOP class without a role selection in
        // the result.
        for (SOPClassRoleSelection proposedSOPClassRoleSelection : proposedSOPClassRoleSelections) {
            int proposedSOPClass = proposedSOPClassRoleSelection.getSOPClassUID().getConstant();
            try {
                if (ack.getScuRole(proposedSOPClass) == Acknowledge.DEFAULT) {
                    roleSelections.put(proposedSOPClassRoleSelection.getSOPClassUID(),
                                       new BasicSOPClassRoleSelection(proposedSOPClassRoleSelection.getSOPClassUID(),
                                                                      Acknowledge.DEFAULT,
                                                                      Acknowledge.DEFAULT));
                } else {
                    roleSelections.put(proposedSOPClassRoleSelection.getSOPClassUID(),
                                       new BasicSOPClassRoleSelection(proposedSOPClassRoleSelection.getSOPClassUID(),
                                                                      ack.getScuRole(proposedSOPClass),
                                                                      ack.getScpRole(proposedSOPClass)));
                }
            } catch (IllegalValueException ex) {
                log.error("Unexpected IllegalValueException when processing role selections", ex);
            }
        }
    }
}
