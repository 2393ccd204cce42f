package com.garberex.dicom.dir.jit;

import com.garberex.dicom.Jdt;
import com.garberex.dicom.TransferSyntax;
import com.garberex.dicom.data.BitTools;
import com.garberex.dicom.dir.impl.DicomDirImpl;
import com.garberex.log.JdtLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps a DICOMDIR on disk and collects new records in memory. commit appends them at the logical
 * file end and patches earlier offsets in place.
 */
public class JITDicomDirImpl extends DicomDirImpl {

  protected JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(
      JITDicomDirImpl.class);

  private File file;

  private boolean dirRecordSequenceHasUndefLength = false;

  private int transferSyntax;

  private ByteArrayOutputStream bout;

  private ArrayList scheduledOffsetUpdates;

  /**
   * Advanced by each commit to the end of the data just written.
   */
  private long initialLFE;

  // constructor for JIT-mode; initialLFE is the logical file end of the dicomdir.
  public JITDicomDirImpl(long initialLFE) {
    bout = new ByteArrayOutputStream();
    scheduledOffsetUpdates = new ArrayList();
    this.initialLFE = initialLFE;
  }

  // java.io.File where the dicomdir is. Only for JIT-dicomDir.

  public File getFile() {
    return file;
  }

  public void setFile(File file) {
    this.file = file;
  }

  // getter and setter for seq-length; Only for JIT-dicomDir.

  public void setDirRecordSequenceUndefLength(boolean b) {
    dirRecordSequenceHasUndefLength = b;
  }

  public boolean isDirRecordSequenceUndefLength() {
    return dirRecordSequenceHasUndefLength;
  }

  // getter and setter for transfersyntax; Only for JIT-dicomDir.

  public void setTransferSyntax(int ts) {
    transferSyntax = ts;
  }

  public int getTransferSyntax() {
    return transferSyntax;
  }

  // get the append-stream where records can be placed on.

  public OutputStream getAppendOutputStream() {
    return bout;
  }

  // returns the offset where the next record will be placed.
  // if this will be in a seq w/o defined length, offset is relative to that
  // seq.

  public long newRecordOffset() {

    // With initialLFE 1000 and 200 bytes buffered, this gives 1192 for an undefined-length
    // sequence and 1200 otherwise. The 8 bytes are where commit starts writing, at initialLFE - 8.
    if (isDirRecordSequenceUndefLength()) {
      // this isn't the real logical file-end, but is lfe of underlying seq.
      // sequence readers use lfe for control.
      return initialLFE - 8L + bout.size();
    } else {
      return initialLFE + bout.size();
    }
  }

  /**
   * The transfer syntax must be set before calling this, because it fixes the byte order of the
   * 4-byte value. Only the low 32 bits of value are kept. Nothing is written until commit.
   */
  public void scheduleUpdateUL(long offset, long value) throws IOException {

    byte[] temp32 = new byte[4];

    temp32 = BitTools.int32ToByteArray(temp32, (int) value,
        TransferSyntax.isBigEndian(transferSyntax) ? ByteOrder.BIG_ENDIAN
            : ByteOrder.LITTLE_ENDIAN);

    offset += 8;
    scheduledOffsetUpdates.add(new OffsetUpdate(offset, temp32));
  }

  class OffsetUpdate {

    public OffsetUpdate(long offset, byte[] buf) {
      this.offset = offset;
      this.buf = buf;
    }

    long offset;

    byte[] buf;
  }

  // write all appended records and finishes seq w/o defined seq-length.
  // returns logical file-end.

  public long commit() throws IOException {

    // The delimitation item goes after the buffered records, so every commit ends the sequence
    // again.
    if (isDirRecordSequenceUndefLength()) {
      // write delimitation item
      if (TransferSyntax.isBigEndian(transferSyntax)) {
        bout.write(new byte[] { -1, -2, -32, -35, 0,
            0, 0, 0 });
      } else {
        bout.write(new byte[] { -2, -1, -35, -32, 0,
            0, 0, 0 });
      }
    }

    RandomAccessFile raf = new RandomAccessFile(file, "rw");

    byte[] appendBuffer = bout.toByteArray();

    // For an undefined-length sequence, writing starts 8 bytes before the old end. On later
    // commits those are the delimitation bytes from the previous commit, which are overwritten.
    long filePart = isDirRecordSequenceUndefLength() ? initialLFE - 8L
        : initialLFE;

    // update offsets.
    for (Iterator it = scheduledOffsetUpdates.iterator(); it.hasNext();) {
      OffsetUpdate offsetUpdate = (OffsetUpdate) it.next();
      // A patch reaching past initialLFE - 4 falls in the data being appended, so it is copied
      // into the buffer at offset - filePart. For example, with filePart 992 a patch at 1010 lands
      // at index 18. Other patches are written straight into the file.
      if (offsetUpdate.offset > initialLFE - 4L) {
        System.arraycopy(offsetUpdate.buf, 0, appendBuffer,
            (int) (offsetUpdate.offset - filePart), offsetUpdate.buf.length);
      } else {
        raf.seek(offsetUpdate.offset);
        raf.write(offsetUpdate.buf);
      }
    }
    raf.seek(filePart);
    raf.write(appendBuffer);
    raf.close();
    // The end is moved and the buffer emptied so the next commit appends after this one.
    initialLFE = filePart + appendBuffer.length;
    bout.reset();

    return initialLFE;
  }
}
