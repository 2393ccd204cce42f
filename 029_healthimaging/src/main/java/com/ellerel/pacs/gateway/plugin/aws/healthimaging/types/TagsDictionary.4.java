package com.ellerel.pacs.gateway.plugin.aws.healthimaging.types;

import java.util.HashMap;
import java.util.Map;

/**
 * Lookup table from a DICOM attribute keyword to that attribute's tag, given both as 8 hex digits
 * and as an int, plus its value representation code. Everything is static, so one table is shared
 * across the whole class loader and no instance holds state of its own.
 */
public class TagsDictionary {

    /**
     * Keyed by the exact keyword string. HashMap lookups are case-sensitive, so "dbdt" or "DBDT"
     * will not find the "dBdt" entry, and get on an unknown keyword returns null rather than
     * throwing. HashMap keeps no order, so iterating the values does not give tags in the
     * ascending order in which they are added below. HashMap does no locking. A reader on another
     * thread sees these entries reliably only when a happens-before edge, such as completed class
     * initialization, separates the puts from its reads.
     */
    private static final Map<String, DicomTag> dicomTags = new HashMap<>();
    /**
     * tagHex and tagInt hold one tag number twice. tagInt is tagHex read as base 16, with the
     * group in the high 16 bits and the element in the low 16. For "00180010": 0x0018 × 65,536 =
     * 1,572,864, plus 0x0010 = 16, gives 1,572,880. Changing one of the two without the other
     * leaves a record whose two forms disagree. valueRepresentation is the DICOM VR code; in every
     * entry here it is two capital letters, except ZeroVelocityPixelValue. keyword repeats the map
     * key.
     */
    public record DicomTag(String tagHex, int tagInt, String keyword, String valueRepresentation) {
    }


