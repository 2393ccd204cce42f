package com.garberex.dicom.scu;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.network.AssociationIO;
import com.garberex.dicom.network.Command;
import com.garberex.dicom.network.ReleaseRequest;
import com.garberex.dicom.network.ULServiceMessage;
import com.garberex.dicom.scu.impl.BasicMultiCStoreSCU;
import com.garberex.log.JdtLogger;

import java.io.File;
import java.io.IOException;

/**
 * Makes C-STORE SCUs and runs single stores.
 */
public class CStoreSCUFactory extends SCUFactory {

  protected static final JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(CStoreSCUFactory.class);

  /**
   * Stores one DICOM file on its own association and returns the C-STORE response, whatever its
   * status.
   */
  public static Command executeCStore(String host, int port, String callingAE, String calledAE, String file)
      throws IOException, SCUException {
    FileCStoreItemRequest item = new FileCStoreItemRequest(new File(file));
    if (item.getStatus() != CStoreItemRequest.VALID)
      throw new SCUException("cannot store " + file, item.getThrowable());
    MultiCStoreResult result = new BasicMultiCStoreSCU(host, port, calledAE, callingAE,
        new CStoreItemRequest[] {item}).execute();
    CStoreItemResult[] results = result.getItemResults();
    if (results.length == 0)
      throw new SCUException("presentation context for " + item.getSopClass() + " / "
          + item.getTransferSyntax() + " not accepted by " + calledAE);
    return results[0].getResponse();
  }

  /**
   * Releases an association opened on the given streams.
   */
  protected static void release(AssociationIO associationIO) throws IOException, DicomException, SCUException {
    associationIO.write(new ReleaseRequest());
    ULServiceMessage message = associationIO.read();
    if (message.getMessageType() != ULServiceMessage.A_RELEASE_RP)
      throw new SCUException("unexpected pdu received in association release: " + message);
  }
}
