package com.garberex.dicom.scu;

/**
 * Holds the identity and status of a C-STORE item; subclasses fill the UIDs and read the object.
 */
public abstract class AbstractCStoreItemRequest implements CStoreItemRequest {

  protected String sopClass;
  protected String sopInstanceUID;
  protected String transferSyntax;
  private final String name;
  private Status status = VALID;
  private Throwable throwable;

  protected AbstractCStoreItemRequest(String sopClass, String sopInstanceUID, String transferSyntax, String name) {
    this.sopClass = sopClass;
    this.sopInstanceUID = sopInstanceUID;
    this.transferSyntax = transferSyntax;
    this.name = name;
  }

  public Status getStatus() { return status; }

  public void setStatus(Status status) { this.status = status; }

  public Throwable getThrowable() { return throwable; }

  protected void setThrowable(Throwable throwable) { this.throwable = throwable; }

  public String getName() { return name; }

  public String getSopClass() { return sopClass; }

  public String getSopInstanceUID() { return sopInstanceUID; }

  public String getTransferSyntax() { return transferSyntax; }

  public String toString() { return name; }
}
