package com.garberex.dicom.dir;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A value of Directory Record Type (0004,1430), PS3.3 section F.5.
 */
public final class DirectoryRecordType {

  private static final Map<String, DirectoryRecordType> TYPES = new LinkedHashMap<String, DirectoryRecordType>();

  public static final DirectoryRecordType PATIENT = define("PATIENT");
  public static final DirectoryRecordType STUDY = define("STUDY");
  public static final DirectoryRecordType SERIES = define("SERIES");
  public static final DirectoryRecordType IMAGE = define("IMAGE");
  public static final DirectoryRecordType RT_DOSE = define("RT DOSE");
  public static final DirectoryRecordType RT_STRUCTURE_SET = define("RT STRUCTURE SET");
  public static final DirectoryRecordType RT_PLAN = define("RT PLAN");
  public static final DirectoryRecordType RT_TREAT_RECORD = define("RT TREAT RECORD");
  public static final DirectoryRecordType PRESENTATION = define("PRESENTATION");
  public static final DirectoryRecordType WAVEFORM = define("WAVEFORM");
  public static final DirectoryRecordType SR_DOCUMENT = define("SR DOCUMENT");
  public static final DirectoryRecordType KEY_OBJECT_DOC = define("KEY OBJECT DOC");
  public static final DirectoryRecordType SPECTROSCOPY = define("SPECTROSCOPY");
  public static final DirectoryRecordType RAW_DATA = define("RAW DATA");
  public static final DirectoryRecordType REGISTRATION = define("REGISTRATION");
  public static final DirectoryRecordType FIDUCIAL = define("FIDUCIAL");
  public static final DirectoryRecordType HANGING_PROTOCOL = define("HANGING PROTOCOL");
  public static final DirectoryRecordType ENCAP_DOC = define("ENCAP DOC");
  public static final DirectoryRecordType HL7_STRUC_DOC = define("HL7 STRUC DOC");
  public static final DirectoryRecordType VALUE_MAP = define("VALUE MAP");
  public static final DirectoryRecordType STEREOMETRIC = define("STEREOMETRIC");
  public static final DirectoryRecordType PALETTE = define("PALETTE");
  public static final DirectoryRecordType IMPLANT = define("IMPLANT");
  public static final DirectoryRecordType IMPLANT_ASSY = define("IMPLANT ASSY");
  public static final DirectoryRecordType IMPLANT_GROUP = define("IMPLANT GROUP");
  public static final DirectoryRecordType PLAN = define("PLAN");
  public static final DirectoryRecordType MEASUREMENT = define("MEASUREMENT");
  public static final DirectoryRecordType SURFACE = define("SURFACE");
  public static final DirectoryRecordType SURFACE_SCAN = define("SURFACE SCAN");
  public static final DirectoryRecordType TRACT = define("TRACT");
  public static final DirectoryRecordType ASSESSMENT = define("ASSESSMENT");
  public static final DirectoryRecordType RADIOTHERAPY = define("RADIOTHERAPY");
  public static final DirectoryRecordType ANNOTATION = define("ANNOTATION");
  public static final DirectoryRecordType PRIVATE = define("PRIVATE");
  // retired types, still met in older file-sets
  public static final DirectoryRecordType OVERLAY = define("OVERLAY");
  public static final DirectoryRecordType MODALITY_LUT = define("MODALITY LUT");
  public static final DirectoryRecordType VOI_LUT = define("VOI LUT");
  public static final DirectoryRecordType CURVE = define("CURVE");
  public static final DirectoryRecordType STORED_PRINT = define("STORED PRINT");
  public static final DirectoryRecordType TOPIC = define("TOPIC");
  public static final DirectoryRecordType VISIT = define("VISIT");
  public static final DirectoryRecordType RESULTS = define("RESULTS");
  public static final DirectoryRecordType INTERPRETATION = define("INTERPRETATION");
  public static final DirectoryRecordType STUDY_COMPONENT = define("STUDY COMPONENT");

  private final String name;

  private DirectoryRecordType(String name) {
    this.name = name;
  }

  private static DirectoryRecordType define(String name) {
    DirectoryRecordType type = new DirectoryRecordType(name);
    TYPES.put(name, type);
    return type;
  }

  /**
   * The type of a (0004,1430) value, null for null; a value the standard does not list keeps its
   * text as name.
   */
  public static DirectoryRecordType get(String name) {
    if (name == null) return null;
    String key = name.trim();
    DirectoryRecordType type = TYPES.get(key);
    return type != null ? type : new DirectoryRecordType(key);
  }

  public String getName() {
    return name;
  }

  public boolean equals(Object o) {
    return o instanceof DirectoryRecordType && ((DirectoryRecordType) o).name.equals(name);
  }

  public int hashCode() {
    return name.hashCode();
  }

  public String toString() {
    return name;
  }
}
