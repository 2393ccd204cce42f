package com.garberex.dicom.scu;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.SOPClassUID;
import com.garberex.dicom.Tag;
import com.garberex.dicom.network.Abort;
import com.garberex.dicom.network.AssociationIO;
import com.garberex.dicom.network.Command;
import com.garberex.dicom.network.Dimse;
import com.garberex.dicom.network.ULServiceMessage;

import java.io.IOException;

/**
 * Sends C-STORE requests on one accepted presentation context of an association that the caller
 * opened.
 */
public class CStoreSCU {

  private final AssociationIO associationIO;
  private final int presentationContextId;
  private final SOPClassUID sopClassUID;

  public CStoreSCU(AssociationIO associationIO, int presentationContextId, SOPClassUID sopClassUID) {
    this.associationIO = associationIO;
    this.presentationContextId = presentationContextId;
    this.sopClassUID = sopClassUID;
  }

  /**
   * Stores the data set and returns the response command. A failure status (not success, not a
   * warning: PS3.4 table B.2-1) throws SCUException.
   */
  public Command cstore(DicomObject dataset, int priority) throws IOException, DicomException, SCUException {
    // (0008,0018) SOP Instance UID
    String sopInstanceUID = dataset.getString(Tag.SOPInstanceUID, 0);
    Command request = Command.createCStoreReq(SCUFactory.getMessageID(), sopClassUID.getConstant(), priority,
        sopInstanceUID);
    associationIO.write(new Dimse(presentationContextId, request, dataset));

    ULServiceMessage message = associationIO.read();
    switch (message.getMessageType()) {
      case ULServiceMessage.P_DATA_TF:
        Command response = ((Dimse) message).getCommand();
        int status = response.getStatus();
        if (status != 0 && status != 0x0001 && (status & 0xF000) != 0xB000)
          throw new SCUException(String.format("C-STORE of %s failed with status %04XH", sopInstanceUID, status));
        return response;
      case ULServiceMessage.A_ABORT:
        throw new AbortException((Abort) message);
      default:
        throw new SCUException("unexpected pdu received when expecting C-STORE-RSP: " + message);
    }
  }
}
