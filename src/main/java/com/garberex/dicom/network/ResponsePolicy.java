package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;

/**
 * Reads what the acceptor answered to a proposal.
 */
public class ResponsePolicy {

  private ResponsePolicy() {
  }

  /**
   * The result (0 acceptance, PS3.8 table 9-18) of the first context of the request that proposes
   * the abstract syntax with the transfer syntax as its first.
   */
  public static int getResultForAbstractSyntax(Request request, Acknowledge acknowledge, int asid, int tsid)
      throws IllegalValueException {
    for (int i = 0; i < request.getPresentationContexts(); i++) {
      if (request.getAbstractSyntax(i).getConstant() == asid && request.getTransferSyntax(i, 0).getConstant() == tsid) {
        PresentationContext pc = acknowledge.findPresentationContext(request.getID(i));
        if (pc == null)
          throw new IllegalValueException("no answer for presentation context " + request.getID(i));
        return pc.getResult();
      }
    }
    throw new IllegalValueException("abstract syntax " + asid + " with transfer syntax " + tsid + " not proposed");
  }
}
