package com.garberex.dicom.scu;

import com.garberex.dicom.SOPClassUID;
import com.garberex.dicom.TransferSyntaxUID;

/**
 * A presentation context an SCU proposes, with the answer once associated.
 */
public interface SCUPresentationContext {

  int getPresentationContextId();

  SOPClassUID getAbstractSyntax();

  TransferSyntaxUID getTransferSyntax();

  TransferSyntaxUID[] getTransferSyntaxes();

  TransferSyntaxUID getAcceptedTransferSyntax();

  boolean isAccepted();

  int getResult();
}
