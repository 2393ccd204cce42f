package com.garberex.dicom.scu;

import com.garberex.dicom.network.Command;
import com.garberex.dicom.network.StatusCode;

/**
 * One C-GET response: status and sub-operation counts.
 */
public interface CGetItemResponse {

  Command getResponse();

  StatusCode getStatusCode();

  int getRemainingSuboperations();

  int getCompletedSuboperations();

  int getFailedSuboperations();

  int getWarningSuboperations();

  boolean isPending();
}
