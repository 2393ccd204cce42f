package com.ellerel.pacs.gateway.plugin.aws.healthimaging.types;

import java.util.HashMap;
import java.util.Map;

public class TagsDictionary {
    /**
     * One DICOM attribute. tagHex is the group and element as eight uppercase hex digits, and
     * tagInt is the same number as an int. For example "0020000D" is group 0x0020, element 0x000D,
     * and tagInt is 0x0020000D = 2097165. valueRepresentation is the two-letter DICOM VR code, and
     * keyword is the same string used as the map key.
     */
    public record DicomTag(String tagHex, int tagInt, String keyword, String valueRepresentation) {}

    /**
     * Keyed by keyword, not by tag number. Putting a keyword that is already present replaces the
     * earlier record without any error, so every keyword must stay unique across all init methods.
     * A HashMap keeps no order, so iterating it does not yield tags in numeric order. It is also a
     * plain static HashMap with no locking, so it must be fully filled before any other thread
     * reads it.
     */
    private static final Map<String, DicomTag> dicomTags = new HashMap<>();

    /**
     * Adds the group 0x0020 attributes. Each map key must be identical to the keyword inside its
     * record, because lookups by name return that record. Calling this again re-puts equal records
     * and leaves the map unchanged. Entries are added in ascending tag order only for readability,
     * since the map does not keep that order.
     */
    private static void init0020Tags() {
        // Hex letters in tagHex are uppercase, as in "0020000D" here. Any exact string comparison
        // against tagHex must use the same case.
        dicomTags.put("StudyInstanceUID", new DicomTag("0020000D", 0x0020000D, "StudyInstanceUID", "UI"));
        dicomTags.put("SeriesInstanceUID", new DicomTag("0020000E", 0x0020000E, "SeriesInstanceUID", "UI"));
        dicomTags.put("StudyID", new DicomTag("00200010", 0x00200010, "StudyID", "SH"));
        dicomTags.put("SeriesNumber", new DicomTag("00200011", 0x00200011, "SeriesNumber", "IS"));
        dicomTags.put("AcquisitionNumber", new DicomTag("00200012", 0x00200012, "AcquisitionNumber", "IS"));
        dicomTags.put("InstanceNumber", new DicomTag("00200013", 0x00200013, "InstanceNumber", "IS"));
        dicomTags.put("IsotopeNumber", new DicomTag("00200014", 0x00200014, "IsotopeNumber", "IS"));
        dicomTags.put("PhaseNumber", new DicomTag("00200015", 0x00200015, "PhaseNumber", "IS"));
        dicomTags.put("IntervalNumber", new DicomTag("00200016", 0x00200016, "IntervalNumber", "IS"));
        dicomTags.put("TimeSlotNumber", new DicomTag("00200017", 0x00200017, "TimeSlotNumber", "IS"));
        dicomTags.put("AngleNumber", new DicomTag("00200018", 0x00200018, "AngleNumber", "IS"));
        dicomTags.put("ItemNumber", new DicomTag("00200019", 0x00200019, "ItemNumber", "IS"));
        dicomTags.put("PatientOrientation", new DicomTag("00200020", 0x00200020, "PatientOrientation", "CS"));
        dicomTags.put("OverlayNumber", new DicomTag("00200022", 0x00200022, "OverlayNumber", "IS"));
        dicomTags.put("CurveNumber", new DicomTag("00200024", 0x00200024, "CurveNumber", "IS"));
        dicomTags.put("LUTNumber", new DicomTag("00200026", 0x00200026, "LUTNumber", "IS"));
        dicomTags.put("PyramidLabel", new DicomTag("00200027", 0x00200027, "PyramidLabel", "LO"));
        // ImagePosition (00200030) is a separate tag from ImagePositionPatient (00200032). A
        // lookup by one keyword never returns the other tag.
        dicomTags.put("ImagePosition", new DicomTag("00200030", 0x00200030, "ImagePosition", "DS"));
        dicomTags.put("ImagePositionPatient", new DicomTag("00200032", 0x00200032, "ImagePositionPatient", "DS"));
        // This tag and ImagePosition are both VR DS, but they are separate entries with different
        // tag numbers.
        dicomTags.put("ImageOrientation", new DicomTag("00200035", 0x00200035, "ImageOrientation", "DS"));
        dicomTags.put("ImageOrientationPatient", new DicomTag("00200037", 0x00200037, "ImageOrientationPatient", "DS"));
        dicomTags.put("Location", new DicomTag("00200050", 0x00200050, "Location", "DS"));
        // ImageOrientation (00200035) and ImageOrientationPatient (00200037) are likewise separate
        // tags with separate entries.
        dicomTags.put("FrameOfReferenceUID", new DicomTag("00200052", 0x00200052, "FrameOfReferenceUID", "UI"));
        dicomTags.put("Laterality", new DicomTag("00200060", 0x00200060, "Laterality", "CS"));
        dicomTags.put("ImageLaterality", new DicomTag("00200062", 0x00200062, "ImageLaterality", "CS"));
        dicomTags.put("ImageGeometryType", new DicomTag("00200070", 0x00200070, "ImageGeometryType", "LO"));
        dicomTags.put("MaskingImage", new DicomTag("00200080", 0x00200080, "MaskingImage", "CS"));
        dicomTags.put("ReportNumber", new DicomTag("002000AA", 0x002000AA, "ReportNumber", "IS"));
        dicomTags.put("TemporalPositionIdentifier", new DicomTag("00200100", 0x00200100, "TemporalPositionIdentifier", "IS"));
        dicomTags.put("NumberOfTemporalPositions", new DicomTag("00200105", 0x00200105, "NumberOfTemporalPositions", "IS"));
        dicomTags.put("TemporalResolution", new DicomTag("00200110", 0x00200110, "TemporalResolution", "DS"));
        dicomTags.put("SynchronizationFrameOfReferenceUID", new DicomTag("00200200", 0x00200200, "SynchronizationFrameOfReferenceUID", "UI"));
        dicomTags.put("SOPInstanceUIDOfConcatenationSource", new DicomTag("00200242", 0x00200242, "SOPInstanceUIDOfConcatenationSource", "UI"));
        dicomTags.put("SeriesInStudy", new DicomTag("00201000", 0x00201000, "SeriesInStudy", "IS"));
        dicomTags.put("AcquisitionsInSeries", new DicomTag("00201001", 0x00201001, "AcquisitionsInSeries", "IS"));
        dicomTags.put("ImagesInAcquisition", new DicomTag("00201002", 0x00201002, "ImagesInAcquisition", "IS"));
        dicomTags.put("ImagesInSeries", new DicomTag("00201003", 0x00201003, "ImagesInSeries", "IS"));
        dicomTags.put("AcquisitionsInStudy", new DicomTag("00201004", 0x00201004, "AcquisitionsInStudy", "IS"));
        dicomTags.put("ImagesInStudy", new DicomTag("00201005", 0x00201005, "ImagesInStudy", "IS"));
        dicomTags.put("Reference", new DicomTag("00201020", 0x00201020, "Reference", "LO"));
        dicomTags.put("TargetPositionReferenceIndicator", new DicomTag("0020103F", 0x0020103F, "TargetPositionReferenceIndicator", "LO"));
        dicomTags.put("PositionReferenceIndicator", new DicomTag("00201040", 0x00201040, "PositionReferenceIndicator", "LO"));
        dicomTags.put("SliceLocation", new DicomTag("00201041", 0x00201041, "SliceLocation", "DS"));
        dicomTags.put("OtherStudyNumbers", new DicomTag("00201070", 0x00201070, "OtherStudyNumbers", "IS"));
        dicomTags.put("NumberOfPatientRelatedStudies", new DicomTag("00201200", 0x00201200, "NumberOfPatientRelatedStudies", "IS"));
        dicomTags.put("NumberOfPatientRelatedSeries", new DicomTag("00201202", 0x00201202, "NumberOfPatientRelatedSeries", "IS"));
        dicomTags.put("NumberOfPatientRelatedInstances", new DicomTag("00201204", 0x00201204, "NumberOfPatientRelatedInstances", "IS"));
        dicomTags.put("NumberOfStudyRelatedSeries", new DicomTag("00201206", 0x00201206, "NumberOfStudyRelatedSeries", "IS"));
        dicomTags.put("NumberOfStudyRelatedInstances", new DicomTag("00201208", 0x00201208, "NumberOfStudyRelatedInstances", "IS"));
        dicomTags.put("NumberOfSeriesRelatedInstances", new DicomTag("00201209", 0x00201209, "NumberOfSeriesRelatedInstances", "IS"));
        // This entry covers a range of tags, so its tagHex keeps the "xx" placeholder and is not
        // valid hex, and its tagInt is 0 rather than a real tag. Code that parses tagHex, or looks
        // entries up by tagInt, has to allow for this one entry. A second range entry would also
        // carry tagInt 0, so two such entries could not be told apart by number.
        dicomTags.put("SourceImageIDs", new DicomTag("002031xx", 0x00000000, "SourceImageIDs", "CS"));
        dicomTags.put("ModifyingDeviceID", new DicomTag("00203401", 0x00203401, "ModifyingDeviceID", "CS"));
        dicomTags.put("ModifiedImageID", new DicomTag("00203402", 0x00203402, "ModifiedImageID", "CS"));
        dicomTags.put("ModifiedImageDate", new DicomTag("00203403", 0x00203403, "ModifiedImageDate", "DA"));
        dicomTags.put("ModifyingDeviceManufacturer", new DicomTag("00203404", 0x00203404, "ModifyingDeviceManufacturer", "LO"));
        dicomTags.put("ModifiedImageTime", new DicomTag("00203405", 0x00203405, "ModifiedImageTime", "TM"));
        dicomTags.put("ModifiedImageDescription", new DicomTag("00203406", 0x00203406, "ModifiedImageDescription", "LO"));
        dicomTags.put("ImageComments", new DicomTag("00204000", 0x00204000, "ImageComments", "LT"));
        // With VR AT the attribute's value is itself a tag number, not text. Readers must decode
        // the value as a group and element pair.
        dicomTags.put("OriginalImageIdentification", new DicomTag("00205000", 0x00205000, "OriginalImageIdentification", "AT"));
        dicomTags.put("OriginalImageIdentificationNomenclature", new DicomTag("00205002", 0x00205002, "OriginalImageIdentificationNomenclature", "LO"));
        dicomTags.put("StackID", new DicomTag("00209056", 0x00209056, "StackID", "SH"));
        dicomTags.put("InStackPositionNumber", new DicomTag("00209057", 0x00209057, "InStackPositionNumber", "UL"));
        // With VR SQ the value is a list of nested datasets rather than a single scalar.
        dicomTags.put("FrameAnatomySequence", new DicomTag("00209071", 0x00209071, "FrameAnatomySequence", "SQ"));
        dicomTags.put("FrameLaterality", new DicomTag("00209072", 0x00209072, "FrameLaterality", "CS"));
        dicomTags.put("FrameContentSequence", new DicomTag("00209111", 0x00209111, "FrameContentSequence", "SQ"));
        dicomTags.put("PlanePositionSequence", new DicomTag("00209113", 0x00209113, "PlanePositionSequence", "SQ"));
        dicomTags.put("PlaneOrientationSequence", new DicomTag("00209116", 0x00209116, "PlaneOrientationSequence", "SQ"));
        dicomTags.put("TemporalPositionIndex", new DicomTag("00209128", 0x00209128, "TemporalPositionIndex", "UL"));
        dicomTags.put("NominalCardiacTriggerDelayTime", new DicomTag("00209153", 0x00209153, "NominalCardiacTriggerDelayTime", "FD"));
        dicomTags.put("NominalCardiacTriggerTimePriorToRPeak", new DicomTag("00209154", 0x00209154, "NominalCardiacTriggerTimePriorToRPeak", "FL"));
        dicomTags.put("ActualCardiacTriggerTimePriorToRPeak", new DicomTag("00209155", 0x00209155, "ActualCardiacTriggerTimePriorToRPeak", "FL"));
        dicomTags.put("FrameAcquisitionNumber", new DicomTag("00209156", 0x00209156, "FrameAcquisitionNumber", "US"));
        dicomTags.put("DimensionIndexValues", new DicomTag("00209157", 0x00209157, "DimensionIndexValues", "UL"));
        dicomTags.put("FrameComments", new DicomTag("00209158", 0x00209158, "FrameComments", "LT"));
        dicomTags.put("ConcatenationUID", new DicomTag("00209161", 0x00209161, "ConcatenationUID", "UI"));
        dicomTags.put("InConcatenationNumber", new DicomTag("00209162", 0x00209162, "InConcatenationNumber", "US"));
        dicomTags.put("InConcatenationTotalNumber", new DicomTag("00209163", 0x00209163, "InConcatenationTotalNumber", "US"));
        dicomTags.put("DimensionOrganizationUID", new DicomTag("00209164", 0x00209164, "DimensionOrganizationUID", "UI"));
        // Also VR AT: the stored value names another tag, which identifies a dimension.
        dicomTags.put("DimensionIndexPointer", new DicomTag("00209165", 0x00209165, "DimensionIndexPointer", "AT"));
        // Also VR AT: the stored value names the tag of a functional group.
        dicomTags.put("FunctionalGroupPointer", new DicomTag("00209167", 0x00209167, "FunctionalGroupPointer", "AT"));
        dicomTags.put("UnassignedSharedConvertedAttributesSequence", new DicomTag("00209170", 0x00209170, "UnassignedSharedConvertedAttributesSequence", "SQ"));
        dicomTags.put("UnassignedPerFrameConvertedAttributesSequence", new DicomTag("00209171", 0x00209171, "UnassignedPerFrameConvertedAttributesSequence", "SQ"));
        dicomTags.put("ConversionSourceAttributesSequence", new DicomTag("00209172", 0x00209172, "ConversionSourceAttributesSequence", "SQ"));
        dicomTags.put("DimensionIndexPrivateCreator", new DicomTag("00209213", 0x00209213, "DimensionIndexPrivateCreator", "LO"));
        dicomTags.put("DimensionOrganizationSequence", new DicomTag("00209221", 0x00209221, "DimensionOrganizationSequence", "SQ"));
        dicomTags.put("DimensionIndexSequence", new DicomTag("00209222", 0x00209222, "DimensionIndexSequence", "SQ"));
        dicomTags.put("ConcatenationFrameOffsetNumber", new DicomTag("00209228", 0x00209228, "ConcatenationFrameOffsetNumber", "UL"));
        dicomTags.put("FunctionalGroupPrivateCreator", new DicomTag("00209238", 0x00209238, "FunctionalGroupPrivateCreator", "LO"));
        dicomTags.put("NominalPercentageOfCardiacPhase", new DicomTag("00209241", 0x00209241, "NominalPercentageOfCardiacPhase", "FL"));
        dicomTags.put("NominalPercentageOfRespiratoryPhase", new DicomTag("00209245", 0x00209245, "NominalPercentageOfRespiratoryPhase", "FL"));
        dicomTags.put("StartingRespiratoryAmplitude", new DicomTag("00209246", 0x00209246, "StartingRespiratoryAmplitude", "FL"));
        dicomTags.put("StartingRespiratoryPhase", new DicomTag("00209247", 0x00209247, "StartingRespiratoryPhase", "CS"));
        dicomTags.put("EndingRespiratoryAmplitude", new DicomTag("00209248", 0x00209248, "EndingRespiratoryAmplitude", "FL"));
        dicomTags.put("EndingRespiratoryPhase", new DicomTag("00209249", 0x00209249, "EndingRespiratoryPhase", "CS"));
        dicomTags.put("RespiratoryTriggerType", new DicomTag("00209250", 0x00209250, "RespiratoryTriggerType", "CS"));
        dicomTags.put("RRIntervalTimeNominal", new DicomTag("00209251", 0x00209251, "RRIntervalTimeNominal", "FD"));
        dicomTags.put("ActualCardiacTriggerDelayTime", new DicomTag("00209252", 0x00209252, "ActualCardiacTriggerDelayTime", "FD"));
        dicomTags.put("RespiratorySynchronizationSequence", new DicomTag("00209253", 0x00209253, "RespiratorySynchronizationSequence", "SQ"));
        dicomTags.put("RespiratoryIntervalTime", new DicomTag("00209254", 0x00209254, "RespiratoryIntervalTime", "FD"));
        dicomTags.put("NominalRespiratoryTriggerDelayTime", new DicomTag("00209255", 0x00209255, "NominalRespiratoryTriggerDelayTime", "FD"));
        dicomTags.put("RespiratoryTriggerDelayThreshold", new DicomTag("00209256", 0x00209256, "RespiratoryTriggerDelayThreshold", "FD"));
        dicomTags.put("ActualRespiratoryTriggerDelayTime", new DicomTag("00209257", 0x00209257, "ActualRespiratoryTriggerDelayTime", "FD"));
        dicomTags.put("ImagePositionVolume", new DicomTag("00209301", 0x00209301, "ImagePositionVolume", "FD"));
        dicomTags.put("ImageOrientationVolume", new DicomTag("00209302", 0x00209302, "ImageOrientationVolume", "FD"));
        dicomTags.put("UltrasoundAcquisitionGeometry", new DicomTag("00209307", 0x00209307, "UltrasoundAcquisitionGeometry", "CS"));
        dicomTags.put("ApexPosition", new DicomTag("00209308", 0x00209308, "ApexPosition", "FD"));
        dicomTags.put("VolumeToTransducerMappingMatrix", new DicomTag("00209309", 0x00209309, "VolumeToTransducerMappingMatrix", "FD"));
        // Elements from here to 0020930F use hex letters A to F. They sort after 00209309 in
        // numeric order and before 00209310.
        dicomTags.put("VolumeToTableMappingMatrix", new DicomTag("0020930A", 0x0020930A, "VolumeToTableMappingMatrix", "FD"));
        dicomTags.put("VolumeToTransducerRelationship", new DicomTag("0020930B", 0x0020930B, "VolumeToTransducerRelationship", "CS"));
        dicomTags.put("PatientFrameOfReferenceSource", new DicomTag("0020930C", 0x0020930C, "PatientFrameOfReferenceSource", "CS"));
        dicomTags.put("TemporalPositionTimeOffset", new DicomTag("0020930D", 0x0020930D, "TemporalPositionTimeOffset", "FD"));
        dicomTags.put("PlanePositionVolumeSequence", new DicomTag("0020930E", 0x0020930E, "PlanePositionVolumeSequence", "SQ"));
        dicomTags.put("PlaneOrientationVolumeSequence", new DicomTag("0020930F", 0x0020930F, "PlaneOrientationVolumeSequence", "SQ"));
        dicomTags.put("TemporalPositionSequence", new DicomTag("00209310", 0x00209310, "TemporalPositionSequence", "SQ"));
        dicomTags.put("DimensionOrganizationType", new DicomTag("00209311", 0x00209311, "DimensionOrganizationType", "CS"));
        dicomTags.put("VolumeFrameOfReferenceUID", new DicomTag("00209312", 0x00209312, "VolumeFrameOfReferenceUID", "UI"));
        dicomTags.put("TableFrameOfReferenceUID", new DicomTag("00209313", 0x00209313, "TableFrameOfReferenceUID", "UI"));
        dicomTags.put("DimensionDescriptionLabel", new DicomTag("00209421", 0x00209421, "DimensionDescriptionLabel", "LO"));
        dicomTags.put("PatientOrientationInFrameSequence", new DicomTag("00209450", 0x00209450, "PatientOrientationInFrameSequence", "SQ"));
        dicomTags.put("FrameLabel", new DicomTag("00209453", 0x00209453, "FrameLabel", "LO"));
        dicomTags.put("AcquisitionIndex", new DicomTag("00209518", 0x00209518, "AcquisitionIndex", "US"));
        dicomTags.put("ContributingSOPInstancesReferenceSequence", new DicomTag("00209529", 0x00209529, "ContributingSOPInstancesReferenceSequence", "SQ"));
        dicomTags.put("ReconstructionIndex", new DicomTag("00209536", 0x00209536, "ReconstructionIndex", "US"));
    }
}
