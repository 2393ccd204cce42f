package com.garberex.dicom.converters;

import com.garberex.codec.jpeg.JpegMarker;
import com.garberex.codec.jpeg.JpegUtil;
import com.garberex.dicom.ByteArray;
import com.garberex.dicom.DataElement;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.MultiVRInputStream;
import com.garberex.dicom.TransferSyntaxUID;
import com.garberex.tool.ByteUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

class EncapsulatedFrameReader implements FrameReader {
   private MultiVRInputStream multiVRInputStream;
   private TransferSyntaxUID transferSyntaxUID;
   private long[] basicOffsetTable;
   private int frameCounter = 0;

   private static byte[] jpegEOItarget = new byte[] {(byte)0xFF, (byte) JpegMarker.EOI};

   public EncapsulatedFrameReader(MultiVRInputStream multiVRInputStream, TransferSyntaxUID transferSyntaxUID) {
      this.multiVRInputStream = multiVRInputStream;
      this.transferSyntaxUID = transferSyntaxUID;
   }

   public long[] getBasicOffsetTable() {
      return basicOffsetTable;
   }

   public byte[] readFrame(byte[] buffer) throws IOException, DicomException {
      // array must be large enough to hold the fragment header and a JPEG SOI marker
      byte[] peekNextFragment = new byte[16];

      if (frameCounter == 0) {
         readBasicOffsetTable();
      }

      ByteArray byteArray = null;

      if (transferSyntaxUID.isFragmentedFrames()) {

         boolean frameComplete = false;
         boolean firstFragment = true;
         ByteArrayOutputStream bout = null;
         // read all fragments until end of frame reached
         while (!frameComplete) {
            ByteArray fragmentByteArray = readFragment();
            // seq delim item reached
            if (fragmentByteArray == null) {
               // too few frames/fragments for specified number of frames, stop
               // reading
               return null;
            }
            // find EOI at end of fragment
            int lastBytesLength = (int) Math.min(fragmentByteArray.getLength(), 1024);
            byte[] lastBytes = fragmentByteArray.getBytes(fragmentByteArray.length() - lastBytesLength,
                  lastBytesLength);
            frameComplete = ByteUtil.lastIndexOf(lastBytes, jpegEOItarget) >= 0;

            if (frameComplete) {
               // check if frame is on boundary of fragments by checking for SOI
               // marker in next fragment
               long nextFragmentLength = multiVRInputStream.peekFragmentHeader();
               // possible SOI present
               if (nextFragmentLength > -1) {
                  // read possible SOI
                  multiVRInputStream.readFully(peekNextFragment);
                  frameComplete = JpegUtil.startWithSOI(new ByteArrayInputStream(peekNextFragment, 8,
                        peekNextFragment.length - 8), peekNextFragment.length,
                        JpegMarker.startMarker(transferSyntaxUID.getConstant()));
                  // unread beginning of possible next frame
                  multiVRInputStream.unread(peekNextFragment);
               }
            }

            // disable byte array frame fragmentation
            if (!frameComplete && fragmentByteArray.arrays() > 1) {
               throw new DicomException("no frame fragmentation supported for fragments > 2147483638");
            }
            // optimalization: frame complete and only one fragment in whole
            // frame
            else if (frameComplete && firstFragment) {
               byteArray = fragmentByteArray;
               break;
            }
            else {
               // add arrays to one byte array list of each fragment
               if (firstFragment) {
                  bout = new ByteArrayOutputStream(fragmentByteArray.getArray(0).length * 2);
               }
               bout.write(fragmentByteArray.getArray(0));
               
               if (frameComplete) {
                  byteArray = new ByteArray(new byte[][] {bout.toByteArray()});
               }
            }
            firstFragment = false;
         }
      }
      else {
         byteArray = readFragment();
         // seq delim item reached
         if (byteArray == null) {
            // too few frames/fragments for specified number of frames, stop reading
            return null;
         }
      }
      frameCounter++;
      return byteArray.getArray(0);
   }

   public void close() throws IOException, DicomException {
      ByteArray byteArray = readFragment();
      if (byteArray != null) {
         throw new DicomException("Expected sequence delimitation item");
      }
   }

   private void readBasicOffsetTable() throws IOException, DicomException {
      // BOT is read and skipped
      readFragment();
   }

   private ByteArray readFragment() throws IOException, DicomException {
      int group = multiVRInputStream.readUInt16();
      int element = multiVRInputStream.readUInt16();
      if (group == DataElement.SEQDELIM_TAG_GROUP && element == DataElement.SEQDELIM_TAG_ELEMENT) {
         multiVRInputStream.skipBytes(4L);
         return null;
      }
      else if (group == DataElement.ITEM_TAG_GROUP && element == DataElement.ITEM_TAG_ELEMENT) {
         long len = multiVRInputStream.readUInt32();
         ByteArray byteArray = new ByteArray(len);
         multiVRInputStream.readFully(byteArray);
         return byteArray;
      }
      else {
         throw new DicomException("Unexpected tag encountered: (" + group + "," + element + ").");
      }
   }
}
