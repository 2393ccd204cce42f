package com.ellerel.pacs.gateway.plugin.aws.healthimaging.types;

import java.util.HashMap;
import java.util.Map;

/**
 * Static lookup from DICOM keyword to tag number and value representation. Entries are added per
 * group by init methods, and the map holds only what they insert. A get for any keyword not listed
 * returns null, including tags of this group whose element numbers fall in the gaps between listed
 * entries.
 */
public class TagsDictionary {

    /**
     * tagHex and tagInt must describe the same tag. tagHex is eight uppercase hex digits, group
     * then element, and tagInt is that string read in base 16. For example, "0022000A" gives
     * 0x0022000A, which is 2228234; tagInt >>> 16 yields group 0x0022 and tagInt & 0xFFFF yields
     * element 0x000A. The record has no constructor check tying the two together, so editing one
     * without the other produces an entry whose hex and integer forms disagree.
     * valueRepresentation is the DICOM VR code kept as plain text.
     */
    public record DicomTag(String tagHex, int tagInt, String keyword, String valueRepresentation) {}

    // DICOM tags keyed by keyword
    private static final Map<String, DicomTag> dicomTags = new HashMap<>();

    /**
     * Fills the shared map with group 0022 entries. Each put uses the keyword both as the map key
     * and as the record's keyword field, and the two must stay identical: lookups go by key, while
     * callers read the field. HashMap.put replaces an existing key, so a repeated keyword keeps
     * only the last record written, and running this method a second time leaves the same content.
     * The map is a plain HashMap, so these writes must finish before any other thread reads it.
     */
    private static void init0022Tags() {
        // Entries are written in ascending element order for readability only. HashMap iteration
        // does not follow insertion order, so code walking the map sees them in no particular
        // sequence and must sort by tagInt if order matters. US is an unsigned 16-bit value, 0 to
        // 65535, which exceeds Java's short range and needs an int when read.
        dicomTags.put("LightPathFilterPassThroughWavelength", new DicomTag("00220001", 0x00220001, "LightPathFilterPassThroughWavelength", "US"));
        dicomTags.put("LightPathFilterPassBand", new DicomTag("00220002", 0x00220002, "LightPathFilterPassBand", "US"));
        dicomTags.put("ImagePathFilterPassThroughWavelength", new DicomTag("00220003", 0x00220003, "ImagePathFilterPassThroughWavelength", "US"));
        dicomTags.put("ImagePathFilterPassBand", new DicomTag("00220004", 0x00220004, "ImagePathFilterPassBand", "US"));
        // CS is a short code string drawn from defined terms. Values compare as text, and any
        // padding must be trimmed before comparison.
        dicomTags.put("PatientEyeMovementCommanded", new DicomTag("00220005", 0x00220005, "PatientEyeMovementCommanded", "CS"));
        // SQ marks a sequence, whose value is a list of nested item datasets rather than a scalar.
        // A converter has to recurse into each item instead of reading a single value.
        dicomTags.put("PatientEyeMovementCommandCodeSequence", new DicomTag("00220006", 0x00220006, "PatientEyeMovementCommandCodeSequence", "SQ"));
        dicomTags.put("SphericalLensPower", new DicomTag("00220007", 0x00220007, "SphericalLensPower", "FL"));
        dicomTags.put("CylinderLensPower", new DicomTag("00220008", 0x00220008, "CylinderLensPower", "FL"));
        dicomTags.put("CylinderAxis", new DicomTag("00220009", 0x00220009, "CylinderAxis", "FL"));
        // Hex letters in tagHex are upper case, so a caller matching on the string form must
        // upper-case its input. "0022000a" would not equal this entry's tagHex, even though both
        // parse to the same integer.
        dicomTags.put("EmmetropicMagnification", new DicomTag("0022000A", 0x0022000A, "EmmetropicMagnification", "FL"));
        dicomTags.put("IntraOcularPressure", new DicomTag("0022000B", 0x0022000B, "IntraOcularPressure", "FL"));
        dicomTags.put("HorizontalFieldOfView", new DicomTag("0022000C", 0x0022000C, "HorizontalFieldOfView", "FL"));
        dicomTags.put("PupilDilated", new DicomTag("0022000D", 0x0022000D, "PupilDilated", "CS"));
        dicomTags.put("DegreeOfDilation", new DicomTag("0022000E", 0x0022000E, "DegreeOfDilation", "FL"));
        // FD is a 64-bit float, while the neighbouring entries use 32-bit FL. The VR string is
        // what tells a reader which width to decode, so copying a neighbour's VR here would
        // misread the bytes.
        dicomTags.put("VertexDistance", new DicomTag("0022000F", 0x0022000F, "VertexDistance", "FD"));
        dicomTags.put("StereoBaselineAngle", new DicomTag("00220010", 0x00220010, "StereoBaselineAngle", "FL"));
        dicomTags.put("StereoBaselineDisplacement", new DicomTag("00220011", 0x00220011, "StereoBaselineDisplacement", "FL"));
        dicomTags.put("StereoHorizontalPixelOffset", new DicomTag("00220012", 0x00220012, "StereoHorizontalPixelOffset", "FL"));
        dicomTags.put("StereoVerticalPixelOffset", new DicomTag("00220013", 0x00220013, "StereoVerticalPixelOffset", "FL"));
        dicomTags.put("StereoRotation", new DicomTag("00220014", 0x00220014, "StereoRotation", "FL"));
        dicomTags.put("AcquisitionDeviceTypeCodeSequence", new DicomTag("00220015", 0x00220015, "AcquisitionDeviceTypeCodeSequence", "SQ"));
        dicomTags.put("IlluminationTypeCodeSequence", new DicomTag("00220016", 0x00220016, "IlluminationTypeCodeSequence", "SQ"));
        dicomTags.put("LightPathFilterTypeStackCodeSequence", new DicomTag("00220017", 0x00220017, "LightPathFilterTypeStackCodeSequence", "SQ"));
        dicomTags.put("ImagePathFilterTypeStackCodeSequence", new DicomTag("00220018", 0x00220018, "ImagePathFilterTypeStackCodeSequence", "SQ"));
        dicomTags.put("LensesCodeSequence", new DicomTag("00220019", 0x00220019, "LensesCodeSequence", "SQ"));
        dicomTags.put("ChannelDescriptionCodeSequence", new DicomTag("0022001A", 0x0022001A, "ChannelDescriptionCodeSequence", "SQ"));
        dicomTags.put("RefractiveStateSequence", new DicomTag("0022001B", 0x0022001B, "RefractiveStateSequence", "SQ"));
        dicomTags.put("MydriaticAgentCodeSequence", new DicomTag("0022001C", 0x0022001C, "MydriaticAgentCodeSequence", "SQ"));
        dicomTags.put("RelativeImagePositionCodeSequence", new DicomTag("0022001D", 0x0022001D, "RelativeImagePositionCodeSequence", "SQ"));
        dicomTags.put("CameraAngleOfView", new DicomTag("0022001E", 0x0022001E, "CameraAngleOfView", "FL"));
        // Element numbers are not contiguous: 001F and 0023 through 0027 have no entry. A number
        // in such a gap is absent from the map rather than mapped to a placeholder.
        dicomTags.put("StereoPairsSequence", new DicomTag("00220020", 0x00220020, "StereoPairsSequence", "SQ"));
        dicomTags.put("LeftImageSequence", new DicomTag("00220021", 0x00220021, "LeftImageSequence", "SQ"));
        dicomTags.put("RightImageSequence", new DicomTag("00220022", 0x00220022, "RightImageSequence", "SQ"));
        dicomTags.put("StereoPairsPresent", new DicomTag("00220028", 0x00220028, "StereoPairsPresent", "CS"));
        dicomTags.put("AxialLengthOfTheEye", new DicomTag("00220030", 0x00220030, "AxialLengthOfTheEye", "FL"));
        dicomTags.put("OphthalmicFrameLocationSequence", new DicomTag("00220031", 0x00220031, "OphthalmicFrameLocationSequence", "SQ"));
        dicomTags.put("ReferenceCoordinates", new DicomTag("00220032", 0x00220032, "ReferenceCoordinates", "FL"));
        dicomTags.put("DepthSpatialResolution", new DicomTag("00220035", 0x00220035, "DepthSpatialResolution", "FL"));
        dicomTags.put("MaximumDepthDistortion", new DicomTag("00220036", 0x00220036, "MaximumDepthDistortion", "FL"));
        dicomTags.put("AlongScanSpatialResolution", new DicomTag("00220037", 0x00220037, "AlongScanSpatialResolution", "FL"));
        dicomTags.put("MaximumAlongScanDistortion", new DicomTag("00220038", 0x00220038, "MaximumAlongScanDistortion", "FL"));
        dicomTags.put("OphthalmicImageOrientation", new DicomTag("00220039", 0x00220039, "OphthalmicImageOrientation", "CS"));
        dicomTags.put("DepthOfTransverseImage", new DicomTag("00220041", 0x00220041, "DepthOfTransverseImage", "FL"));
        dicomTags.put("MydriaticAgentConcentrationUnitsSequence", new DicomTag("00220042", 0x00220042, "MydriaticAgentConcentrationUnitsSequence", "SQ"));
        dicomTags.put("AcrossScanSpatialResolution", new DicomTag("00220048", 0x00220048, "AcrossScanSpatialResolution", "FL"));
        dicomTags.put("MaximumAcrossScanDistortion", new DicomTag("00220049", 0x00220049, "MaximumAcrossScanDistortion", "FL"));
        // DS is a decimal number encoded as text, unlike FL and FD, which are binary floats. A
        // reader must parse the string rather than decode raw bytes, and a value may carry
        // surrounding spaces.
        dicomTags.put("MydriaticAgentConcentration", new DicomTag("0022004E", 0x0022004E, "MydriaticAgentConcentration", "DS"));
        dicomTags.put("IlluminationWaveLength", new DicomTag("00220055", 0x00220055, "IlluminationWaveLength", "FL"));
        dicomTags.put("IlluminationPower", new DicomTag("00220056", 0x00220056, "IlluminationPower", "FL"));
        dicomTags.put("IlluminationBandwidth", new DicomTag("00220057", 0x00220057, "IlluminationBandwidth", "FL"));
        dicomTags.put("MydriaticAgentSequence", new DicomTag("00220058", 0x00220058, "MydriaticAgentSequence", "SQ"));
        // The element jumps from 0058 to 1007 with nothing in between. Tags are identified only by
        // their number and keyword, never by position in this list.
        dicomTags.put("OphthalmicAxialMeasurementsRightEyeSequence", new DicomTag("00221007", 0x00221007, "OphthalmicAxialMeasurementsRightEyeSequence", "SQ"));
        dicomTags.put("OphthalmicAxialMeasurementsLeftEyeSequence", new DicomTag("00221008", 0x00221008, "OphthalmicAxialMeasurementsLeftEyeSequence", "SQ"));
        dicomTags.put("OphthalmicAxialMeasurementsDeviceType", new DicomTag("00221009", 0x00221009, "OphthalmicAxialMeasurementsDeviceType", "CS"));
        dicomTags.put("OphthalmicAxialLengthMeasurementsType", new DicomTag("00221010", 0x00221010, "OphthalmicAxialLengthMeasurementsType", "CS"));
        dicomTags.put("OphthalmicAxialLengthSequence", new DicomTag("00221012", 0x00221012, "OphthalmicAxialLengthSequence", "SQ"));
        dicomTags.put("OphthalmicAxialLength", new DicomTag("00221019", 0x00221019, "OphthalmicAxialLength", "FL"));
        dicomTags.put("LensStatusCodeSequence", new DicomTag("00221024", 0x00221024, "LensStatusCodeSequence", "SQ"));
        dicomTags.put("VitreousStatusCodeSequence", new DicomTag("00221025", 0x00221025, "VitreousStatusCodeSequence", "SQ"));
        dicomTags.put("IOLFormulaCodeSequence", new DicomTag("00221028", 0x00221028, "IOLFormulaCodeSequence", "SQ"));
        // LO is a length-limited string, while LT, as used by CalculationComment further down,
        // allows longer free text. Both are read as text rather than as coded values, so no code
        // lookup applies to them.
        dicomTags.put("IOLFormulaDetail", new DicomTag("00221029", 0x00221029, "IOLFormulaDetail", "LO"));
        dicomTags.put("KeratometerIndex", new DicomTag("00221033", 0x00221033, "KeratometerIndex", "FL"));
        dicomTags.put("SourceOfOphthalmicAxialLengthCodeSequence", new DicomTag("00221035", 0x00221035, "SourceOfOphthalmicAxialLengthCodeSequence", "SQ"));
        dicomTags.put("SourceOfCornealSizeDataCodeSequence", new DicomTag("00221036", 0x00221036, "SourceOfCornealSizeDataCodeSequence", "SQ"));
        dicomTags.put("TargetRefraction", new DicomTag("00221037", 0x00221037, "TargetRefraction", "FL"));
        dicomTags.put("RefractiveProcedureOccurred", new DicomTag("00221039", 0x00221039, "RefractiveProcedureOccurred", "CS"));
        dicomTags.put("RefractiveSurgeryTypeCodeSequence", new DicomTag("00221040", 0x00221040, "RefractiveSurgeryTypeCodeSequence", "SQ"));
        dicomTags.put("OphthalmicUltrasoundMethodCodeSequence", new DicomTag("00221044", 0x00221044, "OphthalmicUltrasoundMethodCodeSequence", "SQ"));
        dicomTags.put("SurgicallyInducedAstigmatismSequence", new DicomTag("00221045", 0x00221045, "SurgicallyInducedAstigmatismSequence", "SQ"));
        dicomTags.put("TypeOfOpticalCorrection", new DicomTag("00221046", 0x00221046, "TypeOfOpticalCorrection", "CS"));
        dicomTags.put("ToricIOLPowerSequence", new DicomTag("00221047", 0x00221047, "ToricIOLPowerSequence", "SQ"));
        dicomTags.put("PredictedToricErrorSequence", new DicomTag("00221048", 0x00221048, "PredictedToricErrorSequence", "SQ"));
        dicomTags.put("PreSelectedForImplantation", new DicomTag("00221049", 0x00221049, "PreSelectedForImplantation", "CS"));
        dicomTags.put("ToricIOLPowerForExactEmmetropiaSequence", new DicomTag("0022104A", 0x0022104A, "ToricIOLPowerForExactEmmetropiaSequence", "SQ"));
        dicomTags.put("ToricIOLPowerForExactTargetRefractionSequence", new DicomTag("0022104B", 0x0022104B, "ToricIOLPowerForExactTargetRefractionSequence", "SQ"));
        dicomTags.put("OphthalmicAxialLengthMeasurementsSequence", new DicomTag("00221050", 0x00221050, "OphthalmicAxialLengthMeasurementsSequence", "SQ"));
        dicomTags.put("IOLPower", new DicomTag("00221053", 0x00221053, "IOLPower", "FL"));
        dicomTags.put("PredictedRefractiveError", new DicomTag("00221054", 0x00221054, "PredictedRefractiveError", "FL"));
        dicomTags.put("OphthalmicAxialLengthVelocity", new DicomTag("00221059", 0x00221059, "OphthalmicAxialLengthVelocity", "FL"));
        dicomTags.put("LensStatusDescription", new DicomTag("00221065", 0x00221065, "LensStatusDescription", "LO"));
        dicomTags.put("VitreousStatusDescription", new DicomTag("00221066", 0x00221066, "VitreousStatusDescription", "LO"));
        dicomTags.put("IOLPowerSequence", new DicomTag("00221090", 0x00221090, "IOLPowerSequence", "SQ"));
        dicomTags.put("LensConstantSequence", new DicomTag("00221092", 0x00221092, "LensConstantSequence", "SQ"));
        dicomTags.put("IOLManufacturer", new DicomTag("00221093", 0x00221093, "IOLManufacturer", "LO"));
        dicomTags.put("LensConstantDescription", new DicomTag("00221094", 0x00221094, "LensConstantDescription", "LO"));
        dicomTags.put("ImplantName", new DicomTag("00221095", 0x00221095, "ImplantName", "LO"));
        dicomTags.put("KeratometryMeasurementTypeCodeSequence", new DicomTag("00221096", 0x00221096, "KeratometryMeasurementTypeCodeSequence", "SQ"));
        dicomTags.put("ImplantPartNumber", new DicomTag("00221097", 0x00221097, "ImplantPartNumber", "LO"));
        dicomTags.put("ReferencedOphthalmicAxialMeasurementsSequence", new DicomTag("00221100", 0x00221100, "ReferencedOphthalmicAxialMeasurementsSequence", "SQ"));
        dicomTags.put("OphthalmicAxialLengthMeasurementsSegmentNameCodeSequence", new DicomTag("00221101", 0x00221101, "OphthalmicAxialLengthMeasurementsSegmentNameCodeSequence", "SQ"));
        dicomTags.put("RefractiveErrorBeforeRefractiveSurgeryCodeSequence", new DicomTag("00221103", 0x00221103, "RefractiveErrorBeforeRefractiveSurgeryCodeSequence", "SQ"));
        dicomTags.put("IOLPowerForExactEmmetropia", new DicomTag("00221121", 0x00221121, "IOLPowerForExactEmmetropia", "FL"));
        dicomTags.put("IOLPowerForExactTargetRefraction", new DicomTag("00221122", 0x00221122, "IOLPowerForExactTargetRefraction", "FL"));
        dicomTags.put("AnteriorChamberDepthDefinitionCodeSequence", new DicomTag("00221125", 0x00221125, "AnteriorChamberDepthDefinitionCodeSequence", "SQ"));
        dicomTags.put("LensThicknessSequence", new DicomTag("00221127", 0x00221127, "LensThicknessSequence", "SQ"));
        dicomTags.put("AnteriorChamberDepthSequence", new DicomTag("00221128", 0x00221128, "AnteriorChamberDepthSequence", "SQ"));
        dicomTags.put("CalculationCommentSequence", new DicomTag("0022112A", 0x0022112A, "CalculationCommentSequence", "SQ"));
        dicomTags.put("CalculationCommentType", new DicomTag("0022112B", 0x0022112B, "CalculationCommentType", "CS"));
        // LT, unlike LO, may contain line breaks and is not split into multiple values on
        // backslashes. Code that splits string values on backslash must skip LT.
        dicomTags.put("CalculationComment", new DicomTag("0022112C", 0x0022112C, "CalculationComment", "LT"));
        dicomTags.put("LensThickness", new DicomTag("00221130", 0x00221130, "LensThickness", "FL"));
        dicomTags.put("AnteriorChamberDepth", new DicomTag("00221131", 0x00221131, "AnteriorChamberDepth", "FL"));
        dicomTags.put("SourceOfLensThicknessDataCodeSequence", new DicomTag("00221132", 0x00221132, "SourceOfLensThicknessDataCodeSequence", "SQ"));
        dicomTags.put("SourceOfAnteriorChamberDepthDataCodeSequence", new DicomTag("00221133", 0x00221133, "SourceOfAnteriorChamberDepthDataCodeSequence", "SQ"));
        dicomTags.put("SourceOfRefractiveMeasurementsSequence", new DicomTag("00221134", 0x00221134, "SourceOfRefractiveMeasurementsSequence", "SQ"));
        dicomTags.put("SourceOfRefractiveMeasurementsCodeSequence", new DicomTag("00221135", 0x00221135, "SourceOfRefractiveMeasurementsCodeSequence", "SQ"));
        dicomTags.put("OphthalmicAxialLengthMeasurementModified", new DicomTag("00221140", 0x00221140, "OphthalmicAxialLengthMeasurementModified", "CS"));
        dicomTags.put("OphthalmicAxialLengthDataSourceCodeSequence", new DicomTag("00221150", 0x00221150, "OphthalmicAxialLengthDataSourceCodeSequence", "SQ"));
        dicomTags.put("OphthalmicAxialLengthAcquisitionMethodCodeSequence", new DicomTag("00221153", 0x00221153, "OphthalmicAxialLengthAcquisitionMethodCodeSequence", "SQ"));
        dicomTags.put("SignalToNoiseRatio", new DicomTag("00221155", 0x00221155, "SignalToNoiseRatio", "FL"));
        dicomTags.put("OphthalmicAxialLengthDataSourceDescription", new DicomTag("00221159", 0x00221159, "OphthalmicAxialLengthDataSourceDescription", "LO"));
        dicomTags.put("OphthalmicAxialLengthMeasurementsTotalLengthSequence", new DicomTag("00221210", 0x00221210, "OphthalmicAxialLengthMeasurementsTotalLengthSequence", "SQ"));
        dicomTags.put("OphthalmicAxialLengthMeasurementsSegmentalLengthSequence", new DicomTag("00221211", 0x00221211, "OphthalmicAxialLengthMeasurementsSegmentalLengthSequence", "SQ"));
        dicomTags.put("OphthalmicAxialLengthMeasurementsLengthSummationSequence", new DicomTag("00221212", 0x00221212, "OphthalmicAxialLengthMeasurementsLengthSummationSequence", "SQ"));
        dicomTags.put("UltrasoundOphthalmicAxialLengthMeasurementsSequence", new DicomTag("00221220", 0x00221220, "UltrasoundOphthalmicAxialLengthMeasurementsSequence", "SQ"));
        dicomTags.put("OpticalOphthalmicAxialLengthMeasurementsSequence", new DicomTag("00221225", 0x00221225, "OpticalOphthalmicAxialLengthMeasurementsSequence", "SQ"));
        dicomTags.put("UltrasoundSelectedOphthalmicAxialLengthSequence", new DicomTag("00221230", 0x00221230, "UltrasoundSelectedOphthalmicAxialLengthSequence", "SQ"));
        dicomTags.put("OphthalmicAxialLengthSelectionMethodCodeSequence", new DicomTag("00221250", 0x00221250, "OphthalmicAxialLengthSelectionMethodCodeSequence", "SQ"));
        dicomTags.put("OpticalSelectedOphthalmicAxialLengthSequence", new DicomTag("00221255", 0x00221255, "OpticalSelectedOphthalmicAxialLengthSequence", "SQ"));
        dicomTags.put("SelectedSegmentalOphthalmicAxialLengthSequence", new DicomTag("00221257", 0x00221257, "SelectedSegmentalOphthalmicAxialLengthSequence", "SQ"));
        dicomTags.put("SelectedTotalOphthalmicAxialLengthSequence", new DicomTag("00221260", 0x00221260, "SelectedTotalOphthalmicAxialLengthSequence", "SQ"));
        dicomTags.put("OphthalmicAxialLengthQualityMetricSequence", new DicomTag("00221262", 0x00221262, "OphthalmicAxialLengthQualityMetricSequence", "SQ"));
        dicomTags.put("OphthalmicAxialLengthQualityMetricTypeCodeSequence", new DicomTag("00221265", 0x00221265, "OphthalmicAxialLengthQualityMetricTypeCodeSequence", "SQ"));
        dicomTags.put("OphthalmicAxialLengthQualityMetricTypeDescription", new DicomTag("00221273", 0x00221273, "OphthalmicAxialLengthQualityMetricTypeDescription", "LO"));
        dicomTags.put("IntraocularLensCalculationsRightEyeSequence", new DicomTag("00221300", 0x00221300, "IntraocularLensCalculationsRightEyeSequence", "SQ"));
        dicomTags.put("IntraocularLensCalculationsLeftEyeSequence", new DicomTag("00221310", 0x00221310, "IntraocularLensCalculationsLeftEyeSequence", "SQ"));
        dicomTags.put("ReferencedOphthalmicAxialLengthMeasurementQCImageSequence", new DicomTag("00221330", 0x00221330, "ReferencedOphthalmicAxialLengthMeasurementQCImageSequence", "SQ"));
        dicomTags.put("OphthalmicMappingDeviceType", new DicomTag("00221415", 0x00221415, "OphthalmicMappingDeviceType", "CS"));
        dicomTags.put("AcquisitionMethodCodeSequence", new DicomTag("00221420", 0x00221420, "AcquisitionMethodCodeSequence", "SQ"));
        dicomTags.put("AcquisitionMethodAlgorithmSequence", new DicomTag("00221423", 0x00221423, "AcquisitionMethodAlgorithmSequence", "SQ"));
        dicomTags.put("OphthalmicThicknessMapTypeCodeSequence", new DicomTag("00221436", 0x00221436, "OphthalmicThicknessMapTypeCodeSequence", "SQ"));
        dicomTags.put("OphthalmicThicknessMappingNormalsSequence", new DicomTag("00221443", 0x00221443, "OphthalmicThicknessMappingNormalsSequence", "SQ"));
        dicomTags.put("RetinalThicknessDefinitionCodeSequence", new DicomTag("00221445", 0x00221445, "RetinalThicknessDefinitionCodeSequence", "SQ"));
        dicomTags.put("PixelValueMappingToCodedConceptSequence", new DicomTag("00221450", 0x00221450, "PixelValueMappingToCodedConceptSequence", "SQ"));
        // The representation here is "US or SS", the standard notation for a tag whose binary type
        // depends on other attributes of the dataset. It is the only multi-type value in this
        // group. Code that switches on an exact two-letter code must handle this longer string, or
        // it will fall through to its default branch.
        dicomTags.put("MappedPixelValue", new DicomTag("00221452", 0x00221452, "MappedPixelValue", "US or SS"));
        dicomTags.put("PixelValueMappingExplanation", new DicomTag("00221454", 0x00221454, "PixelValueMappingExplanation", "LO"));
        dicomTags.put("OphthalmicThicknessMapQualityThresholdSequence", new DicomTag("00221458", 0x00221458, "OphthalmicThicknessMapQualityThresholdSequence", "SQ"));
        dicomTags.put("OphthalmicThicknessMapThresholdQualityRating", new DicomTag("00221460", 0x00221460, "OphthalmicThicknessMapThresholdQualityRating", "FL"));
        dicomTags.put("AnatomicStructureReferencePoint", new DicomTag("00221463", 0x00221463, "AnatomicStructureReferencePoint", "FL"));
        dicomTags.put("RegistrationToLocalizerSequence", new DicomTag("00221465", 0x00221465, "RegistrationToLocalizerSequence", "SQ"));
        dicomTags.put("RegisteredLocalizerUnits", new DicomTag("00221466", 0x00221466, "RegisteredLocalizerUnits", "CS"));
        dicomTags.put("RegisteredLocalizerTopLeftHandCorner", new DicomTag("00221467", 0x00221467, "RegisteredLocalizerTopLeftHandCorner", "FL"));
        dicomTags.put("RegisteredLocalizerBottomRightHandCorner", new DicomTag("00221468", 0x00221468, "RegisteredLocalizerBottomRightHandCorner", "FL"));
        dicomTags.put("OphthalmicThicknessMapQualityRatingSequence", new DicomTag("00221470", 0x00221470, "OphthalmicThicknessMapQualityRatingSequence", "SQ"));
        dicomTags.put("RelevantOPTAttributesSequence", new DicomTag("00221472", 0x00221472, "RelevantOPTAttributesSequence", "SQ"));
        dicomTags.put("TransformationMethodCodeSequence", new DicomTag("00221512", 0x00221512, "TransformationMethodCodeSequence", "SQ"));
        dicomTags.put("TransformationAlgorithmSequence", new DicomTag("00221513", 0x00221513, "TransformationAlgorithmSequence", "SQ"));
        dicomTags.put("OphthalmicAxialLengthMethod", new DicomTag("00221515", 0x00221515, "OphthalmicAxialLengthMethod", "CS"));
        dicomTags.put("OphthalmicFOV", new DicomTag("00221517", 0x00221517, "OphthalmicFOV", "FL"));
        dicomTags.put("TwoDimensionalToThreeDimensionalMapSequence", new DicomTag("00221518", 0x00221518, "TwoDimensionalToThreeDimensionalMapSequence", "SQ"));
        dicomTags.put("WideFieldOphthalmicPhotographyQualityRatingSequence", new DicomTag("00221525", 0x00221525, "WideFieldOphthalmicPhotographyQualityRatingSequence", "SQ"));
        dicomTags.put("WideFieldOphthalmicPhotographyQualityThresholdSequence", new DicomTag("00221526", 0x00221526, "WideFieldOphthalmicPhotographyQualityThresholdSequence", "SQ"));
        dicomTags.put("WideFieldOphthalmicPhotographyThresholdQualityRating", new DicomTag("00221527", 0x00221527, "WideFieldOphthalmicPhotographyThresholdQualityRating", "FL"));
        dicomTags.put("XCoordinatesCenterPixelViewAngle", new DicomTag("00221528", 0x00221528, "XCoordinatesCenterPixelViewAngle", "FL"));
        dicomTags.put("YCoordinatesCenterPixelViewAngle", new DicomTag("00221529", 0x00221529, "YCoordinatesCenterPixelViewAngle", "FL"));
        // UL is an unsigned 32-bit integer. Values above 2147483647 do not fit a Java int and need
        // a long, or Integer.toUnsignedLong, when read.
        dicomTags.put("NumberOfMapPoints", new DicomTag("00221530", 0x00221530, "NumberOfMapPoints", "UL"));
        // OF holds a stream of 32-bit floats whose length is set by the data rather than by a
        // fixed count. A reader sizes it from the value length, four bytes per float.
        dicomTags.put("TwoDimensionalToThreeDimensionalMapData", new DicomTag("00221531", 0x00221531, "TwoDimensionalToThreeDimensionalMapData", "OF"));
        dicomTags.put("DerivationAlgorithmSequence", new DicomTag("00221612", 0x00221612, "DerivationAlgorithmSequence", "SQ"));
        dicomTags.put("OphthalmicImageTypeCodeSequence", new DicomTag("00221615", 0x00221615, "OphthalmicImageTypeCodeSequence", "SQ"));
        dicomTags.put("OphthalmicImageTypeDescription", new DicomTag("00221616", 0x00221616, "OphthalmicImageTypeDescription", "LO"));
        dicomTags.put("ScanPatternTypeCodeSequence", new DicomTag("00221618", 0x00221618, "ScanPatternTypeCodeSequence", "SQ"));
        dicomTags.put("ReferencedSurfaceMeshIdentificationSequence", new DicomTag("00221620", 0x00221620, "ReferencedSurfaceMeshIdentificationSequence", "SQ"));
        dicomTags.put("OphthalmicVolumetricPropertiesFlag", new DicomTag("00221622", 0x00221622, "OphthalmicVolumetricPropertiesFlag", "CS"));
        dicomTags.put("OphthalmicAnatomicReferencePointFrameCoordinate", new DicomTag("00221623", 0x00221623, "OphthalmicAnatomicReferencePointFrameCoordinate", "FL"));
        dicomTags.put("OphthalmicAnatomicReferencePointXCoordinate", new DicomTag("00221624", 0x00221624, "OphthalmicAnatomicReferencePointXCoordinate", "FL"));
        dicomTags.put("OphthalmicAnatomicReferencePointYCoordinate", new DicomTag("00221626", 0x00221626, "OphthalmicAnatomicReferencePointYCoordinate", "FL"));
        dicomTags.put("OphthalmicEnFaceVolumeDescriptorSequence", new DicomTag("00221627", 0x00221627, "OphthalmicEnFaceVolumeDescriptorSequence", "SQ"));
        dicomTags.put("OphthalmicEnFaceImageQualityRatingSequence", new DicomTag("00221628", 0x00221628, "OphthalmicEnFaceImageQualityRatingSequence", "SQ"));
        dicomTags.put("OphthalmicEnFaceVolumeDescriptorScope", new DicomTag("00221629", 0x00221629, "OphthalmicEnFaceVolumeDescriptorScope", "CS"));
        dicomTags.put("QualityThreshold", new DicomTag("00221630", 0x00221630, "QualityThreshold", "DS"));
        dicomTags.put("OphthalmicAnatomicReferencePointSequence", new DicomTag("00221632", 0x00221632, "OphthalmicAnatomicReferencePointSequence", "SQ"));
        dicomTags.put("OphthalmicAnatomicReferencePointLocalizationType", new DicomTag("00221633", 0x00221633, "OphthalmicAnatomicReferencePointLocalizationType", "CS"));
        // IS is an integer encoded as text. Like DS, it has to be parsed from a string rather than
        // read as a binary integer.
        dicomTags.put("PrimaryAnatomicStructureItemIndex", new DicomTag("00221634", 0x00221634, "PrimaryAnatomicStructureItemIndex", "IS"));
        dicomTags.put("OCTBscanAnalysisAcquisitionParametersSequence", new DicomTag("00221640", 0x00221640, "OCTBscanAnalysisAcquisitionParametersSequence", "SQ"));
        dicomTags.put("NumberOfBscansPerFrame", new DicomTag("00221642", 0x00221642, "NumberOfBscansPerFrame", "UL"));
        dicomTags.put("BscanSlabThickness", new DicomTag("00221643", 0x00221643, "BscanSlabThickness", "FL"));
        dicomTags.put("DistanceBetweenBscanSlabs", new DicomTag("00221644", 0x00221644, "DistanceBetweenBscanSlabs", "FL"));
        dicomTags.put("BscanCycleTime", new DicomTag("00221645", 0x00221645, "BscanCycleTime", "FL"));
        dicomTags.put("BscanCycleTimeVector", new DicomTag("00221646", 0x00221646, "BscanCycleTimeVector", "FL"));
        dicomTags.put("AscanRate", new DicomTag("00221649", 0x00221649, "AscanRate", "FL"));
        dicomTags.put("BscanRate", new DicomTag("00221650", 0x00221650, "BscanRate", "FL"));
        // The group ends here, with an element at 1658. Any later entry added to this method
        // should keep the same rule of matching key, keyword, hex string and integer.
        dicomTags.put("SurfaceMeshZPixelOffset", new DicomTag("00221658", 0x00221658, "SurfaceMeshZPixelOffset", "UL"));
    }
}
