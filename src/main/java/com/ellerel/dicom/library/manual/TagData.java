package com.ellerel.dicom.library.manual;

import java.util.ArrayList;
import java.util.List;

class TagData {

  /**
   * value length in bytes.
   */
  private int vl = 0;

  /**
   * value. Can be of type: String, Integer, List of Integer
   */
  private Object value = null;


  public int getVl() {
    return vl;
  }

  public void setVl(int vl) {
    this.vl = vl;
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  /**
   * returns array object value as array.
   *
   * @return List of Integer
   */
  @SuppressWarnings("unchecked")
  public List<Integer> getArray() {
    // Null gives a new empty list. A value that is not a List throws ClassCastException here.
    if (value == null) {
      return new ArrayList<Integer>();
    }
    return (List<Integer>) value;
  }


  public String getString() {
    if (value == null) {
      return "";
    }
    return value.toString();
  }

  public int getInt() {
    if (value == null) {
      return 0;
    }
    // This unboxing cast works only for an Integer value. A String or List throws
    // ClassCastException.
    return (int) value;
  }

  public boolean isEmpty() {
    if (value == null) {
      return true;
    }
    // A value that is only whitespace counts as empty.
    return value.toString().trim().isEmpty();
  }
}
