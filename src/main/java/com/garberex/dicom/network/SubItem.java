/*
 * Common contract for sub-items: report the encoded length, write to a data stream, and read from
 * one, returning an int.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UnknownUIDException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

abstract class SubItem implements Item {
  public abstract int getLength();

  public abstract void write(DataOutputStream out) throws IOException;
  
  public abstract int read(DataInputStream in) throws IOException, 
    IllegalValueException, UnknownUIDException;
}
