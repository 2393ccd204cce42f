package com.ellerel.dicom.library.manual;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.dcm4che3.data.ElementDictionary;

/**
 * class presenting dicom tag. holds group, element, vr, length of value and the tag value in byte array.
 */
@Getter
@Setter
public class DicomTag {

  /**
   * set of strings of VRs representing encoded strings with dicom tag character set.
   */
  private static final Set<String> UTF_BYTES_SET = new HashSet<>(
      Arrays.asList("UT", "DS", "DA", "DT",
          "IS", "UI", "CS", "LO", "LT", "PN", "SH", "TM", "AE", "AS", "IS", "ST", "UC", "UT", "UR"));

  private static final Set<String> BIN_DATA = new HashSet<>(
      Arrays.asList("OB", "OF", "OW", "OD", "OL"));

  /**
   * array of bytes presenting tag value.
   */
  private ByteArray array = new ByteArray();
  /**
   * position of tag.
   */
  private long pos = 0;
  /**
   * length of tag.
   */
  private int len = 0;
  /**
   * group of tag.
   */
  private int group = 0;
  /**
   * element of tag.
   */
  private int element = 0;

  /**
   * VR of tag.
   */
  private String vr = "";

  /**
   * VR of tag in raw.
   */
  private String rawVr = "";

  /**
   * length of value.
   */
  private int vl = 0;

  /**
   * position of value.
   */
  private long position = 0;
  /**
   * tag items.
   */
  private List<DicomTag> items = new ArrayList<>();
  /**
   * tag is updated.
   */
  private boolean updated = false;


  /**
   * constructor. byte array endian set to LITTLE_ENDIAN
   */
  DicomTag() {
    // DICOM's default encoding is little endian. setEndian switches the value array when the data
    // is big endian.
    array.setEndian(ByteOrder.LITTLE_ENDIAN);
  }

  /**
   * add to len that is tag whole length.
   *
   * @param length to be added to len
   */
  public void addLen(int length) {
    // Adds to the running whole-tag length. A negative length shrinks it.
    len = len + length;
  }

  /**
   * method returns tag vr. if vr is empty, then vr is looked up in StandardElementDictionary.
   */
  public String getVr() {
    // The VR is looked up in the standard dictionary once and cached in vr, so later calls skip
    // the lookup. rawVr is left unchanged and keeps the raw VR for dumps.
    if (vr.isEmpty()) {
      ElementDictionary dictionary = ElementDictionary.getStandardElementDictionary();
      vr = dictionary.vrOf(Config.toTag(group, element)).toString();
    }
    return vr;
  }

  public void setVr(String vr) {
    // Both fields are set, so an explicitly set VR is also what the dump shows.
    this.vr = vr;
    this.rawVr = vr;
  }


  /**
   * sets byte order of the tag value array.
   *
   * @param endian of tag
   */
  public void setEndian(ByteOrder endian) {
    array.setEndian(endian);
  }

  public ByteOrder getEndian() {
    return array.getEndian();
  }

  @Override
  public String toString() {
    return "pos:" + pos + ";len:" + len + ";" + toStringShort();
  }

  /**
   * provides data dump with value
   *
   * @return tag verbose data
   */
  String toStringShort() {
    return getShortDump(true);
  }

  /**
   * outputs string with (group, element) type and VL
   *
   * @param withValue if true, then is value included in string
   * @return short dump string
   */
  String getShortDump(boolean withValue) {

    // For example, group 0x8 and element 0x16 give "(0008,0016) ".
    String str = "(" + formatTag(Integer.toHexString(group)) + ","
        + formatTag(Integer.toHexString(element)) + ") ";
    // Items carry no VR, so only their length is shown. Delimiter tags get nothing after the tag.
    if (isStartItemTag()) {
      str += " " + vl;
    } else if (!isEndTag()) {
      str += rawVr + " " + vl;
      if (withValue && vlHasLength()) {
        str += " \"" + value() + "\"";
      }
    }

    return str;
  }

  /**
   * convert to hex 4 length formated string, into dicom tag
   *
   * @param hex hex string
   * @return 4 length dicom tag
   */
  public static String formatTag(String hex) {
    StringBuilder stringBuilder = new StringBuilder(hex);
    // Pads with leading zeros and upper-cases, e.g. "10" becomes "0010" and "7fe0" becomes "7FE0".
    while (stringBuilder.length() != 4) {
      stringBuilder.insert(0, "0");
    }
    return stringBuilder.toString().toUpperCase();

  }

  /**
   * getValue if group tag is not item/delimitation group and length is not big > 200
   *
   * @return String - value
   */
  private String value() {
    // Tags in group FFFE (items and delimiters) and values over 200 bytes print as empty, which
    // keeps dumps short.
    return group != 0xfffe && vl <= 200 ? getValue() : "";
  }


