package com.garberex.dicom.scu;

/**
 * One step of an SCU run starting (phase 1) or ending (phase 2). Steps: 1 connect, 2 send the
 * association request, 3 receive its answer, 4/5 send and receive C-ECHO, 6/7 send and receive the
 * release, 9 send a DIMSE request, 18 receive a DIMSE response.
 */
public class SCUProgressEvent {

  private final int step;
  private final int phase;
  private final Object object;

  public SCUProgressEvent(int step, int phase, Object object) {
    this.step = step;
    this.phase = phase;
    this.object = object;
  }

  public String getMessage() {
    String s = "step " + step + (phase == 1 ? " start" : " end");
    return object == null ? s : s + ": " + object;
  }

  public String toString() { return getMessage(); }
}
