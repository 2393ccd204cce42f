package com.garberex.dicom.dir;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.io.File;
import java.io.IOException;

public interface DicomDirWriter {

  void write(DicomDir dicomDir, File file) throws IOException, DicomException;

  void write(DicomDir dicomDir, File file, int transferSyntax, boolean sequenceUndefined, boolean groupLengths)
      throws IOException, DicomException;

  /**
   * Builds the DICOMDIR data set, offsets included, into dicomObject.
   */
  void write(DicomDir dicomDir, DicomObject dicomObject, int transferSyntax, boolean sequenceUndefined,
      boolean groupLengths) throws DicomException;
}
