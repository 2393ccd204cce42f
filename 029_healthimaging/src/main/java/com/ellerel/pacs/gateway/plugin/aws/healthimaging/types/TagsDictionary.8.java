package com.ellerel.pacs.gateway.plugin.aws.healthimaging.types;

import java.util.HashMap;
import java.util.Map;

public class TagsDictionary {
    /**
     * One dictionary entry. tagHex and tagInt must name the same tag: tagHex is the 8-digit
     * uppercase hex form and tagInt is its numeric value, with the group in the upper 16 bits and
     * the element in the lower 16. For example, "00321000" is 0x00321000, which is group 0x0032
     * and element 0x1000, or 3280896 in decimal. valueRepresentation holds the two-letter DICOM VR
     * code.
     */
    public record DicomTag(String tagHex, int tagInt, String keyword, String valueRepresentation) {
    }

    /**
     * Keyed by keyword, so each key must equal the keyword field of its value. A repeated keyword
     * overwrites the earlier entry through HashMap.put, and the last put wins. A lookup by an
     * absent keyword returns null from get rather than throwing. HashMap is not synchronized, so
     * all puts must finish before any concurrent reads begin.
     */
    private static final Map<String, DicomTag> dicomTags = new HashMap<>();

    /**
     * Adds the entries of group 0x0032, the upper 16 bits of every tagInt here. Each group has its
     * own init method, so a new tag belongs in the method whose suffix matches its group. Calling
     * a method twice only re-puts equal entries and leaves the map size unchanged.
     */
    private static void init0032Tags()
    {
        // Hex letters in tagHex are uppercase, as in "0032000A". Code that compares the string
        // form must match that case, or look up by tagInt instead.
        dicomTags.put("StudyStatusID", new DicomTag("0032000A", 0x0032000A, "StudyStatusID", "CS"));
        dicomTags.put("StudyPriorityID", new DicomTag("0032000C", 0x0032000C, "StudyPriorityID", "CS"));
        dicomTags.put("StudyIDIssuer", new DicomTag("00320012", 0x00320012, "StudyIDIssuer", "LO"));
        dicomTags.put("StudyVerifiedDate", new DicomTag("00320032", 0x00320032, "StudyVerifiedDate", "DA"));
        dicomTags.put("StudyVerifiedTime", new DicomTag("00320033", 0x00320033, "StudyVerifiedTime", "TM"));
        dicomTags.put("StudyReadDate", new DicomTag("00320034", 0x00320034, "StudyReadDate", "DA"));
        dicomTags.put("StudyReadTime", new DicomTag("00320035", 0x00320035, "StudyReadTime", "TM"));
        dicomTags.put("ScheduledStudyStartDate", new DicomTag("00321000", 0x00321000, "ScheduledStudyStartDate", "DA"));
        dicomTags.put("ScheduledStudyStartTime", new DicomTag("00321001", 0x00321001, "ScheduledStudyStartTime", "TM"));
        dicomTags.put("ScheduledStudyStopDate", new DicomTag("00321010", 0x00321010, "ScheduledStudyStopDate", "DA"));
        dicomTags.put("ScheduledStudyStopTime", new DicomTag("00321011", 0x00321011, "ScheduledStudyStopTime", "TM"));
        dicomTags.put("ScheduledStudyLocation", new DicomTag("00321020", 0x00321020, "ScheduledStudyLocation", "LO"));
        dicomTags.put("ScheduledStudyLocationAETitle", new DicomTag("00321021", 0x00321021, "ScheduledStudyLocationAETitle", "AE"));
        dicomTags.put("ReasonForStudy", new DicomTag("00321030", 0x00321030, "ReasonForStudy", "LO"));
        // SQ entries are sequences whose values are nested item lists, not single strings. Code
        // reading a value by this VR has to handle nesting.
        dicomTags.put("RequestingPhysicianIdentificationSequence", new DicomTag("00321031", 0x00321031, "RequestingPhysicianIdentificationSequence", "SQ"));
        dicomTags.put("RequestingPhysician", new DicomTag("00321032", 0x00321032, "RequestingPhysician", "PN"));
        dicomTags.put("RequestingService", new DicomTag("00321033", 0x00321033, "RequestingService", "LO"));
        dicomTags.put("RequestingServiceCodeSequence", new DicomTag("00321034", 0x00321034, "RequestingServiceCodeSequence", "SQ"));
        dicomTags.put("StudyArrivalDate", new DicomTag("00321040", 0x00321040, "StudyArrivalDate", "DA"));
        dicomTags.put("StudyArrivalTime", new DicomTag("00321041", 0x00321041, "StudyArrivalTime", "TM"));
        dicomTags.put("StudyCompletionDate", new DicomTag("00321050", 0x00321050, "StudyCompletionDate", "DA"));
        dicomTags.put("StudyCompletionTime", new DicomTag("00321051", 0x00321051, "StudyCompletionTime", "TM"));
        dicomTags.put("StudyComponentStatusID", new DicomTag("00321055", 0x00321055, "StudyComponentStatusID", "CS"));
        dicomTags.put("RequestedProcedureDescription", new DicomTag("00321060", 0x00321060, "RequestedProcedureDescription", "LO"));
        dicomTags.put("RequestedProcedureCodeSequence", new DicomTag("00321064", 0x00321064, "RequestedProcedureCodeSequence", "SQ"));
        dicomTags.put("RequestedLateralityCodeSequence", new DicomTag("00321065", 0x00321065, "RequestedLateralityCodeSequence", "SQ"));
        // UT is unlimited text, while LO nearby is a short string. The VR decides how the value
        // may be stored and truncated, so copying a neighbour's VR is not safe.
        dicomTags.put("ReasonForVisit", new DicomTag("00321066", 0x00321066, "ReasonForVisit", "UT"));
        dicomTags.put("ReasonForVisitCodeSequence", new DicomTag("00321067", 0x00321067, "ReasonForVisitCodeSequence", "SQ"));
        dicomTags.put("RequestedContrastAgent", new DicomTag("00321070", 0x00321070, "RequestedContrastAgent", "LO"));
        dicomTags.put("StudyComments", new DicomTag("00324000", 0x00324000, "StudyComments", "LT"));
    }

