package com.garberex.dicom.scu;

/**
 * What an SCU proposes: presentation contexts, extended negotiations, role selections and the
 * items to be sent.
 */
public interface AssociationRequest {

  SCUPresentationContext[] getPresentationContexts();

  void addPresentationContext(SCUPresentationContext presentationContext);

  SOPClassExtendedNegotiation[] getExtendedNegotiations();

  SOPClassRoleSelection[] getRoleSelections();

  AssociationItem[] getAssociationItems();
}
