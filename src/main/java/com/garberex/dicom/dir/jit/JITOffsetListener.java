package com.garberex.dicom.dir.jit;

import com.garberex.dicom.TagReadEvent;
import com.garberex.dicom.TagReadListener;

/**
 * Remembers where, in the stream read, the elements holding a record's links start: Offset of the
 * Next Directory Record (0004,1400) and Offset of Referenced Lower-Level Directory Entity
 * (0004,1420). Their 4-byte values follow an 8-byte header.
 */
class JITOffsetListener implements TagReadListener {

  private long positionNextDirRecordOffset;
  private long positionLowerDirRecordOffset;

  public void afterHeader(TagReadEvent e) {
    if (e.getGroup() == 0x0004) {
      if (e.getElement() == 0x1400) {
        positionNextDirRecordOffset = e.getOffset();
      } else if (e.getElement() == 0x1420) {
        positionLowerDirRecordOffset = e.getOffset();
      }
    }
  }

  long getPositionNextDirRecordOffset() {
    return positionNextDirRecordOffset;
  }

  long getPositionLowerDirRecordOffset() {
    return positionLowerDirRecordOffset;
  }
}
