package com.garberex.dicom;

import com.garberex.dicom.charset.DicomCharsetCoder;
import com.garberex.log.DefaultJdtLoggerFactory;
import com.garberex.log.JdtLoggerFactory;

import java.util.Date;

/**
 * Enables environment settings.
 */
public final class Jdt {
  /**
   * Must stay above the version constants. Initializing them loads JdtBuild, which fetches its
   * logger from this factory while Jdt is still initializing, so a field declared later would
   * still be null at that point.
   */
  private static JdtLoggerFactory jdtLoggerFactory = new DefaultJdtLoggerFactory();
  private static DicomCharsetCoder dicomCharsetCoder;

  // private constructor to prevent instantiation
  private Jdt() {};

  /**
   * These five constants are copied once from JdtBuild at class load. If no version source is
   * found they hold "9", "99", 9999, "nobranch" and 0.
   */
  public final static String MAJOR_VERSION = JdtBuild.getMajorVersion();

  public final static String MINOR_VERSION = JdtBuild.getMinorVersion();

  public final static int BUILD = JdtBuild.getBuild();

  public final static long BUILDTIME = JdtBuild.getBuildTime();

  public final static String BRANCH = JdtBuild.getBranch();

  public final static String DEFAULT_IMPLEMENTATION_CLASS_UID = "1.2.826.0.1.3680043.2.60.0.1";

  /**
   * Major and minor are joined with no separator: major "9", minor "99" and build 9999 give
   * "jdt999_9999".
   */
  public final static String DEFAULT_IMPLEMENTATION_VERSION_NAME = "jdt" + MAJOR_VERSION
      + MINOR_VERSION + "_" + BUILD;

  /**
   * Every setting here is a JVM-wide static shared by all callers. Each flag starts with the same
   * default its system property uses.
   */
  private static boolean dsAsString = true;
  private static boolean fixDA = false;
  private static boolean noSeqDelim = false;
  private static boolean keepPN = true;
  private static boolean lookupDDict = false;
  private static boolean throwCodingException = false;
  private static boolean usePlatformCharset = false;
  private static boolean readFileMetaImplicit = false;
  private static boolean pnAsByteArray = false;
  private static boolean undefLengthSeq = true;
  private static boolean grouplengths = true;
  private static boolean readincompletetag = false;
  private static boolean autoTrim = true;
  private static boolean allowSignedLUTData = true;
  private static boolean alwaysUseDDict = false;
  private static boolean parseUNAsILE = false;
  /**
   * 2^32 - 1, the largest value setMaxDataElementLength accepts.
   */
  private static long maxDataElementLength = 4294967295L;

  private static String IMPLEMENTATION_CLASS_UID = DEFAULT_IMPLEMENTATION_CLASS_UID;
  private static String IMPLEMENTATION_VERSION_NAME = DEFAULT_IMPLEMENTATION_VERSION_NAME;

  /**
   * The match against shouldEqual ignores case. An absent property uses defVal, and any other
   * text, such as "yes" or "1", counts as false.
   */
  private static boolean getSystemProperty(String property, String defVal, String shouldEqual) {
    return System.getProperty(property, defVal).equalsIgnoreCase(shouldEqual);
  }

  static {
    dicomCharsetCoder = new DicomCharsetCoder();
    // Properties are read only once, here. Later System.setProperty calls have no effect, and only
    // the setters change these values afterwards.
    dsAsString = getSystemProperty("jdt.types.dsstring", "true", "true");
    fixDA = getSystemProperty("jdt.types.fixda", "false", "true");
    noSeqDelim = getSystemProperty("jdt.types.noseqdelim", "false", "true");
    keepPN = getSystemProperty("jdt.types.keeppn", "true", "true");
    lookupDDict = getSystemProperty("jdt.types.lookupddict", "false", "true");
    throwCodingException = getSystemProperty("jdt.charsets.throwcodingexception", "false", "true");
    usePlatformCharset = getSystemProperty("jdt.charsets.useplatformcharset", "false", "true");
    readFileMetaImplicit = getSystemProperty("jdt.types.readfilemetaimplicit", "false", "true");
    pnAsByteArray = getSystemProperty("jdt.types.pnasbytearray", "false", "true");
    undefLengthSeq = getSystemProperty("jdt.io.undeflengthseq", "true", "true");
    grouplengths = getSystemProperty("jdt.io.grouplengths", "true", "true");
    autoTrim = getSystemProperty("jdt.types.autotrim", "true", "true");
    allowSignedLUTData = getSystemProperty("jdt.imageio.signedlut", "true", "true");
    alwaysUseDDict = getSystemProperty("jdt.types.alwaysuseddict", "false", "true");
    parseUNAsILE = getSystemProperty("jdt.types.parseunasile", "false", "true");

  }

