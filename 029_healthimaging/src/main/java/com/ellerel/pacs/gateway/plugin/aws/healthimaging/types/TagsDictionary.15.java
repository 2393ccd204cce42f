package com.ellerel.pacs.gateway.plugin.aws.healthimaging.types;

import java.util.HashMap;
import java.util.Map;

/**
 * Static lookup table from DICOM keyword to tag number and value representation. Entries exist
 * only after the init methods have run, and looking up a keyword that was never added returns null
 * from the map.
 */
public class TagsDictionary {

    /**
     * One dictionary row. tagHex is the group and element as eight uppercase hex digits, and
     * tagInt is the same value as an int: for "4008010A", group 0x4008 and element 0x010A give
     * 0x4008010A. The two must be edited together, since nothing here checks that they agree.
     * Every concrete tag in this file is below 0x80000000, so tagInt stays positive. Because the
     * width is fixed and the digits are uppercase, sorting by tagHex gives the same order as
     * sorting by tagInt. valueRepresentation is normally a two-letter VR code.
     */
    public record DicomTag(String tagHex, int tagInt, String keyword, String valueRepresentation) {}

    /**
     * Keyed by keyword, not by tag number. HashMap.put replaces an earlier entry with the same
     * key, so keywords must be unique across all init methods; otherwise a later put silently
     * overwrites an earlier tag. The map gives no ordering, so iteration does not follow tag
     * number. It is a plain mutable HashMap shared through a static field, so it should be fully
     * filled before it is read.
     */
    private static final Map<String, DicomTag> dicomTags = new HashMap<>();

