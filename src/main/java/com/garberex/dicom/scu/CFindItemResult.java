package com.garberex.dicom.scu;

import com.garberex.dicom.DicomObject;
import com.garberex.dicom.network.Command;

/**
 * One pending C-FIND response: a match.
 */
public interface CFindItemResult {

  Command getResponse();

  DicomObject getDataset();
}
