package com.garberex.dicom;

import com.garberex.dicom.charset.DicomCharset;
import com.garberex.dicom.validate.DicomDataValidator;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * A DataElement represents an element in a DICOM object.
 * <p>
 * It consists of a Tag (Group, Element), a value representation (VR) and one or more values.
 * This class offers typed accessors to read, set and append the values of the element
 * according to its value representation.
 */
public class DataElement extends TagValue
{
  /**
   * Item tag group
   */
  public static final int ITEM_TAG_GROUP = 0xFFFE;

  /**
   * Item tag element
   */
  public static final int ITEM_TAG_ELEMENT = 0xE000;

  /**
   * Sequence delimiter tag group
   */
  public static final int SEQDELIM_TAG_GROUP = 0xFFFE;

  /**
   * Sequence delimiter tag element
   */
  public static final int SEQDELIM_TAG_ELEMENT = 0xE0DD;

  /**
   * Item delimiter tag group
   */
  public static final int ITEMDELIM_TAG_GROUP = 0xFFFE;

  /**
   * Item delimiter tag element
   */
  public static final int ITEMDELIM_TAG_ELEMENT = 0xE00D;

  /**
   * Undefined length as an int value
   */
  public static final int UNDEFINED_LENGTH_INT = -1;

  /**
   * Undefined length as a long value
   */
  public static final long UNDEFINED_LENGTH_LONG = 0xFFFFFFFFL;

  /** Identification of the class serialized in the stream */
  private static final long serialVersionUID = 1L;
  
  /**
   * Bounds for the integer VRs, compared by checkBounds after widening to long. MIN_SL is
   * -2147483648, MIN_SS is -32768 (0xFFFF8000 as an int) and MAX_US is 65535. MIN_IS/MAX_IS equal
   * the SL bounds.
   */
  private static final long MAX_UL = 0xFFFFFFFFL; private static final long MIN_UL = 0L;
  private static final int  MAX_SL = 0x7FFFFFFF; private static final int  MIN_SL = 0x80000000;
  private static final int  MAX_IS = 0x7FFFFFFF; private static final int  MIN_IS = 0x80000000;
  private static final int  MAX_SS = 0x00007FFF; private static final int  MIN_SS = 0xFFFF8000;
  private static final int  MAX_US = 0x0000FFFF; private static final int  MIN_US = 0x00000000;

