package com.garberex.dicom.dir;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface DicomDirReader {

  DicomDir read(File file) throws IOException, DicomException;

  /**
   * @param logicalFileEnd the offset up to which the file holds the DICOMDIR
   */
  DicomDir read(File file, long logicalFileEnd) throws IOException, DicomException;

  DicomDir read(InputStream input) throws IOException, DicomException;

  DicomDir read(DicomObject dicomObject) throws DicomException;
}