    /**
     * Adds the entries of group 0x0034. Element numbers here are not contiguous, so code must not
     * assume every element between two listed tags exists.
     */
    private static void init0034Tags()
    {
        dicomTags.put("FlowIdentifierSequence", new DicomTag("00340001", 0x00340001, "FlowIdentifierSequence", "SQ"));
        // OB marks raw byte values rather than text, so a string read of this tag does not give
        // its content.
        dicomTags.put("FlowIdentifier", new DicomTag("00340002", 0x00340002, "FlowIdentifier", "OB"));
        dicomTags.put("FlowTransferSyntaxUID", new DicomTag("00340003", 0x00340003, "FlowTransferSyntaxUID", "UI"));
        dicomTags.put("FlowRTPSamplingRate", new DicomTag("00340004", 0x00340004, "FlowRTPSamplingRate", "UL"));
        dicomTags.put("SourceIdentifier", new DicomTag("00340005", 0x00340005, "SourceIdentifier", "OB"));
        dicomTags.put("FrameOriginTimestamp", new DicomTag("00340007", 0x00340007, "FrameOriginTimestamp", "OB"));
        dicomTags.put("IncludesImagingSubject", new DicomTag("00340008", 0x00340008, "IncludesImagingSubject", "CS"));
        dicomTags.put("FrameUsefulnessGroupSequence", new DicomTag("00340009", 0x00340009, "FrameUsefulnessGroupSequence", "SQ"));
        dicomTags.put("RealTimeBulkDataFlowSequence", new DicomTag("0034000A", 0x0034000A, "RealTimeBulkDataFlowSequence", "SQ"));
        dicomTags.put("CameraPositionGroupSequence", new DicomTag("0034000B", 0x0034000B, "CameraPositionGroupSequence", "SQ"));
        dicomTags.put("IncludesInformation", new DicomTag("0034000C", 0x0034000C, "IncludesInformation", "CS"));
        dicomTags.put("TimeOfFrameGroupSequence", new DicomTag("0034000D", 0x0034000D, "TimeOfFrameGroupSequence", "SQ"));
    }

