package com.garberex.dicom.dir.impl;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.dir.ReferencedFileId;

import java.io.File;

public class ReferencedFileIdImpl implements ReferencedFileId
{
   private final String[] components;

   public ReferencedFileIdImpl ( String[] components )
   {
      this.components = components;
   }

   /**
    * The values of Referenced File ID (0004,1500) of a record; a record without them throws.
    */
   public ReferencedFileIdImpl ( DicomObject dicomObject ) throws DicomException
   {
      int size = dicomObject.getSize ( 0x41500 );
      if ( size <= 0 )
         throw new DicomException ( "record holds no Referenced File ID" );
      components = new String[size];
      for ( int i = 0; i < size; i++ )
         components[i] = dicomObject.getString ( 0x41500, i );
   }

   public String[] getComponents()
   {
      return components;
   }

   /**
    * The components joined with the platform's separator, the file's path relative to the
    * DICOMDIR.
    */
   public String toString()
   {
      return components == null ? "" : String.join ( File.separator, components );
   }
}
