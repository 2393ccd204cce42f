package com.garberex.dicom.dir.impl;

import com.garberex.dicom.DicomObject;
import com.garberex.dicom.dir.DicomDir;
import com.garberex.dicom.dir.DirectoryRecord;
import com.garberex.dicom.dir.FilesetIdentification;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A DICOMDIR held in memory.
 */
public class DicomDirImpl implements DicomDir
{
   private DicomObject fileMetaInformation;
   private FilesetIdentification filesetIdentification;
   private boolean filesetConsistent = true;
   private DirectoryRecord rootDirectoryRecord;

   public DicomDirImpl()
   {
   }

   public DicomObject getFileMetaInformation()
   {
      return fileMetaInformation;
   }

   public void setFileMetaInformation(DicomObject fileMetaInformation)
   {
      this.fileMetaInformation = fileMetaInformation;
   }

   public FilesetIdentification getFilesetIdentification()
   {
      return filesetIdentification;
   }

   public void setFilesetIdentification(FilesetIdentification filesetIdentification)
   {
      this.filesetIdentification = filesetIdentification;
   }

   public boolean isFilesetConsistent()
   {
      return filesetConsistent;
   }

   public void setFilesetConsistent(boolean filesetConsistent)
   {
      this.filesetConsistent = filesetConsistent;
   }

   public DirectoryRecord getRootDirectoryRecord()
   {
      return rootDirectoryRecord;
   }

   public void setRootDirectoryRecord(DirectoryRecord rootDirectoryRecord)
   {
      this.rootDirectoryRecord = rootDirectoryRecord;
   }

   /**
    * Walks the tree depth first: a record, then its lower-level records, then its next sibling.
    */
   public Iterator<DirectoryRecord> iterator()
   {
      final Deque<DirectoryRecord> pending = new ArrayDeque<DirectoryRecord>();
      if ( rootDirectoryRecord != null )
         pending.push ( rootDirectoryRecord );
      return new Iterator<DirectoryRecord>()
      {
         public boolean hasNext()
         {
            return !pending.isEmpty();
         }

         public DirectoryRecord next()
         {
            if ( pending.isEmpty() )
               throw new NoSuchElementException();
            DirectoryRecord record = pending.pop();
            DirectoryRecord next = record.getNext();
            if ( next != null )
               pending.push ( next );
            DirectoryRecord child = record.getChild();
            if ( child != null )
               pending.push ( child );
            return record;
         }
      };
   }
}
