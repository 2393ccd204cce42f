package com.garberex.dicom.scu;

import com.garberex.dicom.scu.impl.BasicMultiCFindSCU;

public class CFindSCUFactory extends SCUFactory {

  /**
   * A C-FIND SCU of the Study Root query/retrieve information model.
   */
  public static MultiCFindSCU createMultiCFindSCU(String host, int port, String calledAE, String callingAE) {
    return new BasicMultiCFindSCU(host, port, calledAE, callingAE);
  }
}
