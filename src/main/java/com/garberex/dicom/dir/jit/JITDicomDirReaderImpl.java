package com.garberex.dicom.dir.jit;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.garberex.dicom.DumpUtils;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.Tag;
import com.garberex.dicom.TagReadEvent;
import com.garberex.dicom.TagReadListener;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.charset.DicomCharset;
import com.garberex.dicom.dir.DicomDir;
import com.garberex.dicom.dir.DicomDirReader;
import com.garberex.dicom.dir.DirectoryRecord;
import com.garberex.dicom.dir.impl.DirectoryRecordImpl;
import com.garberex.dicom.dir.impl.FilesetIdentificationImpl;
import com.garberex.log.JdtLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads only up to the directory record sequence header and the first root record, leaving the
 * remaining records in the file. A File is required, so the stream and object variants throw
 * UnsupportedOperationException.
 */
public class JITDicomDirReaderImpl implements DicomDirReader
{
   private static JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger ( JITDicomDirReaderImpl.class );
   
   /**
    * Set by the listener in createDicomReader during dcmReader.read, so it reflects the latest
    * read on this instance.
    */
   private boolean sequenceUndefinedLength = false;

   /**
    * @see com.garberex.dicom.dir.DicomDirReader#read(java.io.File)
    */
   public DicomDir read (File file) 
   throws IOException, DicomException
   {
      // The full file length is used as the logical file end.
      return read ( file, file.length() );
   }

   public DicomDir read (File file, long logicalFileEnd ) 
   throws IOException, DicomException
   {
      // open a inputstream
      FileInputStream fin = new FileInputStream(file);
      try {
        // read up to the directory record sequence
         DicomReader dcmReader = createDicomReader();
         // Reading stops at the header of the directory record sequence, so dicomObject holds only
         // the tags before it.
         DicomObject dicomObject = dcmReader.read(fin);

         // 1 - parse the FileMetaInformation
         JITDicomDirImpl jitDicomDir = new JITDicomDirImpl(logicalFileEnd);

         jitDicomDir
             .setFileMetaInformation(dicomObject.getFileMetaInformation());

         // 2 - parse the FilesetIdentification and set it in the dicomDir
         jitDicomDir.setFilesetIdentification(parseFilesetIdentification(dicomObject));
         // 3 - parse the FilesetConsistency and set it in the dicomDir
         // transform the FilesetConsistency to a boolean (0=true, 65535=false)
         jitDicomDir.setFilesetConsistent(dicomObject
             .getI(266770) == 0);

         jitDicomDir.setFile(file);

         // set first offset of dirrecord.
         Long firstRootOffset = dicomObject.getLong(266752,
             0);

         // get TransferSyntax from tag 0x0002,0x0010 and store that.
         // (JITDicomDir must support both endian).
         int ts = UID.getUIDEntry(
             dicomObject.getFileMetaInformation().getString(
                 Tag.TransferSyntaxUID, 0)).getConstant();
         // The transfer syntax decides the byte order for reading the root item and for later
         // offset patches. An unknown UID ends as a DicomException.
         jitDicomDir.setTransferSyntax(ts);

         // Moving the channel position also moves fin, so the next read starts at the first root
         // record.
         FileChannel fc = fin.getChannel();

         // set fin to beginning of first record.
         fc.position(firstRootOffset.longValue());

         DicomReader itemReader = new DicomReader();
         JITOffsetListener jol = new JITOffsetListener();
         itemReader.addTagReadListener(jol);
         DicomObject rootItem = itemReader.readSequenceItem(fin, ts);

         // Must come after dcmReader.read, which is where this flag is set.
         jitDicomDir.setDirRecordSequenceUndefLength(sequenceUndefinedLength);
         
         jitDicomDir.setRootDirectoryRecord ( new JITDirectoryRecordImpl(
            jitDicomDir, 
            rootItem, 
            firstRootOffset.longValue() + jol.getPositionNextDirRecordOffset(), 
            firstRootOffset.longValue()+ jol.getPositionLowerDirRecordOffset())
          );

          return jitDicomDir;
      } catch (UnknownUIDException ex) {
        // The UID error is rethrown as a DicomException carrying its text.
        throw new DicomException("" + ex);
      } finally
      {
         fin.close();
      }
   }

   /**
    * @see com.garberex.dicom.dir.DicomDirReader#read(java.io.InputStream)
    */
   public DicomDir read (InputStream input)
   throws IOException, DicomException
   {
      throw new UnsupportedOperationException ( "this method is not supported in the JITDicomDirReaderImpl" );
   }

   public DicomDir read (DicomObject dicomObject)
   throws DicomException
   {
      throw new UnsupportedOperationException ( "this method is not supported in the JITDicomDirReaderImpl" );
   }

   /**
    * Creates a reader that stops at the header of the directory record sequence
    * and remembers whether that sequence has an undefined length.
    */

   private DicomReader createDicomReader() {

      DicomReader dicomReader = new DicomReader();

      // Registered only for the directory record sequence tag, so reading stops at that tag's
      // header.
      dicomReader.addTagReadListener(new TagReadListener() {

        public void afterHeader(TagReadEvent e) {

          log.debug("stopped at tag :  "
              + DumpUtils.tagString(e.getGroup(), e.getElement()));

          e.setDataReadStatus(2);

          e.setStopReading(true);

          // A length of -1 marks an undefined-length sequence.
          sequenceUndefinedLength = e.getLength() == -1;
        }

        // end of class TagReadListener
      }, 266784);

      return dicomReader;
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
      
      // An empty sequence gives a null root instead of an exception.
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
         // Records are keyed by item offset, the same values the next and child tags hold. If two
         // items report the same offset, only the later one is kept.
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
         // An offset of 0, or one matching no item, finds nothing in the map and leaves the link
         // null.
         if (child != null) directoryRecord.setChild ( (DirectoryRecord) directoryRecords.get(child ));
      }
      
      // retrieve the offset to the first root record directory
      Long offset = dicomObject.getLong ( 266752, 0 );
      // A root offset matching no item gives null even when records were read.
      DirectoryRecord directoryRecord = ( DirectoryRecord ) directoryRecords.get(offset );

      return directoryRecord;
   }
}
