package com.garberex.dicom.network;

/**
 * A DIMSE status (PS3.7 annex C) with its meaning for the service.
 */
public class StatusCode {

  private final int status;
  private final String description;

  private StatusCode(int status, String description) {
    this.status = status;
    this.description = description;
  }

  /**
   * The meaning of a C-MOVE (or C-GET) response status, PS3.4 table C.4-2.
   */
  public static StatusCode forCMove(int status) {
    String d;
    if (status == 0x0000) d = "Sub-operations complete - No failures";
    else if (status == 0xFF00) d = "Sub-operations are continuing";
    else if (status == 0xFE00) d = "Sub-operations terminated due to Cancel indication";
    else if (status == 0xB000) d = "Sub-operations complete - One or more failures or warnings";
    else if (status == 0xA701) d = "Refused: Out of resources - Unable to calculate number of matches";
    else if (status == 0xA702) d = "Refused: Out of resources - Unable to perform sub-operations";
    else if (status == 0xA801) d = "Refused: Move destination unknown";
    else if (status == 0xA900) d = "Error: Data set does not match SOP class";
    else if (status == 0x0122) d = "Refused: SOP class not supported";
    else if ((status & 0xF000) == 0xC000) d = "Failed: Unable to process";
    else d = String.format("Unknown status %04XH", status);
    return new StatusCode(status, d);
  }

  public String getDescription() { return description; }

  public boolean isPending() { return status == 0xFF00 || status == 0xFF01; }

  public String toString() { return String.format("%04XH %s", status, description); }
}
