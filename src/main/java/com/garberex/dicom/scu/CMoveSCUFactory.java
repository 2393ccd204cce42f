package com.garberex.dicom.scu;

import com.garberex.dicom.SOPClassUID;
import com.garberex.dicom.scu.impl.BasicMultiCMoveSCU;

public class CMoveSCUFactory extends SCUFactory {

  /**
   * A C-MOVE SCU that asks the peer to send to moveDestinationAE, using the given MOVE
   * information model.
   */
  public static MultiCMoveSCU createMultiCMoveSCU(String host, int port, String calledAE, String callingAE,
      String moveDestinationAE, SOPClassUID informationModel) {
    return new BasicMultiCMoveSCU(host, port, calledAE, callingAE, moveDestinationAE, informationModel);
  }
}
