package com.garberex.dicom.dir.impl;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Offsets;
import com.garberex.dicom.TransferSyntax;
import com.garberex.dicom.charset.DicomCharset;
import com.garberex.dicom.dir.DicomDir;
import com.garberex.dicom.dir.DicomDirWriter;
import com.garberex.dicom.dir.DirectoryRecord;
import com.garberex.dicom.dir.DirectoryRecordType;
import com.garberex.dicom.dir.FilesetIdentification;
import com.garberex.dicom.dir.ReferencedFileId;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes a DicomDir in two passes: records go into the sequence with zero offsets, then the
 * encoded layout is measured and the real offsets are filled in.
 */
public class DicomDirWriterImpl implements DicomDirWriter
{
   static final int DEFAULT_TRANSFER_SYNTAX = TransferSyntax.ExplicitVRLittleEndian;
   static final boolean DEFAULT_SEQUENCE_UNDEFINED = true;
   static final boolean DEFAULT_GROUP_LENGTHS = false;
   
   /**
    * this method calls the write() method with the following default options: 
    * - the default transfer syntax
    * - have sequence of undefined length
    * - no datagroup lengths
    * 
    * @see com.garberex.dicom.dir.DicomDirWriter#write(com.garberex.dicom.dir.DicomDir, java.io.File)
    */
   public void write (DicomDir dicomDir, File file)
   throws IOException, DicomException
   {
      write ( dicomDir, file, 
            DEFAULT_TRANSFER_SYNTAX,
            DEFAULT_SEQUENCE_UNDEFINED,
            DEFAULT_GROUP_LENGTHS );
   }

   /**
    * The whole DicomObject is built before the file is opened, so a DicomException from the
    * conversion leaves any existing file untouched.
    */
   public void write ( DicomDir dicomDir,
                       File file,
                       int transferSyntax,
                       boolean sequenceUndefined,
                       boolean groupLengths )
   throws IOException, DicomException
   {
      // 1- create a temporary DicomObject
      DicomObject dicomObject = new DicomObject();
      // 2- write the DicomDir to the DicomObject
      write( dicomDir, dicomObject, transferSyntax, sequenceUndefined, groupLengths );
      // 3- write the DicomObject to a file
      FileOutputStream outputStream = new FileOutputStream ( file );
      try
      {
         // Transfer syntax, sequence length mode and group lengths must match those passed to the
         // offset calculation, or the stored offsets would not match the bytes written.
         dicomObject.write ( outputStream,
                             true,
                             transferSyntax, 
                             sequenceUndefined, 
                             groupLengths );
      }
      finally
      {
         outputStream.close();
      }
   }