    /**
     * Adds the entries of group 0x0038. All tagInt values in groups 0x0032 through 0x003A stay far
     * below 0x80000000, so they are positive as a signed int. A group at 0x8000 or above would
     * give a negative tagInt and need unsigned comparison.
     */
    private static void init0038Tags()
    {
        dicomTags.put("ReferencedPatientAliasSequence", new DicomTag("00380004", 0x00380004, "ReferencedPatientAliasSequence", "SQ"));
        dicomTags.put("VisitStatusID", new DicomTag("00380008", 0x00380008, "VisitStatusID", "CS"));
        dicomTags.put("AdmissionID", new DicomTag("00380010", 0x00380010, "AdmissionID", "LO"));
        dicomTags.put("IssuerOfAdmissionID", new DicomTag("00380011", 0x00380011, "IssuerOfAdmissionID", "LO"));
        dicomTags.put("IssuerOfAdmissionIDSequence", new DicomTag("00380014", 0x00380014, "IssuerOfAdmissionIDSequence", "SQ"));
        dicomTags.put("RouteOfAdmissions", new DicomTag("00380016", 0x00380016, "RouteOfAdmissions", "LO"));
        dicomTags.put("ScheduledAdmissionDate", new DicomTag("0038001A", 0x0038001A, "ScheduledAdmissionDate", "DA"));
        dicomTags.put("ScheduledAdmissionTime", new DicomTag("0038001B", 0x0038001B, "ScheduledAdmissionTime", "TM"));
        dicomTags.put("ScheduledDischargeDate", new DicomTag("0038001C", 0x0038001C, "ScheduledDischargeDate", "DA"));
        dicomTags.put("ScheduledDischargeTime", new DicomTag("0038001D", 0x0038001D, "ScheduledDischargeTime", "TM"));
        dicomTags.put("ScheduledPatientInstitutionResidence", new DicomTag("0038001E", 0x0038001E, "ScheduledPatientInstitutionResidence", "LO"));
        // Date and time come as separate DA and TM tags. Rebuilding one instant needs both
        // entries, and each has its own keyword.
        dicomTags.put("AdmittingDate", new DicomTag("00380020", 0x00380020, "AdmittingDate", "DA"));
        dicomTags.put("AdmittingTime", new DicomTag("00380021", 0x00380021, "AdmittingTime", "TM"));
        dicomTags.put("DischargeDate", new DicomTag("00380030", 0x00380030, "DischargeDate", "DA"));
        dicomTags.put("DischargeTime", new DicomTag("00380032", 0x00380032, "DischargeTime", "TM"));
        dicomTags.put("DischargeDiagnosisDescription", new DicomTag("00380040", 0x00380040, "DischargeDiagnosisDescription", "LO"));
        dicomTags.put("DischargeDiagnosisCodeSequence", new DicomTag("00380044", 0x00380044, "DischargeDiagnosisCodeSequence", "SQ"));
        dicomTags.put("SpecialNeeds", new DicomTag("00380050", 0x00380050, "SpecialNeeds", "LO"));
        dicomTags.put("ServiceEpisodeID", new DicomTag("00380060", 0x00380060, "ServiceEpisodeID", "LO"));
        dicomTags.put("IssuerOfServiceEpisodeID", new DicomTag("00380061", 0x00380061, "IssuerOfServiceEpisodeID", "LO"));
        dicomTags.put("ServiceEpisodeDescription", new DicomTag("00380062", 0x00380062, "ServiceEpisodeDescription", "LO"));
        dicomTags.put("IssuerOfServiceEpisodeIDSequence", new DicomTag("00380064", 0x00380064, "IssuerOfServiceEpisodeIDSequence", "SQ"));
        dicomTags.put("PertinentDocumentsSequence", new DicomTag("00380100", 0x00380100, "PertinentDocumentsSequence", "SQ"));
        dicomTags.put("PertinentResourcesSequence", new DicomTag("00380101", 0x00380101, "PertinentResourcesSequence", "SQ"));
        dicomTags.put("ResourceDescription", new DicomTag("00380102", 0x00380102, "ResourceDescription", "LO"));
        dicomTags.put("CurrentPatientLocation", new DicomTag("00380300", 0x00380300, "CurrentPatientLocation", "LO"));
        dicomTags.put("PatientInstitutionResidence", new DicomTag("00380400", 0x00380400, "PatientInstitutionResidence", "LO"));
        dicomTags.put("PatientState", new DicomTag("00380500", 0x00380500, "PatientState", "LO"));
        dicomTags.put("PatientClinicalTrialParticipationSequence", new DicomTag("00380502", 0x00380502, "PatientClinicalTrialParticipationSequence", "SQ"));
        dicomTags.put("VisitComments", new DicomTag("00384000", 0x00384000, "VisitComments", "LT"));
    }

