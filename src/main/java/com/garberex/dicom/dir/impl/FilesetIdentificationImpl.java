package com.garberex.dicom.dir.impl;

import com.garberex.dicom.charset.DicomCharset;
import com.garberex.dicom.dir.FilesetIdentification;

public class FilesetIdentificationImpl implements FilesetIdentification
{
   private final String filesetId;
   private final String filesetDescriptorFileId;
   private final DicomCharset filesetDescriptorCharset;

   public FilesetIdentificationImpl ( String filesetId, String filesetDescriptorFileId,
                                      DicomCharset filesetDescriptorCharset )
   {
      this.filesetId = filesetId;
      this.filesetDescriptorFileId = filesetDescriptorFileId;
      this.filesetDescriptorCharset = filesetDescriptorCharset;
   }

   public String getFilesetId()
   {
      return filesetId;
   }

   public String getFilesetDescriptorFileId()
   {
      return filesetDescriptorFileId;
   }

   public DicomCharset getFilesetDescriptorCharset()
   {
      return filesetDescriptorCharset;
   }
}
