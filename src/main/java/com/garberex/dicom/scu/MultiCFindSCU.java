package com.garberex.dicom.scu;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.io.IOException;

/**
 * Runs C-FIND queries on one association.
 */
public interface MultiCFindSCU extends SCU {

  /**
   * Sends the identifier and collects the matches until the final response.
   */
  MultiCFindResult executeFind(DicomObject identifier) throws DicomException, IOException, SCUException;
}
