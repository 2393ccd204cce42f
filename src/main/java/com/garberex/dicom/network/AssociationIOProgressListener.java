package com.garberex.dicom.network;

/**
 * Told how many data set bytes each P-DATA-TF PDU carried.
 */
public interface AssociationIOProgressListener {

  void dataBytesSent(long numberOfBytes);
}
