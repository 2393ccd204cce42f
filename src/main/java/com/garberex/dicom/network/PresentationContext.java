package com.garberex.dicom.network;

import com.garberex.dicom.UIDEntry;

import java.util.List;

/**
 * A presentation context as proposed in a request (abstract syntax and transfer syntaxes) or as
 * answered in an acknowledge (result and accepted transfer syntax).
 */
public class PresentationContext {

  private final int id;
  private UIDEntry abstractSyntax;
  private List proposedTS;
  private int result = -1;
  private UIDEntry acceptedTS;

  /**
   * A proposed context.
   */
  public PresentationContext(int id, UIDEntry abstractSyntax, List proposedTS) {
    this.id = id;
    this.abstractSyntax = abstractSyntax;
    this.proposedTS = proposedTS;
  }

  /**
   * An answered context; result 0 means acceptance.
   */
  public PresentationContext(int id, int result, UIDEntry acceptedTS) {
    this.id = id;
    this.result = result;
    this.acceptedTS = acceptedTS;
  }

  public int getID() { return id; }

  public UIDEntry getAbstractSyntax() { return abstractSyntax; }

  /**
   * The proposed transfer syntaxes, UIDEntry elements.
   */
  public List getProposedTS() { return proposedTS; }

  public int getResult() { return result; }

  public UIDEntry getAcceptedTS() { return acceptedTS; }
}
