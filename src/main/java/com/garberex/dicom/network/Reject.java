package com.garberex.dicom.network;

/**
 * A-ASSOCIATE-RJ (PS3.8 section 9.3.4).
 */
public class Reject extends Response {

  public static final int REJECTED_PERMANENT = 1;
  public static final int REJECTED_TRANSIENT = 2;

  public static final int SOURCE_SERVICE_USER = 1;
  public static final int SOURCE_SERVICE_PROVIDER_ACSE = 2;
  public static final int SOURCE_SERVICE_PROVIDER_PRESENTATION = 3;

  private final int result;
  private final int source;
  private final int reason;

  public Reject(int result, int source, int reason) {
    this.result = result;
    this.source = source;
    this.reason = reason;
  }

  public int getType() { return 3; }

  public int getMessageType() { return A_ASSOCIATE_RJ; }

  public String getMessageTypeName() { return "A-ASSOCIATE-RJ"; }

  public int getResult() { return result; }

  public int getSource() { return source; }

  public int getReason() { return reason; }

  /**
   * The reason as PS3.8 table 9-21 words it for the source.
   */
  public String getReasonDescription() {
    if (source == SOURCE_SERVICE_USER) {
      switch (reason) {
        case 1: return "no-reason-given";
        case 2: return "application-context-name-not-supported";
        case 3: return "calling-AE-title-not-recognized";
        case 7: return "called-AE-title-not-recognized";
        default: return "reserved";
      }
    } else if (source == SOURCE_SERVICE_PROVIDER_ACSE) {
      switch (reason) {
        case 1: return "no-reason-given";
        case 2: return "protocol-version-not-supported";
        default: return "reserved";
      }
    } else if (source == SOURCE_SERVICE_PROVIDER_PRESENTATION) {
      switch (reason) {
        case 1: return "temporary-congestion";
        case 2: return "local-limit-exceeded";
        default: return "reserved";
      }
    }
    return "unknown source";
  }

  public String toString() {
    return getMessageTypeName() + " result: " + result
        + (result == REJECTED_PERMANENT ? " (rejected-permanent)"
            : result == REJECTED_TRANSIENT ? " (rejected-transient)" : "")
        + ", source: " + source + ", reason: " + reason + " (" + getReasonDescription() + ")";
  }
}