  /**
   * clear object
   */
  void clear() {
    if (this.array != null) {
      this.array.clear();
    }
    pos = 0;
    len = 0;
    group = 0;
    element = 0;

    vr = "";
    rawVr = "";
    vl = 0;
    position = 0;
    // The list is emptied in place, so any caller holding a reference to it sees it empty too.
    this.items.clear();
  }

  /**
   * method returns length of array in bytes.
   *
   * @return int length of array in bytes
   */
  public int getLength() {
    return this.array.length();
  }


  /**
   * return value from vr.
   *
   * @return String the value
   */
  public String getValue() {

    String value = "";
    // Called for its side effect: the checks below read the vr field directly, so it has to be
    // filled first.
    getVr();
    //if VR equals SQ or vl length is none or tag is start item or end tag
    if ("SQ".equals(vr) || !vlHasLength() || isStartItemTag() || isEndTag()) {
      return value;
    }

    // The value is the last vl bytes of the array, e.g. with length 12 and vl 4, reading starts at
    // 8. A zero vl leaves no bytes available and returns "".
    array.setPosition(array.length() - vl);
    if (!array.bytesAvailable()) {
      return "";
    }

    if (UTF_BYTES_SET.contains(vr)) {
      value = array.readUTFBytes(vl);
      // The position goes back to 0 after each read, so the next call starts from the beginning of
      // the array.
      array.setPosition(0);
      return value;
    }

    // These checks are independent of each other. A VR in none of the sets returns "".
    if (BIN_DATA.contains(vr)) {
      value = array.byteToDec();
    }
    if ("FD".equals(vr)) {
      value = array.readDoubleString();
    }
    if ("FL".equals(vr)) {
      value = array.readFloatString();
    }
    if ("UL".equals(vr)) {
      value = array.readUnsignedIntString();
    }
    if ("SL".equals(vr)) {
      value = getSL();
    }
    if ("SS".equals(vr)) {
      value = getSSUS(true);
    }
    if ("US".equals(vr)) {
      value = getSSUS(false);
    }
    array.setPosition(0);

    return value;
  }

  /**
   * method returns vr value for SL VR type.
   *
   * @return String SL values with delimiter '\'
   */
  private String getSL() {
    // Each SL entry is 4 bytes, so vl 12 reads three values joined with DICOM's backslash
    // separator, e.g. "1\-2\3".
    if (vl <= 4) {
      return array.readIntString();
    }

    StringBuilder value = new StringBuilder();
    for (int j = 0; j < vl; j = j + 4) {
      if (j > 0) {
        value.append("\\");
      }
      value.append(array.readIntString());
    }
    return value.toString();
  }

  /**
   * get signed or unsigned short string depending on parameter.
   *
   * @param signed Whether the original string was signed or unsigned (true if signed)
   * @return String with many shorts separated by \
   */
  private String getSSUS(boolean signed) {
    // Short.SIZE / 8 is 2 bytes per entry, so vl 6 yields three backslash-separated values.
    if (vl <= (Short.SIZE / 8)) {
      return getSSUSValue(signed);
    }
    StringBuilder value = new StringBuilder();
    for (int j = 0; j < vl; j = j + (Short.SIZE / 8)) {
      if (j > 0) {
        value.append("\\");
      }
      value.append(getSSUSValue(signed));
    }
    return value.toString();
  }

  private String getSSUSValue(boolean signed) {
    if (signed) {
      return array.readShortString();
    }
    return array.readUnsignedShortString();
  }

  /**
   * method returns if tag contains start item group and element values.
   *
   * @return boolean true if tag contains start item group and element values
   */
  public boolean isStartItemTag() {
    return group == 0xfffe && element == 0xe000;
  }

  /**
   * method checks if value length is determined.
   *
   * @return boolean true if value length is determined
   */
  public boolean vlHasLength() {
    //0xFFFFFFFF (-1) indicates undefined length
    return vl > -1;
  }


  /**
   * method returns if tag contains end group and element values.
   *
   * @return boolean true if tag contains end group and element values
   */
  public boolean isEndTag() {
    // Matches both the item delimiter (E00D) and the sequence delimiter (E0DD).
    return group == 0xfffe && (element == 0xe00d || element == 0xe0dd);
  }

  /**
   * method returns if tag contains end of sequence group and element values.
   *
   * @return boolean true if tag contains end of sequence group and element values
   */
  public boolean isEndSqTag() {
    return group == 0xfffe && element == 0xe0dd;
  }

  /**
   * method returns if tag contains end of item group and element values.
   *
   * @return boolean true if tag contains end of item group and element values
   */
  public boolean isEndItemTag() {
    return group == 0xfffe && element == 0xe00d;
  }

}