  /**
   * Get the version string.
   *
   * @return the version string.
   *
   */
  public static String getVersion() {
    return "JDT " + MAJOR_VERSION + "." + MINOR_VERSION;
  }

  /**
   * Get the build number.
   *
   * @return the build number.
   *
   */
  public static int getBuild() {
    return BUILD;
  }

  /**
   * Get the build date as long
   *
   * @return the build time.
   *
   */
  public static long getBuildTime() {
    return BUILDTIME;
  }

  /**
   * Get the about information string
   *
   * @return the about string.
   *
   */
  public static String getAboutInfo() {
    return getVersion() + " (c) 1999 - 2018 Examplesoft (www.examplesoft.example)";
  }

  /**
   * Should DS Attributes be returned as a String?
   *
   * @return if a DS Attribute will be returned as a String.
   *
   */
  public static boolean isDSAsString() {
    return dsAsString;
  }

  /**
   * Set if DS Attributes should be returned as a String
   */
  public static void setDSAsString(boolean b) {
    dsAsString = b;
  }

  /**
   * Should DA Attributes be fixed before writing.
   *
   * @return if a DA Attribute will be fixed before writing.
   *
   */
  public static boolean isFixDA() {
    return fixDA;
  }

  /**
   * Set if DA Attributes should be fixed before writing.
   */
  public static void setFixDA(boolean b) {
    fixDA = b;
  }

  /**
   * Should sequence delimitation be omitted?
   *
   * @return the no sequence delimitation setting.
   *
   */
  public static boolean isNoSeqDelim() {
    return noSeqDelim;
  }

  /**
   * Set the no sequence delimitation setting.
   */
  public static void setNoSeqDelim(boolean b) {
    noSeqDelim = b;
  }

  /**
   * Should "PN" Attributes be kept as they are.
   *
   * @return the keep "PN" setting.
   *
   */
  public static boolean isKeepPN() {
    return keepPN;
  }

  /**
   * Set the keep "PN" setting.
   */
  public static void setKeepPN(boolean b) {
    keepPN = b;
  }

  /**
   * Should a DicomObject lookup the dictionary for the value to return?
   *
   * @return Indicates if the DicomObject looks up the dictionary for the value to return.
   *
   */
  public static boolean isLookupDDict() {
    return lookupDDict;
  }

  /**
   * Sets whether the DicomObject looks up the dictionary for the value to return.
   */
  public static void setLookupDDict(boolean b) {
    lookupDDict = b;
  }

  /**
   * Should the file meta information be read implicitly?
   *
   * @return the read file meta implicit setting.
   */
  public static boolean isReadFileMetaImplicit() {
    return readFileMetaImplicit;
  }

  /**
   * Set whether the file meta information is read implicitly.
   */
  public static void setReadFileMetaImplicit(boolean b) {
    readFileMetaImplicit = b;
  }

  /**
   * Should "PN" Attributes be returned as a byte[]?
   *
   * @return if a "PN" Attribute will be returned as a byte[].
   *
   */
  public static boolean isPNAsByteArray() {
    return pnAsByteArray;
  }

  /**
   * Set if "PN" Attributes should be returned as a byte[].
   */
  public static void setPNAsByteArray(boolean b) {
    pnAsByteArray = b;
  }

  /**
   * @return whether sequences are written with undefined length by default.
   */
  public static boolean isWriteDefaultUndefLenSequences() {
    return undefLengthSeq;
  }

