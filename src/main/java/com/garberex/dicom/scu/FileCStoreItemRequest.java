package com.garberex.dicom.scu;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.garberex.dicom.Tag;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A C-STORE item read from a DICOM file (PS3.10); the UIDs come from its file meta information.
 */
public class FileCStoreItemRequest extends AbstractCStoreItemRequest {

  private final File file;

  public FileCStoreItemRequest(File file) {
    super(null, null, null, file.getPath());
    this.file = file;
    try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
      DicomReader.readPreamble(in);
      DicomObject filemetainfo = DicomReader.readFileMetaInformation(in);
      // (0002,0010) transfer syntax, (0002,0002) SOP class, (0002,0003) SOP instance
      if (filemetainfo.getSize(Tag.TransferSyntaxUID) <= 0 || filemetainfo.getSize(Tag.MediaStorageSOPClassUID) <= 0
          || filemetainfo.getSize(Tag.MediaStorageSOPInstanceUID) <= 0)
        throw new DicomException("file meta information lacks a transfer syntax, SOP class or SOP instance UID");
      transferSyntax = filemetainfo.getString(Tag.TransferSyntaxUID, 0);
      sopClass = filemetainfo.getString(Tag.MediaStorageSOPClassUID, 0);
      sopInstanceUID = filemetainfo.getString(Tag.MediaStorageSOPInstanceUID, 0);
    } catch (DicomException ex) {
      setThrowable(ex);
      setStatus(NODICOM);
    } catch (IOException ex) {
      setThrowable(ex);
      setStatus(EXCEPTION);
    }
  }

  public long getSize() {
    return file.length();
  }

  public DicomObject readDicomObject() throws DicomException, IOException {
    try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
      return new DicomReader().read(in);
    }
  }
}