  /**
   * Inclusive 64-bit bounds for VRs 35 and 36: [-2^63, 2^63-1] signed and [0, 2^64-1] unsigned. A
   * long cannot hold MAX_UV, so all four are BigInteger.
   */
  private static final BigInteger MAX_SV = BigInteger.ONE.shiftLeft(63).subtract(BigInteger.ONE); // 2^63-1
  private static final BigInteger MIN_SV = BigInteger.ONE.shiftLeft(63).multiply(new BigInteger("-1")); // -2^63
  private static final BigInteger MAX_UV = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE); // 2^64-1
  private static final BigInteger MIN_UV = BigInteger.ZERO; // 0

  /**
   * Fixed charset list for VRs that are decoded without the owning object's charsets.
   */
  private static final DicomCharset[] defaultCharsets = new DicomCharset[]{DicomCharset.DEFAULT};

  /**
   * Returns the Group of the DataElement. Only the group number will be returned.
   *
   * @return the Group of the data element
   */
  public int getGroup()
  {
    return super.getGroup();
  }

  /**
   * Returns the Element of the DataElement. Only the element number will be returned.
   *
   * @return the element part of the tag
   */
  public int getElement()
  {
    return super.getElement();
  }

  /**
   * Returns the Tag of the DataElement as looked up in the data dictionary.
   *
   * @return the Tag of the data element
   */
  public int getTag()
  {
    // The result comes from the data dictionary lookup, not from the group and element numbers
    // alone.
    return DDict.lookupDDict(getGroup(), getElement());
  }

  /**
   * Returns the number of values
   * 
   * @return the number of values
   */
  public int size()
  {
    return super.size();
  }

  /**
   * Returns the "row" of value field at index position
   *
   * @param pos  the index position within the multiplicity of this value field
   * @return the actual value
   */
  public Object getValue(int pos)
  {
    return val.get(pos);
  }

  /**
   * Returns value field at position 0.
   *
   * @return the value field at position 0
   */
  public Object getValue()
  {
    return getValue(0);
  }

  /**
   * Set the value field at a specific position.
   * If the position equals the number of values, the value is appended.
   *
   * @param value  the value to be added
   * @param pos    the index position where to set the value
   */
  public void setValue(Object value, int pos)
  {
    // A pos equal to size() appends, so setValue(x, size()) behaves like addValue(x). Any other
    // pos is handed to val.set, which replaces an existing value.
    if (pos == val.size()) addValue(value);
    else val.set(pos, value);
  }

  /**
   * Append value field.
   *
   * @param value  the value to be added as the next <i>multiplicity</i>
   */
  public void addValue(Object value)
  {
    val.add(value);
  }

  /**
   * Returns the value representation type associated with this data element
   *
   * @return the value representation type associated with this data element as an int.
   */
  public int getVR()
  {
    return dcm_type;
  }

  /**
   * Returns the length of data element value
   *
   * @return the length of the data element value
   */
  public int getValueLength()
  {
    // The long length is narrowed to int, so UNDEFINED_LENGTH_LONG (0xFFFFFFFF) comes back as -1,
    // which equals UNDEFINED_LENGTH_INT. Any length above 0x7FFFFFFF also turns negative, so
    // callers that need the full range use getValueLengthAsLong.
    return (int)dataLen;
  }

  /**
   * Returns the length of data element value
   *
   * @return the length of the data element value
   */
  public long getValueLengthAsLong()
  {
    return dataLen;
  }

  /**
   * Clear all value fields, detaching contained sequence items from this element
   */
  public void clear()
  {
    // Items are detached before the list is emptied, so removed sequence items no longer point at
    // this element as their parent.
    val.forEach(v -> {if (v instanceof DicomObject) ((DicomObject) v).setParentDataElement(null);});
    val.clear();
  }

  /**
   * Remove the value field
   *
   * @param position  the position of the value to remove
   * @return the value that is removed
   */
  public Object removeValue(int position)
  {
    Object removedValue = val.remove(position);
    // As in clear, a removed sequence item no longer points back to this element.
    if (removedValue instanceof DicomObject) ((DicomObject) removedValue).setParentDataElement(null);
    return removedValue;
  }

  //// TYPE CONVERSION METHODS ////

  /**
   * Gets the string representation of the specified row
   *
   * @param position  the index position of the needed value
   * @return          the String representation of the requested data element, or null if the VR has none
   */
  public String getString(int position) throws DicomException
  {
    return getString(position, true);
  }

  /**
   * Gets the string representation of the specified row
   *
   * @param position  the index position of the needed value
   * @param trim      specifies if the padding of the value is to be trimmed
   * @return          the String representation of the requested data element, or null if the VR has none
   */
  public String getString(int position, boolean trim)
  {
    // Checked before the VR switch because a bulk data reference can stand in for the value of
    // several VRs, and the casts below would fail on it.
    if (getValue(position) instanceof BulkDataReference)
      return ((BulkDataReference)getValue(position)).getDescription();

    switch (dcm_type)
    {
      case 0:
      case 8:
      case 22:
      case 24:
      case 30:
      // For these VRs the description of the value is returned, not its decoded content.
      case 34: return ((DataElementValue) getValue(position)).getDescription();
      case 1:
      case 3:
      case 19:
      case 20:
      case 21:
      case 23:
      case 26:
      case 35:
      case 36:
      { Object val = getValue(position);
        // A null value yields null rather than an exception.
        return val==null ? null : val.toString();
      }
      // VR 2 is always trimmed, whatever the trim flag says, and is decoded with the default
      // charset.
      case 2:
      { byte[] ar = (byte[]) getValue(position);
        int[] pos = ConvertUtils.trim(ar,dcm_type);
        return Jdt.getCharsetCoder().decode(ar, pos[0], pos[1], defaultCharsets);
      }
      case 4:
      case 9:
      case 11:
      case 12:
      case 15:
      case 16:
      case 17:
      case 28:
      // Decoded with the default charset. With trim false, the padding stays in the result.
      case 33:
      {
        byte[] ar = (byte[]) getValue(position);
        if (trim) {
          int[] pos = ConvertUtils.trim(ar, dcm_type);
          return Jdt.getCharsetCoder().decode(ar, pos[0], pos[1], defaultCharsets);
        }

        return Jdt.getCharsetCoder().decode(ar, 0, ar.length, defaultCharsets);
      }
      case 6:
      case 7:
      case 13:
      case 14:
      case 18:
      case 27:
      // These VRs decode with the charsets of the owning object, so the same bytes can read
      // differently depending on that object's charsets.
      case 32:
      {
        byte[] ar = (byte[]) getValue(position);
        if (trim)
        {
          int[] pos = ConvertUtils.trim(ar, dcm_type);
          return Jdt.getCharsetCoder().decode(ar, pos[0], pos[1], dcm.dicomCharsets());
        }

        return Jdt.getCharsetCoder().decode(ar, 0, ar.length, dcm.dicomCharsets());
      }
      case 5:
      {
        ATValue at;
        at = (ATValue) getValue(position);
        int g = at.getGroup();
        int e = at.getElement();
        // Shown as "(group,element)" in hex via DumpUtils.toShortHexString.
        return "(" + DumpUtils.toShortHexString(g) + "," + DumpUtils.toShortHexString(e) + ")";
      }
      case 31:
      {
        double[] doubles = (double[]) getValue(position);
        String s = "";
        int len = doubles.length;
        // Only the first two values are shown, and ";..." marks the rest. {1.0, 2.0, 3.0} gives
        // "1.0;2.0;...", {1.5} gives "1.5" and an empty array gives "".
        if (len > 2) len = 2;
        for (int i = 0; i < len; i++)
        {
          if (i != len - 1) s += doubles[i] + ";";
          else s += doubles[i];
        }
        if (doubles.length > 2) s += ";...";
        return s;
      }
      case 29:
      {
        float[] floats = (float[]) getValue(position);
        String s = "";
        int len = floats.length;
        // Same two-value preview as for doubles: {1.0f, 2.5f, 3.0f} gives "1.0;2.5;...".
        if (len > 2) len = 2;
        for (int i = 0; i < len; i++)
        {
          if (i != len - 1) s += floats[i] + ";";
          else s += floats[i];
        }
        if (floats.length > 2) s += ";...";
        return s;
      }
    }

    // VR type could not be matched to a Java type
    return null;
  }

  /**
   * Sets the string value field for a specific position
   *
   * @param str       the String value to set
   * @param pos       the index position where to set the value field
   * @throws com.garberex.dicom.DicomException when the string is null or cannot be represented in this VR
   */
  public void setString(String str, int pos) throws DicomException
  {
    if (str == null) throw new DicomException("String argument in setString cannot be null. " +
      "Use \"\" to insert an empty String");

    setValue(fromString(str), pos);
  }
  
  /**
   * Appends a string value field
   *
   * @param str       the String value to append
   * @throws com.garberex.dicom.DicomException when the string is null or cannot be represented in this VR
   */
  public void addString(String str) throws DicomException
  {
    if (str == null) throw new DicomException("String argument in addString cannot be null. " +
      "Use \"\" to insert an empty String");
    
    addValue(fromString(str));
  }

  /**
   * Sets the string value field for a specific position
   *
   * @param str       the String value to set
   * @param pos       the index position where to set the value field
   * @param charset   charset the string is in.
   * @throws com.garberex.dicom.DicomException when the string is null or cannot be represented in this VR
   */
  public void setString(String str, int pos, DicomCharset charset) throws DicomException
  {
    if (str == null) throw new DicomException("String argument in setString cannot be null. " +
      "Use \"\" to insert an empty String");

    setValue(fromString(str, new DicomCharset[]{ charset }), pos);
  }
  
  /**
   * Appends a string value field
   *
   * @param str       the String value to append
   * @param charset   charset the string is in.
   * @throws com.garberex.dicom.DicomException when the string is null or cannot be represented in this VR
   */
  public void addString(String str, DicomCharset charset) throws DicomException
  {
    if (str == null) throw new DicomException("String argument in setString cannot be null. " +
      "Use \"\" to insert an empty String");

    addValue(fromString(str, new DicomCharset[]{ charset }));
  }

  /**
   * The returned object is what getValue later yields, so it must match the casts in the getters:
   * byte[] for text VRs, ByteArray for 0/8/22/24/30/34, Long for 1 and 19, Integer for 3 and 21,
   * Short for 23, Float for 26, Double for 20 and BigInteger for 35/36. Parse failures surface as
   * NumberFormatException, not DicomException. The parameter hides the static field of the same
   * name, so VRs 6, 7, 13, 14, 18, 27 and 32 encode with the charsets passed in.
   */
  private Object fromString(String str, DicomCharset[] defaultCharsets) throws DicomException
  {
    switch (dcm_type)
    {
      case 0:
      case 8:
      case 22:
      case 24:
      case 30:
      case 34:
      {
        return new ByteArray(new byte[][] { str.getBytes() });
      }
      case 2:
      case 4:
      case 9:
      case 11:
      case 12:
      case 28:
      case 33:
      {
        return Jdt.getCharsetCoder().encode(str);
      }
      case 35:
      case 36:
      {
        return new BigInteger(str);
      }
      case 1:
      case 19:
      {
        return Long.parseLong(str);
      }
      case 3:
      {
        return Integer.parseInt(str);
      }
      case 23:
      {
        return Short.parseShort(str);
      }
      case 21:
      {
        return Integer.parseInt(str);
      }
      case 15:
      {
        return Jdt.getCharsetCoder().encode(str);
      }
      case 14:
      {
        return Jdt.getCharsetCoder().encode(str, defaultCharsets);
      }
      case 6:
      case 7:
      case 13:
      case 18:
      case 27:
      case 32:
      {
        return Jdt.getCharsetCoder().encode(str, defaultCharsets);
      }
      case 16:
      {
        // How VR 16 is stored depends on the global Jdt.isDSAsString() flag: encoded bytes when it
        // is set, otherwise a Float.
        if (Jdt.isDSAsString()) return Jdt.getCharsetCoder().encode(str);
        else                    return Float.parseFloat(str);
      }
      case 26:
      {
        return Float.parseFloat(str);
      }
      case 20:
      {
        return Double.parseDouble(str);
      }
      case 17:
      {
        // AS accepts only an empty string or exactly four characters, e.g. "045Y", while "45Y" is
        // rejected. The length is counted in chars before encoding.
        if ((str.length() == 0) || (str.length() == 4))
        {
          return Jdt.getCharsetCoder().encode(str);
        }
        else
        {
          throw new DicomException("Type AS has to have 4 bytes fixed.");
        }
      }
    }
    // VR type could not be matched to a Java type
    throw new DicomException("unable to represent " + DDict.getTypeName(getVR()) + 
      " data element from java.lang.String");
  }
  
  private Object fromString(String str) throws DicomException
  {
    // Uses the object's charsets, so setString and addString without a charset follow the object's
    // character set.
    return fromString(str, dcm.dicomCharsets());
  }
  
  public Short getShort(int pos) throws DicomException
  {
    switch (getVR())
    {
    case 23: return (Short)getValue(pos);
    }
    // VR type could not be matched to a Java type
    throw new DicomException("unable to represent " + DDict.getTypeName(getVR()) + 
      " data element as java.lang.Short");
  }

  public void setShort(Short s, int pos) throws DicomException {
    // Null is accepted only for VR 15, where it stores an empty value (byte[0]). For other VRs it
    // is rejected here, before fromShort would unbox it.
    if (s == null && getVR() != 15) throw new DicomException("Short argument can only be null for data elements of VR IS");
    setValue(fromShort(s), pos);
  }
  
  public void addShort(Short s) throws DicomException {
    if (s == null && getVR() != 15) throw new DicomException("Short argument can only be null for data elements of VR IS");
    addValue(fromShort(s));
  }
  
  private Object fromShort(Short s) throws DicomException{
    switch (getVR()) {
    case 23: return s;
    case 15: {
      if (s == null) return new byte[0];
      checkBounds(s.longValue(), MIN_IS, MAX_IS, 15);
      return Jdt.getCharsetCoder().encode(s.toString());
    }
    // US rejects negative shorts such as -1 instead of storing 65535. The value is stored as an
    // Integer, as getInteger and getLong expect.
    case 3: checkBounds(s.longValue(), MIN_US, MAX_US, 3); return s.intValue();
    // Any short fits SL, so no check is needed. It is stored as a Long to match the cast in
    // getLong.
    case 19: return s.longValue();
    case 1: checkBounds(s.longValue(), MIN_UL, MAX_UL, 1); return s.longValue();
    }
    throw new DicomException("unable to represent " + DDict.getTypeName(getVR()) + 
            " data element as java.lang.Short");
  }

  public Integer getInteger(int pos) throws DicomException
  {
    switch (getVR())
    {
    case 3:
    case 21: return (Integer)getValue(pos);
    case 15:
    { byte[] ar = (byte[]) getValue(pos);
      int[] p = ConvertUtils.trim(ar, getVR());
      String s = Jdt.getCharsetCoder().decode(ar,p[0],p[1]);
      // A leading "+" is dropped before parsing. An empty value leaves "", and Integer.valueOf
      // then throws NumberFormatException.
      s=s.startsWith("+") ? s.substring(1) : s;
      return Integer.valueOf(s,10);
    }
    // intValue keeps an SL value exact only within int range, which fromLong enforces.
    case 19 : return ((Long)getValue(pos)).intValue();
    case 23 : return ((Short)getValue(pos)).intValue();
    }
    throw new DicomException("unable to represent " + DDict.getTypeName(getVR()) + 
      " data element as java.lang.Integer");
  }
    
  public void setInteger(Integer i, int pos) throws DicomException
  {
    if (i == null && getVR() != 15) throw new DicomException("Integer argument can only be null for data elements of VR IS");
    setValue(fromInteger(i), pos);
  }
  
  public void addInteger(Integer i) throws DicomException
  {
    if (i == null && getVR() != 15) throw new DicomException("Integer argument can only be null for data elements of VR IS");
    addValue(fromInteger(i));
  }
  
  private Object fromInteger(Integer i) throws DicomException
  {
    switch (getVR()) {
    case 15: {
      if (i == null) return new byte[0];
      checkBounds(i.longValue(), MIN_IS, MAX_IS, 15);
      return Jdt.getCharsetCoder().encode(i.toString());
    }
    // UL rejects negative ints such as -1 rather than storing them as 4294967295.
    case 1: checkBounds(i.longValue(), MIN_UL, MAX_UL, 1); return i.longValue();
    case 19: return i.longValue();
    case 3: checkBounds(i.longValue(), MIN_US, MAX_US, 3); return i;
    // SS accepts -32768..32767. 40000 fails here instead of wrapping to -25536 in shortValue.
    case 23: checkBounds(i.longValue(), MIN_SS, MAX_SS, 23); return i.shortValue();
    }
    throw new DicomException("unable to represent " + DDict.getTypeName(getVR()) + 
    " data element as java.lang.Integer");
  }

  public Long getLong(int pos) throws DicomException
  {
    switch (getVR())
    {
    case 1:
    case 19: return (Long)getValue(pos);
    case 3: return ((Integer)getValue(pos)).longValue();
    case 23: return ((Short)getValue(pos)).longValue();
    case 15:
      { byte[] ar = (byte[]) getValue(pos);
        int[] p = ConvertUtils.trim(ar, getVR());
        String s = Jdt.getCharsetCoder().decode(ar,p[0],p[1]);
        return Long.valueOf(s,10);
      }
    }
    throw new DicomException("unable to represent " + DDict.getTypeName(getVR()) + 
      " data element as java.lang.Integer");
  }
  
  public void setLong(Long l, int pos) throws DicomException
  {
    if (l == null && getVR() != 15) throw new DicomException("Long argument can only be null for data elements of VR IS");
    setValue(fromLong(l), pos);
  }
  
  public void addLong(Long l) throws DicomException
  {
    if (l == null && getVR() != 15) throw new DicomException("Long argument can only be null for data elements of VR IS");
    addValue(fromLong(l));
  }
  
  private Object fromLong(Long l) throws DicomException
  {
    switch (getVR()) {
    case 15: {
      if (l == null) return new byte[0];
      checkBounds(l, MIN_IS, MAX_IS, 15);
      return Jdt.getCharsetCoder().encode(l.toString());
    }
    case 1: checkBounds(l, MIN_UL, MAX_UL, 1); return l;
    case 19: checkBounds(l, MIN_SL, MAX_SL, 19); return l;
    // After the check the cast keeps the value exact, because US fits in an int and SS in a short.
    case 3: checkBounds(l, MIN_US, MAX_US, 3); return (int)l.longValue();
    case 23: checkBounds(l, MIN_SS, MAX_SS, 23); return (short)l.longValue();
    }
    throw new DicomException("unable to represent " + DDict.getTypeName(getVR()) + 
    " data element as java.lang.Integer");
  }

  public Person getPersonName(int pos) throws DicomException
  {
    switch (getVR())
    {
    case 14: return new Person(getString(pos));
    }
    throw new DicomException("unable to represent " + DDict.getTypeName(getVR()) + 
      " data element as a Person Object");
  }

  public void setPersonName(Person p, int pos) throws DicomException
  {
    setValue(fromPersonName(p), pos);
  }

  public void setPersonName(final Person p, final int pos, final DicomCharset singleByteCharset,
    final DicomCharset ideographicCharset, final DicomCharset phoneticCharset) throws DicomException
  {
    setValue(fromPersonName(p, singleByteCharset, ideographicCharset, phoneticCharset), pos);
  }

  public void addPersonName(Person p) throws DicomException
  {
    addValue(fromPersonName(p));
  }

  public void addPersonName(final Person p, final DicomCharset singleByteCharset,
    final DicomCharset ideographicCharset, final DicomCharset phoneticCharset) throws DicomException
  {
    addValue(fromPersonName(p, singleByteCharset, ideographicCharset, phoneticCharset));
  }

  private Object fromPersonName(Person p) throws DicomException
  {
    // Only the first of the object's charsets is used, and it serves all three name component
    // groups.
    DicomCharset charset =  dcm.dicomCharsets()[0];
    return fromPersonName(p, charset, charset, charset);
  }

  private Object fromPersonName(final Person p, final DicomCharset singleByteCharset,
                               final DicomCharset ideographicCharset, final DicomCharset phoneticCharset) throws DicomException {
    switch (getVR()) {
      case 14: return p.encode(singleByteCharset, ideographicCharset, phoneticCharset);
    }
    // VR type could not be matched to a Java type
    throw new DicomException("unable to represent " + DDict.getTypeName(getVR()) +
      " data element as a Person Object");
  }

  public ByteArray getByteArray(int pos) throws DicomException
  {
    switch (getVR())
    {
    case 0:
    case 8:
    case 22:
    case 24:
    case 30:
    case 34:
      return (ByteArray)getValue(pos);
    }
    // VR type could not be matched to a Java type
    throw new DicomException("unable to represent " + DDict.getTypeName(getVR()) + 
      " data element as byte array");
  }

  public void setByteArray(ByteArray b, int pos) throws DicomException
  {
    if (b == null) throw new DicomException("byteArray argument cannot be null.");
    setValue(fromByteArray(b), pos);
  }
  
  public void addByteArray(ByteArray b) throws DicomException
  {
    if (b == null) throw new DicomException("byte array argument cannot be null.");
    addValue(fromByteArray(b));
  }
  
  public Object fromByteArray(ByteArray b) throws DicomException
  {
    switch (getVR()) {
	  case 0:
	  case 8:
	  case 22:
	  case 24:
	  case 30: return b;
	  case 34:
	  try {
	    // The validator's message is kept inside the new exception so its cause stays visible.
	    return DicomDataValidator.getDefault().validateOrThrow(getVR(), b);
	  } catch (DicomException ex) {
        throw new DicomException(String.format("unable to represent %s data element as byte array (%s)", DDict.getTypeName(getVR()),ex.getMessage()));
	  }
    }
    throw new DicomException(String.format("unable to represent %s data element as byte array", DDict.getTypeName(getVR())));
  }
  
  public byte[] getBytes(int pos) throws DicomException
  {
    switch (getVR())
    {
	  case 0:
	  case 8:
	  case 22:
	  case 24:
	  case 30:
	  case 34:
		ByteArray ba = (ByteArray)getValue(pos);
		// Only a ByteArray held in one chunk can be returned as a single byte[].
		if (ba.arrays() == 1)
			return ba.getArray(0);
		else
			throw new DicomException("element to large to be represented as a single byte[] array.");
	  case 2:
	  case 4:
	  case 6:
	  case 7:
	  case 9:
	  case 11:
	  case 12:
	  case 13:
	  case 14:
	  case 15:
	  case 16:
	  case 17:
	  case 18:
	  case 27:
	  case 28:
	  case 32:
	  case 33:
        return (byte[]) getValue(pos);
    }
    // VR type could not be matched to a Java type
    throw new DicomException("unable to represent " + DDict.getTypeName(getVR()) + 
      " data element as byte array");
  }

  public void setBytes(byte[] str, int pos) throws DicomException
  {
    if (str == null) throw new DicomException("byte array argument cannot be null.");
    setValue(fromBytes(str), pos);
  }
  
  public void addBytes(byte[] str) throws DicomException
  {
    if (str == null) throw new DicomException("byte array argument cannot be null.");
    addValue(fromBytes(str));
  }

  public Object fromBytes(byte[] str) throws DicomException
  {
    switch (getVR()) {
	  case 2:
      case 4:
      case 6:
      case 7:
      case 9:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 27:
      case 28:
      case 32:
      // Text VRs keep the given bytes as they are, with no charset conversion or check.
      case 33: return str;
      case 0:
      case 8:
      case 22:
      case 24:
      // Binary VRs are wrapped as a one-chunk ByteArray, and VR 34 is also validated.
      case 30: return new ByteArray(new byte[][] { str });
      case 34:
	  try {
	    return DicomDataValidator.getDefault().validateOrThrow(getVR(), new ByteArray(new byte[][] { str }));
	  } catch (DicomException ex) {
        throw new DicomException(String.format("unable to represent %s data element as byte array (%s)", DDict.getTypeName(getVR()),ex.getMessage()));
	  }
    }
    throw new DicomException(String.format("unable to represent %s data element as byte array", DDict.getTypeName(getVR())));
  }

  public Float getFloat(int pos) throws DicomException
  {
    switch (getVR())
    {
    case 26: return (Float)getValue(pos);
    }
    // VR type could not be matched to a Java type
    throw new DicomException("unable to represent " + DDict.getTypeName(getVR()) + 
      " data element as java.lang.Float");
  }

  public void setFloat(Float f, int pos) throws DicomException
  {
    if (f == null) throw new DicomException("Float argument cannot be null");
    setValue(fromFloat(f), pos);
  }
  
  public void addFloat(Float f) throws DicomException
  {
    if (f == null) throw new DicomException("Float argument cannot be null");
    addValue(fromFloat(f));
  }
  
  public Object fromFloat(Float f) throws DicomException
  {
    switch (getVR())
    {
    case 26: return f;
    }
    throw new DicomException("unable to represent " + DDict.getTypeName(getVR()) + 
      " data element as java.lang.Float");
  }

  
  public Double getDouble(int pos) throws DicomException
  {
    switch (getVR())
    {
    case 20: return (Double)getValue(pos);
    }
    // VR type could not be matched to a Java type
    throw new DicomException("unable to represent " + DDict.getTypeName(getVR()) + 
      " data element as java.lang.Double");
  }

  public void setDouble(Double d, int pos) throws DicomException
  {
    if (d == null) throw new DicomException("Double argument cannot be null");
    setValue(fromDouble(d), pos);
  }
  
  
  public void addDouble(Double d) throws DicomException
  {
    if (d == null) throw new DicomException("Double argument cannot be null");
    addValue(fromDouble(d));
  }
  
  public Object fromDouble(Double d) throws DicomException
  {
    switch (getVR())
    {
    case 20: return d;
    }
    throw new DicomException("unable to represent " + DDict.getTypeName(getVR()) + 
      " data element as java.lang.Double");
  }
  
  public float[] getFloats(int pos) throws DicomException
  {
    switch (getVR())
    {
      case 29: return (float[])getValue(pos);
    }
    // VR type could not be matched to a Java type
    throw new DicomException("unable to represent " + DDict.getTypeName(getVR()) + 
      " data element as float array");
  }

  public void setFloats(float[] f, int pos) throws DicomException
  {
    if (f == null) throw new DicomException("float array argument cannot be null");
    setValue(fromFloats(f), pos);
  }
  
  public void addFloats(float[] f) throws DicomException
  {
    if (f == null) throw new DicomException("float array argument cannot be null");
    addValue(fromFloats(f));
  }
  
  public Object fromFloats(float[] f) throws DicomException
  {
    switch (getVR())
    {
      case 29: return f;
    }
    throw new DicomException("unable to represent " + DDict.getTypeName(getVR()) + 
      " data element as float array");
  }
  
  public double[] getDoubles(int pos) throws DicomException
  {
    switch (getVR())
    {
      case 31: return (double[])getValue(pos);
    }
    // VR type could not be matched to a Java type
    throw new DicomException("unable to represent " + DDict.getTypeName(getVR()) + 
      " data element as double array");
  }

  public void setDoubles(double[] d, int pos) throws DicomException
  {
    if (d == null) throw new DicomException("double array argument cannot be null");
    setValue(fromDoubles(d), pos);
  }
  
  public void addDoubles(double[] d) throws DicomException
  {
    if (d == null) throw new DicomException("double array argument cannot be null");
    addValue(fromDoubles(d));
  }
  
  public Object fromDoubles(double[] d) throws DicomException
  {
    switch (getVR())
    {
      case 31: return d;
    }
    throw new DicomException("unable to represent " + DDict.getTypeName(getVR()) + 
      " data element as double array");
  }    
  
  public DicomObject getSequenceItem(int pos) throws DicomException
  {
    switch (getVR())
    {
    case 10: return (DicomObject)getValue(pos);
    }
    // VR type could not be matched to a Java type
    throw new DicomException("unable to represent " + DDict.getTypeName(getVR()) + 
      " data element as a DicomObject");
  }

  public void setSequenceItem(DicomObject item, int pos) throws DicomException
  {
    setValue(fromDicomObject(item), pos);
  }

  public void addSequenceItem(DicomObject item) throws DicomException
  {
    addValue(fromDicomObject(item));
  }

  public Object fromDicomObject(DicomObject item) throws DicomException
  {
    switch (getVR())
    {
    // The item is bound to this element before it is stored, and clear and removeValue undo this
    // by resetting the parent to null. A null item ends in a NullPointerException here, while a VR
    // other than 10 throws DicomException without touching the item.
    case 10: item.setParentDataElement(this); return item;
    }
    throw new DicomException("unable to represent " + DDict.getTypeName(getVR()) + 
    " data element as DicomObject");
  }

  public ATValue getATValue(int pos) throws DicomException
  {
    switch (getVR())
    {
    case 5: return (ATValue)getValue(pos); 
    }
    // VR type could not be matched to a Java type
    throw new DicomException("unable to represent " + DDict.getTypeName(getVR()) + 
      " data element as a AttributeTag object");
  }

  public void setATValue(ATValue at, int pos) throws DicomException
  {
    if (at == null) throw new DicomException("ATValue argument cannot be null");
    setValue(fromATValue(at), pos);
  }
  
  public void addATValue(ATValue at) throws DicomException
  {
    if (at == null) throw new DicomException("ATValue argument cannot be null");
    addValue(fromATValue(at));
  }
  
  public Object fromATValue(ATValue at) throws DicomException
  {
    switch (getVR())
    {
    case 5: return at;
    }
    throw new DicomException("unable to represent " + DDict.getTypeName(getVR()) + 
      " data element as ATValue");
  }

  public BigDecimal getBigDecimal(final int pos) throws DicomException {
    switch (getVR()) {
      case 16: {
        byte[] ar = (byte[]) getValue(pos);
        // A missing array and a value that is empty after trimming both read as null, not as an
        // exception.
        if (ar == null) return null;
        int[] p = ConvertUtils.trim(ar, 16);
        String s = Jdt.getCharsetCoder().decode(ar, p[0], p[1], defaultCharsets);
        return s.isEmpty() ? null : new BigDecimal(s);
      }
    }
    // VR type could not be matched to a Java type
    throw new DicomException("unable to represent " + DDict.getTypeName(getVR()) +
      " data element as a java.math.BigDecimal object");
  }

  public void setBigDecimal(final BigDecimal bd, final int pos) throws DicomException {
    setValue(fromBigDecimal(bd), pos);
  }

  public void addBigDecimal(final BigDecimal bd) throws DicomException {
    addValue(fromBigDecimal(bd));
  }

  private Object fromBigDecimal(final BigDecimal bd) throws DicomException {
    switch (getVR()) {
      case 16: {
        // Null stores an empty value. toString may use exponent form: new BigDecimal("1E+3") is
        // written as "1E+3", not "1000".
        if (bd == null) return new byte[0];
        return Jdt.getCharsetCoder().encode(bd.toString());
      }
    }
    throw new DicomException("unable to represent " + DDict.getTypeName(getVR()) +
      " data element as java.math.BigDecimal object");
  }
  
  public BigInteger getBigInteger(int pos) throws DicomException
  {
    switch (getVR())
    {
    case 35:
    case 36: return (BigInteger)getValue(pos);
    }
    throw new DicomException(String.format("unable to represent %s data element as a java.math.BigInteger[] object",DDict.getTypeName(getVR())));
  }

	public void setBigInteger(BigInteger bi, int pos) throws DicomException {
	  if (bi == null) throw new DicomException ("BigInteger argument cannot be null.");
	  setValue(fromBigInteger(bi), pos);
	}
	
	public void addBigInteger(BigInteger bi) throws DicomException {
	  if (bi == null) throw new DicomException ("BigInteger argument cannot be null.");
	  addValue(fromBigInteger(bi));
	}
	
	private Object fromBigInteger(BigInteger bi) throws DicomException {
	  switch (getVR()) {
	    // Bounds are inclusive: 2^63-1 fits VR 35 but 2^63 is rejected, and VR 36 rejects any
	    // negative value and 2^64.
	    case 35: checkBounds(bi, MIN_SV, MAX_SV, 35); return bi;
	    case 36: checkBounds(bi, MIN_UV, MAX_UV, 36); return bi;
	  }
	  throw new DicomException(String.format("unable to represent %s data element as a java.math.BigInteger object",DDict.getTypeName(getVR())));
	}

	public BulkDataReference getBulkDataReference(int pos) throws DicomException {
	  switch (getVR())
      {
	    case 0:
	    case 1:
	    case 3:
	    case 8:
	    case 19:
	    case 20:
	    case 22:
	    case 23:
	    case 24:
	    case 26:
	    case 29:
	    case 30:
	    case 31:
	    case 34:
	    case 35:
	    case 36:
	      {
	        Object value = getValue(pos);
	        // Only values set through setBulkDataReference or addBulkDataReference come back. A
	        // regular value of these VRs gives a DicomException naming its class.
	        if (value instanceof BulkDataReference) return (BulkDataReference) value;
	        else throw new DicomException(String.format("Value stored in element is not of type BulkDataReference but %s", value.getClass().getName()));
	      }
      }
      throw new DicomException(String.format("unable to represent %s data element as BulkDataReference.",DDict.getTypeName(getVR())));
      }

	public void setBulkDataReference(BulkDataReference bulkDataReference,int pos) throws DicomException {
	  if (bulkDataReference == null) throw new DicomException("bulkDataReference argument cannot be null.");
	  setValue(fromBulkDataReference(bulkDataReference), pos);
	}
	
	public void addBulkDataReference(BulkDataReference bulkDataReference) throws DicomException {
	  if (bulkDataReference == null) throw new DicomException("bulkDataReference argument cannot be null.");
	  addValue(fromBulkDataReference(bulkDataReference));
	}

	/**
	 * This VR list must match the one in getBulkDataReference so that a stored reference can be
	 * read back.
	 */
	private Object fromBulkDataReference(BulkDataReference bulkDataReference) throws DicomException {
      switch (getVR()) {
        case 0:
        case 1:
        case 3:
        case 8:
        case 19:
        case 20:
        case 22:
        case 23:
        case 24:
        case 26:
        case 29:
        case 30:
        case 31:
        case 34:
        case 35:
        case 36: return bulkDataReference;
      }
      throw new DicomException(String.format("unable to represent %s data element as BulkDataReference",DDict.getTypeName(getVR())));
    }

	/**
	 * Checks if l lies within the interval range described by min and max.
	 *
	 * @param l value to check
	 * @param min minimum value
	 * @param max maximum value
	 * @param t VR type named in the error message
	 * @throws DicomException if the value is not within the interval
	 */
	private static void checkBounds(final long l, final long min, final long max, final int t) throws DicomException {
	  // min and max come from int or long constants widened to long, and both ends are inclusive.
	  if (l < min || l > max) {
	    throw new DicomException("unable to store " + l + " as " + DDict.getTypeName(t) + ": value out of bound [" + min + "," + max + "]");
	  }
	 }

	private static void checkBounds(BigInteger bi, BigInteger min, BigInteger max, int t) throws DicomException {
	  // Both ends are inclusive, so a value equal to min or max is accepted.
	  if (bi.compareTo(min) >= 0 && bi.compareTo(max) <= 0) return;

	  throw new DicomException("unable to store " + bi + " as " + DDict.getTypeName(t) + ": value out of bound [" + min + "," + max + "]");
	 }	
}
