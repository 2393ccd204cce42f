package com.ellerel.pacs.gateway.plugin.dicomweb.network.multipart;

import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This component discards the preamble before the first part.
 */
class Preamble implements Parser {

  private static final Logger LOG = LoggerFactory.getLogger(Preamble.class);
  private static final int MAX_LOG_BYTES = 512;

  private final GlobalData globals;
  private State nextState;

  private byte[] preambleForLogs;
  private int totalAmountOfRubbish;

  public Preamble(GlobalData globals) {
    this.globals = globals;
    this.preambleForLogs = null;
    this.totalAmountOfRubbish = 0;
  }

  @Override
  public int export(byte[] callerBuffer, int captureStart, int amount) {
    int needed, actual;

    if (globals.getFallbackIsActive()) {
      // We came back from Choice 1 (Closing marker), so there was no actual Closing marker.
      // Discard previously fallen back bytes, these are regular Preamble bytes indeed.
      this.totalAmountOfRubbish += globals.firstPartMarkerStart.length;
      globals.setFallbackIsActive(false);
    }

    int where = CommonUtils.binsearch(globals.buffer, globals.fromBuffer.getOffset(), globals.fromBuffer.getLength(), globals.firstPartMarkerStart);
    if (where < 0) {
      // No marker in the buffer
      needed = globals.firstPartMarkerStart.length - 1; // need to capture marker end-1 bytes
      actual = globals.fromBuffer.getLength() - needed; // discard this many bytes
      preserveFirstBufferForLogs(actual);
      System.arraycopy(globals.buffer, globals.fromBuffer.getOffset() + actual, globals.buffer, 0, needed); // shift to start
      globals.fromBuffer.initializeAmount(needed);
      this.totalAmountOfRubbish += actual;
      this.nextState = State.PREAMBLE;
    } else {
      actual = where - globals.fromBuffer.getOffset(); // discard this many bytes
      preserveFirstBufferForLogs(actual);
      this.totalAmountOfRubbish += actual;
      globals.fromBuffer.consumeAmount(actual + globals.firstPartMarkerStart.length);
      int bytes = globals.getSize() - globals.fromBuffer.getOffset() - globals.fromBuffer.getLength(); // remaining part of global's buffer
      if (bytes < globals.streamEndMarker.length)
      {
        // prepare for a fallback
        System.arraycopy(globals.buffer, globals.fromBuffer.getOffset(), globals.buffer, 0, globals.fromBuffer.getLength()); // shift to start
        globals.fromBuffer.setOffset(0);
      }
      this.nextState = Parser.State.CHOICE1;
    }

    return 0;
  }

  @Override
  public State next() {
    return nextState;
  }

  @Override
  public int getMinLength() {
    return globals.firstPartMarkerStart.length;
  }

  @Override
  public void flush(boolean finalFlush) {
    if (LOG.isInfoEnabled()) {
      if (totalAmountOfRubbish > 0) {
        // Disclaimer: preambleForLogs only contains first 512 bytes of totalAmountOfRubbish.
        String isIncomplete = "";
        if (totalAmountOfRubbish > preambleForLogs.length) {
          isIncomplete = ", INCOMPLETE";
        }
        LOG.info("Ignored {} byte(s) of preamble{}: {}", totalAmountOfRubbish, isIncomplete, CommonUtils.dump(preambleForLogs));
      }
    }
  }

  private void preserveFirstBufferForLogs(int numBytes) {
    if (preambleForLogs == null && numBytes != 0) {
      if (numBytes > MAX_LOG_BYTES) {
        numBytes = MAX_LOG_BYTES;
      }

      preambleForLogs = new byte[numBytes];
      System.arraycopy(globals.buffer, globals.fromBuffer.getOffset(), preambleForLogs, 0, numBytes);
    }
  }
}
