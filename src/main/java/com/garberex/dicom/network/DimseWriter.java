package com.garberex.dicom.network;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.TransferSyntax;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Splits one DIMSE message into P-DATA-TF PDUs in a reused buffer. Each PDU has a 6-byte PDU
 * header and then PDVs, each with a 6-byte header: 4 length bytes, the presentation context id and
 * the message control byte.
 */
class DimseWriter {

  private OutputStream out;
  private Dimse dimse;
  private boolean writingCmd;

  private byte curbuf[];
  private int curoffset;
  private int pdvstart; // start pos new pdv within pdata-tf
  private List progressListeners = new ArrayList();
  private boolean reportProgress = false;

  public DimseWriter(OutputStream out) {
    this.out = out;
  }

  // --- write with send buffer
  
  /**
   * Writes the command of the dimse and, unless writing is deferred, its
   * data set as P-DATA-TF PDUs.
   */
  void write(Dimse dimse, int maxpdusize, boolean sequndeflen, 
      boolean separatedatapdv, int transfersyntax, boolean groupLengths) 
             throws IOException, DicomException {
    this.dimse = dimse;

    // The buffer is reused across writes and only grows. It must be larger than 12 bytes to leave
    // room for any payload after the two headers.
    if (curbuf == null || curbuf.length < maxpdusize) curbuf = new byte[
      maxpdusize];

    // Reserves the PDU header and the first PDV header; both are filled in at flush time.
    curoffset = 6 + 6;
    pdvstart = 6;

    DicomObject command = dimse.getCommand();
    PDataTFOutputStream pdout = new PDataTFOutputStream();

    writingCmd = true;
    // The command is always encoded with syntax id 8193, whatever transfersyntax is passed for the
    // data set.
    command.write(pdout, false, TransferSyntax.ImplicitVRLittleEndian, sequndeflen);

    // The command must end in its own PDV with the last bit set before data follows. It goes
    // either in a PDU of its own or as a closed PDV in the same buffer.
    if (dimse.getDataSet() != null || dimse.isDeferredWriting()) {
      if (separatedatapdv) flushPDataTF(true);
      else flushPDV(true);
    }

    if (dimse.isDeferredWriting()) 
    {
      // The stream stays open; the data set is written through it later.
      writingCmd = false;
      // No final flush happens here. Whoever writes the data set must close this stream, and no
      // progress is reported in this mode.
      dimse.setDataSetOutputStream(pdout);
    }  
    else {
      
      if (dimse.getDataSet() != null) {
        DicomObject dataset = dimse.getDataSet();
        writingCmd = false;
        // Progress is reported only for data set bytes, never for command bytes.
        reportProgress = true;
        dataset.write(pdout, false, transfersyntax, sequndeflen, groupLengths);
      } 

      pdout.close();
      // Reset only after close, so the final data PDU is still reported.
      reportProgress = false;
    }
  }

  private void flushPDV(boolean last) {
    // write length of previous pdv in pdv header
    int pdvlen = curoffset - pdvstart - 4;
    curbuf[pdvstart] = (byte) (pdvlen >> 24);
    curbuf[pdvstart + 1] = (byte) (pdvlen >> 16);
    curbuf[pdvstart + 2] = (byte) (pdvlen >> 8);
    curbuf[pdvstart + 3] = (byte) pdvlen;
    curbuf[pdvstart + 4] = (byte) dimse.getPresentationContextId();
    // set bits in message control header byte of pdv
    if (writingCmd)
      curbuf[pdvstart + 5] |= (1 & 0xFF);
    else
      curbuf[pdvstart + 5] &= (~1 & 0xFF);

    if (last)
      curbuf[pdvstart + 5] |= (2 & 0xFF);
    else
      curbuf[pdvstart + 5] &= (~2 & 0xFF);

    // set start new pdv
    pdvstart += pdvlen + 4;
    // The next PDV starts where this one ended; 6 more bytes are reserved for its header.
    curoffset += 6;
  }

  private void flushPDataTF(boolean last) throws IOException {
    // write pdu length in pdata-tf header
    int pdatalen = curoffset - 6;
    curbuf[0] = 4;
    // byte [1] is left unused
    curbuf[2] = (byte) (pdatalen >> 24);
    curbuf[3] = (byte) (pdatalen >> 16);
    curbuf[4] = (byte) (pdatalen >> 8);
    curbuf[5] = (byte) pdatalen;

    // write length of previous pdv in pdv header
    int pdvlen = curoffset - pdvstart - 4;
    curbuf[pdvstart] = (byte) (pdvlen >> 24);
    curbuf[pdvstart + 1] = (byte) (pdvlen >> 16);
    curbuf[pdvstart + 2] = (byte) (pdvlen >> 8);
    curbuf[pdvstart + 3] = (byte) pdvlen;

    curbuf[pdvstart + 4] = (byte) (dimse.getPresentationContextId() & 0xFF);

    // set bits in message control header byte of pdv
    if (writingCmd)
      curbuf[pdvstart + 5] |= (1 & 0xFF);
    else
      curbuf[pdvstart + 5] &= (~1 & 0xFF);

    if (last)
      curbuf[pdvstart + 5] |= (2 & 0xFF);
    else
      curbuf[pdvstart + 5] &= (~2 & 0xFF);

    // write pdv-data-tf pdu
    this.out.write(curbuf, 0, curoffset);
    fireDataBytesSent(curoffset - 12); // header bytes are 12 in number
    
    // mark new curbuf empty
    curoffset = 6 + 6;
    pdvstart = 6;
  }

  /**
   * Appends to the enclosing writer's buffer and sends a non-final PDU when the buffer fills.
   */
  class PDataTFOutputStream extends OutputStream {

    private byte temp[] = new byte[1];

    public void write(int b) throws IOException {
      temp[0] = (byte)b;
      write(temp, 0, 1);
    }

    public void write(byte b[], int offset, int len) throws IOException {
      if (b == null) throw new NullPointerException();

      if (offset < 0 || len < 0 || offset + len > b.length) 
        throw new IndexOutOfBoundsException();

      int n = len;
      while (n > 0) {
        // Copies no more than the room left in the current PDU.
        int w = Math.min(n, curbuf.length - curoffset);
        System.arraycopy(b, offset, curbuf, curoffset, w);
        curoffset += w;
        offset += w;
        n -= w;
        if (w < n) flushPDataTF(false);
      }
    }

    public void close() throws IOException {
      flushPDataTF(true);
    }
  }

  synchronized void addProgressListener(AssociationIOProgressListener 
      progressListener) {
    progressListeners.add(progressListener);
  }

  synchronized void removeProgressListener(AssociationIOProgressListener 
      progressListener) {
    progressListeners.remove(progressListener);
  }

  /**
   * Listeners are called while this writer's lock is held.
   */
  synchronized void fireDataBytesSent(long numberOfBytes) {
    if (!reportProgress) return;
    Iterator it = progressListeners.iterator();
    while (it.hasNext()) { 
      ((AssociationIOProgressListener) it.next()).dataBytesSent(numberOfBytes);
   }
  }

}
