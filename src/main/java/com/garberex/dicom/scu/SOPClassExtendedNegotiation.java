package com.garberex.dicom.scu;

import com.garberex.dicom.SOPClassUID;

/**
 * Service-class-application-information of one SOP class, as bytes and back.
 */
public interface SOPClassExtendedNegotiation {

  SOPClassUID getSOPClassUID();

  byte[] getBytes();

  void fromBytes(byte[] data);
}