    /**
     * Adds the entries of group 0x003A. For example, "003A001A" is group 0x003A and element
     * 0x001A, and the two halves rejoin as (0x003A << 16) | 0x001A = 0x003A001A.
     */
    private static void init003ATags()
    {
        dicomTags.put("WaveformOriginality", new DicomTag("003A0004", 0x003A0004, "WaveformOriginality", "CS"));
        dicomTags.put("NumberOfWaveformChannels", new DicomTag("003A0005", 0x003A0005, "NumberOfWaveformChannels", "US"));
        dicomTags.put("NumberOfWaveformSamples", new DicomTag("003A0010", 0x003A0010, "NumberOfWaveformSamples", "UL"));
        // DS is a decimal number stored as text. Parse the value before doing arithmetic on it.
        dicomTags.put("SamplingFrequency", new DicomTag("003A001A", 0x003A001A, "SamplingFrequency", "DS"));
        dicomTags.put("MultiplexGroupLabel", new DicomTag("003A0020", 0x003A0020, "MultiplexGroupLabel", "SH"));
        dicomTags.put("ChannelDefinitionSequence", new DicomTag("003A0200", 0x003A0200, "ChannelDefinitionSequence", "SQ"));
        dicomTags.put("WaveformChannelNumber", new DicomTag("003A0202", 0x003A0202, "WaveformChannelNumber", "IS"));
        dicomTags.put("ChannelLabel", new DicomTag("003A0203", 0x003A0203, "ChannelLabel", "SH"));
        dicomTags.put("ChannelStatus", new DicomTag("003A0205", 0x003A0205, "ChannelStatus", "CS"));
        dicomTags.put("ChannelSourceSequence", new DicomTag("003A0208", 0x003A0208, "ChannelSourceSequence", "SQ"));
        dicomTags.put("ChannelSourceModifiersSequence", new DicomTag("003A0209", 0x003A0209, "ChannelSourceModifiersSequence", "SQ"));
        dicomTags.put("SourceWaveformSequence", new DicomTag("003A020A", 0x003A020A, "SourceWaveformSequence", "SQ"));
        dicomTags.put("ChannelDerivationDescription", new DicomTag("003A020C", 0x003A020C, "ChannelDerivationDescription", "LO"));
        dicomTags.put("ChannelSensitivity", new DicomTag("003A0210", 0x003A0210, "ChannelSensitivity", "DS"));
        dicomTags.put("ChannelSensitivityUnitsSequence", new DicomTag("003A0211", 0x003A0211, "ChannelSensitivityUnitsSequence", "SQ"));
        dicomTags.put("ChannelSensitivityCorrectionFactor", new DicomTag("003A0212", 0x003A0212, "ChannelSensitivityCorrectionFactor", "DS"));
        dicomTags.put("ChannelBaseline", new DicomTag("003A0213", 0x003A0213, "ChannelBaseline", "DS"));
        dicomTags.put("ChannelTimeSkew", new DicomTag("003A0214", 0x003A0214, "ChannelTimeSkew", "DS"));
        dicomTags.put("ChannelSampleSkew", new DicomTag("003A0215", 0x003A0215, "ChannelSampleSkew", "DS"));
        dicomTags.put("ChannelOffset", new DicomTag("003A0218", 0x003A0218, "ChannelOffset", "DS"));
        dicomTags.put("WaveformBitsStored", new DicomTag("003A021A", 0x003A021A, "WaveformBitsStored", "US"));
        dicomTags.put("FilterLowFrequency", new DicomTag("003A0220", 0x003A0220, "FilterLowFrequency", "DS"));
        dicomTags.put("FilterHighFrequency", new DicomTag("003A0221", 0x003A0221, "FilterHighFrequency", "DS"));
        dicomTags.put("NotchFilterFrequency", new DicomTag("003A0222", 0x003A0222, "NotchFilterFrequency", "DS"));
        dicomTags.put("NotchFilterBandwidth", new DicomTag("003A0223", 0x003A0223, "NotchFilterBandwidth", "DS"));
        // FL is a binary 32-bit float, unlike the text-encoded DS entries around it. Value
        // handling must branch on the VR, not on the tag's position in the group.
        dicomTags.put("WaveformDataDisplayScale", new DicomTag("003A0230", 0x003A0230, "WaveformDataDisplayScale", "FL"));
        dicomTags.put("WaveformDisplayBackgroundCIELabValue", new DicomTag("003A0231", 0x003A0231, "WaveformDisplayBackgroundCIELabValue", "US"));
        dicomTags.put("WaveformPresentationGroupSequence", new DicomTag("003A0240", 0x003A0240, "WaveformPresentationGroupSequence", "SQ"));
        dicomTags.put("PresentationGroupNumber", new DicomTag("003A0241", 0x003A0241, "PresentationGroupNumber", "US"));
        dicomTags.put("ChannelDisplaySequence", new DicomTag("003A0242", 0x003A0242, "ChannelDisplaySequence", "SQ"));
        dicomTags.put("ChannelRecommendedDisplayCIELabValue", new DicomTag("003A0244", 0x003A0244, "ChannelRecommendedDisplayCIELabValue", "US"));
        dicomTags.put("ChannelPosition", new DicomTag("003A0245", 0x003A0245, "ChannelPosition", "FL"));
        dicomTags.put("DisplayShadingFlag", new DicomTag("003A0246", 0x003A0246, "DisplayShadingFlag", "CS"));
        dicomTags.put("FractionalChannelDisplayScale", new DicomTag("003A0247", 0x003A0247, "FractionalChannelDisplayScale", "FL"));
        dicomTags.put("AbsoluteChannelDisplayScale", new DicomTag("003A0248", 0x003A0248, "AbsoluteChannelDisplayScale", "FL"));
        dicomTags.put("MultiplexedAudioChannelsDescriptionCodeSequence", new DicomTag("003A0300", 0x003A0300, "MultiplexedAudioChannelsDescriptionCodeSequence", "SQ"));
        dicomTags.put("ChannelIdentificationCode", new DicomTag("003A0301", 0x003A0301, "ChannelIdentificationCode", "IS"));
        dicomTags.put("ChannelMode", new DicomTag("003A0302", 0x003A0302, "ChannelMode", "CS"));
        dicomTags.put("MultiplexGroupUID", new DicomTag("003A0310", 0x003A0310, "MultiplexGroupUID", "UI"));
        dicomTags.put("PowerlineFrequency", new DicomTag("003A0311", 0x003A0311, "PowerlineFrequency", "DS"));
        dicomTags.put("ChannelImpedanceSequence", new DicomTag("003A0312", 0x003A0312, "ChannelImpedanceSequence", "SQ"));
        dicomTags.put("ImpedanceValue", new DicomTag("003A0313", 0x003A0313, "ImpedanceValue", "DS"));
        // DT combines date and time in one value, unlike the separate DA and TM pairs elsewhere in
        // this table.
        dicomTags.put("ImpedanceMeasurementDateTime", new DicomTag("003A0314", 0x003A0314, "ImpedanceMeasurementDateTime", "DT"));
        dicomTags.put("ImpedanceMeasurementFrequency", new DicomTag("003A0315", 0x003A0315, "ImpedanceMeasurementFrequency", "DS"));
        dicomTags.put("ImpedanceMeasurementCurrentType", new DicomTag("003A0316", 0x003A0316, "ImpedanceMeasurementCurrentType", "CS"));
        dicomTags.put("WaveformAmplifierType", new DicomTag("003A0317", 0x003A0317, "WaveformAmplifierType", "CS"));
        dicomTags.put("FilterLowFrequencyCharacteristicsSequence", new DicomTag("003A0318", 0x003A0318, "FilterLowFrequencyCharacteristicsSequence", "SQ"));
        dicomTags.put("FilterHighFrequencyCharacteristicsSequence", new DicomTag("003A0319", 0x003A0319, "FilterHighFrequencyCharacteristicsSequence", "SQ"));
        dicomTags.put("SummarizedFilterLookupTableSequence", new DicomTag("003A0320", 0x003A0320, "SummarizedFilterLookupTableSequence", "SQ"));
        dicomTags.put("NotchFilterCharacteristicsSequence", new DicomTag("003A0321", 0x003A0321, "NotchFilterCharacteristicsSequence", "SQ"));
        dicomTags.put("WaveformFilterType", new DicomTag("003A0322", 0x003A0322, "WaveformFilterType", "CS"));
        dicomTags.put("AnalogFilterCharacteristicsSequence", new DicomTag("003A0323", 0x003A0323, "AnalogFilterCharacteristicsSequence", "SQ"));
        dicomTags.put("AnalogFilterRollOff", new DicomTag("003A0324", 0x003A0324, "AnalogFilterRollOff", "DS"));
        dicomTags.put("AnalogFilterTypeCodeSequence", new DicomTag("003A0325", 0x003A0325, "AnalogFilterTypeCodeSequence", "SQ"));
        dicomTags.put("DigitalFilterCharacteristicsSequence", new DicomTag("003A0326", 0x003A0326, "DigitalFilterCharacteristicsSequence", "SQ"));
        dicomTags.put("DigitalFilterOrder", new DicomTag("003A0327", 0x003A0327, "DigitalFilterOrder", "IS"));
        dicomTags.put("DigitalFilterTypeCodeSequence", new DicomTag("003A0328", 0x003A0328, "DigitalFilterTypeCodeSequence", "SQ"));
        dicomTags.put("WaveformFilterDescription", new DicomTag("003A0329", 0x003A0329, "WaveformFilterDescription", "ST"));
        dicomTags.put("FilterLookupTableSequence", new DicomTag("003A032A", 0x003A032A, "FilterLookupTableSequence", "SQ"));
        dicomTags.put("FilterLookupTableDescription", new DicomTag("003A032B", 0x003A032B, "FilterLookupTableDescription", "ST"));
        dicomTags.put("FrequencyEncodingCodeSequence", new DicomTag("003A032C", 0x003A032C, "FrequencyEncodingCodeSequence", "SQ"));
        dicomTags.put("MagnitudeEncodingCodeSequence", new DicomTag("003A032D", 0x003A032D, "MagnitudeEncodingCodeSequence", "SQ"));
        // OD carries raw 64-bit floating point data, read as bytes rather than as a text value.
        dicomTags.put("FilterLookupTableData", new DicomTag("003A032E", 0x003A032E, "FilterLookupTableData", "OD"));
    }

}
