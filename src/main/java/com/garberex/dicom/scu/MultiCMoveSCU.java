package com.garberex.dicom.scu;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.io.IOException;
import java.util.function.Consumer;

/**
 * Runs C-MOVE requests on one association.
 */
public interface MultiCMoveSCU extends SCU {

  /**
   * Sends the identifier and hands every response, the pending ones and the final one, to the
   * consumer. Returns the final response.
   */
  CMoveItemResponse executeMove(DicomObject identifier, Consumer<CMoveItemResponse> responseConsumer)
      throws DicomException, IOException, SCUException;
}
