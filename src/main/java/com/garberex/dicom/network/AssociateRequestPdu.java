package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UIDEntry;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A-ASSOCIATE-RQ PDU (PS3.8 section 9.3.2) built from a Request.
 */
class AssociateRequestPdu {

  private final String calledtitle;
  private final String callingtitle;
  private final ApplicationContextItem acitem = new ApplicationContextItem();
  private final List<PresentationContextItem> pcitems = new ArrayList<PresentationContextItem>();
  private final UserInfoItem uiitem = new UserInfoItem(false);
  private final int length;

  AssociateRequestPdu(Request request) throws IllegalValueException {
    calledtitle = request.getCalledTitle();
    callingtitle = request.getCallingTitle();
    if (calledtitle == null || callingtitle == null)
      throw new IllegalValueException("called and calling AE titles must be set");
    if (calledtitle.length() > 16 || callingtitle.length() > 16)
      throw new IllegalValueException("AE titles are at most 16 characters");

    for (int i = 0; i < request.getPresentationContexts(); i++) {
      List<TransferSyntaxItem> tsitems = new ArrayList<TransferSyntaxItem>();
      for (int j = 0; j < request.getTransferSyntaxes(i); j++)
        tsitems.add(new TransferSyntaxItem(request.getTransferSyntax(i, j)));
      pcitems.add(new PresentationContextItem(request.getID(i),
          new AbstractSyntaxItem(request.getAbstractSyntax(i)), tsitems));
    }

    uiitem.addSubItem(new MaximumLengthSubItem(request.getMaxPduSize()));
    uiitem.addSubItem(new ImplementationClassUIDSubItem(request.getImplementationClassUID()));
    if ((request.getMaxOperationsInvoked() != 1) || (request.getMaxOperationsPerformed() != 1)) {
      AsynchronousOperationsWindowSubItem asyncitem = new AsynchronousOperationsWindowSubItem();
      asyncitem.setMaxNumberInvoked(request.getMaxOperationsInvoked());
      asyncitem.setMaxNumberPerformed(request.getMaxOperationsPerformed());
      uiitem.addSubItem(asyncitem);
    }
    // A role sub-item goes out only when both roles are set, as AssociateAcknowledgePdu does.
    for (int i = 0; i < request.getRoles(); i++) {
      UIDEntry asentry = request.getAbstractSyntaxForRole(i);
      int scurole = request.getScuRole(asentry.getConstant());
      int scprole = request.getScpRole(asentry.getConstant());
      if (scurole != Request.DEFAULT && scprole != Request.DEFAULT)
        uiitem.addSubItem(new ScuScpRoleSubItem(asentry, scurole, scprole));
    }
    String versionName = request.getImplementationVersionName();
    if (versionName != null && !versionName.isEmpty())
      uiitem.addSubItem(new ImplementationVersionNameSubItem(versionName));
    for (int i = 0; i < request.getPresentationContexts(); i++) {
      byte[] data = request.getExtendedNegotiationData(i);
      if (data != null)
        uiitem.addSubItem(new ExtendedNegotiationSubItem(request.getAbstractSyntax(i), data));
    }
    ExtendedNegotiation[] extendedNegotiations = request.getExtendedNegotiations();
    if (extendedNegotiations != null) {
      for (ExtendedNegotiation en : extendedNegotiations)
        uiitem.addSubItem(new ExtendedNegotiationSubItem(en.getAbstractSyntax(), en.getData()));
    }
    if (request.getUserIdentityNegotiationRequest() != null)
      uiitem.addSubItem(new UserIdentityNegotiationRequestSubItem(request.getUserIdentityNegotiationRequest()));

    // protocol version, reserved, called title, calling title, reserved
    int len = 2 + 2 + 16 + 16 + 32 + acitem.getLength();
    for (PresentationContextItem pcitem : pcitems) len += pcitem.getLength();
    length = len + uiitem.getLength();
  }

  int getLength() {
    return length + 6;
  }

  void write(OutputStream out) throws IOException {
    DataOutputStream dout = new DataOutputStream(out);
    dout.write(1);
    dout.write(0);
    dout.writeInt(length);
    dout.writeChar(1);
    dout.writeChar(0);
    writeTitle(dout, calledtitle);
    writeTitle(dout, callingtitle);
    dout.write(new byte[32]);
    acitem.write(dout);
    for (PresentationContextItem pcitem : pcitems) pcitem.write(dout);
    uiitem.write(dout);
    dout.flush();
  }

  private static void writeTitle(DataOutputStream out, String title) throws IOException {
    out.write(title.getBytes());
    for (int i = title.length(); i < 16; i++) out.write(0x20);
  }
}
