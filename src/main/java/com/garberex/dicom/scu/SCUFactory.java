package com.garberex.dicom.scu;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the SCU factories; hands out the message IDs of all DIMSE requests.
 */
public class SCUFactory {

  private static final AtomicInteger messageID = new AtomicInteger();

  protected SCUFactory() {
  }

  /**
   * The next message ID, 1 to 65535 and then round again (it is a US value).
   */
  public static int getMessageID() {
    return messageID.updateAndGet(id -> id >= 0xFFFF ? 1 : id + 1);
  }
}
