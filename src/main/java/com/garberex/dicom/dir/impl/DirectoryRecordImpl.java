package com.garberex.dicom.dir.impl;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.dir.DirectoryRecord;
import com.garberex.dicom.dir.DirectoryRecordType;
import com.garberex.dicom.dir.ReferencedFileId;

/**
 * A directory record held in memory, linked to its next and child records.
 */
public class DirectoryRecordImpl implements DirectoryRecord
{
   private DicomObject dicomObject;
   private DirectoryRecord child;
   private DirectoryRecord next;
   private boolean inUse;
   private DirectoryRecordType directoryRecordType;
   private ReferencedFileId referencedFileId;

   /**
    * A new record; its attributes go into getDicomObject().
    */
   public DirectoryRecordImpl ( DirectoryRecordType directoryRecordType, boolean inUse )
   {
      this.dicomObject = new DicomObject();
      this.directoryRecordType = directoryRecordType;
      this.inUse = inUse;
   }

   /**
    * A record read from a Directory Record Sequence item.
    */
   public DirectoryRecordImpl ( DicomObject dicomObject ) throws DicomException
   {
      this.dicomObject = dicomObject;
      // (0004,1410) Record In-use Flag, FFFFH in use and 0000H inactive
      this.inUse = dicomObject.getI ( 0x41410 ) != 0;
      // (0004,1430) Directory Record Type
      this.directoryRecordType = DirectoryRecordType.get ( dicomObject.getS ( 0x41430 ) );
      if ( dicomObject.getSize ( 0x41500 ) > 0 )
         this.referencedFileId = new ReferencedFileIdImpl ( dicomObject );
   }

   public boolean isInUse()
   {
      return inUse;
   }

   public void setInUse ( boolean inUse )
   {
      this.inUse = inUse;
   }

   public ReferencedFileId getReferencedFileId()
   {
      return referencedFileId;
   }

   public void setReferencedFileId ( String[] referencedFileIdComponents )
   {
      this.referencedFileId = new ReferencedFileIdImpl ( referencedFileIdComponents );
   }

   public DirectoryRecordType getDirectoryRecordType()
   {
      return directoryRecordType;
   }

   public void setDirectoryRecordType ( DirectoryRecordType directoryRecordType )
   {
      this.directoryRecordType = directoryRecordType;
   }

   public DirectoryRecord getChild()
   {
      return child;
   }

   public void setChild ( DirectoryRecord child )
   {
      this.child = child;
   }

   public DirectoryRecord getNext()
   {
      return next;
   }

   public void setNext ( DirectoryRecord next )
   {
      this.next = next;
   }

   /**
    * Links the record after the last record of the lower-level entity; the options apply to
    * records written at once and are not used here.
    */
   public void appendChild ( DirectoryRecord directoryRecord, int seqLengthOpt, int groupLengthOpt )
   {
      if ( child == null )
         child = directoryRecord;
      else
         last ( child ).setNext ( directoryRecord );
   }

   public void appendNext ( DirectoryRecord directoryRecord, int seqLengthOpt, int groupLengthOpt )
   {
      last ( this ).setNext ( directoryRecord );
   }

   private static DirectoryRecord last ( DirectoryRecord record )
   {
      while ( record.getNext() != null )
         record = record.getNext();
      return record;
   }

   public DicomObject getDicomObject()
   {
      return dicomObject;
   }

   public void setDicomObject ( DicomObject dicomObject )
   {
      if ( dicomObject == null )
         throw new IllegalArgumentException ( "DicomObject cannot be null" );
      this.dicomObject = dicomObject;
   }

   public String toString()
   {
      return ( directoryRecordType == null ? "untyped" : directoryRecordType.toString() ) + " Record";
   }
}
