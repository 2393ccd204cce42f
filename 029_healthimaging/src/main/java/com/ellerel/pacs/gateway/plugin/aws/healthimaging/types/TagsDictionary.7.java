package com.ellerel.pacs.gateway.plugin.aws.healthimaging.types;

import java.util.HashMap;
import java.util.Map;

// Fills the dictionary with DICOM tag entries from group 0024 (visual field, perimetry and ophthalmic data).
public class TagsDictionary {
    // DICOM Tag Record
    public record DicomTag(
            String tagHex,
            int tagInt,             // Tag stored as a single integer (group and element)
            String keyword,
            String valueRepresentation
    ) {}

    // Storage
    private static final Map<String, DicomTag> dicomTags = new HashMap<>();

    /**
     * Fills the shared static map, keyed by keyword. Each entry's map key must equal its keyword
     * field, and tagHex must spell tagInt as eight hex digits, e.g. "00240010" and 0x00240010. A
     * repeated key makes put replace the earlier record without error, so a copied line that keeps
     * an old key loses a tag. Running this more than once just rewrites the same entries.
     */
    private static void init0024Tags() {
        // Visual Field and Perimetry Tags
        dicomTags.put("VisualFieldHorizontalExtent", new DicomTag("00240010", 0x00240010, "VisualFieldHorizontalExtent", "FL"));
        // tagInt packs the group into the high 16 bits and the element into the low 16. For
        // example, 0x00240011 is 2359313; tagInt >>> 16 gives 0x0024 and tagInt & 0xFFFF gives
        // 0x0011. Lookups go by keyword, so the order of these calls does not affect results, and
        // HashMap does not keep insertion order anyway.
        dicomTags.put("VisualFieldVerticalExtent", new DicomTag("00240011", 0x00240011, "VisualFieldVerticalExtent", "FL"));
        dicomTags.put("VisualFieldShape", new DicomTag("00240012", 0x00240012, "VisualFieldShape", "CS"));
        // Element numbers skip values (0x0013 to 0x0015 here). The map holds only the listed tags,
        // so any other keyword in this group has no entry.
        dicomTags.put("ScreeningTestModeCodeSequence", new DicomTag("00240016", 0x00240016, "ScreeningTestModeCodeSequence", "SQ"));
        // In DICOM, FL is a single 32-bit IEEE float, so a value held as a Java double loses
        // precision when written under this tag.
        dicomTags.put("MaximumStimulusLuminance", new DicomTag("00240018", 0x00240018, "MaximumStimulusLuminance", "FL"));
        dicomTags.put("BackgroundLuminance", new DicomTag("00240020", 0x00240020, "BackgroundLuminance", "FL"));
        // SQ entries name sequences, whose value is a list of nested items rather than a single
        // scalar.
        dicomTags.put("StimulusColorCodeSequence", new DicomTag("00240021", 0x00240021, "StimulusColorCodeSequence", "SQ"));
        dicomTags.put("BackgroundIlluminationColorCodeSequence", new DicomTag("00240024", 0x00240024, "BackgroundIlluminationColorCodeSequence", "SQ"));
        dicomTags.put("StimulusArea", new DicomTag("00240025", 0x00240025, "StimulusArea", "FL"));
        dicomTags.put("StimulusPresentationTime", new DicomTag("00240028", 0x00240028, "StimulusPresentationTime", "FL"));
        dicomTags.put("FixationSequence", new DicomTag("00240032", 0x00240032, "FixationSequence", "SQ"));
        dicomTags.put("FixationMonitoringCodeSequence", new DicomTag("00240033", 0x00240033, "FixationMonitoringCodeSequence", "SQ"));
        dicomTags.put("VisualFieldCatchTrialSequence", new DicomTag("00240034", 0x00240034, "VisualFieldCatchTrialSequence", "SQ"));
        // In DICOM, US is a 16-bit unsigned integer from 0 to 65535. It fits a Java int without
        // sign trouble, but not a Java short.
        dicomTags.put("FixationCheckedQuantity", new DicomTag("00240035", 0x00240035, "FixationCheckedQuantity", "US"));
        dicomTags.put("PatientNotProperlyFixatedQuantity", new DicomTag("00240036", 0x00240036, "PatientNotProperlyFixatedQuantity", "US"));
        dicomTags.put("PresentedVisualStimuliDataFlag", new DicomTag("00240037", 0x00240037, "PresentedVisualStimuliDataFlag", "CS"));
        dicomTags.put("NumberOfVisualStimuli", new DicomTag("00240038", 0x00240038, "NumberOfVisualStimuli", "US"));
        // The DataFlag tag and the value tag on the next line are separate tags with separate
        // keys. Both are CS, so neither holds a number.
        dicomTags.put("ExcessiveFixationLossesDataFlag", new DicomTag("00240039", 0x00240039, "ExcessiveFixationLossesDataFlag", "CS"));
        dicomTags.put("ExcessiveFixationLosses", new DicomTag("00240040", 0x00240040, "ExcessiveFixationLosses", "CS"));
        dicomTags.put("StimuliRetestingQuantity", new DicomTag("00240042", 0x00240042, "StimuliRetestingQuantity", "US"));
        // In DICOM, LT holds free text of up to 10240 characters, which is far longer than the 64
        // allowed for LO entries such as PatientReliabilityIndicator.
        dicomTags.put("CommentsOnPatientPerformanceOfVisualField", new DicomTag("00240044", 0x00240044, "CommentsOnPatientPerformanceOfVisualField", "LT"));
        dicomTags.put("FalseNegativesEstimateFlag", new DicomTag("00240045", 0x00240045, "FalseNegativesEstimateFlag", "CS"));
        dicomTags.put("FalseNegativesEstimate", new DicomTag("00240046", 0x00240046, "FalseNegativesEstimate", "FL"));
        dicomTags.put("NegativeCatchTrialsQuantity", new DicomTag("00240048", 0x00240048, "NegativeCatchTrialsQuantity", "US"));
        dicomTags.put("FalseNegativesQuantity", new DicomTag("00240050", 0x00240050, "FalseNegativesQuantity", "US"));
        dicomTags.put("ExcessiveFalseNegativesDataFlag", new DicomTag("00240051", 0x00240051, "ExcessiveFalseNegativesDataFlag", "CS"));
        dicomTags.put("ExcessiveFalseNegatives", new DicomTag("00240052", 0x00240052, "ExcessiveFalseNegatives", "CS"));
        dicomTags.put("FalsePositivesEstimateFlag", new DicomTag("00240053", 0x00240053, "FalsePositivesEstimateFlag", "CS"));
        dicomTags.put("FalsePositivesEstimate", new DicomTag("00240054", 0x00240054, "FalsePositivesEstimate", "FL"));
        dicomTags.put("CatchTrialsDataFlag", new DicomTag("00240055", 0x00240055, "CatchTrialsDataFlag", "CS"));
        dicomTags.put("PositiveCatchTrialsQuantity", new DicomTag("00240056", 0x00240056, "PositiveCatchTrialsQuantity", "US"));
        dicomTags.put("TestPointNormalsDataFlag", new DicomTag("00240057", 0x00240057, "TestPointNormalsDataFlag", "CS"));
        dicomTags.put("TestPointNormalsSequence", new DicomTag("00240058", 0x00240058, "TestPointNormalsSequence", "SQ"));
        dicomTags.put("GlobalDeviationProbabilityNormalsFlag", new DicomTag("00240059", 0x00240059, "GlobalDeviationProbabilityNormalsFlag", "CS"));
        dicomTags.put("FalsePositivesQuantity", new DicomTag("00240060", 0x00240060, "FalsePositivesQuantity", "US"));
        dicomTags.put("ExcessiveFalsePositivesDataFlag", new DicomTag("00240061", 0x00240061, "ExcessiveFalsePositivesDataFlag", "CS"));
        dicomTags.put("ExcessiveFalsePositives", new DicomTag("00240062", 0x00240062, "ExcessiveFalsePositives", "CS"));
        dicomTags.put("VisualFieldTestNormalsFlag", new DicomTag("00240063", 0x00240063, "VisualFieldTestNormalsFlag", "CS"));
        dicomTags.put("ResultsNormalsSequence", new DicomTag("00240064", 0x00240064, "ResultsNormalsSequence", "SQ"));
        dicomTags.put("AgeCorrectedSensitivityDeviationAlgorithmSequence", new DicomTag("00240065", 0x00240065, "AgeCorrectedSensitivityDeviationAlgorithmSequence", "SQ"));
        dicomTags.put("GlobalDeviationFromNormal", new DicomTag("00240066", 0x00240066, "GlobalDeviationFromNormal", "FL"));
        dicomTags.put("GeneralizedDefectSensitivityDeviationAlgorithmSequence", new DicomTag("00240067", 0x00240067, "GeneralizedDefectSensitivityDeviationAlgorithmSequence", "SQ"));
        dicomTags.put("LocalizedDeviationFromNormal", new DicomTag("00240068", 0x00240068, "LocalizedDeviationFromNormal", "FL"));
        // LO is limited to 64 characters in DICOM, so longer text under this tag does not conform.
        dicomTags.put("PatientReliabilityIndicator", new DicomTag("00240069", 0x00240069, "PatientReliabilityIndicator", "LO"));
        dicomTags.put("VisualFieldMeanSensitivity", new DicomTag("00240070", 0x00240070, "VisualFieldMeanSensitivity", "FL"));
        dicomTags.put("GlobalDeviationProbability", new DicomTag("00240071", 0x00240071, "GlobalDeviationProbability", "FL"));
        dicomTags.put("LocalDeviationProbabilityNormalsFlag", new DicomTag("00240072", 0x00240072, "LocalDeviationProbabilityNormalsFlag", "CS"));
        dicomTags.put("LocalizedDeviationProbability", new DicomTag("00240073", 0x00240073, "LocalizedDeviationProbability", "FL"));
        dicomTags.put("ShortTermFluctuationCalculated", new DicomTag("00240074", 0x00240074, "ShortTermFluctuationCalculated", "CS"));
        dicomTags.put("ShortTermFluctuation", new DicomTag("00240075", 0x00240075, "ShortTermFluctuation", "FL"));
        dicomTags.put("ShortTermFluctuationProbabilityCalculated", new DicomTag("00240076", 0x00240076, "ShortTermFluctuationProbabilityCalculated", "CS"));
        dicomTags.put("ShortTermFluctuationProbability", new DicomTag("00240077", 0x00240077, "ShortTermFluctuationProbability", "FL"));
        dicomTags.put("CorrectedLocalizedDeviationFromNormalCalculated", new DicomTag("00240078", 0x00240078, "CorrectedLocalizedDeviationFromNormalCalculated", "CS"));
        dicomTags.put("CorrectedLocalizedDeviationFromNormal", new DicomTag("00240079", 0x00240079, "CorrectedLocalizedDeviationFromNormal", "FL"));
        dicomTags.put("CorrectedLocalizedDeviationFromNormalProbabilityCalculated", new DicomTag("00240080", 0x00240080, "CorrectedLocalizedDeviationFromNormalProbabilityCalculated", "CS"));
        dicomTags.put("CorrectedLocalizedDeviationFromNormalProbability", new DicomTag("00240081", 0x00240081, "CorrectedLocalizedDeviationFromNormalProbability", "FL"));
        dicomTags.put("GlobalDeviationProbabilitySequence", new DicomTag("00240083", 0x00240083, "GlobalDeviationProbabilitySequence", "SQ"));
        dicomTags.put("LocalizedDeviationProbabilitySequence", new DicomTag("00240085", 0x00240085, "LocalizedDeviationProbabilitySequence", "SQ"));
        dicomTags.put("FovealSensitivityMeasured", new DicomTag("00240086", 0x00240086, "FovealSensitivityMeasured", "CS"));
        dicomTags.put("FovealSensitivity", new DicomTag("00240087", 0x00240087, "FovealSensitivity", "FL"));
        dicomTags.put("VisualFieldTestDuration", new DicomTag("00240088", 0x00240088, "VisualFieldTestDuration", "FL"));
        dicomTags.put("VisualFieldTestPointSequence", new DicomTag("00240089", 0x00240089, "VisualFieldTestPointSequence", "SQ"));
        dicomTags.put("VisualFieldTestPointXCoordinate", new DicomTag("00240090", 0x00240090, "VisualFieldTestPointXCoordinate", "FL"));
        dicomTags.put("VisualFieldTestPointYCoordinate", new DicomTag("00240091", 0x00240091, "VisualFieldTestPointYCoordinate", "FL"));
        dicomTags.put("AgeCorrectedSensitivityDeviationValue", new DicomTag("00240092", 0x00240092, "AgeCorrectedSensitivityDeviationValue", "FL"));
        dicomTags.put("StimulusResults", new DicomTag("00240093", 0x00240093, "StimulusResults", "CS"));
        dicomTags.put("SensitivityValue", new DicomTag("00240094", 0x00240094, "SensitivityValue", "FL"));
        dicomTags.put("RetestStimulusSeen", new DicomTag("00240095", 0x00240095, "RetestStimulusSeen", "CS"));
        dicomTags.put("RetestSensitivityValue", new DicomTag("00240096", 0x00240096, "RetestSensitivityValue", "FL"));
        dicomTags.put("VisualFieldTestPointNormalsSequence", new DicomTag("00240097", 0x00240097, "VisualFieldTestPointNormalsSequence", "SQ"));
        dicomTags.put("QuantifiedDefect", new DicomTag("00240098", 0x00240098, "QuantifiedDefect", "FL"));
        // Element numbers are hexadecimal, so 0x0100 comes directly after 0x0098. 0x0099 through
        // 0x00FF are not listed, and reading the codes as decimal would misplace this entry.
        dicomTags.put("AgeCorrectedSensitivityDeviationProbabilityValue", new DicomTag("00240100", 0x00240100, "AgeCorrectedSensitivityDeviationProbabilityValue", "FL"));
        dicomTags.put("GeneralizedDefectCorrectedSensitivityDeviationFlag", new DicomTag("00240102", 0x00240102, "GeneralizedDefectCorrectedSensitivityDeviationFlag", "CS"));
        dicomTags.put("GeneralizedDefectCorrectedSensitivityDeviationValue", new DicomTag("00240103", 0x00240103, "GeneralizedDefectCorrectedSensitivityDeviationValue", "FL"));
        dicomTags.put("GeneralizedDefectCorrectedSensitivityDeviationProbabilityValue", new DicomTag("00240104", 0x00240104, "GeneralizedDefectCorrectedSensitivityDeviationProbabilityValue", "FL"));
        dicomTags.put("MinimumSensitivityValue", new DicomTag("00240105", 0x00240105, "MinimumSensitivityValue", "FL"));
        dicomTags.put("BlindSpotLocalized", new DicomTag("00240106", 0x00240106, "BlindSpotLocalized", "CS"));
        dicomTags.put("BlindSpotXCoordinate", new DicomTag("00240107", 0x00240107, "BlindSpotXCoordinate", "FL"));
        dicomTags.put("BlindSpotYCoordinate", new DicomTag("00240108", 0x00240108, "BlindSpotYCoordinate", "FL"));
        dicomTags.put("VisualAcuityMeasurementSequence", new DicomTag("00240110", 0x00240110, "VisualAcuityMeasurementSequence", "SQ"));
        dicomTags.put("RefractiveParametersUsedOnPatientSequence", new DicomTag("00240112", 0x00240112, "RefractiveParametersUsedOnPatientSequence", "SQ"));
        dicomTags.put("MeasurementLaterality", new DicomTag("00240113", 0x00240113, "MeasurementLaterality", "CS"));
        dicomTags.put("OphthalmicPatientClinicalInformationLeftEyeSequence", new DicomTag("00240114", 0x00240114, "OphthalmicPatientClinicalInformationLeftEyeSequence", "SQ"));
        dicomTags.put("OphthalmicPatientClinicalInformationRightEyeSequence", new DicomTag("00240115", 0x00240115, "OphthalmicPatientClinicalInformationRightEyeSequence", "SQ"));
        dicomTags.put("FovealPointNormativeDataFlag", new DicomTag("00240117", 0x00240117, "FovealPointNormativeDataFlag", "CS"));
        dicomTags.put("FovealPointProbabilityValue", new DicomTag("00240118", 0x00240118, "FovealPointProbabilityValue", "FL"));
        dicomTags.put("ScreeningBaselineMeasured", new DicomTag("00240120", 0x00240120, "ScreeningBaselineMeasured", "CS"));
        dicomTags.put("ScreeningBaselineMeasuredSequence", new DicomTag("00240122", 0x00240122, "ScreeningBaselineMeasuredSequence", "SQ"));
        dicomTags.put("ScreeningBaselineType", new DicomTag("00240124", 0x00240124, "ScreeningBaselineType", "CS"));
        dicomTags.put("ScreeningBaselineValue", new DicomTag("00240126", 0x00240126, "ScreeningBaselineValue", "FL"));
        // The element jumps from 0x0126 to 0x0202, and later to 0x0306. The record does no
        // cross-check, so tagHex and tagInt must be kept in step by hand whenever a line is
        // edited.
        dicomTags.put("AlgorithmSource", new DicomTag("00240202", 0x00240202, "AlgorithmSource", "LO"));
        // MeasurementLaterality is a CS code, while the left and right eye data on the next two
        // lines are separate sequence tags.
        dicomTags.put("DataSetName", new DicomTag("00240306", 0x00240306, "DataSetName", "LO"));
        dicomTags.put("DataSetVersion", new DicomTag("00240307", 0x00240307, "DataSetVersion", "LO"));
        dicomTags.put("DataSetSource", new DicomTag("00240308", 0x00240308, "DataSetSource", "LO"));
        dicomTags.put("DataSetDescription", new DicomTag("00240309", 0x00240309, "DataSetDescription", "LO"));
        dicomTags.put("VisualFieldTestReliabilityGlobalIndexSequence", new DicomTag("00240317", 0x00240317, "VisualFieldTestReliabilityGlobalIndexSequence", "SQ"));
        dicomTags.put("VisualFieldGlobalResultsIndexSequence", new DicomTag("00240320", 0x00240320, "VisualFieldGlobalResultsIndexSequence", "SQ"));
        dicomTags.put("DataObservationSequence", new DicomTag("00240325", 0x00240325, "DataObservationSequence", "SQ"));
        // IndexNormalsFlag is a CS flag, and the probability on the next line is a separate FL
        // tag, so each must be looked up by its own keyword.
        dicomTags.put("IndexNormalsFlag", new DicomTag("00240338", 0x00240338, "IndexNormalsFlag", "CS"));
        dicomTags.put("IndexProbability", new DicomTag("00240341", 0x00240341, "IndexProbability", "FL"));
        dicomTags.put("IndexProbabilitySequence", new DicomTag("00240344", 0x00240344, "IndexProbabilitySequence", "SQ"));
    }

}
