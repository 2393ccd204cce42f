package com.garberex.dicom.scu;

public interface MultiCFindResult {

  /**
   * The matches in the order they came.
   */
  CFindItemResult[] getResults();
}