    /**
     * Fills the map with group 4xxx entries, from 0x4000 up to 0x4FFE. Entries are grouped into
     * methods by the first hex digit of the group, so each method holds only entries of that
     * range. Entries are written in ascending tag order only to make them easy to read; the map
     * doesn't depend on that order.
     */
    private static void init4xxxTags() {
        dicomTags.put("Arbitrary", new DicomTag("40000010", 0x40000010, "Arbitrary", "LT"));
        dicomTags.put("TextComments", new DicomTag("40004000", 0x40004000, "TextComments", "LT"));
        dicomTags.put("ResultsID", new DicomTag("40080040", 0x40080040, "ResultsID", "SH"));
        dicomTags.put("ResultsIDIssuer", new DicomTag("40080042", 0x40080042, "ResultsIDIssuer", "LO"));
        dicomTags.put("ReferencedInterpretationSequence",
                new DicomTag("40080050", 0x40080050, "ReferencedInterpretationSequence", "SQ"));
        dicomTags.put("ReportProductionStatusTrial",
                new DicomTag("400800FF", 0x400800FF, "ReportProductionStatusTrial", "CS"));
        dicomTags.put("InterpretationRecordedDate",
                new DicomTag("40080100", 0x40080100, "InterpretationRecordedDate", "DA"));
        dicomTags.put("InterpretationRecordedTime",
                new DicomTag("40080101", 0x40080101, "InterpretationRecordedTime", "TM"));
        dicomTags.put("InterpretationRecorder",
                new DicomTag("40080102", 0x40080102, "InterpretationRecorder", "PN"));
        dicomTags.put("ReferenceToRecordedSound",
                new DicomTag("40080103", 0x40080103, "ReferenceToRecordedSound", "LO"));
        dicomTags.put("InterpretationTranscriptionDate",
                new DicomTag("40080108", 0x40080108, "InterpretationTranscriptionDate", "DA"));
        dicomTags.put("InterpretationTranscriptionTime",
                new DicomTag("40080109", 0x40080109, "InterpretationTranscriptionTime", "TM"));
        dicomTags.put("InterpretationTranscriber",
                new DicomTag("4008010A", 0x4008010A, "InterpretationTranscriber", "PN"));
        dicomTags.put("InterpretationText",
                new DicomTag("4008010B", 0x4008010B, "InterpretationText", "ST"));
        dicomTags.put("InterpretationAuthor",
                new DicomTag("4008010C", 0x4008010C, "InterpretationAuthor", "PN"));
        dicomTags.put("InterpretationApproverSequence",
                new DicomTag("40080111", 0x40080111, "InterpretationApproverSequence", "SQ"));
        dicomTags.put("InterpretationApprovalDate",
                new DicomTag("40080112", 0x40080112, "InterpretationApprovalDate", "DA"));
        dicomTags.put("InterpretationApprovalTime",
                new DicomTag("40080113", 0x40080113, "InterpretationApprovalTime", "TM"));
        dicomTags.put("PhysicianApprovingInterpretation",
                new DicomTag("40080114", 0x40080114, "PhysicianApprovingInterpretation", "PN"));
        dicomTags.put("InterpretationDiagnosisDescription",
                new DicomTag("40080115", 0x40080115, "InterpretationDiagnosisDescription", "LT"));
        dicomTags.put("InterpretationDiagnosisCodeSequence",
                new DicomTag("40080117", 0x40080117, "InterpretationDiagnosisCodeSequence", "SQ"));
        dicomTags.put("ResultsDistributionListSequence",
                new DicomTag("40080118", 0x40080118, "ResultsDistributionListSequence", "SQ"));
        dicomTags.put("DistributionName",
                new DicomTag("40080119", 0x40080119, "DistributionName", "PN"));
        dicomTags.put("DistributionAddress",
                new DicomTag("4008011A", 0x4008011A, "DistributionAddress", "LO"));
        dicomTags.put("InterpretationID",
                new DicomTag("40080200", 0x40080200, "InterpretationID", "SH"));
        dicomTags.put("InterpretationIDIssuer",
                new DicomTag("40080202", 0x40080202, "InterpretationIDIssuer", "LO"));
        dicomTags.put("InterpretationTypeID",
                new DicomTag("40080210", 0x40080210, "InterpretationTypeID", "CS"));
        dicomTags.put("InterpretationStatusID",
                new DicomTag("40080212", 0x40080212, "InterpretationStatusID", "CS"));
        dicomTags.put("Impressions",
                new DicomTag("40080300", 0x40080300, "Impressions", "ST"));
        dicomTags.put("ResultsComments", new DicomTag("40084000", 0x40084000, "ResultsComments", "ST"));
        dicomTags.put("LowEnergyDetectors", new DicomTag("40100001", 0x40100001, "LowEnergyDetectors", "CS"));
        dicomTags.put("HighEnergyDetectors", new DicomTag("40100002", 0x40100002, "HighEnergyDetectors", "CS"));
        dicomTags.put("DetectorGeometrySequence",
                new DicomTag("40100004", 0x40100004, "DetectorGeometrySequence", "SQ"));
        dicomTags.put("ThreatROIVoxelSequence", new DicomTag("40101001", 0x40101001, "ThreatROIVoxelSequence", "SQ"));
        dicomTags.put("ThreatROIBase", new DicomTag("40101004", 0x40101004, "ThreatROIBase", "FL"));
        dicomTags.put("ThreatROIExtents", new DicomTag("40101005", 0x40101005, "ThreatROIExtents", "FL"));
        dicomTags.put("ThreatROIBitmap", new DicomTag("40101006", 0x40101006, "ThreatROIBitmap", "OB"));
        dicomTags.put("RouteSegmentID", new DicomTag("40101007", 0x40101007, "RouteSegmentID", "SH"));
        dicomTags.put("GantryType", new DicomTag("40101008", 0x40101008, "GantryType", "CS"));
        dicomTags.put("OOIOwnerType", new DicomTag("40101009", 0x40101009, "OOIOwnerType", "CS"));
        dicomTags.put("RouteSegmentSequence", new DicomTag("4010100A", 0x4010100A, "RouteSegmentSequence", "SQ"));
        dicomTags.put("PotentialThreatObjectID", new DicomTag("40101010", 0x40101010, "PotentialThreatObjectID", "US"));
        dicomTags.put("ThreatSequence", new DicomTag("40101011", 0x40101011, "ThreatSequence", "SQ"));
        dicomTags.put("ThreatCategory", new DicomTag("40101012", 0x40101012, "ThreatCategory", "CS"));
        dicomTags.put("ThreatCategoryDescription",
                new DicomTag("40101013", 0x40101013, "ThreatCategoryDescription", "LT"));
        dicomTags.put("ATDAbilityAssessment", new DicomTag("40101014", 0x40101014, "ATDAbilityAssessment", "CS"));
        dicomTags.put("ATDAssessmentFlag", new DicomTag("40101015", 0x40101015, "ATDAssessmentFlag", "CS"));
        dicomTags.put("ATDAssessmentProbability",
                new DicomTag("40101016", 0x40101016, "ATDAssessmentProbability", "FL"));
        dicomTags.put("Mass", new DicomTag("40101017", 0x40101017, "Mass", "FL"));
        dicomTags.put("Density", new DicomTag("40101018", 0x40101018, "Density", "FL"));
        dicomTags.put("ZEffective", new DicomTag("40101019", 0x40101019, "ZEffective", "FL"));
        dicomTags.put("BoardingPassID", new DicomTag("4010101A", 0x4010101A, "BoardingPassID", "SH"));
        dicomTags.put("CenterOfMass", new DicomTag("4010101B", 0x4010101B, "CenterOfMass", "FL"));
        dicomTags.put("CenterOfPTO", new DicomTag("4010101C", 0x4010101C, "CenterOfPTO", "FL"));
        dicomTags.put("BoundingPolygon", new DicomTag("4010101D", 0x4010101D, "BoundingPolygon", "FL"));
        dicomTags.put("RouteSegmentStartLocationID",
                new DicomTag("4010101E", 0x4010101E, "RouteSegmentStartLocationID", "SH"));
        dicomTags.put("RouteSegmentEndLocationID",
                new DicomTag("4010101F", 0x4010101F, "RouteSegmentEndLocationID", "SH"));
        dicomTags.put("RouteSegmentLocationIDType",
                new DicomTag("40101020", 0x40101020, "RouteSegmentLocationIDType", "CS"));
        dicomTags.put("AbortReason", new DicomTag("40101021", 0x40101021, "AbortReason", "CS"));
        dicomTags.put("VolumeOfPTO", new DicomTag("40101023", 0x40101023, "VolumeOfPTO", "FL"));
        dicomTags.put("AbortFlag", new DicomTag("40101024", 0x40101024, "AbortFlag", "CS"));
        dicomTags.put("RouteSegmentStartTime",
                new DicomTag("40101025", 0x40101025, "RouteSegmentStartTime", "DT"));
        dicomTags.put("RouteSegmentEndTime",
                new DicomTag("40101026", 0x40101026, "RouteSegmentEndTime", "DT"));
        dicomTags.put("TDRType", new DicomTag("40101027", 0x40101027, "TDRType", "CS"));
        dicomTags.put("InternationalRouteSegment",
                new DicomTag("40101028", 0x40101028, "InternationalRouteSegment", "CS"));
        dicomTags.put("ThreatDetectionAlgorithmAndVersion",
                new DicomTag("40101029", 0x40101029, "ThreatDetectionAlgorithmAndVersion", "LO"));
        dicomTags.put("AssignedLocation",
                new DicomTag("4010102A", 0x4010102A, "AssignedLocation", "SH"));
        dicomTags.put("AlarmDecisionTime",
                new DicomTag("4010102B", 0x4010102B, "AlarmDecisionTime", "DT"));
        dicomTags.put("AlarmDecision",
                new DicomTag("40101031", 0x40101031, "AlarmDecision", "CS"));
        dicomTags.put("NumberOfTotalObjects",
                new DicomTag("40101033", 0x40101033, "NumberOfTotalObjects", "US"));
        dicomTags.put("NumberOfAlarmObjects",
                new DicomTag("40101034", 0x40101034, "NumberOfAlarmObjects", "US"));
        dicomTags.put("PTORepresentationSequence",
                new DicomTag("40101037", 0x40101037, "PTORepresentationSequence", "SQ"));
        dicomTags.put("ATDAssessmentSequence",
                new DicomTag("40101038", 0x40101038, "ATDAssessmentSequence", "SQ"));
        dicomTags.put("TIPType",
                new DicomTag("40101039", 0x40101039, "TIPType", "CS"));
        dicomTags.put("DICOSVersion",
                new DicomTag("4010103A", 0x4010103A, "DICOSVersion", "CS"));
        dicomTags.put("OOIOwnerCreationTime",
                new DicomTag("40101041", 0x40101041, "OOIOwnerCreationTime", "DT"));
        dicomTags.put("OOIType",
                new DicomTag("40101042", 0x40101042, "OOIType", "CS"));
        dicomTags.put("OOISize",
                new DicomTag("40101043", 0x40101043, "OOISize", "FL"));
        dicomTags.put("AcquisitionStatus",
                new DicomTag("40101044", 0x40101044, "AcquisitionStatus", "CS"));
        dicomTags.put("BasisMaterialsCodeSequence",
                new DicomTag("40101045", 0x40101045, "BasisMaterialsCodeSequence", "SQ"));
        dicomTags.put("PhantomType",
                new DicomTag("40101046", 0x40101046, "PhantomType", "CS"));
        dicomTags.put("OOIOwnerSequence",
                new DicomTag("40101047", 0x40101047, "OOIOwnerSequence", "SQ"));
        dicomTags.put("ScanType",
                new DicomTag("40101048", 0x40101048, "ScanType", "CS"));
        dicomTags.put("ItineraryID",
                new DicomTag("40101051", 0x40101051, "ItineraryID", "LO"));
        dicomTags.put("ItineraryIDType",
                new DicomTag("40101052", 0x40101052, "ItineraryIDType", "SH"));
        dicomTags.put("ItineraryIDAssigningAuthority",
                new DicomTag("40101053", 0x40101053, "ItineraryIDAssigningAuthority", "LO"));
        dicomTags.put("RouteID",
                new DicomTag("40101054", 0x40101054, "RouteID", "SH"));
        dicomTags.put("RouteIDAssigningAuthority",
                new DicomTag("40101055", 0x40101055, "RouteIDAssigningAuthority", "SH"));
        dicomTags.put("InboundArrivalType",
                new DicomTag("40101056", 0x40101056, "InboundArrivalType", "CS"));
        dicomTags.put("CarrierID",
                new DicomTag("40101058", 0x40101058, "CarrierID", "SH"));
        dicomTags.put("CarrierIDAssigningAuthority",
                new DicomTag("40101059", 0x40101059, "CarrierIDAssigningAuthority", "CS"));
        dicomTags.put("SourceOrientation",
                new DicomTag("40101060", 0x40101060, "SourceOrientation", "FL"));
        dicomTags.put("SourcePosition",
                new DicomTag("40101061", 0x40101061, "SourcePosition", "FL"));
        dicomTags.put("BeltHeight",
                new DicomTag("40101062", 0x40101062, "BeltHeight", "FL"));
        dicomTags.put("AlgorithmRoutingCodeSequence",
                new DicomTag("40101064", 0x40101064, "AlgorithmRoutingCodeSequence", "SQ"));
        dicomTags.put("TransportClassification",
                new DicomTag("40101067", 0x40101067, "TransportClassification", "CS"));
        dicomTags.put("OOITypeDescriptor",
                new DicomTag("40101068", 0x40101068, "OOITypeDescriptor", "LT"));
        dicomTags.put("TotalProcessingTime",
                new DicomTag("40101069", 0x40101069, "TotalProcessingTime", "FL"));
        dicomTags.put("DetectorCalibrationData",
                new DicomTag("4010106C", 0x4010106C, "DetectorCalibrationData", "OB"));
        dicomTags.put("AdditionalScreeningPerformed",
                new DicomTag("4010106D", 0x4010106D, "AdditionalScreeningPerformed", "CS"));
        dicomTags.put("AdditionalInspectionSelectionCriteria",
                new DicomTag("4010106E", 0x4010106E, "AdditionalInspectionSelectionCriteria", "CS"));
        dicomTags.put("AdditionalInspectionMethodSequence",
                new DicomTag("4010106F", 0x4010106F, "AdditionalInspectionMethodSequence", "SQ"));
        dicomTags.put("AITDeviceType",
                new DicomTag("40101070", 0x40101070, "AITDeviceType", "CS"));
        dicomTags.put("QRMeasurementsSequence",
                new DicomTag("40101071", 0x40101071, "QRMeasurementsSequence", "SQ"));
        dicomTags.put("TargetMaterialSequence",
                new DicomTag("40101072", 0x40101072, "TargetMaterialSequence", "SQ"));
        dicomTags.put("SNRThreshold",
                new DicomTag("40101073", 0x40101073, "SNRThreshold", "FD"));
        dicomTags.put("ImageScaleRepresentation",
                new DicomTag("40101075", 0x40101075, "ImageScaleRepresentation", "DS"));
        dicomTags.put("ReferencedPTOSequence",
                new DicomTag("40101076", 0x40101076, "ReferencedPTOSequence", "SQ"));
        dicomTags.put("ReferencedTDRInstanceSequence",
                new DicomTag("40101077", 0x40101077, "ReferencedTDRInstanceSequence", "SQ"));
        dicomTags.put("PTOLocationDescription",
                new DicomTag("40101078", 0x40101078, "PTOLocationDescription", "ST"));
        dicomTags.put("AnomalyLocatorIndicatorSequence",
                new DicomTag("40101079", 0x40101079, "AnomalyLocatorIndicatorSequence", "SQ"));
        dicomTags.put("AnomalyLocatorIndicator",
                new DicomTag("4010107A", 0x4010107A, "AnomalyLocatorIndicator", "FL"));
        dicomTags.put("PTORegionSequence",
                new DicomTag("4010107B", 0x4010107B, "PTORegionSequence", "SQ"));
        dicomTags.put("InspectionSelectionCriteria",
                new DicomTag("4010107C", 0x4010107C, "InspectionSelectionCriteria", "CS"));
        dicomTags.put("SecondaryInspectionMethodSequence",
                new DicomTag("4010107D", 0x4010107D, "SecondaryInspectionMethodSequence", "SQ"));
        dicomTags.put("PRCSToRCSOrientation",
                new DicomTag("4010107E", 0x4010107E, "PRCSToRCSOrientation", "DS"));
        // Group 4FFE still starts with digit 4, so it belongs to this method even though its
        // number is far from the 4008 and 4010 entries above.
        dicomTags.put("MACParametersSequence",
                new DicomTag("4FFE0001", 0x4FFE0001, "MACParametersSequence", "SQ"));
    }