   /**
    * @param dicomDir the source dicom dir
    * @param dicomObject the output dicom object
    * @see com.garberex.dicom.dir.DicomDirWriter#write(com.garberex.dicom.dir.DicomDir, com.garberex.dicom.DicomObject, int, boolean, boolean)
    */
   public void write ( DicomDir dicomDir, 
                       DicomObject dicomObject, 
                       int transferSyntax, 
                       boolean sequenceUndefined, 
                       boolean groupLengths )
   throws DicomException
   {
      // 0.1- check the dicomDir parameter for FileMetaInformation presence 
      DicomObject fileMetaInformation = dicomDir.getFileMetaInformation(); 
      if ( fileMetaInformation == null )
         throw new DicomException ( "dicomdir is missing FileMetaInformation data" );
      dicomObject.setFileMetaInformation ( fileMetaInformation );
      
      // 0.2- check the dicomDir parameter for FilesetIdentification presence 
      FilesetIdentification filesetIdentification = dicomDir.getFilesetIdentification(); 
      // A missing FilesetIdentification throws after the meta information has already been set on
      // the output object, so that object is left partly filled.
      if ( filesetIdentification == null )
         throw new DicomException ( "dicomdir is missing FilesetIdentification data" );
      String filesetId = filesetIdentification.getFilesetId();
      String filesetDescriptor = filesetIdentification.getFilesetDescriptorFileId();
      DicomCharset filesetDescriptorCharset = filesetIdentification.getFilesetDescriptorCharset();
      
      // 1- set FilesetID in the resulting DicomObject
      dicomObject.set ( 266544, filesetId );
      // 2- set FilesetDescriptorFileID (optional) in the resulting DicomObject 
      if ( filesetDescriptor != null )
         dicomObject.set ( 266561, filesetDescriptor );
      // 3- set SpecificCharacterSetOfFilesetDescriptorFile (optional) in the resulting DicomObject
      if ( filesetDescriptorCharset != null )
         dicomObject.set ( 266562, filesetDescriptorCharset.getDefinedTerm() );
      // 4- build the DirectoryRecordSequence
      // 4-a- set FilesetConsistency in the resulting DicomObject
      // a consistent dicomDir is 0
      dicomObject.set ( 266770, Integer.valueOf(dicomDir.isFilesetConsistent()?0:65535));
      // 4-b- set DirectoryRecordSequence in the resulting DicomObject
      Map directoryRecordIndexMap = addDirectoryRecordEntries ( dicomObject, dicomDir );
      // 5- add the offsets to the builded directoryrecord sequence tree
      addOffsets ( dicomObject, dicomDir, directoryRecordIndexMap, transferSyntax, sequenceUndefined, groupLengths );
   }

   
   /**
    * Writes the fixed tags into the record's own DicomObject, so the source DicomDir is changed
    * too. Next and child offsets start as 0 so the tags already take their space when the layout
    * is measured. Records without a next or child keep that 0. In use is stored as 65535, not in
    * use as 0.
    */
   void prepareDirectoryRecordTags ( DirectoryRecord directoryRecord )
   throws DicomException 
   {
      // fetch the dicom object
      DicomObject directoryRecordEntry = directoryRecord.getDicomObject(); 
      // 1 - set Offset Of The Next Directory Record
      directoryRecordEntry.set ( 267264, Long.valueOf(0) );
      // 2 - set Offset Of Referenced Lower Level Directory Entity
      directoryRecordEntry.set ( 267296, Long.valueOf(0) );
      // 3 - set RecordInUseFlag 
      // integer matches a boolean
      directoryRecordEntry.set ( 
            267280,
            ( directoryRecord.isInUse() ) 
               ? Integer.valueOf(65535)
               : Integer.valueOf(0));
      // 4 - set DirectoryRecordType
      // 4.1 - check directoryRecord field for DirectoryRecordType 
      DirectoryRecordType directoryRecordType = directoryRecord.getDirectoryRecordType();
      if ( directoryRecordType != null )
      {
         // get the name
         directoryRecordEntry.set ( 267312, directoryRecordType.getName() ); 
         // 4.2 - check (optional) ReferencedFileId
         ReferencedFileId referencedFileId = directoryRecord.getReferencedFileId();
         // Each component goes to its own index of the same tag, in order. A null component array
         // writes nothing.
         if ( referencedFileId != null )
         {
            // set the referenced filename components 
            String[] refFileIdComponents = referencedFileId.getComponents();
            // only continue when there is a reffileid
            for ( int i=0; refFileIdComponents!=null && i<refFileIdComponents.length; i++ )
               directoryRecordEntry.set ( 267520, refFileIdComponents[i], i );
         }
      }
      else
      {
         // Records without a type stop the whole write.
         throw new DicomException ( "every DirectoryRecord should contain a DirectoryRecordType" );
      }
   }
   
   /**
    * The root first and last offsets are preset to 0 so those tags are present when offsets are
    * computed. Records are stored in iterator order, and the returned map gives each record's item
    * index for addOffsets.
    */
   Map addDirectoryRecordEntries ( DicomObject dicomObject, DicomDir dicomDir ) 
   throws DicomException
   {
      // pre-set the offsetOfTheFirstDirectoryRecordOfTheRootDirectoryEntity to '0' 
      dicomObject.set ( 266752, Long.valueOf(0) );
      // pre-set OffsetOfTheLastDirectoryRecordOfTheRootDirectoryEntity to '0'
      dicomObject.set ( 266754, Long.valueOf(0) );
      
      // create a temporary map (key=directoryrecord/value=index) to remember the mapping of the directory records and their corresponding sequence items
      Map directoryRecordIndexMap = new HashMap();
      
      // loop through all the directoryRecords
      int i=0;
      // Every record reached through getNext or getChild must also come from this iterator,
      // otherwise addOffsets finds no index and unboxing the missing Integer throws
      // NullPointerException.
      for ( Iterator iterator = dicomDir.iterator(); iterator.hasNext(); )
      {
         // retrieve the current directoryRecord
         DirectoryRecord directoryRecord = (DirectoryRecord)iterator.next();
         // after retrieval, we set the corresponding dicomobject tags in the directoryRecord
         prepareDirectoryRecordTags ( directoryRecord );
         // retrieve the dicomObject from the directoryRecord
         DicomObject directoryRecordEntry = directoryRecord.getDicomObject();
         // set the new DicomObject in the resulting dicomObject
         dicomObject.set ( 266784, directoryRecordEntry, i );
         // remember which index we used for this directoryrecord
         directoryRecordIndexMap.put ( directoryRecord, Integer.valueOf(i) );
         i++;
      }
      return directoryRecordIndexMap;
   }
   
