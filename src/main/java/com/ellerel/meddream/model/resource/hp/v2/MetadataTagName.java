/*
 * Pairs a DICOM attribute keyword with its tag text, or with a wildcard or keyword in place of a
 * tag, and renders each pair as "name[tag]". getNameList collects that rendering for every
 * constant in declaration order.
 */
package com.ellerel.meddream.model.resource.hp.v2;

import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;

/**
 * Lombok builds the constructor from the fields in declaration order, so each constant's first
 * argument becomes name and its second becomes tag.
 */
@AllArgsConstructor
public enum MetadataTagName {

    /**
     * toString gives "name[tag]", for example "Manufacturer[0008,0070]".
     */
    MANUFACTURER("Manufacturer", "0008,0070"),
    STATION_NAME("StationName", "0008,1010"),
    MANUFACTURER_MODEL_NAME("ManufacturerModelName", "0008,1090"),
    DEVICE_SERIAL_NUMBER("DeviceSerialNumber", "0018,1000"),
    ACQUISITION_DEVICE_PROCESSING_DESCRIPTION("AcquisitionDeviceProcessingDescription", "0018,1400"),
    INSTITUTION_NAME("InstitutionName", "0008,0080"),
    SERIES_NUMBER("SeriesNumber", "0020,0011"),
    VIEW_CODE_SEQUENCE("ViewCodeSequence", "0054,0220"),
    BODY_PART_EXAMINED("BodyPartExamined", "0018,0015"),
    BREAST_IMPLANT_PRESENT("BreastImplantPresent", "0028,1300"),
    CONTRAST_BOLUS_AGENT("ContrastBolusAgent", "0018,0010"),
    ROTATION_DIRECTION("RotationDirection", "0018,1140"),
    IMAGE_TYPE("ImageType", "0008,0008"),
    PATIENT_ORIENTATION("PatientOrientation", "0020,0020"),
    VIEW_POSITION("ViewPosition", "0018,5101"),
    ANATOMIC_REGION_SEQUENCE("AnatomicRegionSequence", "0008,2218"),
    PROTOCOL_NAME("ProtocolName", "0018,1030"),
    PRIMARY_ANATOMIC_STRUCTURE_SEQUENCE("PrimaryAnatomicStructureSequence", "0008,2228"),
    SAMPLES_PER_PIXEL("SamplesPerPixel", "0028,0002)"),
    IMAGE_LATERALITY("ImageLaterality", "0020,0062"),
    FRAME_LATERALITY("FrameLaterality", "0020,9072"),
    /**
     * These entries hold a wildcard or keyword instead of a numeric tag. LATERALITY and
     * LATERALITY_ALL share the name "Laterality" and differ only by tag.
     */
    LATERALITY("Laterality", "0020,006X"),
    LATERALITY_ALL("Laterality", "All"),
    VIEW_POSITION_ANY("ViewPosition", "ANY");

    private final String name;
    private final String tag;

    /**
     * The private name field is separate from Enum.name(), which still returns the constant
     * identifier such as "MANUFACTURER"; valueOf expects that identifier, not this formatted text.
     */
    public @Override
    String toString() {
        return String.format("%s[%s]", name, tag);
    }

    /**
     * Each constant yields one entry, so the two Laterality constants appear as
     * "Laterality[0020,006X]" and "Laterality[All]".
     */
    public static List<String> getNameList() {
        return Arrays.stream(MetadataTagName.values()).map(MetadataTagName::toString).toList();
    }
}