  /**
   * Indicates whether sequences are written with undefined length by default.
   *
   * @param b The undefLengthSeq to set.
   */
  public static void setWriteDefaultUndefLenSequences(boolean b) {
    Jdt.undefLengthSeq = b;
  }

  /**
   * @return Returns whether group lengths are written by default.
   */
  public static boolean isWriteDefaultGroupLengths() {
    return grouplengths;
  }

  /**
   * Indicate whether the writer writes group lengths by default.
   *
   * @param b true indicates the writer will write group lengths.
   */
  public static void setWriteDefaultGroupLengths(boolean b) {
    grouplengths = b;
  }

  /**
   * No system property feeds this flag, so only the setter moves it off false.
   */
  public static boolean isReadIncompleteTag() {
    return readincompletetag;
  }

  public static void setReadIncompleteTag(boolean b) {
    readincompletetag = b;
  }

  public static boolean isAutoTrim() {
    return autoTrim;
  }

  public static void setAutoTrim(boolean b) {
    autoTrim = b;
  }

  public static boolean isAlwaysUseDDict() {
    return alwaysUseDDict;
  }

  public static void setAlwaysUseDDict(boolean alwaysUseDDict) {
    Jdt.alwaysUseDDict = alwaysUseDDict;
  }

  public static boolean isParseUNAsILE() {
    return parseUNAsILE;
  }

  public static void setParseUNAsILE(boolean parseUNAsILE) {
    Jdt.parseUNAsILE = parseUNAsILE;
  }

  /**
   * Replacing the factory does not change JdtBuild's logger, which was fetched once when that
   * class loaded.
   */
  public static void setJdtLoggerFactory(JdtLoggerFactory jdtLoggerFactory) {
    Jdt.jdtLoggerFactory = jdtLoggerFactory;
  }

  public static JdtLoggerFactory getJdtLoggerFactory() {
    return jdtLoggerFactory;
  }

  public static DicomCharsetCoder getCharsetCoder() {
    return dicomCharsetCoder;
  }

  /**
   * Print version information.
   */
  public static void main(String[] args) {
    System.out.println("Examplesoft JDT");
    System.out.println("Version: " + MAJOR_VERSION + "." + MINOR_VERSION);
    System.out.println("Build: " + BUILD);
    // BUILDTIME is treated as epoch milliseconds, so the fallback value 0 prints the epoch origin.
    System.out.println("Buildtime: " + new Date(BUILDTIME));
    System.out.println("Branch: " + BRANCH);
  }

  public static boolean isThrowCodingException() {
    return throwCodingException;
  }

  public static void setThrowCodingException(boolean b) {
    throwCodingException = b;
  }

  public static boolean isUsePlatformCharset() {
    return usePlatformCharset;
  }

  public static void setUsePlatformCharset(boolean b) {
    usePlatformCharset = b;
  }

  public static void setImplementationClassUID(String uid) {
    IMPLEMENTATION_CLASS_UID = uid;
  }

  public static String getImplementationClassUID() {
    return IMPLEMENTATION_CLASS_UID;
  }

  public static void setImplementationVersionName(String name) {
    // A null name throws NullPointerException here. 16 characters are accepted and 17 are
    // rejected.
    if (name.length() > 16) {
      throw
        new IllegalArgumentException("Implementation Version Name cannot exceed 16 characters");
    }
    IMPLEMENTATION_VERSION_NAME = name;
  }

  public static String getImplementationVersionName() {
    return IMPLEMENTATION_VERSION_NAME;
  }

  public static long getMaxDataElementLength() {
    return maxDataElementLength;
  }

  public static void setMaxDataElementLength(long maxDataElementLength) {
    // Accepts 1 through 2^32 - 1. Zero, negatives and 2^32 are rejected.
    if (maxDataElementLength <= 0
        || maxDataElementLength >= (1L << 32)) {
      throw
        new IllegalArgumentException("Maximum Data Element Length must be between 0 and 2^32");
    }
    Jdt.maxDataElementLength = maxDataElementLength;
  }

  public static boolean isAllowSignedLUTData() {
    return allowSignedLUTData;
  }

  public static void setAllowSignedLUTData(boolean allowSignedLUTData) {
    Jdt.allowSignedLUTData = allowSignedLUTData;
  }
}
