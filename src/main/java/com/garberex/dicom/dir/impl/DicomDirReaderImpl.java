package com.garberex.dicom.dir.impl;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.charset.DicomCharset;
import com.garberex.dicom.dir.DicomDir;
import com.garberex.dicom.dir.DicomDirReader;
import com.garberex.dicom.dir.DirectoryRecord;
import com.garberex.log.JdtLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class DicomDirReaderImpl implements DicomDirReader
{
   private static JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger ( DicomDirReaderImpl.class );
   
   /**
    * @see com.garberex.dicom.dir.DicomDirReader#read(java.io.File)
    */
   public DicomDir read (File file) 
   throws IOException, DicomException
   {
      InputStream input = new FileInputStream ( file );
      try
      {
         // parse directory
         return read ( input );
      }
      finally
      {
         input.close();
      }
   }

   /**
    * this method does <b>not</b> treat the logicalFileEnd parameter, but will simply return an ordinary DicomDir read
    * @see com.garberex.dicom.dir.DicomDirReader#read(java.io.File, long)
    */
   public DicomDir read (File file, long logicalFileEnd) 
   throws IOException, DicomException
   {
      return read(file);
   }

   /**
    * @see com.garberex.dicom.dir.DicomDirReader#read(java.io.InputStream)
    */
   public DicomDir read (InputStream input) 
   throws IOException, DicomException
   {
      // 1 - read to DicomObject
      DicomObject dicomObject = new DicomObject();
      dicomObject.read ( input );
      // 2 - parse DicomObject to DicomDir
      return read ( dicomObject );
   }

   public DicomDir read (DicomObject dicomObject)  
   throws DicomException
   {
      DicomDir dicomDir = new DicomDirImpl();
      // 1 - parse the FileMetaInformation
      dicomDir.setFileMetaInformation ( dicomObject.getFileMetaInformation() );
      // 2 - parse the FilesetIdentification and set it in the dicomDir
      dicomDir.setFilesetIdentification ( parseFilesetIdentification(dicomObject) );
      // 3 - parse the FilesetConsistency and set it in the dicomDir
      // transform the FilesetConsistency to a boolean (0=true, 65535=false)
      dicomDir.setFilesetConsistent ( dicomObject.getI( 266770 ) == 0 );
      // 4 - parse the DirectoryRecordSequence and set it in the dicomDir
      dicomDir.setRootDirectoryRecord ( parseDirectoryRecords(dicomObject) );
      // 5 - return the newly composed DicomDir
      return dicomDir;
   }
   
   private FilesetIdentificationImpl parseFilesetIdentification (DicomObject dicomObject) 
   throws DicomException
   {
      // 0 - retrieve the fileSetId
      String filesetId = dicomObject.getS ( 266544 );
      // 1 - retrieve the filesetDescriptorFileId
      String filesetDescriptorFileId = dicomObject.getS ( 266561 );
      // 2 - retrieve the filesetDescriptorCharset
      DicomCharset dicomCharset = null;
      String charset = dicomObject.getS ( 266562 );
      if ( charset != null ) 
         dicomCharset = DicomCharset.lookup ( charset );
      // 3 - return the result
      return new FilesetIdentificationImpl ( filesetId, filesetDescriptorFileId, dicomCharset );
   }

   /*
    * Construction of objectgraph. Directly after the dicomobject sequence has been read,
    * we retrieve first offsets for every single directory-record. When that is finished, the tree structure is attached.
    */
   private DirectoryRecord parseDirectoryRecords (DicomObject dicomObject) throws DicomException
   {
      int numberOfSeqItems = dicomObject.getSize ( 266784 );
      
      if ( numberOfSeqItems <= 0 )
      {
         log.warn ( "empty directoryrecord sequence found" );
         return null;
      }
      
      // build a temporary map, containing the mapping between offset and directoryrecord
      Map directoryRecords = new HashMap ( numberOfSeqItems );
      
      // loop through all sequence items
      for ( int i = 0; i < numberOfSeqItems; i++ )
      {
         DicomObject directoryRecordSeqItem = ( DicomObject ) dicomObject.get ( 266784, i );
         DirectoryRecord directoryRecord = new DirectoryRecordImpl ( directoryRecordSeqItem );
         Long offset = dicomObject.getOffset ( 266784, i );
         directoryRecords.put ( offset , directoryRecord );
      }
      
      // loop through all sequence items to link the directory records together
      for ( int i = 0; i < numberOfSeqItems; i++ )
      {
         // get the current directoryrecord
         Long offset = dicomObject.getOffset ( 266784, i );
         DirectoryRecord directoryRecord = ( DirectoryRecord ) directoryRecords.get ( offset ); 
         // get the next and child offset/directory record
         Long next = (Long) directoryRecord.getDicomObject().get ( 267264 );
         Long child = (Long) directoryRecord.getDicomObject().get ( 267296 );
         // put the values in the current directoryrecord. take the next and child offsets as keys to retrieve the directoryrecords
         if (next != null) directoryRecord.setNext ( (DirectoryRecord) directoryRecords.get(next ));
         if (child != null) directoryRecord.setChild ( (DirectoryRecord) directoryRecords.get(child ));
      }
      
      // retrieve the offset to the first root record directory
      Long offset = dicomObject.getLong ( 266752, 0 );
      DirectoryRecord directoryRecord = ( DirectoryRecord ) directoryRecords.get(offset );

      return directoryRecord;
   }
}