    // Registers the DICOM tags of group 0018, keyed by keyword.
    private static void init0018Tags() {
        // Each put uses the keyword both as the map key and as the record's keyword. The two must
        // stay identical, or a lookup by one name returns a record that reports another. put
        // replaces on a repeated key, so a second entry under the same keyword silently wins and
        // the map ends up one entry short of the number of puts. Every tagInt here lies between
        // 0x00180000 = 1,572,864 and 0x0018FFFF = 1,638,399, far below Integer.MAX_VALUE, so the
        // signed int stays positive; only a group of 0x8000 or more would turn negative. Entries
        // are listed in ascending element order, which makes gaps and duplicates easy to spot by
        // eye but means nothing to the map. The method only adds and never clears, so running it
        // again re-puts equal records under the same keys and leaves the size unchanged. LO is
        // Long String: text of at most 64 characters.
        dicomTags.put("ContrastBolusAgent", new DicomTag("00180010", 1_572_880, "ContrastBolusAgent", "LO"));
        // SQ marks a sequence. The value is a list of nested item data sets rather than a scalar,
        // so there is no single string or number to read from it.
        dicomTags.put("ContrastBolusAgentSequence", new DicomTag("00180012", 1_572_882, "ContrastBolusAgentSequence", "SQ"));
        // FL is a binary IEEE 754 single-precision float, 4 bytes per value, not a textual number.
        dicomTags.put("ContrastBolusT1Relaxivity", new DicomTag("00180013", 1_572_883, "ContrastBolusT1Relaxivity", "FL"));
        dicomTags.put("ContrastBolusAdministrationRouteSequence", new DicomTag("00180014", 1_572_884, "ContrastBolusAdministrationRouteSequence", "SQ"));
        // CS is Code String: uppercase letters, digits, space and underscore, at most 16
        // characters.
        dicomTags.put("BodyPartExamined", new DicomTag("00180015", 1_572_885, "BodyPartExamined", "CS"));
        dicomTags.put("ScanningSequence", new DicomTag("00180020", 1_572_896, "ScanningSequence", "CS"));
        dicomTags.put("SequenceVariant", new DicomTag("00180021", 1_572_897, "SequenceVariant", "CS"));
        dicomTags.put("ScanOptions", new DicomTag("00180022", 1_572_898, "ScanOptions", "CS"));
        dicomTags.put("MRAcquisitionType", new DicomTag("00180023", 1_572_899, "MRAcquisitionType", "CS"));
        // SH is Short String, at most 16 characters.
        dicomTags.put("SequenceName", new DicomTag("00180024", 1_572_900, "SequenceName", "SH"));
        dicomTags.put("AngioFlag", new DicomTag("00180025", 1_572_901, "AngioFlag", "CS"));
        dicomTags.put("InterventionDrugInformationSequence", new DicomTag("00180026", 1_572_902, "InterventionDrugInformationSequence", "SQ"));
        // TM is a time of day as text, HHMMSS with an optional fraction, e.g. "143005.25". Some
        // attributes split date and time into separate DA and TM tags, while others join them in
        // one DT tag.
        dicomTags.put("InterventionDrugStopTime", new DicomTag("00180027", 1_572_903, "InterventionDrugStopTime", "TM"));
        // DS is Decimal String: a number written as text, at most 16 bytes. A reader must parse it
        // and may meet exponent forms such as "1.5E2".
        dicomTags.put("InterventionDrugDose", new DicomTag("00180028", 1_572_904, "InterventionDrugDose", "DS"));
        dicomTags.put("InterventionDrugCodeSequence", new DicomTag("00180029", 1_572_905, "InterventionDrugCodeSequence", "SQ"));
        // Elements above 9 use uppercase hex letters. "0018002A" gives 1,572,864 + 0x2A (42) =
        // 1,572,906. Every entry writes A–F in capitals, so comparing tagHex against lowercase hex
        // text finds none of these.
        dicomTags.put("AdditionalDrugSequence", new DicomTag("0018002A", 1_572_906, "AdditionalDrugSequence", "SQ"));
        dicomTags.put("Radionuclide", new DicomTag("00180030", 1_572_912, "Radionuclide", "LO"));
        dicomTags.put("Radiopharmaceutical", new DicomTag("00180031", 1_572_913, "Radiopharmaceutical", "LO"));
        dicomTags.put("EnergyWindowCenterline", new DicomTag("00180032", 1_572_914, "EnergyWindowCenterline", "DS"));
        dicomTags.put("EnergyWindowTotalWidth", new DicomTag("00180033", 1_572_915, "EnergyWindowTotalWidth", "DS"));
        dicomTags.put("InterventionDrugName", new DicomTag("00180034", 1_572_916, "InterventionDrugName", "LO"));
        dicomTags.put("InterventionDrugStartTime", new DicomTag("00180035", 1_572_917, "InterventionDrugStartTime", "TM"));
        dicomTags.put("InterventionSequence", new DicomTag("00180036", 1_572_918, "InterventionSequence", "SQ"));
        dicomTags.put("TherapyType", new DicomTag("00180037", 1_572_919, "TherapyType", "CS"));
        dicomTags.put("InterventionStatus", new DicomTag("00180038", 1_572_920, "InterventionStatus", "CS"));
        dicomTags.put("TherapyDescription", new DicomTag("00180039", 1_572_921, "TherapyDescription", "CS"));
        // ST is Short Text, at most 1024 characters, and may span several lines.
        dicomTags.put("InterventionDescription", new DicomTag("0018003A", 1_572_922, "InterventionDescription", "ST"));
        // IS is Integer String: an integer written as text, at most 12 bytes, so parsed values fit
        // a signed 32-bit int.
        dicomTags.put("CineRate", new DicomTag("00180040", 1_572_928, "CineRate", "IS"));
        dicomTags.put("InitialCineRunState", new DicomTag("00180042", 1_572_930, "InitialCineRunState", "CS"));
        dicomTags.put("SliceThickness", new DicomTag("00180050", 1_572_944, "SliceThickness", "DS"));
        // The keyword "KVP" is all capitals, and the key must be given that way; "Kvp" finds
        // nothing.
        dicomTags.put("KVP", new DicomTag("00180060", 1_572_960, "KVP", "DS"));
        dicomTags.put("CountsAccumulated", new DicomTag("00180070", 1_572_976, "CountsAccumulated", "IS"));
        dicomTags.put("AcquisitionTerminationCondition", new DicomTag("00180071", 1_572_977, "AcquisitionTerminationCondition", "CS"));
        dicomTags.put("EffectiveDuration", new DicomTag("00180072", 1_572_978, "EffectiveDuration", "DS"));
        dicomTags.put("AcquisitionStartCondition", new DicomTag("00180073", 1_572_979, "AcquisitionStartCondition", "CS"));
        dicomTags.put("AcquisitionStartConditionData", new DicomTag("00180074", 1_572_980, "AcquisitionStartConditionData", "IS"));
        dicomTags.put("AcquisitionTerminationConditionData", new DicomTag("00180075", 1_572_981, "AcquisitionTerminationConditionData", "IS"));
        dicomTags.put("RepetitionTime", new DicomTag("00180080", 1_572_992, "RepetitionTime", "DS"));
        dicomTags.put("EchoTime", new DicomTag("00180081", 1_572_993, "EchoTime", "DS"));
        dicomTags.put("InversionTime", new DicomTag("00180082", 1_572_994, "InversionTime", "DS"));
        dicomTags.put("NumberOfAverages", new DicomTag("00180083", 1_572_995, "NumberOfAverages", "DS"));
        dicomTags.put("ImagingFrequency", new DicomTag("00180084", 1_572_996, "ImagingFrequency", "DS"));
        dicomTags.put("ImagedNucleus", new DicomTag("00180085", 1_572_997, "ImagedNucleus", "SH"));
        dicomTags.put("EchoNumbers", new DicomTag("00180086", 1_572_998, "EchoNumbers", "IS"));
        dicomTags.put("MagneticFieldStrength", new DicomTag("00180087", 1_572_999, "MagneticFieldStrength", "DS"));
        dicomTags.put("SpacingBetweenSlices", new DicomTag("00180088", 1_573_000, "SpacingBetweenSlices", "DS"));
        dicomTags.put("NumberOfPhaseEncodingSteps", new DicomTag("00180089", 1_573_001, "NumberOfPhaseEncodingSteps", "IS"));
        dicomTags.put("DataCollectionDiameter", new DicomTag("00180090", 1_573_008, "DataCollectionDiameter", "DS"));
        dicomTags.put("EchoTrainLength", new DicomTag("00180091", 1_573_009, "EchoTrainLength", "IS"));
        dicomTags.put("PercentSampling", new DicomTag("00180093", 1_573_011, "PercentSampling", "DS"));
        dicomTags.put("PercentPhaseFieldOfView", new DicomTag("00180094", 1_573_012, "PercentPhaseFieldOfView", "DS"));
        dicomTags.put("PixelBandwidth", new DicomTag("00180095", 1_573_013, "PixelBandwidth", "DS"));
        // Element numbers jump from 0x0095 to 0x1000: 0x00181000 = 1,572,864 + 4,096 = 1,576,960.
        // Keywords for elements in the gap have no entry, and get returns null for them.
        dicomTags.put("DeviceSerialNumber", new DicomTag("00181000", 1_576_960, "DeviceSerialNumber", "LO"));
        // UI is a Unique Identifier: digits separated by dots, at most 64 characters.
        dicomTags.put("DeviceUID", new DicomTag("00181002", 1_576_962, "DeviceUID", "UI"));
        dicomTags.put("DeviceID", new DicomTag("00181003", 1_576_963, "DeviceID", "LO"));
        dicomTags.put("PlateID", new DicomTag("00181004", 1_576_964, "PlateID", "LO"));
        dicomTags.put("GeneratorID", new DicomTag("00181005", 1_576_965, "GeneratorID", "LO"));
        dicomTags.put("GridID", new DicomTag("00181006", 1_576_966, "GridID", "LO"));
        dicomTags.put("CassetteID", new DicomTag("00181007", 1_576_967, "CassetteID", "LO"));
        dicomTags.put("GantryID", new DicomTag("00181008", 1_576_968, "GantryID", "LO"));
        // UT is Unlimited Text, bounded only by the element's length field.
        dicomTags.put("UniqueDeviceIdentifier", new DicomTag("00181009", 1_576_969, "UniqueDeviceIdentifier", "UT"));
        dicomTags.put("UDISequence", new DicomTag("0018100A", 1_576_970, "UDISequence", "SQ"));
        dicomTags.put("ManufacturerDeviceClassUID", new DicomTag("0018100B", 1_576_971, "ManufacturerDeviceClassUID", "UI"));
        dicomTags.put("SecondaryCaptureDeviceID", new DicomTag("00181010", 1_576_976, "SecondaryCaptureDeviceID", "LO"));
        dicomTags.put("HardcopyCreationDeviceID", new DicomTag("00181011", 1_576_977, "HardcopyCreationDeviceID", "LO"));
        // DA is a date as text, YYYYMMDD, 8 characters.
        dicomTags.put("DateOfSecondaryCapture", new DicomTag("00181012", 1_576_978, "DateOfSecondaryCapture", "DA"));
        dicomTags.put("TimeOfSecondaryCapture", new DicomTag("00181014", 1_576_980, "TimeOfSecondaryCapture", "TM"));
        dicomTags.put("SecondaryCaptureDeviceManufacturer", new DicomTag("00181016", 1_576_982, "SecondaryCaptureDeviceManufacturer", "LO"));
        dicomTags.put("HardcopyDeviceManufacturer", new DicomTag("00181017", 1_576_983, "HardcopyDeviceManufacturer", "LO"));
        dicomTags.put("SecondaryCaptureDeviceManufacturerModelName", new DicomTag("00181018", 1_576_984, "SecondaryCaptureDeviceManufacturerModelName", "LO"));
        dicomTags.put("SecondaryCaptureDeviceSoftwareVersions", new DicomTag("00181019", 1_576_985, "SecondaryCaptureDeviceSoftwareVersions", "LO"));
        dicomTags.put("HardcopyDeviceSoftwareVersion", new DicomTag("0018101A", 1_576_986, "HardcopyDeviceSoftwareVersion", "LO"));
        dicomTags.put("HardcopyDeviceManufacturerModelName", new DicomTag("0018101B", 1_576_987, "HardcopyDeviceManufacturerModelName", "LO"));
        dicomTags.put("SoftwareVersions", new DicomTag("00181020", 1_576_992, "SoftwareVersions", "LO"));
        dicomTags.put("VideoImageFormatAcquired", new DicomTag("00181022", 1_576_994, "VideoImageFormatAcquired", "SH"));
        dicomTags.put("DigitalImageFormatAcquired", new DicomTag("00181023", 1_576_995, "DigitalImageFormatAcquired", "LO"));
        dicomTags.put("ProtocolName", new DicomTag("00181030", 1_577_008, "ProtocolName", "LO"));
        dicomTags.put("ContrastBolusRoute", new DicomTag("00181040", 1_577_024, "ContrastBolusRoute", "LO"));
        dicomTags.put("ContrastBolusVolume", new DicomTag("00181041", 1_577_025, "ContrastBolusVolume", "DS"));
        dicomTags.put("ContrastBolusStartTime", new DicomTag("00181042", 1_577_026, "ContrastBolusStartTime", "TM"));
        dicomTags.put("ContrastBolusStopTime", new DicomTag("00181043", 1_577_027, "ContrastBolusStopTime", "TM"));
        dicomTags.put("ContrastBolusTotalDose", new DicomTag("00181044", 1_577_028, "ContrastBolusTotalDose", "DS"));
        dicomTags.put("SyringeCounts", new DicomTag("00181045", 1_577_029, "SyringeCounts", "IS"));
        dicomTags.put("ContrastFlowRate", new DicomTag("00181046", 1_577_030, "ContrastFlowRate", "DS"));
        dicomTags.put("ContrastFlowDuration", new DicomTag("00181047", 1_577_031, "ContrastFlowDuration", "DS"));
        dicomTags.put("ContrastBolusIngredient", new DicomTag("00181048", 1_577_032, "ContrastBolusIngredient", "CS"));
        dicomTags.put("ContrastBolusIngredientConcentration", new DicomTag("00181049", 1_577_033, "ContrastBolusIngredientConcentration", "DS"));
        dicomTags.put("SpatialResolution", new DicomTag("00181050", 1_577_040, "SpatialResolution", "DS"));
        dicomTags.put("TriggerTime", new DicomTag("00181060", 1_577_056, "TriggerTime", "DS"));
        dicomTags.put("TriggerSourceOrType", new DicomTag("00181061", 1_577_057, "TriggerSourceOrType", "LO"));
        dicomTags.put("NominalInterval", new DicomTag("00181062", 1_577_058, "NominalInterval", "IS"));
        dicomTags.put("FrameTime", new DicomTag("00181063", 1_577_059, "FrameTime", "DS"));
        dicomTags.put("CardiacFramingType", new DicomTag("00181064", 1_577_060, "CardiacFramingType", "LO"));
        dicomTags.put("FrameTimeVector", new DicomTag("00181065", 1_577_061, "FrameTimeVector", "DS"));
        dicomTags.put("FrameDelay", new DicomTag("00181066", 1_577_062, "FrameDelay", "DS"));
        dicomTags.put("ImageTriggerDelay", new DicomTag("00181067", 1_577_063, "ImageTriggerDelay", "DS"));
        dicomTags.put("MultiplexGroupTimeOffset", new DicomTag("00181068", 1_577_064, "MultiplexGroupTimeOffset", "DS"));
        dicomTags.put("TriggerTimeOffset", new DicomTag("00181069", 1_577_065, "TriggerTimeOffset", "DS"));
        dicomTags.put("SynchronizationTrigger", new DicomTag("0018106A", 1_577_066, "SynchronizationTrigger", "CS"));
        // US is a binary unsigned 16-bit integer, 0 to 65,535. Java's short is signed, so holding
        // the full range needs an int or masking with 0xFFFF.
        dicomTags.put("SynchronizationChannel", new DicomTag("0018106C", 1_577_068, "SynchronizationChannel", "US"));
        // UL is a binary unsigned 32-bit integer, 0 to 4,294,967,295. Values above
        // Integer.MAX_VALUE need a long or Integer.toUnsignedLong to keep their magnitude.
        dicomTags.put("TriggerSamplePosition", new DicomTag("0018106E", 1_577_070, "TriggerSamplePosition", "UL"));
        dicomTags.put("RadiopharmaceuticalRoute", new DicomTag("00181070", 1_577_072, "RadiopharmaceuticalRoute", "LO"));
        dicomTags.put("RadiopharmaceuticalVolume", new DicomTag("00181071", 1_577_073, "RadiopharmaceuticalVolume", "DS"));
        dicomTags.put("RadiopharmaceuticalStartTime", new DicomTag("00181072", 1_577_074, "RadiopharmaceuticalStartTime", "TM"));
        dicomTags.put("RadiopharmaceuticalStopTime", new DicomTag("00181073", 1_577_075, "RadiopharmaceuticalStopTime", "TM"));
        dicomTags.put("RadionuclideTotalDose", new DicomTag("00181074", 1_577_076, "RadionuclideTotalDose", "DS"));
        dicomTags.put("RadionuclideHalfLife", new DicomTag("00181075", 1_577_077, "RadionuclideHalfLife", "DS"));
        dicomTags.put("RadionuclidePositronFraction", new DicomTag("00181076", 1_577_078, "RadionuclidePositronFraction", "DS"));
        dicomTags.put("RadiopharmaceuticalSpecificActivity", new DicomTag("00181077", 1_577_079, "RadiopharmaceuticalSpecificActivity", "DS"));
        // DT is a date-time as text, YYYYMMDDHHMMSS.FFFFFF with an optional offset such as
        // "+0100". Trailing components may be left off.
        dicomTags.put("RadiopharmaceuticalStartDateTime", new DicomTag("00181078", 1_577_080, "RadiopharmaceuticalStartDateTime", "DT"));
        dicomTags.put("RadiopharmaceuticalStopDateTime", new DicomTag("00181079", 1_577_081, "RadiopharmaceuticalStopDateTime", "DT"));
        dicomTags.put("BeatRejectionFlag", new DicomTag("00181080", 1_577_088, "BeatRejectionFlag", "CS"));
        dicomTags.put("LowRRValue", new DicomTag("00181081", 1_577_089, "LowRRValue", "IS"));
        dicomTags.put("HighRRValue", new DicomTag("00181082", 1_577_090, "HighRRValue", "IS"));
        dicomTags.put("IntervalsAcquired", new DicomTag("00181083", 1_577_091, "IntervalsAcquired", "IS"));
        dicomTags.put("IntervalsRejected", new DicomTag("00181084", 1_577_092, "IntervalsRejected", "IS"));
        dicomTags.put("PVCRejection", new DicomTag("00181085", 1_577_093, "PVCRejection", "LO"));
        dicomTags.put("SkipBeats", new DicomTag("00181086", 1_577_094, "SkipBeats", "IS"));
        dicomTags.put("HeartRate", new DicomTag("00181088", 1_577_096, "HeartRate", "IS"));
        dicomTags.put("CardiacNumberOfImages", new DicomTag("00181090", 1_577_104, "CardiacNumberOfImages", "IS"));
        dicomTags.put("TriggerWindow", new DicomTag("00181094", 1_577_108, "TriggerWindow", "IS"));
        dicomTags.put("ReconstructionDiameter", new DicomTag("00181100", 1_577_216, "ReconstructionDiameter", "DS"));
        dicomTags.put("DistanceSourceToDetector", new DicomTag("00181110", 1_577_232, "DistanceSourceToDetector", "DS"));
        dicomTags.put("DistanceSourceToPatient", new DicomTag("00181111", 1_577_233, "DistanceSourceToPatient", "DS"));
        dicomTags.put("EstimatedRadiographicMagnificationFactor", new DicomTag("00181114", 1_577_236, "EstimatedRadiographicMagnificationFactor", "DS"));
        dicomTags.put("GantryDetectorTilt", new DicomTag("00181120", 1_577_248, "GantryDetectorTilt", "DS"));
        dicomTags.put("GantryDetectorSlew", new DicomTag("00181121", 1_577_249, "GantryDetectorSlew", "DS"));
        dicomTags.put("TableHeight", new DicomTag("00181130", 1_577_264, "TableHeight", "DS"));
        dicomTags.put("TableTraverse", new DicomTag("00181131", 1_577_265, "TableTraverse", "DS"));
        dicomTags.put("TableMotion", new DicomTag("00181134", 1_577_268, "TableMotion", "CS"));
        dicomTags.put("TableVerticalIncrement", new DicomTag("00181135", 1_577_269, "TableVerticalIncrement", "DS"));
        dicomTags.put("TableLateralIncrement", new DicomTag("00181136", 1_577_270, "TableLateralIncrement", "DS"));
        dicomTags.put("TableLongitudinalIncrement", new DicomTag("00181137", 1_577_271, "TableLongitudinalIncrement", "DS"));
        dicomTags.put("TableAngle", new DicomTag("00181138", 1_577_272, "TableAngle", "DS"));
        dicomTags.put("TableType", new DicomTag("0018113A", 1_577_274, "TableType", "CS"));
        dicomTags.put("RotationDirection", new DicomTag("00181140", 1_577_280, "RotationDirection", "CS"));
        dicomTags.put("AngularPosition", new DicomTag("00181141", 1_577_281, "AngularPosition", "DS"));
        dicomTags.put("RadialPosition", new DicomTag("00181142", 1_577_282, "RadialPosition", "DS"));
        dicomTags.put("ScanArc", new DicomTag("00181143", 1_577_283, "ScanArc", "DS"));
        dicomTags.put("AngularStep", new DicomTag("00181144", 1_577_284, "AngularStep", "DS"));
        dicomTags.put("CenterOfRotationOffset", new DicomTag("00181145", 1_577_285, "CenterOfRotationOffset", "DS"));
        dicomTags.put("RotationOffset", new DicomTag("00181146", 1_577_286, "RotationOffset", "DS"));
        dicomTags.put("FieldOfViewShape", new DicomTag("00181147", 1_577_287, "FieldOfViewShape", "CS"));
        dicomTags.put("FieldOfViewDimensions", new DicomTag("00181149", 1_577_289, "FieldOfViewDimensions", "IS"));
        dicomTags.put("ExposureTime", new DicomTag("00181150", 1_577_296, "ExposureTime", "IS"));
        dicomTags.put("XRayTubeCurrent", new DicomTag("00181151", 1_577_297, "XRayTubeCurrent", "IS"));
        dicomTags.put("Exposure", new DicomTag("00181152", 1_577_298, "Exposure", "IS"));
        // Keywords keep their mixed case, as in "ExposureInuAs" with a lowercase u, and likewise
        // "ExposureTimeInuS" and "XRayTubeCurrentInuA" further down. Normalizing case before
        // lookup would miss these entries.
        dicomTags.put("ExposureInuAs", new DicomTag("00181153", 1_577_299, "ExposureInuAs", "IS"));
        dicomTags.put("AveragePulseWidth", new DicomTag("00181154", 1_577_300, "AveragePulseWidth", "DS"));
        dicomTags.put("RadiationSetting", new DicomTag("00181155", 1_577_301, "RadiationSetting", "CS"));
        dicomTags.put("RectificationType", new DicomTag("00181156", 1_577_302, "RectificationType", "CS"));
        dicomTags.put("RadiationMode", new DicomTag("0018115A", 1_577_306, "RadiationMode", "CS"));
        dicomTags.put("ImageAndFluoroscopyAreaDoseProduct", new DicomTag("0018115E", 1_577_310, "ImageAndFluoroscopyAreaDoseProduct", "DS"));
        dicomTags.put("FilterType", new DicomTag("00181160", 1_577_312, "FilterType", "SH"));
        dicomTags.put("TypeOfFilters", new DicomTag("00181161", 1_577_313, "TypeOfFilters", "LO"));
        dicomTags.put("IntensifierSize", new DicomTag("00181162", 1_577_314, "IntensifierSize", "DS"));
        dicomTags.put("ImagerPixelSpacing", new DicomTag("00181164", 1_577_316, "ImagerPixelSpacing", "DS"));
        dicomTags.put("Grid", new DicomTag("00181166", 1_577_318, "Grid", "CS"));
        dicomTags.put("GeneratorPower", new DicomTag("00181170", 1_577_328, "GeneratorPower", "IS"));
        dicomTags.put("CollimatorGridName", new DicomTag("00181180", 1_577_344, "CollimatorGridName", "SH"));
        dicomTags.put("CollimatorType", new DicomTag("00181181", 1_577_345, "CollimatorType", "CS"));
        dicomTags.put("FocalDistance", new DicomTag("00181182", 1_577_346, "FocalDistance", "IS"));
        dicomTags.put("XFocusCenter", new DicomTag("00181183", 1_577_347, "XFocusCenter", "DS"));
        dicomTags.put("YFocusCenter", new DicomTag("00181184", 1_577_348, "YFocusCenter", "DS"));
        dicomTags.put("FocalSpots", new DicomTag("00181190", 1_577_360, "FocalSpots", "DS"));
        dicomTags.put("AnodeTargetMaterial", new DicomTag("00181191", 1_577_361, "AnodeTargetMaterial", "CS"));
        dicomTags.put("BodyPartThickness", new DicomTag("001811A0", 1_577_376, "BodyPartThickness", "DS"));
        dicomTags.put("CompressionForce", new DicomTag("001811A2", 1_577_378, "CompressionForce", "DS"));
        dicomTags.put("CompressionPressure", new DicomTag("001811A3", 1_577_379, "CompressionPressure", "DS"));
        dicomTags.put("PaddleDescription", new DicomTag("001811A4", 1_577_380, "PaddleDescription", "LO"));
        dicomTags.put("CompressionContactArea", new DicomTag("001811A5", 1_577_381, "CompressionContactArea", "DS"));
        dicomTags.put("AcquisitionMode", new DicomTag("001811B0", 1_577_392, "AcquisitionMode", "LO"));
        dicomTags.put("DoseModeName", new DicomTag("001811B1", 1_577_393, "DoseModeName", "LO"));
        dicomTags.put("AcquiredSubtractionMaskFlag", new DicomTag("001811B2", 1_577_394, "AcquiredSubtractionMaskFlag", "CS"));
        dicomTags.put("FluoroscopyPersistenceFlag", new DicomTag("001811B3", 1_577_395, "FluoroscopyPersistenceFlag", "CS"));
        dicomTags.put("FluoroscopyLastImageHoldPersistenceFlag", new DicomTag("001811B4", 1_577_396, "FluoroscopyLastImageHoldPersistenceFlag", "CS"));
        dicomTags.put("UpperLimitNumberOfPersistentFluoroscopyFrames", new DicomTag("001811B5", 1_577_397, "UpperLimitNumberOfPersistentFluoroscopyFrames", "IS"));
        dicomTags.put("ContrastBolusAutoInjectionTriggerFlag", new DicomTag("001811B6", 1_577_398, "ContrastBolusAutoInjectionTriggerFlag", "CS"));
        // FD is a binary IEEE 754 double, 8 bytes per value.
        dicomTags.put("ContrastBolusInjectionDelay", new DicomTag("001811B7", 1_577_399, "ContrastBolusInjectionDelay", "FD"));
        dicomTags.put("XAAcquisitionPhaseDetailsSequence", new DicomTag("001811B8", 1_577_400, "XAAcquisitionPhaseDetailsSequence", "SQ"));
        dicomTags.put("XAAcquisitionFrameRate", new DicomTag("001811B9", 1_577_401, "XAAcquisitionFrameRate", "FD"));
        dicomTags.put("XAPlaneDetailsSequence", new DicomTag("001811BA", 1_577_402, "XAPlaneDetailsSequence", "SQ"));
        dicomTags.put("AcquisitionFieldOfViewLabel", new DicomTag("001811BB", 1_577_403, "AcquisitionFieldOfViewLabel", "LO"));
        dicomTags.put("XRayFilterDetailsSequence", new DicomTag("001811BC", 1_577_404, "XRayFilterDetailsSequence", "SQ"));
        dicomTags.put("XAAcquisitionDuration", new DicomTag("001811BD", 1_577_405, "XAAcquisitionDuration", "FD"));
        dicomTags.put("ReconstructionPipelineType", new DicomTag("001811BE", 1_577_406, "ReconstructionPipelineType", "CS"));
        dicomTags.put("ImageFilterDetailsSequence", new DicomTag("001811BF", 1_577_407, "ImageFilterDetailsSequence", "SQ"));
        dicomTags.put("AppliedMaskSubtractionFlag", new DicomTag("001811C0", 1_577_408, "AppliedMaskSubtractionFlag", "CS"));
        dicomTags.put("RequestedSeriesDescriptionCodeSequence", new DicomTag("001811C1", 1_577_409, "RequestedSeriesDescriptionCodeSequence", "SQ"));
        dicomTags.put("DateOfLastCalibration", new DicomTag("00181200", 1_577_472, "DateOfLastCalibration", "DA"));
        dicomTags.put("TimeOfLastCalibration", new DicomTag("00181201", 1_577_473, "TimeOfLastCalibration", "TM"));
        dicomTags.put("DateTimeOfLastCalibration", new DicomTag("00181202", 1_577_474, "DateTimeOfLastCalibration", "DT"));
        dicomTags.put("CalibrationDateTime", new DicomTag("00181203", 1_577_475, "CalibrationDateTime", "DT"));
        dicomTags.put("DateOfManufacture", new DicomTag("00181204", 1_577_476, "DateOfManufacture", "DA"));
        dicomTags.put("DateOfInstallation", new DicomTag("00181205", 1_577_477, "DateOfInstallation", "DA"));
        dicomTags.put("ConvolutionKernel", new DicomTag("00181210", 1_577_488, "ConvolutionKernel", "SH"));
        dicomTags.put("UpperLowerPixelValues", new DicomTag("00181240", 1_577_536, "UpperLowerPixelValues", "IS"));
        dicomTags.put("ActualFrameDuration", new DicomTag("00181242", 1_577_538, "ActualFrameDuration", "IS"));
        dicomTags.put("CountRate", new DicomTag("00181243", 1_577_539, "CountRate", "IS"));
        dicomTags.put("PreferredPlaybackSequencing", new DicomTag("00181244", 1_577_540, "PreferredPlaybackSequencing", "US"));
        dicomTags.put("ReceiveCoilName", new DicomTag("00181250", 1_577_552, "ReceiveCoilName", "SH"));
        dicomTags.put("TransmitCoilName", new DicomTag("00181251", 1_577_553, "TransmitCoilName", "SH"));
        dicomTags.put("PlateType", new DicomTag("00181260", 1_577_568, "PlateType", "SH"));
        dicomTags.put("PhosphorType", new DicomTag("00181261", 1_577_569, "PhosphorType", "LO"));
        dicomTags.put("WaterEquivalentDiameter", new DicomTag("00181271", 1_577_585, "WaterEquivalentDiameter", "FD"));
        dicomTags.put("WaterEquivalentDiameterCalculationMethodCodeSequence", new DicomTag("00181272", 1_577_586, "WaterEquivalentDiameterCalculationMethodCodeSequence", "SQ"));
        dicomTags.put("ScanVelocity", new DicomTag("00181300", 1_577_728, "ScanVelocity", "DS"));
        dicomTags.put("WholeBodyTechnique", new DicomTag("00181301", 1_577_729, "WholeBodyTechnique", "CS"));
        dicomTags.put("ScanLength", new DicomTag("00181302", 1_577_730, "ScanLength", "IS"));
        // The record gives only the VR, not how many values a tag carries. AcquisitionMatrix holds
        // several US values under this one keyword.
        dicomTags.put("AcquisitionMatrix", new DicomTag("00181310", 1_577_744, "AcquisitionMatrix", "US"));
        dicomTags.put("InPlanePhaseEncodingDirection", new DicomTag("00181312", 1_577_746, "InPlanePhaseEncodingDirection", "CS"));
        dicomTags.put("FlipAngle", new DicomTag("00181314", 1_577_748, "FlipAngle", "DS"));
        dicomTags.put("VariableFlipAngleFlag", new DicomTag("00181315", 1_577_749, "VariableFlipAngleFlag", "CS"));
        dicomTags.put("SAR", new DicomTag("00181316", 1_577_750, "SAR", "DS"));
        // "dBdt" starts with a lowercase letter, unlike the capitalized keywords around it. A
        // lookup must use exactly this spelling.
        dicomTags.put("dBdt", new DicomTag("00181318", 1_577_752, "dBdt", "DS"));
        // "B1rms" mixes a capital, a digit and lowercase letters; the key is case-sensitive as
        // written.
        dicomTags.put("B1rms", new DicomTag("00181320", 1_577_760, "B1rms", "FL"));
        dicomTags.put("AcquisitionDeviceProcessingDescription", new DicomTag("00181400", 1_577_984, "AcquisitionDeviceProcessingDescription", "LO"));
        dicomTags.put("AcquisitionDeviceProcessingCode", new DicomTag("00181401", 1_577_985, "AcquisitionDeviceProcessingCode", "LO"));
        dicomTags.put("CassetteOrientation", new DicomTag("00181402", 1_577_986, "CassetteOrientation", "CS"));
        dicomTags.put("CassetteSize", new DicomTag("00181403", 1_577_987, "CassetteSize", "CS"));
        dicomTags.put("ExposuresOnPlate", new DicomTag("00181404", 1_577_988, "ExposuresOnPlate", "US"));
        dicomTags.put("RelativeXRayExposure", new DicomTag("00181405", 1_577_989, "RelativeXRayExposure", "IS"));
        dicomTags.put("ExposureIndex", new DicomTag("00181411", 1_578_001, "ExposureIndex", "DS"));
        dicomTags.put("TargetExposureIndex", new DicomTag("00181412", 1_578_002, "TargetExposureIndex", "DS"));
        dicomTags.put("DeviationIndex", new DicomTag("00181413", 1_578_003, "DeviationIndex", "DS"));
        dicomTags.put("ColumnAngulation", new DicomTag("00181450", 1_578_064, "ColumnAngulation", "DS"));
        dicomTags.put("TomoLayerHeight", new DicomTag("00181460", 1_578_080, "TomoLayerHeight", "DS"));
        dicomTags.put("TomoAngle", new DicomTag("00181470", 1_578_096, "TomoAngle", "DS"));
        dicomTags.put("TomoTime", new DicomTag("00181480", 1_578_112, "TomoTime", "DS"));
        dicomTags.put("TomoType", new DicomTag("00181490", 1_578_128, "TomoType", "CS"));
        dicomTags.put("TomoClass", new DicomTag("00181491", 1_578_129, "TomoClass", "CS"));
        dicomTags.put("NumberOfTomosynthesisSourceImages", new DicomTag("00181495", 1_578_133, "NumberOfTomosynthesisSourceImages", "IS"));
        dicomTags.put("PositionerMotion", new DicomTag("00181500", 1_578_240, "PositionerMotion", "CS"));
        dicomTags.put("PositionerType", new DicomTag("00181508", 1_578_248, "PositionerType", "CS"));
        dicomTags.put("PositionerPrimaryAngle", new DicomTag("00181510", 1_578_256, "PositionerPrimaryAngle", "DS"));
        dicomTags.put("PositionerSecondaryAngle", new DicomTag("00181511", 1_578_257, "PositionerSecondaryAngle", "DS"));
        dicomTags.put("PositionerPrimaryAngleIncrement", new DicomTag("00181520", 1_578_272, "PositionerPrimaryAngleIncrement", "DS"));
        dicomTags.put("PositionerSecondaryAngleIncrement", new DicomTag("00181521", 1_578_273, "PositionerSecondaryAngleIncrement", "DS"));
        dicomTags.put("DetectorPrimaryAngle", new DicomTag("00181530", 1_578_288, "DetectorPrimaryAngle", "DS"));
        dicomTags.put("DetectorSecondaryAngle", new DicomTag("00181531", 1_578_289, "DetectorSecondaryAngle", "DS"));
        dicomTags.put("ShutterShape", new DicomTag("00181600", 1_578_496, "ShutterShape", "CS"));
        dicomTags.put("ShutterLeftVerticalEdge", new DicomTag("00181602", 1_578_498, "ShutterLeftVerticalEdge", "IS"));
        dicomTags.put("ShutterRightVerticalEdge", new DicomTag("00181604", 1_578_500, "ShutterRightVerticalEdge", "IS"));
        dicomTags.put("ShutterUpperHorizontalEdge", new DicomTag("00181606", 1_578_502, "ShutterUpperHorizontalEdge", "IS"));
        dicomTags.put("ShutterLowerHorizontalEdge", new DicomTag("00181608", 1_578_504, "ShutterLowerHorizontalEdge", "IS"));
        dicomTags.put("CenterOfCircularShutter", new DicomTag("00181610", 1_578_512, "CenterOfCircularShutter", "IS"));
        dicomTags.put("RadiusOfCircularShutter", new DicomTag("00181612", 1_578_514, "RadiusOfCircularShutter", "IS"));
        dicomTags.put("VerticesOfThePolygonalShutter", new DicomTag("00181620", 1_578_528, "VerticesOfThePolygonalShutter", "IS"));
        dicomTags.put("ShutterPresentationValue", new DicomTag("00181622", 1_578_530, "ShutterPresentationValue", "US"));
        dicomTags.put("ShutterOverlayGroup", new DicomTag("00181623", 1_578_531, "ShutterOverlayGroup", "US"));
        // "CIELab" keeps its mixed case inside the keyword, and lookups must match it.
        dicomTags.put("ShutterPresentationColorCIELabValue", new DicomTag("00181624", 1_578_532, "ShutterPresentationColorCIELabValue", "US"));
        dicomTags.put("OutlineShapeType", new DicomTag("00181630", 1_578_544, "OutlineShapeType", "CS"));
        dicomTags.put("OutlineLeftVerticalEdge", new DicomTag("00181631", 1_578_545, "OutlineLeftVerticalEdge", "FD"));
        dicomTags.put("OutlineRightVerticalEdge", new DicomTag("00181632", 1_578_546, "OutlineRightVerticalEdge", "FD"));
        dicomTags.put("OutlineUpperHorizontalEdge", new DicomTag("00181633", 1_578_547, "OutlineUpperHorizontalEdge", "FD"));
        dicomTags.put("OutlineLowerHorizontalEdge", new DicomTag("00181634", 1_578_548, "OutlineLowerHorizontalEdge", "FD"));
        dicomTags.put("CenterOfCircularOutline", new DicomTag("00181635", 1_578_549, "CenterOfCircularOutline", "FD"));
        dicomTags.put("DiameterOfCircularOutline", new DicomTag("00181636", 1_578_550, "DiameterOfCircularOutline", "FD"));
        dicomTags.put("NumberOfPolygonalVertices", new DicomTag("00181637", 1_578_551, "NumberOfPolygonalVertices", "UL"));
        // OF is Other Float: a byte stream of 32-bit floats treated as a single value, rather than
        // a list of separately numbered values.
        dicomTags.put("VerticesOfThePolygonalOutline", new DicomTag("00181638", 1_578_552, "VerticesOfThePolygonalOutline", "OF"));
        dicomTags.put("CollimatorShape", new DicomTag("00181700", 1_578_752, "CollimatorShape", "CS"));
        dicomTags.put("CollimatorLeftVerticalEdge", new DicomTag("00181702", 1_578_754, "CollimatorLeftVerticalEdge", "IS"));
        dicomTags.put("CollimatorRightVerticalEdge", new DicomTag("00181704", 1_578_756, "CollimatorRightVerticalEdge", "IS"));
        dicomTags.put("CollimatorUpperHorizontalEdge", new DicomTag("00181706", 1_578_758, "CollimatorUpperHorizontalEdge", "IS"));
        dicomTags.put("CollimatorLowerHorizontalEdge", new DicomTag("00181708", 1_578_760, "CollimatorLowerHorizontalEdge", "IS"));
        dicomTags.put("CenterOfCircularCollimator", new DicomTag("00181710", 1_578_768, "CenterOfCircularCollimator", "IS"));
        dicomTags.put("RadiusOfCircularCollimator", new DicomTag("00181712", 1_578_770, "RadiusOfCircularCollimator", "IS"));
        dicomTags.put("VerticesOfThePolygonalCollimator", new DicomTag("00181720", 1_578_784, "VerticesOfThePolygonalCollimator", "IS"));
        dicomTags.put("AcquisitionTimeSynchronized", new DicomTag("00181800", 1_579_008, "AcquisitionTimeSynchronized", "CS"));
        dicomTags.put("TimeSource", new DicomTag("00181801", 1_579_009, "TimeSource", "SH"));
        dicomTags.put("TimeDistributionProtocol", new DicomTag("00181802", 1_579_010, "TimeDistributionProtocol", "CS"));
        dicomTags.put("NTPSourceAddress", new DicomTag("00181803", 1_579_011, "NTPSourceAddress", "LO"));
        dicomTags.put("PageNumberVector", new DicomTag("00182001", 1_581_057, "PageNumberVector", "IS"));
        dicomTags.put("FrameLabelVector", new DicomTag("00182002", 1_581_058, "FrameLabelVector", "SH"));
        dicomTags.put("FramePrimaryAngleVector", new DicomTag("00182003", 1_581_059, "FramePrimaryAngleVector", "DS"));
        dicomTags.put("FrameSecondaryAngleVector", new DicomTag("00182004", 1_581_060, "FrameSecondaryAngleVector", "DS"));
        dicomTags.put("SliceLocationVector", new DicomTag("00182005", 1_581_061, "SliceLocationVector", "DS"));
        dicomTags.put("DisplayWindowLabelVector", new DicomTag("00182006", 1_581_062, "DisplayWindowLabelVector", "SH"));
        dicomTags.put("NominalScannedPixelSpacing", new DicomTag("00182010", 1_581_072, "NominalScannedPixelSpacing", "DS"));
        dicomTags.put("DigitizingDeviceTransportDirection", new DicomTag("00182020", 1_581_088, "DigitizingDeviceTransportDirection", "CS"));
        dicomTags.put("RotationOfScannedFilm", new DicomTag("00182030", 1_581_104, "RotationOfScannedFilm", "DS"));
        dicomTags.put("BiopsyTargetSequence", new DicomTag("00182041", 1_581_121, "BiopsyTargetSequence", "SQ"));
        dicomTags.put("TargetUID", new DicomTag("00182042", 1_581_122, "TargetUID", "UI"));
        dicomTags.put("LocalizingCursorPosition", new DicomTag("00182043", 1_581_123, "LocalizingCursorPosition", "FL"));
        dicomTags.put("CalculatedTargetPosition", new DicomTag("00182044", 1_581_124, "CalculatedTargetPosition", "FL"));
        dicomTags.put("TargetLabel", new DicomTag("00182045", 1_581_125, "TargetLabel", "SH"));
        dicomTags.put("DisplayedZValue", new DicomTag("00182046", 1_581_126, "DisplayedZValue", "FL"));
        // IVUS keywords keep the acronym in capitals.
        dicomTags.put("IVUSAcquisition", new DicomTag("00183100", 1_585_408, "IVUSAcquisition", "CS"));
        dicomTags.put("IVUSPullbackRate", new DicomTag("00183101", 1_585_409, "IVUSPullbackRate", "DS"));
        dicomTags.put("IVUSGatedRate", new DicomTag("00183102", 1_585_410, "IVUSGatedRate", "DS"));
        dicomTags.put("IVUSPullbackStartFrameNumber", new DicomTag("00183103", 1_585_411, "IVUSPullbackStartFrameNumber", "IS"));
        dicomTags.put("IVUSPullbackStopFrameNumber", new DicomTag("00183104", 1_585_412, "IVUSPullbackStopFrameNumber", "IS"));
        dicomTags.put("LesionNumber", new DicomTag("00183105", 1_585_413, "LesionNumber", "IS"));
        // LT is Long Text, at most 10,240 characters.
        dicomTags.put("AcquisitionComments", new DicomTag("00184000", 1_589_248, "AcquisitionComments", "LT"));
        dicomTags.put("OutputPower", new DicomTag("00185000", 1_593_344, "OutputPower", "SH"));
        dicomTags.put("TransducerData", new DicomTag("00185010", 1_593_360, "TransducerData", "LO"));
        dicomTags.put("TransducerIdentificationSequence", new DicomTag("00185011", 1_593_361, "TransducerIdentificationSequence", "SQ"));
        dicomTags.put("FocusDepth", new DicomTag("00185012", 1_593_362, "FocusDepth", "DS"));
        dicomTags.put("ProcessingFunction", new DicomTag("00185020", 1_593_376, "ProcessingFunction", "LO"));
        dicomTags.put("PostprocessingFunction", new DicomTag("00185021", 1_593_377, "PostprocessingFunction", "LO"));
        dicomTags.put("MechanicalIndex", new DicomTag("00185022", 1_593_378, "MechanicalIndex", "DS"));
        dicomTags.put("BoneThermalIndex", new DicomTag("00185024", 1_593_380, "BoneThermalIndex", "DS"));
        dicomTags.put("CranialThermalIndex", new DicomTag("00185026", 1_593_382, "CranialThermalIndex", "DS"));
        dicomTags.put("SoftTissueThermalIndex", new DicomTag("00185027", 1_593_383, "SoftTissueThermalIndex", "DS"));
        dicomTags.put("SoftTissueFocusThermalIndex", new DicomTag("00185028", 1_593_384, "SoftTissueFocusThermalIndex", "DS"));
        dicomTags.put("SoftTissueSurfaceThermalIndex", new DicomTag("00185029", 1_593_385, "SoftTissueSurfaceThermalIndex", "DS"));
        dicomTags.put("DynamicRange", new DicomTag("00185030", 1_593_392, "DynamicRange", "DS"));
        dicomTags.put("TotalGain", new DicomTag("00185040", 1_593_408, "TotalGain", "DS"));
        dicomTags.put("DepthOfScanField", new DicomTag("00185050", 1_593_424, "DepthOfScanField", "IS"));
        dicomTags.put("PatientPosition", new DicomTag("00185100", 1_593_600, "PatientPosition", "CS"));
        dicomTags.put("ViewPosition", new DicomTag("00185101", 1_593_601, "ViewPosition", "CS"));
        dicomTags.put("ProjectionEponymousNameCodeSequence", new DicomTag("00185104", 1_593_604, "ProjectionEponymousNameCodeSequence", "SQ"));
        dicomTags.put("ImageTransformationMatrix", new DicomTag("00185210", 1_593_872, "ImageTransformationMatrix", "DS"));
        dicomTags.put("ImageTranslationVector", new DicomTag("00185212", 1_593_874, "ImageTranslationVector", "DS"));
        dicomTags.put("Sensitivity", new DicomTag("00186000", 1_597_440, "Sensitivity", "DS"));
        dicomTags.put("SequenceOfUltrasoundRegions", new DicomTag("00186011", 1_597_457, "SequenceOfUltrasoundRegions", "SQ"));
        dicomTags.put("RegionSpatialFormat", new DicomTag("00186012", 1_597_458, "RegionSpatialFormat", "US"));
        dicomTags.put("RegionDataType", new DicomTag("00186014", 1_597_460, "RegionDataType", "US"));
        dicomTags.put("RegionFlags", new DicomTag("00186016", 1_597_462, "RegionFlags", "UL"));
        dicomTags.put("RegionLocationMinX0", new DicomTag("00186018", 1_597_464, "RegionLocationMinX0", "UL"));
        dicomTags.put("RegionLocationMinY0", new DicomTag("0018601A", 1_597_466, "RegionLocationMinY0", "UL"));
        dicomTags.put("RegionLocationMaxX1", new DicomTag("0018601C", 1_597_468, "RegionLocationMaxX1", "UL"));
        dicomTags.put("RegionLocationMaxY1", new DicomTag("0018601E", 1_597_470, "RegionLocationMaxY1", "UL"));
        // SL is a binary signed 32-bit integer and maps directly onto a Java int.
        dicomTags.put("ReferencePixelX0", new DicomTag("00186020", 1_597_472, "ReferencePixelX0", "SL"));
        dicomTags.put("ReferencePixelY0", new DicomTag("00186022", 1_597_474, "ReferencePixelY0", "SL"));
        dicomTags.put("PhysicalUnitsXDirection", new DicomTag("00186024", 1_597_476, "PhysicalUnitsXDirection", "US"));
        dicomTags.put("PhysicalUnitsYDirection", new DicomTag("00186026", 1_597_478, "PhysicalUnitsYDirection", "US"));
        dicomTags.put("ReferencePixelPhysicalValueX", new DicomTag("00186028", 1_597_480, "ReferencePixelPhysicalValueX", "FD"));
        dicomTags.put("ReferencePixelPhysicalValueY", new DicomTag("0018602A", 1_597_482, "ReferencePixelPhysicalValueY", "FD"));
        dicomTags.put("PhysicalDeltaX", new DicomTag("0018602C", 1_597_484, "PhysicalDeltaX", "FD"));
        dicomTags.put("PhysicalDeltaY", new DicomTag("0018602E", 1_597_486, "PhysicalDeltaY", "FD"));
        dicomTags.put("TransducerFrequency", new DicomTag("00186030", 1_597_488, "TransducerFrequency", "UL"));
        dicomTags.put("TransducerType", new DicomTag("00186031", 1_597_489, "TransducerType", "CS"));
        dicomTags.put("PulseRepetitionFrequency", new DicomTag("00186032", 1_597_490, "PulseRepetitionFrequency", "UL"));
        dicomTags.put("DopplerCorrectionAngle", new DicomTag("00186034", 1_597_492, "DopplerCorrectionAngle", "FD"));
        dicomTags.put("SteeringAngle", new DicomTag("00186036", 1_597_494, "SteeringAngle", "FD"));
        // Retired tags stay in the table under their own keyword ending in "Retired". Here the
        // retired UL form sits at an even element and the current SL form at the next odd one:
        // 0x00186038 = 1,597,496 and 0x00186039 = 1,597,497. A lookup by the plain name returns
        // the SL entry, never the retired one.
        dicomTags.put("DopplerSampleVolumeXPositionRetired", new DicomTag("00186038", 1_597_496, "DopplerSampleVolumeXPositionRetired", "UL"));
        dicomTags.put("DopplerSampleVolumeXPosition", new DicomTag("00186039", 1_597_497, "DopplerSampleVolumeXPosition", "SL"));
        dicomTags.put("DopplerSampleVolumeYPositionRetired", new DicomTag("0018603A", 1_597_498, "DopplerSampleVolumeYPositionRetired", "UL"));
        dicomTags.put("DopplerSampleVolumeYPosition", new DicomTag("0018603B", 1_597_499, "DopplerSampleVolumeYPosition", "SL"));
        dicomTags.put("TMLinePositionX0Retired", new DicomTag("0018603C", 1_597_500, "TMLinePositionX0Retired", "UL"));
        dicomTags.put("TMLinePositionX0", new DicomTag("0018603D", 1_597_501, "TMLinePositionX0", "SL"));
        dicomTags.put("TMLinePositionY0Retired", new DicomTag("0018603E", 1_597_502, "TMLinePositionY0Retired", "UL"));
        dicomTags.put("TMLinePositionY0", new DicomTag("0018603F", 1_597_503, "TMLinePositionY0", "SL"));
        dicomTags.put("TMLinePositionX1Retired", new DicomTag("00186040", 1_597_504, "TMLinePositionX1Retired", "UL"));
        dicomTags.put("TMLinePositionX1", new DicomTag("00186041", 1_597_505, "TMLinePositionX1", "SL"));
        dicomTags.put("TMLinePositionY1Retired", new DicomTag("00186042", 1_597_506, "TMLinePositionY1Retired", "UL"));
        dicomTags.put("TMLinePositionY1", new DicomTag("00186043", 1_597_507, "TMLinePositionY1", "SL"));
        dicomTags.put("PixelComponentOrganization", new DicomTag("00186044", 1_597_508, "PixelComponentOrganization", "US"));
        dicomTags.put("PixelComponentMask", new DicomTag("00186046", 1_597_510, "PixelComponentMask", "UL"));
        dicomTags.put("PixelComponentRangeStart", new DicomTag("00186048", 1_597_512, "PixelComponentRangeStart", "UL"));
        dicomTags.put("PixelComponentRangeStop", new DicomTag("0018604A", 1_597_514, "PixelComponentRangeStop", "UL"));
        dicomTags.put("PixelComponentPhysicalUnits", new DicomTag("0018604C", 1_597_516, "PixelComponentPhysicalUnits", "US"));
        dicomTags.put("PixelComponentDataType", new DicomTag("0018604E", 1_597_518, "PixelComponentDataType", "US"));
        dicomTags.put("NumberOfTableBreakPoints", new DicomTag("00186050", 1_597_520, "NumberOfTableBreakPoints", "UL"));
        dicomTags.put("TableOfXBreakPoints", new DicomTag("00186052", 1_597_522, "TableOfXBreakPoints", "UL"));
        dicomTags.put("TableOfYBreakPoints", new DicomTag("00186054", 1_597_524, "TableOfYBreakPoints", "FD"));
        dicomTags.put("NumberOfTableEntries", new DicomTag("00186056", 1_597_526, "NumberOfTableEntries", "UL"));
        dicomTags.put("TableOfPixelValues", new DicomTag("00186058", 1_597_528, "TableOfPixelValues", "UL"));
        dicomTags.put("TableOfParameterValues", new DicomTag("0018605A", 1_597_530, "TableOfParameterValues", "FL"));
        dicomTags.put("RWaveTimeVector", new DicomTag("00186060", 1_597_536, "RWaveTimeVector", "FL"));
        dicomTags.put("ActiveImageAreaOverlayGroup", new DicomTag("00186070", 1_597_552, "ActiveImageAreaOverlayGroup", "US"));
        dicomTags.put("DetectorConditionsNominalFlag", new DicomTag("00187000", 1_601_536, "DetectorConditionsNominalFlag", "CS"));
        dicomTags.put("DetectorTemperature", new DicomTag("00187001", 1_601_537, "DetectorTemperature", "DS"));
        dicomTags.put("DetectorType", new DicomTag("00187004", 1_601_540, "DetectorType", "CS"));
        dicomTags.put("DetectorConfiguration", new DicomTag("00187005", 1_601_541, "DetectorConfiguration", "CS"));
        dicomTags.put("DetectorDescription", new DicomTag("00187006", 1_601_542, "DetectorDescription", "LT"));
        dicomTags.put("DetectorMode", new DicomTag("00187008", 1_601_544, "DetectorMode", "LT"));
        dicomTags.put("DetectorID", new DicomTag("0018700A", 1_601_546, "DetectorID", "SH"));
        dicomTags.put("DateOfLastDetectorCalibration", new DicomTag("0018700C", 1_601_548, "DateOfLastDetectorCalibration", "DA"));
        dicomTags.put("TimeOfLastDetectorCalibration", new DicomTag("0018700E", 1_601_550, "TimeOfLastDetectorCalibration", "TM"));
        dicomTags.put("ExposuresOnDetectorSinceLastCalibration", new DicomTag("00187010", 1_601_552, "ExposuresOnDetectorSinceLastCalibration", "IS"));
        dicomTags.put("ExposuresOnDetectorSinceManufactured", new DicomTag("00187011", 1_601_553, "ExposuresOnDetectorSinceManufactured", "IS"));
        dicomTags.put("DetectorTimeSinceLastExposure", new DicomTag("00187012", 1_601_554, "DetectorTimeSinceLastExposure", "DS"));
        dicomTags.put("DetectorActiveTime", new DicomTag("00187014", 1_601_556, "DetectorActiveTime", "DS"));
        dicomTags.put("DetectorActivationOffsetFromExposure", new DicomTag("00187016", 1_601_558, "DetectorActivationOffsetFromExposure", "DS"));
        dicomTags.put("DetectorBinning", new DicomTag("0018701A", 1_601_562, "DetectorBinning", "DS"));
        dicomTags.put("DetectorElementPhysicalSize", new DicomTag("00187020", 1_601_568, "DetectorElementPhysicalSize", "DS"));
        dicomTags.put("DetectorElementSpacing", new DicomTag("00187022", 1_601_570, "DetectorElementSpacing", "DS"));
        dicomTags.put("DetectorActiveShape", new DicomTag("00187024", 1_601_572, "DetectorActiveShape", "CS"));
        dicomTags.put("DetectorActiveDimensions", new DicomTag("00187026", 1_601_574, "DetectorActiveDimensions", "DS"));
        dicomTags.put("DetectorActiveOrigin", new DicomTag("00187028", 1_601_576, "DetectorActiveOrigin", "DS"));
        dicomTags.put("DetectorManufacturerName", new DicomTag("0018702A", 1_601_578, "DetectorManufacturerName", "LO"));
        dicomTags.put("DetectorManufacturerModelName", new DicomTag("0018702B", 1_601_579, "DetectorManufacturerModelName", "LO"));
        dicomTags.put("FieldOfViewOrigin", new DicomTag("00187030", 1_601_584, "FieldOfViewOrigin", "DS"));
        dicomTags.put("FieldOfViewRotation", new DicomTag("00187032", 1_601_586, "FieldOfViewRotation", "DS"));
        dicomTags.put("FieldOfViewHorizontalFlip", new DicomTag("00187034", 1_601_588, "FieldOfViewHorizontalFlip", "CS"));
        dicomTags.put("PixelDataAreaOriginRelativeToFOV", new DicomTag("00187036", 1_601_590, "PixelDataAreaOriginRelativeToFOV", "FL"));
        dicomTags.put("PixelDataAreaRotationAngleRelativeToFOV", new DicomTag("00187038", 1_601_592, "PixelDataAreaRotationAngleRelativeToFOV", "FL"));
        dicomTags.put("GridAbsorbingMaterial", new DicomTag("00187040", 1_601_600, "GridAbsorbingMaterial", "LT"));
        dicomTags.put("GridSpacingMaterial", new DicomTag("00187041", 1_601_601, "GridSpacingMaterial", "LT"));
        dicomTags.put("GridThickness", new DicomTag("00187042", 1_601_602, "GridThickness", "DS"));
        dicomTags.put("GridPitch", new DicomTag("00187044", 1_601_604, "GridPitch", "DS"));
        dicomTags.put("GridAspectRatio", new DicomTag("00187046", 1_601_606, "GridAspectRatio", "IS"));
        dicomTags.put("GridPeriod", new DicomTag("00187048", 1_601_608, "GridPeriod", "DS"));
        dicomTags.put("GridFocalDistance", new DicomTag("0018704C", 1_601_612, "GridFocalDistance", "DS"));
        dicomTags.put("FilterMaterial", new DicomTag("00187050", 1_601_616, "FilterMaterial", "CS"));
        dicomTags.put("FilterThicknessMinimum", new DicomTag("00187052", 1_601_618, "FilterThicknessMinimum", "DS"));
        dicomTags.put("FilterThicknessMaximum", new DicomTag("00187054", 1_601_620, "FilterThicknessMaximum", "DS"));
        dicomTags.put("FilterBeamPathLengthMinimum", new DicomTag("00187056", 1_601_622, "FilterBeamPathLengthMinimum", "FL"));
        dicomTags.put("FilterBeamPathLengthMaximum", new DicomTag("00187058", 1_601_624, "FilterBeamPathLengthMaximum", "FL"));
        dicomTags.put("ExposureControlMode", new DicomTag("00187060", 1_601_632, "ExposureControlMode", "CS"));
        dicomTags.put("ExposureControlModeDescription", new DicomTag("00187062", 1_601_634, "ExposureControlModeDescription", "LT"));
        dicomTags.put("ExposureStatus", new DicomTag("00187064", 1_601_636, "ExposureStatus", "CS"));
        dicomTags.put("PhototimerSetting", new DicomTag("00187065", 1_601_637, "PhototimerSetting", "DS"));
        dicomTags.put("ExposureTimeInuS", new DicomTag("00188150", 1_605_968, "ExposureTimeInuS", "DS"));
        dicomTags.put("XRayTubeCurrentInuA", new DicomTag("00188151", 1_605_969, "XRayTubeCurrentInuA", "DS"));
        dicomTags.put("ContentQualification", new DicomTag("00189004", 1_609_732, "ContentQualification", "CS"));
        dicomTags.put("PulseSequenceName", new DicomTag("00189005", 1_609_733, "PulseSequenceName", "SH"));
        dicomTags.put("MRImagingModifierSequence", new DicomTag("00189006", 1_609_734, "MRImagingModifierSequence", "SQ"));
        dicomTags.put("EchoPulseSequence", new DicomTag("00189008", 1_609_736, "EchoPulseSequence", "CS"));
        dicomTags.put("InversionRecovery", new DicomTag("00189009", 1_609_737, "InversionRecovery", "CS"));
        dicomTags.put("FlowCompensation", new DicomTag("00189010", 1_609_744, "FlowCompensation", "CS"));
        dicomTags.put("MultipleSpinEcho", new DicomTag("00189011", 1_609_745, "MultipleSpinEcho", "CS"));
        dicomTags.put("MultiPlanarExcitation", new DicomTag("00189012", 1_609_746, "MultiPlanarExcitation", "CS"));
        dicomTags.put("PhaseContrast", new DicomTag("00189014", 1_609_748, "PhaseContrast", "CS"));
        dicomTags.put("TimeOfFlightContrast", new DicomTag("00189015", 1_609_749, "TimeOfFlightContrast", "CS"));
        dicomTags.put("Spoiling", new DicomTag("00189016", 1_609_750, "Spoiling", "CS"));
        dicomTags.put("SteadyStatePulseSequence", new DicomTag("00189017", 1_609_751, "SteadyStatePulseSequence", "CS"));
        dicomTags.put("EchoPlanarPulseSequence", new DicomTag("00189018", 1_609_752, "EchoPlanarPulseSequence", "CS"));
        dicomTags.put("TagAngleFirstAxis", new DicomTag("00189019", 1_609_753, "TagAngleFirstAxis", "FD"));
        dicomTags.put("MagnetizationTransfer", new DicomTag("00189020", 1_609_760, "MagnetizationTransfer", "CS"));
        dicomTags.put("T2Preparation", new DicomTag("00189021", 1_609_761, "T2Preparation", "CS"));
        dicomTags.put("BloodSignalNulling", new DicomTag("00189022", 1_609_762, "BloodSignalNulling", "CS"));
        dicomTags.put("SaturationRecovery", new DicomTag("00189024", 1_609_764, "SaturationRecovery", "CS"));
        dicomTags.put("SpectrallySelectedSuppression", new DicomTag("00189025", 1_609_765, "SpectrallySelectedSuppression", "CS"));
        dicomTags.put("SpectrallySelectedExcitation", new DicomTag("00189026", 1_609_766, "SpectrallySelectedExcitation", "CS"));
        dicomTags.put("SpatialPresaturation", new DicomTag("00189027", 1_609_767, "SpatialPresaturation", "CS"));
        dicomTags.put("Tagging", new DicomTag("00189028", 1_609_768, "Tagging", "CS"));
        dicomTags.put("OversamplingPhase", new DicomTag("00189029", 1_609_769, "OversamplingPhase", "CS"));
        dicomTags.put("TagSpacingFirstDimension", new DicomTag("00189030", 1_609_776, "TagSpacingFirstDimension", "FD"));
        dicomTags.put("GeometryOfKSpaceTraversal", new DicomTag("00189032", 1_609_778, "GeometryOfKSpaceTraversal", "CS"));
        dicomTags.put("SegmentedKSpaceTraversal", new DicomTag("00189033", 1_609_779, "SegmentedKSpaceTraversal", "CS"));
        dicomTags.put("RectilinearPhaseEncodeReordering", new DicomTag("00189034", 1_609_780, "RectilinearPhaseEncodeReordering", "CS"));
        dicomTags.put("TagThickness", new DicomTag("00189035", 1_609_781, "TagThickness", "FD"));
        dicomTags.put("PartialFourierDirection", new DicomTag("00189036", 1_609_782, "PartialFourierDirection", "CS"));
        dicomTags.put("CardiacSynchronizationTechnique", new DicomTag("00189037", 1_609_783, "CardiacSynchronizationTechnique", "CS"));
        dicomTags.put("ReceiveCoilManufacturerName", new DicomTag("00189041", 1_609_793, "ReceiveCoilManufacturerName", "LO"));
        dicomTags.put("MRReceiveCoilSequence", new DicomTag("00189042", 1_609_794, "MRReceiveCoilSequence", "SQ"));
        dicomTags.put("ReceiveCoilType", new DicomTag("00189043", 1_609_795, "ReceiveCoilType", "CS"));
        dicomTags.put("QuadratureReceiveCoil", new DicomTag("00189044", 1_609_796, "QuadratureReceiveCoil", "CS"));
        dicomTags.put("MultiCoilDefinitionSequence", new DicomTag("00189045", 1_609_797, "MultiCoilDefinitionSequence", "SQ"));
        dicomTags.put("MultiCoilConfiguration", new DicomTag("00189046", 1_609_798, "MultiCoilConfiguration", "LO"));
        dicomTags.put("MultiCoilElementName", new DicomTag("00189047", 1_609_799, "MultiCoilElementName", "SH"));
        dicomTags.put("MultiCoilElementUsed", new DicomTag("00189048", 1_609_800, "MultiCoilElementUsed", "CS"));
        dicomTags.put("MRTransmitCoilSequence", new DicomTag("00189049", 1_609_801, "MRTransmitCoilSequence", "SQ"));
        dicomTags.put("TransmitCoilManufacturerName", new DicomTag("00189050", 1_609_808, "TransmitCoilManufacturerName", "LO"));
        dicomTags.put("TransmitCoilType", new DicomTag("00189051", 1_609_809, "TransmitCoilType", "CS"));
        dicomTags.put("SpectralWidth", new DicomTag("00189052", 1_609_810, "SpectralWidth", "FD"));
        dicomTags.put("ChemicalShiftReference", new DicomTag("00189053", 1_609_811, "ChemicalShiftReference", "FD"));
        dicomTags.put("VolumeLocalizationTechnique", new DicomTag("00189054", 1_609_812, "VolumeLocalizationTechnique", "CS"));
        dicomTags.put("MRAcquisitionFrequencyEncodingSteps", new DicomTag("00189058", 1_609_816, "MRAcquisitionFrequencyEncodingSteps", "US"));
        dicomTags.put("Decoupling", new DicomTag("00189059", 1_609_817, "Decoupling", "CS"));
        dicomTags.put("DecoupledNucleus", new DicomTag("00189060", 1_609_824, "DecoupledNucleus", "CS"));
        dicomTags.put("DecouplingFrequency", new DicomTag("00189061", 1_609_825, "DecouplingFrequency", "FD"));
        dicomTags.put("DecouplingMethod", new DicomTag("00189062", 1_609_826, "DecouplingMethod", "CS"));
        dicomTags.put("DecouplingChemicalShiftReference", new DicomTag("00189063", 1_609_827, "DecouplingChemicalShiftReference", "FD"));
        dicomTags.put("KSpaceFiltering", new DicomTag("00189064", 1_609_828, "KSpaceFiltering", "CS"));
        dicomTags.put("TimeDomainFiltering", new DicomTag("00189065", 1_609_829, "TimeDomainFiltering", "CS"));
        dicomTags.put("NumberOfZeroFills", new DicomTag("00189066", 1_609_830, "NumberOfZeroFills", "US"));
        dicomTags.put("BaselineCorrection", new DicomTag("00189067", 1_609_831, "BaselineCorrection", "CS"));
        dicomTags.put("ParallelReductionFactorInPlane", new DicomTag("00189069", 1_609_833, "ParallelReductionFactorInPlane", "FD"));
        dicomTags.put("CardiacRRIntervalSpecified", new DicomTag("00189070", 1_609_840, "CardiacRRIntervalSpecified", "FD"));
        dicomTags.put("AcquisitionDuration", new DicomTag("00189073", 1_609_843, "AcquisitionDuration", "FD"));
        dicomTags.put("FrameAcquisitionDateTime", new DicomTag("00189074", 1_609_844, "FrameAcquisitionDateTime", "DT"));
        dicomTags.put("DiffusionDirectionality", new DicomTag("00189075", 1_609_845, "DiffusionDirectionality", "CS"));
        dicomTags.put("DiffusionGradientDirectionSequence", new DicomTag("00189076", 1_609_846, "DiffusionGradientDirectionSequence", "SQ"));
        dicomTags.put("ParallelAcquisition", new DicomTag("00189077", 1_609_847, "ParallelAcquisition", "CS"));
        dicomTags.put("ParallelAcquisitionTechnique", new DicomTag("00189078", 1_609_848, "ParallelAcquisitionTechnique", "CS"));
        dicomTags.put("InversionTimes", new DicomTag("00189079", 1_609_849, "InversionTimes", "FD"));
        dicomTags.put("MetaboliteMapDescription", new DicomTag("00189080", 1_609_856, "MetaboliteMapDescription", "ST"));
        dicomTags.put("PartialFourier", new DicomTag("00189081", 1_609_857, "PartialFourier", "CS"));
        dicomTags.put("EffectiveEchoTime", new DicomTag("00189082", 1_609_858, "EffectiveEchoTime", "FD"));
        dicomTags.put("MetaboliteMapCodeSequence", new DicomTag("00189083", 1_609_859, "MetaboliteMapCodeSequence", "SQ"));
        dicomTags.put("ChemicalShiftSequence", new DicomTag("00189084", 1_609_860, "ChemicalShiftSequence", "SQ"));
        dicomTags.put("CardiacSignalSource", new DicomTag("00189085", 1_609_861, "CardiacSignalSource", "CS"));
        dicomTags.put("DiffusionBValue", new DicomTag("00189087", 1_609_863, "DiffusionBValue", "FD"));
        dicomTags.put("DiffusionGradientOrientation", new DicomTag("00189089", 1_609_865, "DiffusionGradientOrientation", "FD"));
        dicomTags.put("VelocityEncodingDirection", new DicomTag("00189090", 1_609_872, "VelocityEncodingDirection", "FD"));
        dicomTags.put("VelocityEncodingMinimumValue", new DicomTag("00189091", 1_609_873, "VelocityEncodingMinimumValue", "FD"));
        dicomTags.put("VelocityEncodingAcquisitionSequence", new DicomTag("00189092", 1_609_874, "VelocityEncodingAcquisitionSequence", "SQ"));
        dicomTags.put("NumberOfKSpaceTrajectories", new DicomTag("00189093", 1_609_875, "NumberOfKSpaceTrajectories", "US"));
        dicomTags.put("CoverageOfKSpace", new DicomTag("00189094", 1_609_876, "CoverageOfKSpace", "CS"));
        dicomTags.put("SpectroscopyAcquisitionPhaseRows", new DicomTag("00189095", 1_609_877, "SpectroscopyAcquisitionPhaseRows", "UL"));
        // This retired keyword at 0x9096 (1,609,878) is a separate key from
        // ParallelReductionFactorInPlane at 0x9069 (1,609,833), so both entries coexist.
        dicomTags.put("ParallelReductionFactorInPlaneRetired", new DicomTag("00189096", 1_609_878, "ParallelReductionFactorInPlaneRetired", "FD"));
        dicomTags.put("TransmitterFrequency", new DicomTag("00189098", 1_609_880, "TransmitterFrequency", "FD"));
        dicomTags.put("ResonantNucleus", new DicomTag("00189100", 1_609_984, "ResonantNucleus", "CS"));
        dicomTags.put("FrequencyCorrection", new DicomTag("00189101", 1_609_985, "FrequencyCorrection", "CS"));
        dicomTags.put("MRSpectroscopyFOVGeometrySequence", new DicomTag("00189103", 1_609_987, "MRSpectroscopyFOVGeometrySequence", "SQ"));
        dicomTags.put("SlabThickness", new DicomTag("00189104", 1_609_988, "SlabThickness", "FD"));
        dicomTags.put("SlabOrientation", new DicomTag("00189105", 1_609_989, "SlabOrientation", "FD"));
        dicomTags.put("MidSlabPosition", new DicomTag("00189106", 1_609_990, "MidSlabPosition", "FD"));
        dicomTags.put("MRSpatialSaturationSequence", new DicomTag("00189107", 1_609_991, "MRSpatialSaturationSequence", "SQ"));
        dicomTags.put("MRTimingAndRelatedParametersSequence", new DicomTag("00189112", 1_610_002, "MRTimingAndRelatedParametersSequence", "SQ"));
        dicomTags.put("MREchoSequence", new DicomTag("00189114", 1_610_004, "MREchoSequence", "SQ"));
        dicomTags.put("MRModifierSequence", new DicomTag("00189115", 1_610_005, "MRModifierSequence", "SQ"));
        dicomTags.put("MRDiffusionSequence", new DicomTag("00189117", 1_610_007, "MRDiffusionSequence", "SQ"));
        dicomTags.put("CardiacSynchronizationSequence", new DicomTag("00189118", 1_610_008, "CardiacSynchronizationSequence", "SQ"));
        dicomTags.put("MRAveragesSequence", new DicomTag("00189119", 1_610_009, "MRAveragesSequence", "SQ"));
        dicomTags.put("MRFOVGeometrySequence", new DicomTag("00189125", 1_610_021, "MRFOVGeometrySequence", "SQ"));
        dicomTags.put("VolumeLocalizationSequence", new DicomTag("00189126", 1_610_022, "VolumeLocalizationSequence", "SQ"));
        dicomTags.put("SpectroscopyAcquisitionDataColumns", new DicomTag("00189127", 1_610_023, "SpectroscopyAcquisitionDataColumns", "UL"));
        dicomTags.put("DiffusionAnisotropyType", new DicomTag("00189147", 1_610_055, "DiffusionAnisotropyType", "CS"));
        dicomTags.put("FrameReferenceDateTime", new DicomTag("00189151", 1_610_065, "FrameReferenceDateTime", "DT"));
        dicomTags.put("MRMetaboliteMapSequence", new DicomTag("00189152", 1_610_066, "MRMetaboliteMapSequence", "SQ"));
        dicomTags.put("ParallelReductionFactorOutOfPlane", new DicomTag("00189155", 1_610_069, "ParallelReductionFactorOutOfPlane", "FD"));
        dicomTags.put("SpectroscopyAcquisitionOutOfPlanePhaseSteps", new DicomTag("00189159", 1_610_073, "SpectroscopyAcquisitionOutOfPlanePhaseSteps", "UL"));
        dicomTags.put("BulkMotionStatus", new DicomTag("00189166", 1_610_086, "BulkMotionStatus", "CS"));
        dicomTags.put("ParallelReductionFactorSecondInPlane", new DicomTag("00189168", 1_610_088, "ParallelReductionFactorSecondInPlane", "FD"));
        dicomTags.put("CardiacBeatRejectionTechnique", new DicomTag("00189169", 1_610_089, "CardiacBeatRejectionTechnique", "CS"));
        dicomTags.put("RespiratoryMotionCompensationTechnique", new DicomTag("00189170", 1_610_096, "RespiratoryMotionCompensationTechnique", "CS"));
        dicomTags.put("RespiratorySignalSource", new DicomTag("00189171", 1_610_097, "RespiratorySignalSource", "CS"));
        dicomTags.put("BulkMotionCompensationTechnique", new DicomTag("00189172", 1_610_098, "BulkMotionCompensationTechnique", "CS"));
        dicomTags.put("BulkMotionSignalSource", new DicomTag("00189173", 1_610_099, "BulkMotionSignalSource", "CS"));
        dicomTags.put("ApplicableSafetyStandardAgency", new DicomTag("00189174", 1_610_100, "ApplicableSafetyStandardAgency", "CS"));
        dicomTags.put("ApplicableSafetyStandardDescription", new DicomTag("00189175", 1_610_101, "ApplicableSafetyStandardDescription", "LO"));
        dicomTags.put("OperatingModeSequence", new DicomTag("00189176", 1_610_102, "OperatingModeSequence", "SQ"));
        dicomTags.put("OperatingModeType", new DicomTag("00189177", 1_610_103, "OperatingModeType", "CS"));
        dicomTags.put("OperatingMode", new DicomTag("00189178", 1_610_104, "OperatingMode", "CS"));
        dicomTags.put("SpecificAbsorptionRateDefinition", new DicomTag("00189179", 1_610_105, "SpecificAbsorptionRateDefinition", "CS"));
        dicomTags.put("GradientOutputType", new DicomTag("00189180", 1_610_112, "GradientOutputType", "CS"));
        dicomTags.put("SpecificAbsorptionRateValue", new DicomTag("00189181", 1_610_113, "SpecificAbsorptionRateValue", "FD"));
        dicomTags.put("GradientOutput", new DicomTag("00189182", 1_610_114, "GradientOutput", "FD"));
        dicomTags.put("FlowCompensationDirection", new DicomTag("00189183", 1_610_115, "FlowCompensationDirection", "CS"));
        dicomTags.put("TaggingDelay", new DicomTag("00189184", 1_610_116, "TaggingDelay", "FD"));
        dicomTags.put("RespiratoryMotionCompensationTechniqueDescription", new DicomTag("00189185", 1_610_117, "RespiratoryMotionCompensationTechniqueDescription", "ST"));
        dicomTags.put("RespiratorySignalSourceID", new DicomTag("00189186", 1_610_118, "RespiratorySignalSourceID", "SH"));
        dicomTags.put("ChemicalShiftMinimumIntegrationLimitInHz", new DicomTag("00189195", 1_610_133, "ChemicalShiftMinimumIntegrationLimitInHz", "FD"));
        dicomTags.put("ChemicalShiftMaximumIntegrationLimitInHz", new DicomTag("00189196", 1_610_134, "ChemicalShiftMaximumIntegrationLimitInHz", "FD"));
        dicomTags.put("MRVelocityEncodingSequence", new DicomTag("00189197", 1_610_135, "MRVelocityEncodingSequence", "SQ"));
        dicomTags.put("FirstOrderPhaseCorrection", new DicomTag("00189198", 1_610_136, "FirstOrderPhaseCorrection", "CS"));
        dicomTags.put("WaterReferencedPhaseCorrection", new DicomTag("00189199", 1_610_137, "WaterReferencedPhaseCorrection", "CS"));
        dicomTags.put("MRSpectroscopyAcquisitionType", new DicomTag("00189200", 1_610_240, "MRSpectroscopyAcquisitionType", "CS"));
        dicomTags.put("RespiratoryCyclePosition", new DicomTag("00189214", 1_610_260, "RespiratoryCyclePosition", "CS"));
        dicomTags.put("VelocityEncodingMaximumValue", new DicomTag("00189217", 1_610_263, "VelocityEncodingMaximumValue", "FD"));
        dicomTags.put("TagSpacingSecondDimension", new DicomTag("00189218", 1_610_264, "TagSpacingSecondDimension", "FD"));
        // SS is a binary signed 16-bit integer and maps directly onto a Java short.
        dicomTags.put("TagAngleSecondAxis", new DicomTag("00189219", 1_610_265, "TagAngleSecondAxis", "SS"));
        dicomTags.put("FrameAcquisitionDuration", new DicomTag("00189220", 1_610_272, "FrameAcquisitionDuration", "FD"));
        dicomTags.put("MRImageFrameTypeSequence", new DicomTag("00189226", 1_610_278, "MRImageFrameTypeSequence", "SQ"));
        dicomTags.put("MRSpectroscopyFrameTypeSequence", new DicomTag("00189227", 1_610_279, "MRSpectroscopyFrameTypeSequence", "SQ"));
        dicomTags.put("MRAcquisitionPhaseEncodingStepsInPlane", new DicomTag("00189231", 1_610_289, "MRAcquisitionPhaseEncodingStepsInPlane", "US"));
        dicomTags.put("MRAcquisitionPhaseEncodingStepsOutOfPlane", new DicomTag("00189232", 1_610_290, "MRAcquisitionPhaseEncodingStepsOutOfPlane", "US"));
        dicomTags.put("SpectroscopyAcquisitionPhaseColumns", new DicomTag("00189234", 1_610_292, "SpectroscopyAcquisitionPhaseColumns", "UL"));
        dicomTags.put("CardiacCyclePosition", new DicomTag("00189236", 1_610_294, "CardiacCyclePosition", "CS"));
        dicomTags.put("SpecificAbsorptionRateSequence", new DicomTag("00189239", 1_610_297, "SpecificAbsorptionRateSequence", "SQ"));
        dicomTags.put("RFEchoTrainLength", new DicomTag("00189240", 1_610_304, "RFEchoTrainLength", "US"));
        dicomTags.put("GradientEchoTrainLength", new DicomTag("00189241", 1_610_305, "GradientEchoTrainLength", "US"));
        dicomTags.put("ArterialSpinLabelingContrast", new DicomTag("00189250", 1_610_320, "ArterialSpinLabelingContrast", "CS"));
        dicomTags.put("MRArterialSpinLabelingSequence", new DicomTag("00189251", 1_610_321, "MRArterialSpinLabelingSequence", "SQ"));
        dicomTags.put("ASLTechniqueDescription", new DicomTag("00189252", 1_610_322, "ASLTechniqueDescription", "LO"));
        dicomTags.put("ASLSlabNumber", new DicomTag("00189253", 1_610_323, "ASLSlabNumber", "US"));
        dicomTags.put("ASLSlabThickness", new DicomTag("00189254", 1_610_324, "ASLSlabThickness", "FD"));
        dicomTags.put("ASLSlabOrientation", new DicomTag("00189255", 1_610_325, "ASLSlabOrientation", "FD"));
        dicomTags.put("ASLMidSlabPosition", new DicomTag("00189256", 1_610_326, "ASLMidSlabPosition", "FD"));
        dicomTags.put("ASLContext", new DicomTag("00189257", 1_610_327, "ASLContext", "CS"));
        dicomTags.put("ASLPulseTrainDuration", new DicomTag("00189258", 1_610_328, "ASLPulseTrainDuration", "UL"));
        dicomTags.put("ASLCrusherFlag", new DicomTag("00189259", 1_610_329, "ASLCrusherFlag", "CS"));
        dicomTags.put("ASLCrusherFlowLimit", new DicomTag("0018925A", 1_610_330, "ASLCrusherFlowLimit", "FD"));
        dicomTags.put("ASLCrusherDescription", new DicomTag("0018925B", 1_610_331, "ASLCrusherDescription", "LO"));
        dicomTags.put("ASLBolusCutoffFlag", new DicomTag("0018925C", 1_610_332, "ASLBolusCutoffFlag", "CS"));
        dicomTags.put("ASLBolusCutoffTimingSequence", new DicomTag("0018925D", 1_610_333, "ASLBolusCutoffTimingSequence", "SQ"));
        dicomTags.put("ASLBolusCutoffTechnique", new DicomTag("0018925E", 1_610_334, "ASLBolusCutoffTechnique", "LO"));
        dicomTags.put("ASLBolusCutoffDelayTime", new DicomTag("0018925F", 1_610_335, "ASLBolusCutoffDelayTime", "UL"));
        dicomTags.put("ASLSlabSequence", new DicomTag("00189260", 1_610_336, "ASLSlabSequence", "SQ"));
        // "Inppm" is lowercase after "In", unlike the "InHz" pair above. The two pairs are
        // distinct keys.
        dicomTags.put("ChemicalShiftMinimumIntegrationLimitInppm", new DicomTag("00189295", 1_610_389, "ChemicalShiftMinimumIntegrationLimitInppm", "FD"));
        dicomTags.put("ChemicalShiftMaximumIntegrationLimitInppm", new DicomTag("00189296", 1_610_390, "ChemicalShiftMaximumIntegrationLimitInppm", "FD"));
        dicomTags.put("WaterReferenceAcquisition", new DicomTag("00189297", 1_610_391, "WaterReferenceAcquisition", "CS"));
        dicomTags.put("EchoPeakPosition", new DicomTag("00189298", 1_610_392, "EchoPeakPosition", "IS"));
        dicomTags.put("CTAcquisitionTypeSequence", new DicomTag("00189301", 1_610_497, "CTAcquisitionTypeSequence", "SQ"));
        dicomTags.put("AcquisitionType", new DicomTag("00189302", 1_610_498, "AcquisitionType", "CS"));
        dicomTags.put("TubeAngle", new DicomTag("00189303", 1_610_499, "TubeAngle", "FD"));
        dicomTags.put("CTAcquisitionDetailsSequence", new DicomTag("00189304", 1_610_500, "CTAcquisitionDetailsSequence", "SQ"));
        dicomTags.put("RevolutionTime", new DicomTag("00189305", 1_610_501, "RevolutionTime", "FD"));
        dicomTags.put("SingleCollimationWidth", new DicomTag("00189306", 1_610_502, "SingleCollimationWidth", "FD"));
        dicomTags.put("TotalCollimationWidth", new DicomTag("00189307", 1_610_503, "TotalCollimationWidth", "FD"));
        dicomTags.put("CTTableDynamicsSequence", new DicomTag("00189308", 1_610_504, "CTTableDynamicsSequence", "SQ"));
        dicomTags.put("TableSpeed", new DicomTag("00189309", 1_610_505, "TableSpeed", "FD"));
        dicomTags.put("TableFeedPerRotation", new DicomTag("00189310", 1_610_512, "TableFeedPerRotation", "FD"));
        dicomTags.put("SpiralPitchFactor", new DicomTag("00189311", 1_610_513, "SpiralPitchFactor", "FD"));
        dicomTags.put("CTGeometrySequence", new DicomTag("00189312", 1_610_514, "CTGeometrySequence", "SQ"));
        dicomTags.put("DataCollectionCenterPatient", new DicomTag("00189313", 1_610_515, "DataCollectionCenterPatient", "FD"));
        dicomTags.put("CTReconstructionSequence", new DicomTag("00189314", 1_610_516, "CTReconstructionSequence", "SQ"));
        dicomTags.put("ReconstructionAlgorithm", new DicomTag("00189315", 1_610_517, "ReconstructionAlgorithm", "CS"));
        dicomTags.put("ConvolutionKernelGroup", new DicomTag("00189316", 1_610_518, "ConvolutionKernelGroup", "CS"));
        dicomTags.put("ReconstructionFieldOfView", new DicomTag("00189317", 1_610_519, "ReconstructionFieldOfView", "FD"));
        dicomTags.put("ReconstructionTargetCenterPatient", new DicomTag("00189318", 1_610_520, "ReconstructionTargetCenterPatient", "FD"));
        dicomTags.put("ReconstructionAngle", new DicomTag("00189319", 1_610_521, "ReconstructionAngle", "FD"));
        dicomTags.put("ImageFilter", new DicomTag("00189320", 1_610_528, "ImageFilter", "SH"));
        dicomTags.put("CTExposureSequence", new DicomTag("00189321", 1_610_529, "CTExposureSequence", "SQ"));
        dicomTags.put("ReconstructionPixelSpacing", new DicomTag("00189322", 1_610_530, "ReconstructionPixelSpacing", "FD"));
        dicomTags.put("ExposureModulationType", new DicomTag("00189323", 1_610_531, "ExposureModulationType", "CS"));
        dicomTags.put("EstimatedDoseSaving", new DicomTag("00189324", 1_610_532, "EstimatedDoseSaving", "FD"));
        dicomTags.put("CTXRayDetailsSequence", new DicomTag("00189325", 1_610_533, "CTXRayDetailsSequence", "SQ"));
        dicomTags.put("CTPositionSequence", new DicomTag("00189326", 1_610_534, "CTPositionSequence", "SQ"));
        dicomTags.put("TablePosition", new DicomTag("00189327", 1_610_535, "TablePosition", "FD"));
        dicomTags.put("ExposureTimeInms", new DicomTag("00189328", 1_610_536, "ExposureTimeInms", "FD"));
        dicomTags.put("CTImageFrameTypeSequence", new DicomTag("00189329", 1_610_537, "CTImageFrameTypeSequence", "SQ"));
        dicomTags.put("XRayTubeCurrentInmA", new DicomTag("00189330", 1_610_544, "XRayTubeCurrentInmA", "FD"));
        dicomTags.put("ExposureInmAs", new DicomTag("00189332", 1_610_546, "ExposureInmAs", "FD"));
        dicomTags.put("ConstantVolumeFlag", new DicomTag("00189333", 1_610_547, "ConstantVolumeFlag", "CS"));
        dicomTags.put("FluoroscopyFlag", new DicomTag("00189334", 1_610_548, "FluoroscopyFlag", "CS"));
        dicomTags.put("DistanceSourceToDataCollectionCenter", new DicomTag("00189335", 1_610_549, "DistanceSourceToDataCollectionCenter", "FD"));
        dicomTags.put("ContrastBolusAgentNumber", new DicomTag("00189337", 1_610_551, "ContrastBolusAgentNumber", "US"));
        dicomTags.put("ContrastBolusIngredientCodeSequence", new DicomTag("00189338", 1_610_552, "ContrastBolusIngredientCodeSequence", "SQ"));
        dicomTags.put("ContrastAdministrationProfileSequence", new DicomTag("00189340", 1_610_560, "ContrastAdministrationProfileSequence", "SQ"));
        dicomTags.put("ContrastBolusUsageSequence", new DicomTag("00189341", 1_610_561, "ContrastBolusUsageSequence", "SQ"));
        dicomTags.put("ContrastBolusAgentAdministered", new DicomTag("00189342", 1_610_562, "ContrastBolusAgentAdministered", "CS"));
        dicomTags.put("ContrastBolusAgentDetected", new DicomTag("00189343", 1_610_563, "ContrastBolusAgentDetected", "CS"));
        dicomTags.put("ContrastBolusAgentPhase", new DicomTag("00189344", 1_610_564, "ContrastBolusAgentPhase", "CS"));
        // "CTDIvol" ends in lowercase letters; "CTDIVol" would not match.
        dicomTags.put("CTDIvol", new DicomTag("00189345", 1_610_565, "CTDIvol", "FD"));
        dicomTags.put("CTDIPhantomTypeCodeSequence", new DicomTag("00189346", 1_610_566, "CTDIPhantomTypeCodeSequence", "SQ"));
        dicomTags.put("CalciumScoringMassFactorPatient", new DicomTag("00189351", 1_610_577, "CalciumScoringMassFactorPatient", "FL"));
        dicomTags.put("CalciumScoringMassFactorDevice", new DicomTag("00189352", 1_610_578, "CalciumScoringMassFactorDevice", "FL"));
        dicomTags.put("EnergyWeightingFactor", new DicomTag("00189353", 1_610_579, "EnergyWeightingFactor", "FL"));
        dicomTags.put("CTAdditionalXRaySourceSequence", new DicomTag("00189360", 1_610_592, "CTAdditionalXRaySourceSequence", "SQ"));
        dicomTags.put("MultienergyCTAcquisition", new DicomTag("00189361", 1_610_593, "MultienergyCTAcquisition", "CS"));
        dicomTags.put("MultienergyCTAcquisitionSequence", new DicomTag("00189362", 1_610_594, "MultienergyCTAcquisitionSequence", "SQ"));
        dicomTags.put("MultienergyCTProcessingSequence", new DicomTag("00189363", 1_610_595, "MultienergyCTProcessingSequence", "SQ"));
        dicomTags.put("MultienergyCTCharacteristicsSequence", new DicomTag("00189364", 1_610_596, "MultienergyCTCharacteristicsSequence", "SQ"));
        dicomTags.put("MultienergyCTXRaySourceSequence", new DicomTag("00189365", 1_610_597, "MultienergyCTXRaySourceSequence", "SQ"));
        dicomTags.put("XRaySourceIndex", new DicomTag("00189366", 1_610_598, "XRaySourceIndex", "US"));
        // UC is Unlimited Characters. Like LO it is a single-line string, but it has no
        // 64-character limit.
        dicomTags.put("XRaySourceID", new DicomTag("00189367", 1_610_599, "XRaySourceID", "UC"));
        dicomTags.put("MultienergySourceTechnique", new DicomTag("00189368", 1_610_600, "MultienergySourceTechnique", "CS"));
        dicomTags.put("SourceStartDateTime", new DicomTag("00189369", 1_610_601, "SourceStartDateTime", "DT"));
        dicomTags.put("SourceEndDateTime", new DicomTag("0018936A", 1_610_602, "SourceEndDateTime", "DT"));
        dicomTags.put("SwitchingPhaseNumber", new DicomTag("0018936B", 1_610_603, "SwitchingPhaseNumber", "US"));
        dicomTags.put("SwitchingPhaseNominalDuration", new DicomTag("0018936C", 1_610_604, "SwitchingPhaseNominalDuration", "DS"));
        dicomTags.put("SwitchingPhaseTransitionDuration", new DicomTag("0018936D", 1_610_605, "SwitchingPhaseTransitionDuration", "DS"));
        dicomTags.put("EffectiveBinEnergy", new DicomTag("0018936E", 1_610_606, "EffectiveBinEnergy", "DS"));
        dicomTags.put("MultienergyCTXRayDetectorSequence", new DicomTag("0018936F", 1_610_607, "MultienergyCTXRayDetectorSequence", "SQ"));
        dicomTags.put("XRayDetectorIndex", new DicomTag("00189370", 1_610_608, "XRayDetectorIndex", "US"));
        dicomTags.put("XRayDetectorID", new DicomTag("00189371", 1_610_609, "XRayDetectorID", "UC"));
        dicomTags.put("MultienergyDetectorType", new DicomTag("00189372", 1_610_610, "MultienergyDetectorType", "CS"));
        dicomTags.put("XRayDetectorLabel", new DicomTag("00189373", 1_610_611, "XRayDetectorLabel", "ST"));
        dicomTags.put("NominalMaxEnergy", new DicomTag("00189374", 1_610_612, "NominalMaxEnergy", "DS"));
        dicomTags.put("NominalMinEnergy", new DicomTag("00189375", 1_610_613, "NominalMinEnergy", "DS"));
        dicomTags.put("ReferencedXRayDetectorIndex", new DicomTag("00189376", 1_610_614, "ReferencedXRayDetectorIndex", "US"));
        dicomTags.put("ReferencedXRaySourceIndex", new DicomTag("00189377", 1_610_615, "ReferencedXRaySourceIndex", "US"));
        dicomTags.put("ReferencedPathIndex", new DicomTag("00189378", 1_610_616, "ReferencedPathIndex", "US"));
        dicomTags.put("MultienergyCTPathSequence", new DicomTag("00189379", 1_610_617, "MultienergyCTPathSequence", "SQ"));
        dicomTags.put("MultienergyCTPathIndex", new DicomTag("0018937A", 1_610_618, "MultienergyCTPathIndex", "US"));
        dicomTags.put("MultienergyAcquisitionDescription", new DicomTag("0018937B", 1_610_619, "MultienergyAcquisitionDescription", "UT"));
        dicomTags.put("MonoenergeticEnergyEquivalent", new DicomTag("0018937C", 1_610_620, "MonoenergeticEnergyEquivalent", "FD"));
        dicomTags.put("MaterialCodeSequence", new DicomTag("0018937D", 1_610_621, "MaterialCodeSequence", "SQ"));
        dicomTags.put("DecompositionMethod", new DicomTag("0018937E", 1_610_622, "DecompositionMethod", "CS"));
        dicomTags.put("DecompositionDescription", new DicomTag("0018937F", 1_610_623, "DecompositionDescription", "UT"));
        dicomTags.put("DecompositionAlgorithmIdentificationSequence", new DicomTag("00189380", 1_610_624, "DecompositionAlgorithmIdentificationSequence", "SQ"));
        dicomTags.put("DecompositionMaterialSequence", new DicomTag("00189381", 1_610_625, "DecompositionMaterialSequence", "SQ"));
        dicomTags.put("MaterialAttenuationSequence", new DicomTag("00189382", 1_610_626, "MaterialAttenuationSequence", "SQ"));
        dicomTags.put("PhotonEnergy", new DicomTag("00189383", 1_610_627, "PhotonEnergy", "DS"));
        dicomTags.put("XRayMassAttenuationCoefficient", new DicomTag("00189384", 1_610_628, "XRayMassAttenuationCoefficient", "DS"));
        dicomTags.put("ProjectionPixelCalibrationSequence", new DicomTag("00189401", 1_610_753, "ProjectionPixelCalibrationSequence", "SQ"));
        dicomTags.put("DistanceSourceToIsocenter", new DicomTag("00189402", 1_610_754, "DistanceSourceToIsocenter", "FL"));
        dicomTags.put("DistanceObjectToTableTop", new DicomTag("00189403", 1_610_755, "DistanceObjectToTableTop", "FL"));
        dicomTags.put("ObjectPixelSpacingInCenterOfBeam", new DicomTag("00189404", 1_610_756, "ObjectPixelSpacingInCenterOfBeam", "FL"));
        dicomTags.put("PositionerPositionSequence", new DicomTag("00189405", 1_610_757, "PositionerPositionSequence", "SQ"));
        dicomTags.put("TablePositionSequence", new DicomTag("00189406", 1_610_758, "TablePositionSequence", "SQ"));
        dicomTags.put("CollimatorShapeSequence", new DicomTag("00189407", 1_610_759, "CollimatorShapeSequence", "SQ"));
        dicomTags.put("PlanesInAcquisition", new DicomTag("00189410", 1_610_768, "PlanesInAcquisition", "CS"));
        dicomTags.put("XAXRFFrameCharacteristicsSequence", new DicomTag("00189412", 1_610_770, "XAXRFFrameCharacteristicsSequence", "SQ"));
        dicomTags.put("FrameAcquisitionSequence", new DicomTag("00189417", 1_610_775, "FrameAcquisitionSequence", "SQ"));
        dicomTags.put("XRayReceptorType", new DicomTag("00189420", 1_610_784, "XRayReceptorType", "CS"));
        dicomTags.put("AcquisitionProtocolName", new DicomTag("00189423", 1_610_787, "AcquisitionProtocolName", "LO"));
        dicomTags.put("AcquisitionProtocolDescription", new DicomTag("00189424", 1_610_788, "AcquisitionProtocolDescription", "LT"));
        dicomTags.put("ContrastBolusIngredientOpaque", new DicomTag("00189425", 1_610_789, "ContrastBolusIngredientOpaque", "CS"));
        dicomTags.put("DistanceReceptorPlaneToDetectorHousing", new DicomTag("00189426", 1_610_790, "DistanceReceptorPlaneToDetectorHousing", "FL"));
        dicomTags.put("IntensifierActiveShape", new DicomTag("00189427", 1_610_791, "IntensifierActiveShape", "CS"));
        dicomTags.put("IntensifierActiveDimensions", new DicomTag("00189428", 1_610_792, "IntensifierActiveDimensions", "FL"));
        dicomTags.put("PhysicalDetectorSize", new DicomTag("00189429", 1_610_793, "PhysicalDetectorSize", "FL"));
        dicomTags.put("PositionOfIsocenterProjection", new DicomTag("00189430", 1_610_800, "PositionOfIsocenterProjection", "FL"));
        dicomTags.put("FieldOfViewSequence", new DicomTag("00189432", 1_610_802, "FieldOfViewSequence", "SQ"));
        dicomTags.put("FieldOfViewDescription", new DicomTag("00189433", 1_610_803, "FieldOfViewDescription", "LO"));
        dicomTags.put("ExposureControlSensingRegionsSequence", new DicomTag("00189434", 1_610_804, "ExposureControlSensingRegionsSequence", "SQ"));
        dicomTags.put("ExposureControlSensingRegionShape", new DicomTag("00189435", 1_610_805, "ExposureControlSensingRegionShape", "CS"));
        dicomTags.put("ExposureControlSensingRegionLeftVerticalEdge", new DicomTag("00189436", 1_610_806, "ExposureControlSensingRegionLeftVerticalEdge", "SS"));
        dicomTags.put("ExposureControlSensingRegionRightVerticalEdge", new DicomTag("00189437", 1_610_807, "ExposureControlSensingRegionRightVerticalEdge", "SS"));
        dicomTags.put("ExposureControlSensingRegionUpperHorizontalEdge", new DicomTag("00189438", 1_610_808, "ExposureControlSensingRegionUpperHorizontalEdge", "SS"));
        dicomTags.put("ExposureControlSensingRegionLowerHorizontalEdge", new DicomTag("00189439", 1_610_809, "ExposureControlSensingRegionLowerHorizontalEdge", "SS"));
        dicomTags.put("CenterOfCircularExposureControlSensingRegion", new DicomTag("00189440", 1_610_816, "CenterOfCircularExposureControlSensingRegion", "SS"));
        dicomTags.put("RadiusOfCircularExposureControlSensingRegion", new DicomTag("00189441", 1_610_817, "RadiusOfCircularExposureControlSensingRegion", "US"));
        dicomTags.put("VerticesOfThePolygonalExposureControlSensingRegion", new DicomTag("00189442", 1_610_818, "VerticesOfThePolygonalExposureControlSensingRegion", "SS"));
        dicomTags.put("ColumnAngulationPatient", new DicomTag("00189447", 1_610_823, "ColumnAngulationPatient", "FL"));
        dicomTags.put("BeamAngle", new DicomTag("00189449", 1_610_825, "BeamAngle", "FL"));
        dicomTags.put("FrameDetectorParametersSequence", new DicomTag("00189451", 1_610_833, "FrameDetectorParametersSequence", "SQ"));
        dicomTags.put("CalculatedAnatomyThickness", new DicomTag("00189452", 1_610_834, "CalculatedAnatomyThickness", "FL"));
        dicomTags.put("CalibrationSequence", new DicomTag("00189455", 1_610_837, "CalibrationSequence", "SQ"));
        dicomTags.put("ObjectThicknessSequence", new DicomTag("00189456", 1_610_838, "ObjectThicknessSequence", "SQ"));
        dicomTags.put("PlaneIdentification", new DicomTag("00189457", 1_610_839, "PlaneIdentification", "CS"));
        dicomTags.put("FieldOfViewDimensionsInFloat", new DicomTag("00189461", 1_610_849, "FieldOfViewDimensionsInFloat", "FL"));
        dicomTags.put("IsocenterReferenceSystemSequence", new DicomTag("00189462", 1_610_850, "IsocenterReferenceSystemSequence", "SQ"));
        dicomTags.put("PositionerIsocenterPrimaryAngle", new DicomTag("00189463", 1_610_851, "PositionerIsocenterPrimaryAngle", "FL"));
        dicomTags.put("PositionerIsocenterSecondaryAngle", new DicomTag("00189464", 1_610_852, "PositionerIsocenterSecondaryAngle", "FL"));
        dicomTags.put("PositionerIsocenterDetectorRotationAngle", new DicomTag("00189465", 1_610_853, "PositionerIsocenterDetectorRotationAngle", "FL"));
        dicomTags.put("TableXPositionToIsocenter", new DicomTag("00189466", 1_610_854, "TableXPositionToIsocenter", "FL"));
        dicomTags.put("TableYPositionToIsocenter", new DicomTag("00189467", 1_610_855, "TableYPositionToIsocenter", "FL"));
        dicomTags.put("TableZPositionToIsocenter", new DicomTag("00189468", 1_610_856, "TableZPositionToIsocenter", "FL"));
        dicomTags.put("TableHorizontalRotationAngle", new DicomTag("00189469", 1_610_857, "TableHorizontalRotationAngle", "FL"));
        dicomTags.put("TableHeadTiltAngle", new DicomTag("00189470", 1_610_864, "TableHeadTiltAngle", "FL"));
        dicomTags.put("TableCradleTiltAngle", new DicomTag("00189471", 1_610_865, "TableCradleTiltAngle", "FL"));
        dicomTags.put("FrameDisplayShutterSequence", new DicomTag("00189472", 1_610_866, "FrameDisplayShutterSequence", "SQ"));
        dicomTags.put("AcquiredImageAreaDoseProduct", new DicomTag("00189473", 1_610_867, "AcquiredImageAreaDoseProduct", "FL"));
        dicomTags.put("CArmPositionerTabletopRelationship", new DicomTag("00189474", 1_610_868, "CArmPositionerTabletopRelationship", "CS"));
        dicomTags.put("XRayGeometrySequence", new DicomTag("00189476", 1_610_870, "XRayGeometrySequence", "SQ"));
        dicomTags.put("IrradiationEventIdentificationSequence", new DicomTag("00189477", 1_610_871, "IrradiationEventIdentificationSequence", "SQ"));
        dicomTags.put("XRay3DFrameTypeSequence", new DicomTag("00189504", 1_611_012, "XRay3DFrameTypeSequence", "SQ"));
        dicomTags.put("ContributingSourcesSequence", new DicomTag("00189506", 1_611_014, "ContributingSourcesSequence", "SQ"));
        dicomTags.put("XRay3DAcquisitionSequence", new DicomTag("00189507", 1_611_015, "XRay3DAcquisitionSequence", "SQ"));
        dicomTags.put("PrimaryPositionerScanArc", new DicomTag("00189508", 1_611_016, "PrimaryPositionerScanArc", "FL"));
        dicomTags.put("SecondaryPositionerScanArc", new DicomTag("00189509", 1_611_017, "SecondaryPositionerScanArc", "FL"));
        dicomTags.put("PrimaryPositionerScanStartAngle", new DicomTag("00189510", 1_611_024, "PrimaryPositionerScanStartAngle", "FL"));
        dicomTags.put("SecondaryPositionerScanStartAngle", new DicomTag("00189511", 1_611_025, "SecondaryPositionerScanStartAngle", "FL"));
        dicomTags.put("PrimaryPositionerIncrement", new DicomTag("00189514", 1_611_028, "PrimaryPositionerIncrement", "FL"));
        dicomTags.put("SecondaryPositionerIncrement", new DicomTag("00189515", 1_611_029, "SecondaryPositionerIncrement", "FL"));
        dicomTags.put("StartAcquisitionDateTime", new DicomTag("00189516", 1_611_030, "StartAcquisitionDateTime", "DT"));
        dicomTags.put("EndAcquisitionDateTime", new DicomTag("00189517", 1_611_031, "EndAcquisitionDateTime", "DT"));
        dicomTags.put("PrimaryPositionerIncrementSign", new DicomTag("00189518", 1_611_032, "PrimaryPositionerIncrementSign", "SS"));
        dicomTags.put("SecondaryPositionerIncrementSign", new DicomTag("00189519", 1_611_033, "SecondaryPositionerIncrementSign", "SS"));
        dicomTags.put("ApplicationName", new DicomTag("00189524", 1_611_044, "ApplicationName", "LO"));
        dicomTags.put("ApplicationVersion", new DicomTag("00189525", 1_611_045, "ApplicationVersion", "LO"));
        dicomTags.put("ApplicationManufacturer", new DicomTag("00189526", 1_611_046, "ApplicationManufacturer", "LO"));
        dicomTags.put("AlgorithmType", new DicomTag("00189527", 1_611_047, "AlgorithmType", "CS"));
        dicomTags.put("AlgorithmDescription", new DicomTag("00189528", 1_611_048, "AlgorithmDescription", "LO"));
        dicomTags.put("XRay3DReconstructionSequence", new DicomTag("00189530", 1_611_056, "XRay3DReconstructionSequence", "SQ"));
        dicomTags.put("ReconstructionDescription", new DicomTag("00189531", 1_611_057, "ReconstructionDescription", "LO"));
        dicomTags.put("PerProjectionAcquisitionSequence", new DicomTag("00189538", 1_611_064, "PerProjectionAcquisitionSequence", "SQ"));
        dicomTags.put("DetectorPositionSequence", new DicomTag("00189541", 1_611_073, "DetectorPositionSequence", "SQ"));
        dicomTags.put("XRayAcquisitionDoseSequence", new DicomTag("00189542", 1_611_074, "XRayAcquisitionDoseSequence", "SQ"));
        dicomTags.put("XRaySourceIsocenterPrimaryAngle", new DicomTag("00189543", 1_611_075, "XRaySourceIsocenterPrimaryAngle", "FD"));
        dicomTags.put("XRaySourceIsocenterSecondaryAngle", new DicomTag("00189544", 1_611_076, "XRaySourceIsocenterSecondaryAngle", "FD"));
        dicomTags.put("BreastSupportIsocenterPrimaryAngle", new DicomTag("00189545", 1_611_077, "BreastSupportIsocenterPrimaryAngle", "FD"));
        dicomTags.put("BreastSupportIsocenterSecondaryAngle", new DicomTag("00189546", 1_611_078, "BreastSupportIsocenterSecondaryAngle", "FD"));
        dicomTags.put("BreastSupportXPositionToIsocenter", new DicomTag("00189547", 1_611_079, "BreastSupportXPositionToIsocenter", "FD"));
        dicomTags.put("BreastSupportYPositionToIsocenter", new DicomTag("00189548", 1_611_080, "BreastSupportYPositionToIsocenter", "FD"));
        dicomTags.put("BreastSupportZPositionToIsocenter", new DicomTag("00189549", 1_611_081, "BreastSupportZPositionToIsocenter", "FD"));
        dicomTags.put("DetectorIsocenterPrimaryAngle", new DicomTag("00189550", 1_611_088, "DetectorIsocenterPrimaryAngle", "FD"));
        dicomTags.put("DetectorIsocenterSecondaryAngle", new DicomTag("00189551", 1_611_089, "DetectorIsocenterSecondaryAngle", "FD"));
        dicomTags.put("DetectorXPositionToIsocenter", new DicomTag("00189552", 1_611_090, "DetectorXPositionToIsocenter", "FD"));
        dicomTags.put("DetectorYPositionToIsocenter", new DicomTag("00189553", 1_611_091, "DetectorYPositionToIsocenter", "FD"));
        dicomTags.put("DetectorZPositionToIsocenter", new DicomTag("00189554", 1_611_092, "DetectorZPositionToIsocenter", "FD"));
        dicomTags.put("XRayGridSequence", new DicomTag("00189555", 1_611_093, "XRayGridSequence", "SQ"));
        dicomTags.put("XRayFilterSequence", new DicomTag("00189556", 1_611_094, "XRayFilterSequence", "SQ"));
        dicomTags.put("DetectorActiveAreaTLHCPosition", new DicomTag("00189557", 1_611_095, "DetectorActiveAreaTLHCPosition", "FD"));
        dicomTags.put("DetectorActiveAreaOrientation", new DicomTag("00189558", 1_611_096, "DetectorActiveAreaOrientation", "FD"));
        dicomTags.put("PositionerPrimaryAngleDirection", new DicomTag("00189559", 1_611_097, "PositionerPrimaryAngleDirection", "CS"));
        dicomTags.put("DiffusionBMatrixSequence", new DicomTag("00189601", 1_611_265, "DiffusionBMatrixSequence", "SQ"));
        dicomTags.put("DiffusionBValueXX", new DicomTag("00189602", 1_611_266, "DiffusionBValueXX", "FD"));
        dicomTags.put("DiffusionBValueXY", new DicomTag("00189603", 1_611_267, "DiffusionBValueXY", "FD"));
        dicomTags.put("DiffusionBValueXZ", new DicomTag("00189604", 1_611_268, "DiffusionBValueXZ", "FD"));
        dicomTags.put("DiffusionBValueYY", new DicomTag("00189605", 1_611_269, "DiffusionBValueYY", "FD"));
        dicomTags.put("DiffusionBValueYZ", new DicomTag("00189606", 1_611_270, "DiffusionBValueYZ", "FD"));
        dicomTags.put("DiffusionBValueZZ", new DicomTag("00189607", 1_611_271, "DiffusionBValueZZ", "FD"));
        dicomTags.put("FunctionalMRSequence", new DicomTag("00189621", 1_611_297, "FunctionalMRSequence", "SQ"));
        dicomTags.put("FunctionalSettlingPhaseFramesPresent", new DicomTag("00189622", 1_611_298, "FunctionalSettlingPhaseFramesPresent", "CS"));
        dicomTags.put("FunctionalSyncPulse", new DicomTag("00189623", 1_611_299, "FunctionalSyncPulse", "DT"));
        dicomTags.put("SettlingPhaseFrame", new DicomTag("00189624", 1_611_300, "SettlingPhaseFrame", "CS"));
        dicomTags.put("DecayCorrectionDateTime", new DicomTag("00189701", 1_611_521, "DecayCorrectionDateTime", "DT"));
        dicomTags.put("StartDensityThreshold", new DicomTag("00189715", 1_611_541, "StartDensityThreshold", "FD"));
        dicomTags.put("StartRelativeDensityDifferenceThreshold", new DicomTag("00189716", 1_611_542, "StartRelativeDensityDifferenceThreshold", "FD"));
        dicomTags.put("StartCardiacTriggerCountThreshold", new DicomTag("00189717", 1_611_543, "StartCardiacTriggerCountThreshold", "FD"));
        dicomTags.put("StartRespiratoryTriggerCountThreshold", new DicomTag("00189718", 1_611_544, "StartRespiratoryTriggerCountThreshold", "FD"));
        dicomTags.put("TerminationCountsThreshold", new DicomTag("00189719", 1_611_545, "TerminationCountsThreshold", "FD"));
        dicomTags.put("TerminationDensityThreshold", new DicomTag("00189720", 1_611_552, "TerminationDensityThreshold", "FD"));
        dicomTags.put("TerminationRelativeDensityThreshold", new DicomTag("00189721", 1_611_553, "TerminationRelativeDensityThreshold", "FD"));
        dicomTags.put("TerminationTimeThreshold", new DicomTag("00189722", 1_611_554, "TerminationTimeThreshold", "FD"));
        dicomTags.put("TerminationCardiacTriggerCountThreshold", new DicomTag("00189723", 1_611_555, "TerminationCardiacTriggerCountThreshold", "FD"));
        dicomTags.put("TerminationRespiratoryTriggerCountThreshold", new DicomTag("00189724", 1_611_556, "TerminationRespiratoryTriggerCountThreshold", "FD"));
        dicomTags.put("DetectorGeometry", new DicomTag("00189725", 1_611_557, "DetectorGeometry", "CS"));
        dicomTags.put("TransverseDetectorSeparation", new DicomTag("00189726", 1_611_558, "TransverseDetectorSeparation", "FD"));
        dicomTags.put("AxialDetectorDimension", new DicomTag("00189727", 1_611_559, "AxialDetectorDimension", "FD"));
        dicomTags.put("RadiopharmaceuticalAgentNumber", new DicomTag("00189729", 1_611_561, "RadiopharmaceuticalAgentNumber", "US"));
        dicomTags.put("PETFrameAcquisitionSequence", new DicomTag("00189732", 1_611_570, "PETFrameAcquisitionSequence", "SQ"));
        dicomTags.put("PETDetectorMotionDetailsSequence", new DicomTag("00189733", 1_611_571, "PETDetectorMotionDetailsSequence", "SQ"));
        dicomTags.put("PETTableDynamicsSequence", new DicomTag("00189734", 1_611_572, "PETTableDynamicsSequence", "SQ"));
        dicomTags.put("PETPositionSequence", new DicomTag("00189735", 1_611_573, "PETPositionSequence", "SQ"));
        dicomTags.put("PETFrameCorrectionFactorsSequence", new DicomTag("00189736", 1_611_574, "PETFrameCorrectionFactorsSequence", "SQ"));
        dicomTags.put("RadiopharmaceuticalUsageSequence", new DicomTag("00189737", 1_611_575, "RadiopharmaceuticalUsageSequence", "SQ"));
        dicomTags.put("AttenuationCorrectionSource", new DicomTag("00189738", 1_611_576, "AttenuationCorrectionSource", "CS"));
        dicomTags.put("NumberOfIterations", new DicomTag("00189739", 1_611_577, "NumberOfIterations", "US"));
        dicomTags.put("NumberOfSubsets", new DicomTag("00189740", 1_611_584, "NumberOfSubsets", "US"));
        dicomTags.put("PETReconstructionSequence", new DicomTag("00189749", 1_611_593, "PETReconstructionSequence", "SQ"));
        dicomTags.put("PETFrameTypeSequence", new DicomTag("00189751", 1_611_601, "PETFrameTypeSequence", "SQ"));
        dicomTags.put("TimeOfFlightInformationUsed", new DicomTag("00189755", 1_611_605, "TimeOfFlightInformationUsed", "CS"));
        dicomTags.put("ReconstructionType", new DicomTag("00189756", 1_611_606, "ReconstructionType", "CS"));
        dicomTags.put("DecayCorrected", new DicomTag("00189758", 1_611_608, "DecayCorrected", "CS"));
        dicomTags.put("AttenuationCorrected", new DicomTag("00189759", 1_611_609, "AttenuationCorrected", "CS"));
        dicomTags.put("ScatterCorrected", new DicomTag("00189760", 1_611_616, "ScatterCorrected", "CS"));
        dicomTags.put("DeadTimeCorrected", new DicomTag("00189761", 1_611_617, "DeadTimeCorrected", "CS"));
        dicomTags.put("GantryMotionCorrected", new DicomTag("00189762", 1_611_618, "GantryMotionCorrected", "CS"));
        dicomTags.put("PatientMotionCorrected", new DicomTag("00189763", 1_611_619, "PatientMotionCorrected", "CS"));
        dicomTags.put("CountLossNormalizationCorrected", new DicomTag("00189764", 1_611_620, "CountLossNormalizationCorrected", "CS"));
        dicomTags.put("RandomsCorrected", new DicomTag("00189765", 1_611_621, "RandomsCorrected", "CS"));
        dicomTags.put("NonUniformRadialSamplingCorrected", new DicomTag("00189766", 1_611_622, "NonUniformRadialSamplingCorrected", "CS"));
        dicomTags.put("SensitivityCalibrated", new DicomTag("00189767", 1_611_623, "SensitivityCalibrated", "CS"));
        dicomTags.put("DetectorNormalizationCorrection", new DicomTag("00189768", 1_611_624, "DetectorNormalizationCorrection", "CS"));
        dicomTags.put("IterativeReconstructionMethod", new DicomTag("00189769", 1_611_625, "IterativeReconstructionMethod", "CS"));
        dicomTags.put("AttenuationCorrectionTemporalRelationship", new DicomTag("00189770", 1_611_632, "AttenuationCorrectionTemporalRelationship", "CS"));
        dicomTags.put("PatientPhysiologicalStateSequence", new DicomTag("00189771", 1_611_633, "PatientPhysiologicalStateSequence", "SQ"));
        dicomTags.put("PatientPhysiologicalStateCodeSequence", new DicomTag("00189772", 1_611_634, "PatientPhysiologicalStateCodeSequence", "SQ"));
        dicomTags.put("DepthsOfFocus", new DicomTag("00189801", 1_611_777, "DepthsOfFocus", "FD"));
        dicomTags.put("ExcludedIntervalsSequence", new DicomTag("00189803", 1_611_779, "ExcludedIntervalsSequence", "SQ"));
        dicomTags.put("ExclusionStartDateTime", new DicomTag("00189804", 1_611_780, "ExclusionStartDateTime", "DT"));
        dicomTags.put("ExclusionDuration", new DicomTag("00189805", 1_611_781, "ExclusionDuration", "FD"));
        dicomTags.put("USImageDescriptionSequence", new DicomTag("00189806", 1_611_782, "USImageDescriptionSequence", "SQ"));
        dicomTags.put("ImageDataTypeSequence", new DicomTag("00189807", 1_611_783, "ImageDataTypeSequence", "SQ"));
        dicomTags.put("DataType", new DicomTag("00189808", 1_611_784, "DataType", "CS"));
        dicomTags.put("TransducerScanPatternCodeSequence", new DicomTag("00189809", 1_611_785, "TransducerScanPatternCodeSequence", "SQ"));
        dicomTags.put("AliasedDataType", new DicomTag("0018980B", 1_611_787, "AliasedDataType", "CS"));
        dicomTags.put("PositionMeasuringDeviceUsed", new DicomTag("0018980C", 1_611_788, "PositionMeasuringDeviceUsed", "CS"));
        dicomTags.put("TransducerGeometryCodeSequence", new DicomTag("0018980D", 1_611_789, "TransducerGeometryCodeSequence", "SQ"));
        dicomTags.put("TransducerBeamSteeringCodeSequence", new DicomTag("0018980E", 1_611_790, "TransducerBeamSteeringCodeSequence", "SQ"));
        dicomTags.put("TransducerApplicationCodeSequence", new DicomTag("0018980F", 1_611_791, "TransducerApplicationCodeSequence", "SQ"));
        // This is the only entry whose valueRepresentation is not a single two-letter code. It
        // holds "US or SS" because the VR follows the signedness of the pixel data. Code that
        // matches the VR against two-letter codes finds no match here, and code that takes only
        // the first two characters gets "US".
        dicomTags.put("ZeroVelocityPixelValue", new DicomTag("00189810", 1_611_792, "ZeroVelocityPixelValue", "US or SS"));
        dicomTags.put("PhotoacousticExcitationCharacteristicsSequence", new DicomTag("00189821", 1_611_809, "PhotoacousticExcitationCharacteristicsSequence", "SQ"));
        dicomTags.put("ExcitationSpectralWidth", new DicomTag("00189822", 1_611_810, "ExcitationSpectralWidth", "FD"));
        dicomTags.put("ExcitationEnergy", new DicomTag("00189823", 1_611_811, "ExcitationEnergy", "FD"));
        dicomTags.put("ExcitationPulseDuration", new DicomTag("00189824", 1_611_812, "ExcitationPulseDuration", "FD"));
        dicomTags.put("ExcitationWavelengthSequence", new DicomTag("00189825", 1_611_813, "ExcitationWavelengthSequence", "SQ"));
        dicomTags.put("ExcitationWavelength", new DicomTag("00189826", 1_611_814, "ExcitationWavelength", "FD"));
        dicomTags.put("IlluminationTranslationFlag", new DicomTag("00189828", 1_611_816, "IlluminationTranslationFlag", "CS"));
        dicomTags.put("AcousticCouplingMediumFlag", new DicomTag("00189829", 1_611_817, "AcousticCouplingMediumFlag", "CS"));
        dicomTags.put("AcousticCouplingMediumCodeSequence", new DicomTag("0018982A", 1_611_818, "AcousticCouplingMediumCodeSequence", "SQ"));
        dicomTags.put("AcousticCouplingMediumTemperature", new DicomTag("0018982B", 1_611_819, "AcousticCouplingMediumTemperature", "FD"));
        dicomTags.put("TransducerResponseSequence", new DicomTag("0018982C", 1_611_820, "TransducerResponseSequence", "SQ"));
        dicomTags.put("CenterFrequency", new DicomTag("0018982D", 1_611_821, "CenterFrequency", "FD"));
        dicomTags.put("FractionalBandwidth", new DicomTag("0018982E", 1_611_822, "FractionalBandwidth", "FD"));
        dicomTags.put("LowerCutoffFrequency", new DicomTag("0018982F", 1_611_823, "LowerCutoffFrequency", "FD"));
        dicomTags.put("UpperCutoffFrequency", new DicomTag("00189830", 1_611_824, "UpperCutoffFrequency", "FD"));
        dicomTags.put("TransducerTechnologySequence", new DicomTag("00189831", 1_611_825, "TransducerTechnologySequence", "SQ"));
        dicomTags.put("SoundSpeedCorrectionMechanismCodeSequence", new DicomTag("00189832", 1_611_826, "SoundSpeedCorrectionMechanismCodeSequence", "SQ"));
        dicomTags.put("ObjectSoundSpeed", new DicomTag("00189833", 1_611_827, "ObjectSoundSpeed", "FD"));
        dicomTags.put("AcousticCouplingMediumSoundSpeed", new DicomTag("00189834", 1_611_828, "AcousticCouplingMediumSoundSpeed", "FD"));
        dicomTags.put("PhotoacousticImageFrameTypeSequence", new DicomTag("00189835", 1_611_829, "PhotoacousticImageFrameTypeSequence", "SQ"));
        dicomTags.put("ImageDataTypeCodeSequence", new DicomTag("00189836", 1_611_830, "ImageDataTypeCodeSequence", "SQ"));
        dicomTags.put("ReferenceLocationLabel", new DicomTag("00189900", 1_612_032, "ReferenceLocationLabel", "LO"));
        dicomTags.put("ReferenceLocationDescription", new DicomTag("00189901", 1_612_033, "ReferenceLocationDescription", "UT"));
        dicomTags.put("ReferenceBasisCodeSequence", new DicomTag("00189902", 1_612_034, "ReferenceBasisCodeSequence", "SQ"));
        dicomTags.put("ReferenceGeometryCodeSequence", new DicomTag("00189903", 1_612_035, "ReferenceGeometryCodeSequence", "SQ"));
        dicomTags.put("OffsetDistance", new DicomTag("00189904", 1_612_036, "OffsetDistance", "DS"));
        dicomTags.put("OffsetDirection", new DicomTag("00189905", 1_612_037, "OffsetDirection", "CS"));
        dicomTags.put("PotentialScheduledProtocolCodeSequence", new DicomTag("00189906", 1_612_038, "PotentialScheduledProtocolCodeSequence", "SQ"));
        dicomTags.put("PotentialRequestedProcedureCodeSequence", new DicomTag("00189907", 1_612_039, "PotentialRequestedProcedureCodeSequence", "SQ"));
        dicomTags.put("PotentialReasonsForProcedure", new DicomTag("00189908", 1_612_040, "PotentialReasonsForProcedure", "UC"));
        dicomTags.put("PotentialReasonsForProcedureCodeSequence", new DicomTag("00189909", 1_612_041, "PotentialReasonsForProcedureCodeSequence", "SQ"));
        dicomTags.put("PotentialDiagnosticTasks", new DicomTag("0018990A", 1_612_042, "PotentialDiagnosticTasks", "UC"));
        dicomTags.put("ContraindicationsCodeSequence", new DicomTag("0018990B", 1_612_043, "ContraindicationsCodeSequence", "SQ"));
        dicomTags.put("ReferencedDefinedProtocolSequence", new DicomTag("0018990C", 1_612_044, "ReferencedDefinedProtocolSequence", "SQ"));
        dicomTags.put("ReferencedPerformedProtocolSequence", new DicomTag("0018990D", 1_612_045, "ReferencedPerformedProtocolSequence", "SQ"));
        dicomTags.put("PredecessorProtocolSequence", new DicomTag("0018990E", 1_612_046, "PredecessorProtocolSequence", "SQ"));
        dicomTags.put("ProtocolPlanningInformation", new DicomTag("0018990F", 1_612_047, "ProtocolPlanningInformation", "UT"));
        dicomTags.put("ProtocolDesignRationale", new DicomTag("00189910", 1_612_048, "ProtocolDesignRationale", "UT"));
        dicomTags.put("PatientSpecificationSequence", new DicomTag("00189911", 1_612_049, "PatientSpecificationSequence", "SQ"));
        dicomTags.put("ModelSpecificationSequence", new DicomTag("00189912", 1_612_050, "ModelSpecificationSequence", "SQ"));
        dicomTags.put("ParametersSpecificationSequence", new DicomTag("00189913", 1_612_051, "ParametersSpecificationSequence", "SQ"));
        dicomTags.put("InstructionSequence", new DicomTag("00189914", 1_612_052, "InstructionSequence", "SQ"));
        dicomTags.put("InstructionIndex", new DicomTag("00189915", 1_612_053, "InstructionIndex", "US"));
        dicomTags.put("InstructionText", new DicomTag("00189916", 1_612_054, "InstructionText", "LO"));
        dicomTags.put("InstructionDescription", new DicomTag("00189917", 1_612_055, "InstructionDescription", "UT"));
        dicomTags.put("InstructionPerformedFlag", new DicomTag("00189918", 1_612_056, "InstructionPerformedFlag", "CS"));
        dicomTags.put("InstructionPerformedDateTime", new DicomTag("00189919", 1_612_057, "InstructionPerformedDateTime", "DT"));
        dicomTags.put("InstructionPerformanceComment", new DicomTag("0018991A", 1_612_058, "InstructionPerformanceComment", "UT"));
        dicomTags.put("PatientPositioningInstructionSequence", new DicomTag("0018991B", 1_612_059, "PatientPositioningInstructionSequence", "SQ"));
        dicomTags.put("PositioningMethodCodeSequence", new DicomTag("0018991C", 1_612_060, "PositioningMethodCodeSequence", "SQ"));
        dicomTags.put("PositioningLandmarkSequence", new DicomTag("0018991D", 1_612_061, "PositioningLandmarkSequence", "SQ"));
        dicomTags.put("TargetFrameOfReferenceUID", new DicomTag("0018991E", 1_612_062, "TargetFrameOfReferenceUID", "UI"));
        dicomTags.put("AcquisitionProtocolElementSpecificationSequence", new DicomTag("0018991F", 1_612_063, "AcquisitionProtocolElementSpecificationSequence", "SQ"));
        dicomTags.put("AcquisitionProtocolElementSequence", new DicomTag("00189920", 1_612_064, "AcquisitionProtocolElementSequence", "SQ"));
        dicomTags.put("ProtocolElementNumber", new DicomTag("00189921", 1_612_065, "ProtocolElementNumber", "US"));
        dicomTags.put("ProtocolElementName", new DicomTag("00189922", 1_612_066, "ProtocolElementName", "LO"));
        dicomTags.put("ProtocolElementCharacteristicsSummary", new DicomTag("00189923", 1_612_067, "ProtocolElementCharacteristicsSummary", "UT"));
        dicomTags.put("ProtocolElementPurpose", new DicomTag("00189924", 1_612_068, "ProtocolElementPurpose", "UT"));
        dicomTags.put("AcquisitionMotion", new DicomTag("00189930", 1_612_080, "AcquisitionMotion", "CS"));
        dicomTags.put("AcquisitionStartLocationSequence", new DicomTag("00189931", 1_612_081, "AcquisitionStartLocationSequence", "SQ"));
        dicomTags.put("AcquisitionEndLocationSequence", new DicomTag("00189932", 1_612_082, "AcquisitionEndLocationSequence", "SQ"));
        dicomTags.put("ReconstructionProtocolElementSpecificationSequence", new DicomTag("00189933", 1_612_083, "ReconstructionProtocolElementSpecificationSequence", "SQ"));
        dicomTags.put("ReconstructionProtocolElementSequence", new DicomTag("00189934", 1_612_084, "ReconstructionProtocolElementSequence", "SQ"));
        dicomTags.put("StorageProtocolElementSpecificationSequence", new DicomTag("00189935", 1_612_085, "StorageProtocolElementSpecificationSequence", "SQ"));
        dicomTags.put("StorageProtocolElementSequence", new DicomTag("00189936", 1_612_086, "StorageProtocolElementSequence", "SQ"));
        dicomTags.put("RequestedSeriesDescription", new DicomTag("00189937", 1_612_087, "RequestedSeriesDescription", "LO"));
        dicomTags.put("SourceAcquisitionProtocolElementNumber", new DicomTag("00189938", 1_612_088, "SourceAcquisitionProtocolElementNumber", "US"));
        dicomTags.put("SourceAcquisitionBeamNumber", new DicomTag("00189939", 1_612_089, "SourceAcquisitionBeamNumber", "US"));
        dicomTags.put("SourceReconstructionProtocolElementNumber", new DicomTag("0018993A", 1_612_090, "SourceReconstructionProtocolElementNumber", "US"));
        dicomTags.put("ReconstructionStartLocationSequence", new DicomTag("0018993B", 1_612_091, "ReconstructionStartLocationSequence", "SQ"));
        dicomTags.put("ReconstructionEndLocationSequence", new DicomTag("0018993C", 1_612_092, "ReconstructionEndLocationSequence", "SQ"));
        dicomTags.put("ReconstructionAlgorithmSequence", new DicomTag("0018993D", 1_612_093, "ReconstructionAlgorithmSequence", "SQ"));
        dicomTags.put("ReconstructionTargetCenterLocationSequence", new DicomTag("0018993E", 1_612_094, "ReconstructionTargetCenterLocationSequence", "SQ"));
        dicomTags.put("ImageFilterDescription", new DicomTag("00189941", 1_612_097, "ImageFilterDescription", "UT"));
        dicomTags.put("CTDIvolNotificationTrigger", new DicomTag("00189942", 1_612_098, "CTDIvolNotificationTrigger", "FD"));
        dicomTags.put("DLPNotificationTrigger", new DicomTag("00189943", 1_612_099, "DLPNotificationTrigger", "FD"));
        dicomTags.put("AutoKVPSelectionType", new DicomTag("00189944", 1_612_100, "AutoKVPSelectionType", "CS"));
        dicomTags.put("AutoKVPUpperBound", new DicomTag("00189945", 1_612_101, "AutoKVPUpperBound", "FD"));
        dicomTags.put("AutoKVPLowerBound", new DicomTag("00189946", 1_612_102, "AutoKVPLowerBound", "FD"));
        dicomTags.put("ProtocolDefinedPatientPosition", new DicomTag("00189947", 1_612_103, "ProtocolDefinedPatientPosition", "CS"));
        // Elements from 0xA000 upward also take uppercase hex letters: "0018A001" gives 1,572,864
        // + 40,961 = 1,613,825.
        dicomTags.put("ContributingEquipmentSequence", new DicomTag("0018A001", 1_613_825, "ContributingEquipmentSequence", "SQ"));
        dicomTags.put("ContributionDateTime", new DicomTag("0018A002", 1_613_826, "ContributionDateTime", "DT"));
        // This is the highest tag registered for the group, 0x0018A003 = 1,613,827. Keywords for
        // tags above it have no entry, and get returns null for them.
        dicomTags.put("ContributionDescription", new DicomTag("0018A003", 1_613_827, "ContributionDescription", "ST"));
    }

}
