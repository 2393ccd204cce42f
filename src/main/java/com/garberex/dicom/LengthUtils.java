/*
 * Computes how many bytes data elements and sequence items take when encoded, so that defined
 * lengths can be written. calculateDataLength dispatches on the element's type code: sequences
 * recurse through sequenceLength and sequenceItemLength, which in turn call calculateHeaderLength
 * and calculateDataLength for every nested element. The sequence option and each item's or
 * element's length state decide whether delimitation bytes are counted. Computing a sequence's
 * length also overwrites the length field of every item it contains.
 */
package com.garberex.dicom;

import java.util.Enumeration;
import java.util.List;

class LengthUtils {

  /**
   * Rounds an odd length up to the next even one, e.g. 7 becomes 8 while 8 stays 8.
   */
  private static long addOneIfOdd(long n) {
    if ((n & 1) == 1) {
      return n + 1;
    }
    return n;
  }

  /**
   * One separator byte sits between consecutive values, so 3 values need 2; an empty list gives 0
   * rather than -1.
   */
  private static int delimLength(List val) {
    if (val.size() > 0)
      return val.size() - 1;
    else
      return 0;
  }

  /**
   * Every entry must be a byte[]; any other type fails with a ClassCastException.
   */
  private static int byteLength(List val) {
    int len = 0;
    for (int i = 0; i < val.size(); i++) {
      len += ((byte[]) val.get(i)).length;
    }
    return len;
  }

  /**
   * Starts with the 8-byte item tag and length, plus 8 for an item delimitation when the item has
   * undefined length. It then adds header and value length for each enumerated element. Example:
   * undefined-length option, implicit VR, one element holding a single 6-byte value gives 16 + 8 +
   * 6 = 30.
   */
  static long sequenceItemLength(DicomObject si, int ts, int seqLengthOpt, int groupLengthOpt) {
    long len = 0;
    // item tag, plus item delimitation for undefined length
    if (seqLengthOpt == DicomWriter.UNDEFINED_LENGTH_SEQUENCES) {
      len = 8 + 8;
    } else if (seqLengthOpt == DicomWriter.DEFINED_LENGTH_SEQUENCES) {
      len = 8;
    } else if (seqLengthOpt == 8209) {
      // Under option 8209, states 1 and 3 count as defined length; every other state, even an
      // unknown one, adds the delimitation instead of throwing.
      if (si.getSeqItemLenState() == 1
          || si.getSeqItemLenState() == 3) {
        len = 8;
      } else {
        len = 8 + 8;
      }
    } else if (seqLengthOpt == 8208) {
      if (si.getSeqItemLenState() == 1
          || si.getSeqItemLenState() == 2) {
        len = 8 + 8;
      } else {
        len = 8;
      }
    }
    // item content
    Enumeration e = si.enumerateVRs(ts, seqLengthOpt, groupLengthOpt);
    while (e.hasMoreElements()) {
      VR vr = (VR) e.nextElement();
      len += calculateHeaderLength(vr.dcm_type, ts); // header len
      len += calculateDataLength(vr, vr.dcm_type, ts, seqLengthOpt, groupLengthOpt);
    }
    return len;
  }

  private static long sequenceLength(List val, int ts, int seqLengthOpt, int groupLengthOpt) {
    long len = 0;
    for (int i = 0; i < val.size(); i++) {
      DicomObject item = (DicomObject) val.get(i);
      // The computed length is stored on the item as a side effect, replacing any earlier value.
      item.length = LengthUtils.sequenceItemLength(item, ts, seqLengthOpt, groupLengthOpt);
      len += item.length;
    }
    return len;
  }

  /**
   * Only undefined-length sequences gain 8 bytes, for the sequence delimitation item; an unknown
   * option or state throws IllegalArgumentException.
   */
  private static int sequenceHeaderLength(int seqLenState, int seqLengthOpt) {
    final int DEFINEDLENGTH = 0;
    final int UNDEFINEDLENGTH = 8;

    if (seqLengthOpt == DicomWriter.DEFINED_LENGTH_SEQUENCES) {
      return DEFINEDLENGTH;
    } else if (seqLengthOpt == DicomWriter.UNDEFINED_LENGTH_SEQUENCES) {
      return UNDEFINEDLENGTH;
    } else if (seqLengthOpt == 8209) {
      if (seqLenState == 1
          || seqLenState == 3) {
        return DEFINEDLENGTH;
      } else if (seqLenState == 2) {
        return UNDEFINEDLENGTH;
      } else {
        throw new IllegalArgumentException("illegal constant for seqLenState");
      }
    } else if (seqLengthOpt == 8208) {
      if (seqLenState == 1
          || seqLenState == 2) {
        return UNDEFINEDLENGTH;
      } else if (seqLenState == 3) {
        return DEFINEDLENGTH;
      } else {
        throw new IllegalArgumentException("illegal constant for seqLenState");
      }
    } else {
      throw new IllegalArgumentException("illegal constant for seqLenState");
    }
  }

