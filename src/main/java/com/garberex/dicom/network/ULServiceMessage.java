package com.garberex.dicom.network;

/**
 * A message that AssociationIO writes or reads on an association.
 */
public interface ULServiceMessage {

  int A_ASSOCIATE_RQ = 1001;
  int A_ASSOCIATE_AC = 1002;
  int A_ASSOCIATE_RJ = 1003;
  int P_DATA_TF = 1004;
  int A_RELEASE_RQ = 1005;
  int A_RELEASE_RP = 1006;
  int A_ABORT = 1007;

  /**
   * One of the constants above.
   */
  int getMessageType();

  String getMessageTypeName();
}
