package com.garberex.dicom.scu;

import java.io.IOException;

public interface CEchoSCU extends SCU {

  /**
   * Sends C-ECHO on the current association; returns the response status.
   */
  int executeEcho() throws SCUException, IOException;

  /**
   * Associates, echoes and releases; returns the response status.
   */
  int execute() throws SCUException, IOException;
}