   /**
    * Walk through all directoryrecords and put the calculated offsets (after calculation of offsets)<br>
    * in the right DirectoryRecordSequence DicomObjects.
    */
   void addOffsets ( DicomObject dicomObject, 
                     DicomDir sourceDicomDir, 
                     Map directoryRecordIndexMap, 
                     int transferSyntax, 
                     boolean sequenceUndefined, 
                     boolean groupLengths ) 
   throws DicomException
   {
      // 1 - calculate all offsets 
      Offsets offsets = new Offsets ( dicomObject );
      // Offsets are computed only after every record tag is in place, since a tag added later
      // would shift the item positions.
      offsets.updateSequenceItemOffsets ( 
            transferSyntax, 
            sequenceUndefined, 
            groupLengths, 
            true );
      
      // 2 - put the found offsets of the rootdirectoryrecords in the DicomDir
      // 2.1 - fetch the first one
      long firstOffset = dicomObject.getOffset ( 266784, 0 );
      // 2.2 - put the offset in the DicomObject
      dicomObject.set ( 266752, Long.valueOf(firstOffset) );
      // 2.3 - retrieve the first rootDirectoryRecord from the sourceDicomDir
      DirectoryRecord firstRootDirectoryRecord = sourceDicomDir.getRootDirectoryRecord();
      // 2.4 - check the dicomdir for records
      long lastOffset = 0; // default is '0' (= no records)
      // With no root record the last root offset stays 0.
      if ( firstRootDirectoryRecord != null )
      {
         // Follows next links from the first root record, so the next chain must end in null for
         // this loop to finish.
         DirectoryRecord lastRootDirectoryRecord = firstRootDirectoryRecord;
         // advance to the last rootDirectoryRecord in the sourcedicomdir 
         while ( lastRootDirectoryRecord.getNext() != null )
            lastRootDirectoryRecord = lastRootDirectoryRecord.getNext();
         // calculate the last offset
         lastOffset = dicomObject.getOffset ( 
               266784, 
               ((Integer)directoryRecordIndexMap.get ( lastRootDirectoryRecord )).intValue() );
      }
      // 2.5 - put the offset in the DicomObject
      dicomObject.set ( 266754, Long.valueOf(lastOffset) );
      
      // 3 - loop through all directoryrecords
      for ( Iterator iterator = sourceDicomDir.iterator(); iterator.hasNext(); )
      {
         // retrieve the sourceDirectoryRecord
         DirectoryRecord sourceDirectoryRecord = (DirectoryRecord)iterator.next();
         // retrieve the total directoryrecord dicomobject
         DicomObject directoryRecordEntry = sourceDirectoryRecord.getDicomObject();

         // 4 - put the found offsets in the DicomObject
         // 4.1 - next offset of the currently handled directoryRecord
         // 4.1.1 - check for possible next directoryRecord
         if ( sourceDirectoryRecord.getNext() != null )
         {
            // directoryRecordIndex of the next item 
            int nextIndex = ((Integer)directoryRecordIndexMap.get ( sourceDirectoryRecord.getNext() )).intValue();
            // offset of that next item
            long nextOffset = dicomObject.getOffset ( 266784, nextIndex );
            // 4.2 - put the next offset in this DicomObject
            directoryRecordEntry.set ( 267264, Long.valueOf(nextOffset) );
         }
         // 4.3 - child offset of the currently handled directoryRecord
         // 4.3.1 - check for possible child directoryRecord
         if ( sourceDirectoryRecord.getChild() != null )
         {
            // directoryRecordIndex of the child item 
            int childIndex = ((Integer)directoryRecordIndexMap.get ( sourceDirectoryRecord.getChild() )).intValue();
            // offset of that child item
            long childOffset = dicomObject.getOffset ( 266784, childIndex );
            // 4.4 - put the child offset in this DicomObject
            directoryRecordEntry.set ( 267296, Long.valueOf(childOffset) );
         }
      }
   }
}