  /**
   * 8 bytes plus an 8-byte item header per value, e.g. 3 fragments give 8 + 24 = 32.
   */
  private static int encapsulatedPixelHeaderLength(List val) {
    return 8 + val.size() * 8;
  }

  /**
   * Only the first value is measured, at 4 bytes per float; a BulkDataReference length is narrowed
   * to int.
   */
  private static int ofLength(List val) {
    if (val.size() == 0) {
      return 0;
    } else if (val.get(0) instanceof float[]) {
      return ((float[]) val.get(0)).length * 4;
    } else if (val.get(0) instanceof BulkDataReference) {
      return (int) ((BulkDataReference) val.get(0)).getLength();
    } else {
      throw new IllegalArgumentException("values of OF VR must be of type float[] or "
                                             + "BulkDataReference");
    }
  }

  private static int odLength(List val) {
    if (val.size() == 0) {
      return 0;
    } else if (val.get(0) instanceof double[]) {
      return ((double[]) val.get(0)).length * 8;
    } else if (val.get(0) instanceof BulkDataReference) {
      return (int) ((BulkDataReference) val.get(0)).getLength();
    } else {
      throw new IllegalArgumentException("values of OD VR must be of type double[] or "
                                             + "BulkDataReference");
    }
  }

  /**
   * Calculates the value length of a data element, padded to an even length.
   * Returns -1 if one of the values has an undefined length.
   */
  static long calculateDataLength(VR vr, int dcm_type, int ts, int seqLengthOpt,
                                  int groupLengthOpt) {
    // A nonzero fixed size means length is size times value count, e.g. size 2 with 3 values gives
    // 6; a lone BulkDataReference returns its own length, unpadded.
    int fix = DDict.getTypeFixed(dcm_type);
    if (fix != 0) {
      // fixed length elements
      if (vr.val.size() == 1 && vr.val.get(0) instanceof BulkDataReference) {
        return ((BulkDataReference) vr.val.get(0)).getLength();
      } else {
        return fix * vr.val.size();
      }
    }

    int len;
    switch (dcm_type) {
      case 10:
        return LengthUtils.addOneIfOdd(sequenceLength(vr.val, ts, seqLengthOpt, groupLengthOpt)
                  + sequenceHeaderLength(vr.seqLenState, seqLengthOpt));
      case 0:
      case 8:
      case 22:
      case 24:
      case 30:
      case 34:
        long valueLength = 0;
        for (Object obj : vr.val) {
          long l = ((DataElementValue) obj).getLength();
          // One value of undefined length makes the whole element undefined.
          if (l == -1) {
            return -1;
          } else {
            valueLength += l;
          }
        }
        // Encapsulated top-level pixel data also needs its item headers counted.
        if ((vr.isTopLevelPixelData()) && TransferSyntax.isEncapsulated(ts)) {
          valueLength += encapsulatedPixelHeaderLength(vr.val);
        }
        valueLength = LengthUtils.addOneIfOdd(valueLength);
        return valueLength;
      case 29:
        len = ofLength(vr.val);
        break;
      case 31:
        len = odLength(vr.val);
        break;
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
        len = byteLength(vr.val);
        break;
      default:
        len = byteLength(vr.val);
    }
    // Values are joined by one separator byte each, e.g. "AB" and "CDE" give 5 + 1 = 6, already
    // even.
    len += delimLength(vr.val);
    return LengthUtils.addOneIfOdd(len);
  }

  /**
   * Implicit VR syntaxes always use an 8-byte header; explicit VR uses 12 bytes for the listed
   * types and 8 for the rest.
   */
  static int calculateHeaderLength(int dcm_type, int ts) {
    // special case = implicit VR
    if (ts == TransferSyntax.ImplicitVRLittleEndian
        || ts == TransferSyntax.GEPrivate) {
      return 8;
    } else {
      switch (dcm_type) {
        case 0:
        case 8:
        case 10:
        case 22:
        case 24:
        case 27:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
          return 12;
        default:
          return 8;
      }
    }
  }

}