    /**
     * Fills the map with group 5xxx entries. Group 50xx is a repeating group: the "xx" in tagHex
     * is a literal placeholder, not hex digits. Integer.parseInt(tagHex, 16) on these entries
     * throws NumberFormatException. Since every 50xx entry carries tagInt 0, tagInt can't tell
     * them apart, so any reverse lookup by number must treat 0 as "no single tag".
     */
    private static void init5xxxTags() {
        // Repeating-group (50xx) tags have no single numeric value and are stored with 0
        dicomTags.put("CurveDimensions",
                new DicomTag("50xx0005", 0x0, "CurveDimensions", "US"));
        dicomTags.put("NumberOfPoints",
                new DicomTag("50xx0010", 0x0, "NumberOfPoints", "US"));
        dicomTags.put("TypeOfData",
                new DicomTag("50xx0020", 0x0, "TypeOfData", "CS"));
        dicomTags.put("CurveDescription",
                new DicomTag("50xx0022", 0x0, "CurveDescription", "LO"));
        dicomTags.put("AxisUnits",
                new DicomTag("50xx0030", 0x0, "AxisUnits", "SH"));
        dicomTags.put("AxisLabels",
                new DicomTag("50xx0040", 0x0, "AxisLabels", "SH"));
        dicomTags.put("DataValueRepresentation",
                new DicomTag("50xx0103", 0x0, "DataValueRepresentation", "US"));
        dicomTags.put("MinimumCoordinateValue",
                new DicomTag("50xx0104", 0x0, "MinimumCoordinateValue", "US"));
        dicomTags.put("MaximumCoordinateValue",
                new DicomTag("50xx0105", 0x0, "MaximumCoordinateValue", "US"));
        dicomTags.put("CurveRange",
                new DicomTag("50xx0106", 0x0, "CurveRange", "SH"));
        dicomTags.put("CurveDataDescriptor",
                new DicomTag("50xx0110", 0x0, "CurveDataDescriptor", "US"));
        dicomTags.put("CoordinateStartValue",
                new DicomTag("50xx0112", 0x0, "CoordinateStartValue", "US"));
        dicomTags.put("CoordinateStepValue",
                new DicomTag("50xx0114", 0x0, "CoordinateStepValue", "US"));
        dicomTags.put("CurveActivationLayer",
                new DicomTag("50xx1001", 0x0, "CurveActivationLayer", "CS"));
        dicomTags.put("AudioType",
                new DicomTag("50xx2000", 0x0, "AudioType", "US"));
        dicomTags.put("AudioSampleFormat",
                new DicomTag("50xx2002", 0x0, "AudioSampleFormat", "US"));
        dicomTags.put("NumberOfChannels",
                new DicomTag("50xx2004", 0x0, "NumberOfChannels", "US"));
        dicomTags.put("NumberOfSamples",
                new DicomTag("50xx2006", 0x0, "NumberOfSamples", "UL"));
        dicomTags.put("SampleRate",
                new DicomTag("50xx2008", 0x0, "SampleRate", "UL"));
        dicomTags.put("TotalTime",
                new DicomTag("50xx200A", 0x0, "TotalTime", "UL"));
        // "OB or OW" is stored as one literal string, not a single VR code, because the VR of this
        // element depends on how the data is encoded. Code that compares valueRepresentation
        // against "OB" or "OW" will match neither, and such code has to handle this form
        // separately. The same holds for the other "OB or OW" entries below.
        dicomTags.put("AudioSampleData",
                new DicomTag("50xx200C", 0x0, "AudioSampleData", "OB or OW"));
        dicomTags.put("AudioComments",
                new DicomTag("50xx200E", 0x0, "AudioComments", "LT"));
        dicomTags.put("CurveLabel",
                new DicomTag("50xx2500", 0x0, "CurveLabel", "LO"));
        dicomTags.put("CurveReferencedOverlaySequence",
                new DicomTag("50xx2600", 0x0, "CurveReferencedOverlaySequence", "SQ"));
        dicomTags.put("CurveReferencedOverlayGroup",
                new DicomTag("50xx2610", 0x0, "CurveReferencedOverlayGroup", "US"));
        dicomTags.put("CurveData",
                new DicomTag("50xx3000", 0x0, "CurveData", "OB or OW"));
        // From here on the groups (5200, 5400, 5600) do not repeat. These entries carry their real
        // numeric tag in tagInt, unlike the 50xx entries above. Don't give them 0 or an "xx"
        // placeholder by analogy with the curve tags, or lookups by number will stop finding them.
        dicomTags.put("SharedFunctionalGroupsSequence",
                new DicomTag("52009229", 0x52009229, "SharedFunctionalGroupsSequence", "SQ"));
        dicomTags.put("PerFrameFunctionalGroupsSequence",
                new DicomTag("52009230", 0x52009230, "PerFrameFunctionalGroupsSequence", "SQ"));
        dicomTags.put("WaveformSequence",
                new DicomTag("54000100", 0x54000100, "WaveformSequence", "SQ"));
        dicomTags.put("ChannelMinimumValue",
                new DicomTag("54000110", 0x54000110, "ChannelMinimumValue", "OB or OW"));
        dicomTags.put("ChannelMaximumValue",
                new DicomTag("54000112", 0x54000112, "ChannelMaximumValue", "OB or OW"));
        dicomTags.put("WaveformBitsAllocated",
                new DicomTag("54001004", 0x54001004, "WaveformBitsAllocated", "US"));
        dicomTags.put("WaveformSampleInterpretation",
                new DicomTag("54001006", 0x54001006, "WaveformSampleInterpretation", "CS"));
        dicomTags.put("WaveformPaddingValue",
                new DicomTag("5400100A", 0x5400100A, "WaveformPaddingValue", "OB or OW"));
        dicomTags.put("WaveformData",
                new DicomTag("54001010", 0x54001010, "WaveformData", "OB or OW"));
        dicomTags.put("FirstOrderPhaseCorrectionAngle",
                new DicomTag("56000010", 0x56000010, "FirstOrderPhaseCorrectionAngle", "OF"));
        dicomTags.put("SpectroscopyData",
                new DicomTag("56000020", 0x56000020, "SpectroscopyData", "OF"));
    }

}
