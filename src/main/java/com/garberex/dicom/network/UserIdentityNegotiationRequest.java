package com.garberex.dicom.network;

/**
 * User identity sub-item of an association request (PS3.7 annex D.3.3.7.1).
 */
public class UserIdentityNegotiationRequest {

  public static final int USERNAME = 1;
  public static final int USERNAME_AND_PASSCODE = 2;
  public static final int KERBEROS = 3;
  public static final int SAML = 4;
  public static final int JWT = 5;

  private final int userIdentityType;
  private final boolean positiveResponseRequested;
  private final byte[] primaryField;
  private final byte[] secondaryField;

  public UserIdentityNegotiationRequest(int userIdentityType, boolean positiveResponseRequested,
      byte[] primaryField, byte[] secondaryField) {
    this.userIdentityType = userIdentityType;
    this.positiveResponseRequested = positiveResponseRequested;
    this.primaryField = primaryField == null ? new byte[0] : primaryField;
    this.secondaryField = secondaryField == null ? new byte[0] : secondaryField;
  }

  public int getUserIdentityType() { return userIdentityType; }

  public String getUserIdentityTypeString() {
    switch (userIdentityType) {
      case USERNAME: return "Username";
      case USERNAME_AND_PASSCODE: return "Username and passcode";
      case KERBEROS: return "Kerberos Service ticket";
      case SAML: return "SAML Assertion";
      case JWT: return "JSON Web Token";
      default: return "unknown";
    }
  }

  public boolean isPositiveResponseRequested() { return positiveResponseRequested; }

  public byte[] getPrimaryField() { return primaryField; }

  /**
   * Empty unless the type is USERNAME_AND_PASSCODE.
   */
  public byte[] getSecondaryField() { return secondaryField; }
}
