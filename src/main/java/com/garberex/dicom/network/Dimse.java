package com.garberex.dicom.network;

import com.garberex.dicom.DicomObject;

import java.io.OutputStream;

/**
 * A DIMSE message (PS3.7): a command and an optional data set, sent on one presentation context
 * as P-DATA-TF PDUs.
 */
public class Dimse implements ULServiceMessage {

  private final int presentationContextId;
  private final Command command;
  private final DicomObject dataSet;
  private boolean deferredWriting;
  private OutputStream dataSetOutputStream;

  public Dimse(int presentationContextId, Command command, DicomObject dataSet) {
    this.presentationContextId = presentationContextId;
    this.command = command;
    this.dataSet = dataSet;
  }

  public int getMessageType() { return P_DATA_TF; }

  public String getMessageTypeName() { return "P-DATA-TF"; }

  public int getPresentationContextId() { return presentationContextId; }

  public Command getCommand() { return command; }

  /**
   * Null when the command carries no data set.
   */
  public DicomObject getDataSet() { return dataSet; }

  public boolean isDeferredWriting() { return deferredWriting; }

  /**
   * When true, writing sends only the command; the encoded data set is then written to
   * getDataSetOutputStream, whose close ends the message.
   */
  public void setDeferredWriting(boolean deferredWriting) { this.deferredWriting = deferredWriting; }

  public OutputStream getDataSetOutputStream() { return dataSetOutputStream; }

  void setDataSetOutputStream(OutputStream dataSetOutputStream) {
    this.dataSetOutputStream = dataSetOutputStream;
  }

  public String toString() {
    String name;
    try {
      name = command.getCommandName();
    } catch (Exception e) {
      name = "command";
    }
    return getMessageTypeName() + " " + name + " (pcid " + presentationContextId
        + (dataSet != null || deferredWriting ? ", with data set)" : ")");
  }
}
