package com.ellerel.pacs.gateway.plugin.aws.healthimaging.types;

import java.util.HashMap;
import java.util.Map;

/*
 * Registry of DICOM tags, keyed by keyword and filled by private initializer methods.
 */
public class TagsDictionary {

    /**
     * Each entry carries the tag twice. tagHex is the group followed by the element as eight
     * uppercase hex digits. tagInt is the same number as (group << 16) | element. For "0008001A"
     * that is 0x0008 << 16 = 0x80000, plus 0x1A, giving 0x8001A, which is 524314. Nothing derives
     * one field from the other, so both must be kept in step by hand. keyword repeats the map key,
     * and valueRepresentation is the two-letter DICOM VR code, held as a plain String, so a
     * mistyped code is not caught.
     */
    public record DicomTag(String tagHex, int tagInt, String keyword, String valueRepresentation) {}

    /**
     * Lookups go by exact, case-sensitive keyword: "StudyDate" finds an entry, while "studydate"
     * makes get return null. A HashMap keeps no order, so the order of the put calls has no effect
     * on lookups, and iteration yields entries in no defined order. A second put under the same
     * keyword silently replaces the first entry. The map has no synchronization, so every
     * initializer call must finish before other threads read from it.
     */
    private static final Map<String, DicomTag> dicomTags = new HashMap<>();

    // Tags of group 0008.
    private static void init0008Tags() {
        // The group's leading zeros vanish in the int literal: "00080001" becomes 0x80001 (524288
        // + 1 = 524289), while tagHex keeps all eight digits.
        dicomTags.put("LengthToEnd", new DicomTag("00080001", 0x80001, "LengthToEnd", "UL"));
        dicomTags.put("SpecificCharacterSet", new DicomTag("00080005", 0x80005, "SpecificCharacterSet", "CS"));
        // VR "SQ" marks an element whose value is a sequence of nested item datasets rather than a
        // single value.
        dicomTags.put("LanguageCodeSequence", new DicomTag("00080006", 0x80006, "LanguageCodeSequence", "SQ"));
        dicomTags.put("ImageType", new DicomTag("00080008", 0x80008, "ImageType", "CS"));
        dicomTags.put("RecognitionCode", new DicomTag("00080010", 0x80010, "RecognitionCode", "SH"));
        dicomTags.put("InstanceCreationDate", new DicomTag("00080012", 0x80012, "InstanceCreationDate", "DA"));
        dicomTags.put("InstanceCreationTime", new DicomTag("00080013", 0x80013, "InstanceCreationTime", "TM"));
        dicomTags.put("InstanceCreatorUID", new DicomTag("00080014", 0x80014, "InstanceCreatorUID", "UI"));
        dicomTags.put("InstanceCoercionDateTime", new DicomTag("00080015", 0x80015, "InstanceCoercionDateTime", "DT"));
        dicomTags.put("SOPClassUID", new DicomTag("00080016", 0x80016, "SOPClassUID", "UI"));
        dicomTags.put("AcquisitionUID", new DicomTag("00080017", 0x80017, "AcquisitionUID", "UI"));
        dicomTags.put("SOPInstanceUID", new DicomTag("00080018", 0x80018, "SOPInstanceUID", "UI"));
        dicomTags.put("PyramidUID", new DicomTag("00080019", 0x80019, "PyramidUID", "UI"));
        // This is the first element with a hex letter. tagHex keeps it uppercase, so a String
        // comparison against "0008001a" does not match.
        dicomTags.put("RelatedGeneralSOPClassUID", new DicomTag("0008001A", 0x8001A, "RelatedGeneralSOPClassUID", "UI"));
        dicomTags.put("OriginalSpecializedSOPClassUID", new DicomTag("0008001B", 0x8001B, "OriginalSpecializedSOPClassUID", "UI"));
        dicomTags.put("SyntheticData", new DicomTag("0008001C", 0x8001C, "SyntheticData", "CS"));
        // DA, TM and DT values are text, not binary. DA is YYYYMMDD, TM is HHMMSS with an optional
        // fraction, and DT joins the two with an optional UTC offset.
        dicomTags.put("StudyDate", new DicomTag("00080020", 0x80020, "StudyDate", "DA"));
        dicomTags.put("SeriesDate", new DicomTag("00080021", 0x80021, "SeriesDate", "DA"));
        dicomTags.put("AcquisitionDate", new DicomTag("00080022", 0x80022, "AcquisitionDate", "DA"));
        dicomTags.put("ContentDate", new DicomTag("00080023", 0x80023, "ContentDate", "DA"));
        dicomTags.put("OverlayDate", new DicomTag("00080024", 0x80024, "OverlayDate", "DA"));
        dicomTags.put("CurveDate", new DicomTag("00080025", 0x80025, "CurveDate", "DA"));
        dicomTags.put("AcquisitionDateTime", new DicomTag("0008002A", 0x8002A, "AcquisitionDateTime", "DT"));
        dicomTags.put("StudyTime", new DicomTag("00080030", 0x80030, "StudyTime", "TM"));
        dicomTags.put("SeriesTime", new DicomTag("00080031", 0x80031, "SeriesTime", "TM"));
        dicomTags.put("AcquisitionTime", new DicomTag("00080032", 0x80032, "AcquisitionTime", "TM"));
        dicomTags.put("ContentTime", new DicomTag("00080033", 0x80033, "ContentTime", "TM"));
        dicomTags.put("OverlayTime", new DicomTag("00080034", 0x80034, "OverlayTime", "TM"));
        dicomTags.put("CurveTime", new DicomTag("00080035", 0x80035, "CurveTime", "TM"));
        // US is an unsigned 16-bit binary value from 0 to 65535. That range exceeds Java's signed
        // short, so it needs an int to hold it without going negative.
        dicomTags.put("DataSetType", new DicomTag("00080040", 0x80040, "DataSetType", "US"));
        dicomTags.put("DataSetSubtype", new DicomTag("00080041", 0x80041, "DataSetSubtype", "LO"));
        dicomTags.put("NuclearMedicineSeriesType", new DicomTag("00080042", 0x80042, "NuclearMedicineSeriesType", "CS"));
        dicomTags.put("AccessionNumber", new DicomTag("00080050", 0x80050, "AccessionNumber", "SH"));
        dicomTags.put("IssuerOfAccessionNumberSequence", new DicomTag("00080051", 0x80051, "IssuerOfAccessionNumberSequence", "SQ"));
        dicomTags.put("QueryRetrieveLevel", new DicomTag("00080052", 0x80052, "QueryRetrieveLevel", "CS"));
        dicomTags.put("QueryRetrieveView", new DicomTag("00080053", 0x80053, "QueryRetrieveView", "CS"));
        // AE is an application entity title, a text value of at most 16 characters.
        dicomTags.put("RetrieveAETitle", new DicomTag("00080054", 0x80054, "RetrieveAETitle", "AE"));
        dicomTags.put("StationAETitle", new DicomTag("00080055", 0x80055, "StationAETitle", "AE"));
        dicomTags.put("InstanceAvailability", new DicomTag("00080056", 0x80056, "InstanceAvailability", "CS"));
        // UI holds dotted-decimal UID strings of at most 64 characters. A list such as this one
        // carries several UIDs separated by backslashes.
        dicomTags.put("FailedSOPInstanceUIDList", new DicomTag("00080058", 0x80058, "FailedSOPInstanceUIDList", "UI"));
        dicomTags.put("Modality", new DicomTag("00080060", 0x80060, "Modality", "CS"));
        dicomTags.put("ModalitiesInStudy", new DicomTag("00080061", 0x80061, "ModalitiesInStudy", "CS"));
        dicomTags.put("SOPClassesInStudy", new DicomTag("00080062", 0x80062, "SOPClassesInStudy", "UI"));
        dicomTags.put("AnatomicRegionsInStudyCodeSequence", new DicomTag("00080063", 0x80063, "AnatomicRegionsInStudyCodeSequence", "SQ"));
        dicomTags.put("ConversionType", new DicomTag("00080064", 0x80064, "ConversionType", "CS"));
        dicomTags.put("PresentationIntentType", new DicomTag("00080068", 0x80068, "PresentationIntentType", "CS"));
        dicomTags.put("Manufacturer", new DicomTag("00080070", 0x80070, "Manufacturer", "LO"));
        dicomTags.put("InstitutionName", new DicomTag("00080080", 0x80080, "InstitutionName", "LO"));
        dicomTags.put("InstitutionAddress", new DicomTag("00080081", 0x80081, "InstitutionAddress", "ST"));
        dicomTags.put("InstitutionCodeSequence", new DicomTag("00080082", 0x80082, "InstitutionCodeSequence", "SQ"));
        dicomTags.put("ReferringPhysicianName", new DicomTag("00080090", 0x80090, "ReferringPhysicianName", "PN"));
        dicomTags.put("ReferringPhysicianAddress", new DicomTag("00080092", 0x80092, "ReferringPhysicianAddress", "ST"));
        dicomTags.put("ReferringPhysicianTelephoneNumbers", new DicomTag("00080094", 0x80094, "ReferringPhysicianTelephoneNumbers", "SH"));
        dicomTags.put("ReferringPhysicianIdentificationSequence", new DicomTag("00080096", 0x80096, "ReferringPhysicianIdentificationSequence", "SQ"));
        dicomTags.put("ConsultingPhysicianName", new DicomTag("0008009C", 0x8009C, "ConsultingPhysicianName", "PN"));
        dicomTags.put("ConsultingPhysicianIdentificationSequence", new DicomTag("0008009D", 0x8009D, "ConsultingPhysicianIdentificationSequence", "SQ"));
        dicomTags.put("CodeValue", new DicomTag("00080100", 0x80100, "CodeValue", "SH"));
        dicomTags.put("ExtendedCodeValue", new DicomTag("00080101", 0x80101, "ExtendedCodeValue", "LO"));
        dicomTags.put("CodingSchemeDesignator", new DicomTag("00080102", 0x80102, "CodingSchemeDesignator", "SH"));
        dicomTags.put("CodingSchemeVersion", new DicomTag("00080103", 0x80103, "CodingSchemeVersion", "SH"));
        dicomTags.put("CodeMeaning", new DicomTag("00080104", 0x80104, "CodeMeaning", "LO"));
        dicomTags.put("MappingResource", new DicomTag("00080105", 0x80105, "MappingResource", "CS"));
        dicomTags.put("ContextGroupVersion", new DicomTag("00080106", 0x80106, "ContextGroupVersion", "DT"));
        dicomTags.put("ContextGroupLocalVersion", new DicomTag("00080107", 0x80107, "ContextGroupLocalVersion", "DT"));
        dicomTags.put("ExtendedCodeMeaning", new DicomTag("00080108", 0x80108, "ExtendedCodeMeaning", "LT"));
        dicomTags.put("CodingSchemeResourcesSequence", new DicomTag("00080109", 0x80109, "CodingSchemeResourcesSequence", "SQ"));
        dicomTags.put("CodingSchemeURLType", new DicomTag("0008010A", 0x8010A, "CodingSchemeURLType", "CS"));
        dicomTags.put("ContextGroupExtensionFlag", new DicomTag("0008010B", 0x8010B, "ContextGroupExtensionFlag", "CS"));
        dicomTags.put("CodingSchemeUID", new DicomTag("0008010C", 0x8010C, "CodingSchemeUID", "UI"));
        dicomTags.put("ContextGroupExtensionCreatorUID", new DicomTag("0008010D", 0x8010D, "ContextGroupExtensionCreatorUID", "UI"));
        // UR holds a URI or URL as text.
        dicomTags.put("CodingSchemeURL", new DicomTag("0008010E", 0x8010E, "CodingSchemeURL", "UR"));
        dicomTags.put("ContextIdentifier", new DicomTag("0008010F", 0x8010F, "ContextIdentifier", "CS"));
        dicomTags.put("CodingSchemeIdentificationSequence", new DicomTag("00080110", 0x80110, "CodingSchemeIdentificationSequence", "SQ"));
        dicomTags.put("CodingSchemeRegistry", new DicomTag("00080112", 0x80112, "CodingSchemeRegistry", "LO"));
        dicomTags.put("CodingSchemeExternalID", new DicomTag("00080114", 0x80114, "CodingSchemeExternalID", "ST"));
        dicomTags.put("CodingSchemeName", new DicomTag("00080115", 0x80115, "CodingSchemeName", "ST"));
        dicomTags.put("CodingSchemeResponsibleOrganization", new DicomTag("00080116", 0x80116, "CodingSchemeResponsibleOrganization", "ST"));
        dicomTags.put("ContextUID", new DicomTag("00080117", 0x80117, "ContextUID", "UI"));
        dicomTags.put("MappingResourceUID", new DicomTag("00080118", 0x80118, "MappingResourceUID", "UI"));
        // UC is a character string with no fixed length limit, unlike SH or LO.
        dicomTags.put("LongCodeValue", new DicomTag("00080119", 0x80119, "LongCodeValue", "UC"));
        dicomTags.put("URNCodeValue", new DicomTag("00080120", 0x80120, "URNCodeValue", "UR"));
        dicomTags.put("EquivalentCodeSequence", new DicomTag("00080121", 0x80121, "EquivalentCodeSequence", "SQ"));
        dicomTags.put("MappingResourceName", new DicomTag("00080122", 0x80122, "MappingResourceName", "LO"));
        dicomTags.put("ContextGroupIdentificationSequence", new DicomTag("00080123", 0x80123, "ContextGroupIdentificationSequence", "SQ"));
        dicomTags.put("MappingResourceIdentificationSequence", new DicomTag("00080124", 0x80124, "MappingResourceIdentificationSequence", "SQ"));
        // The offset is an SH string of the form "+0100" or "-0500", not a number, so it must be
        // parsed before any arithmetic.
        dicomTags.put("TimezoneOffsetFromUTC", new DicomTag("00080201", 0x80201, "TimezoneOffsetFromUTC", "SH"));
        dicomTags.put("ResponsibleGroupCodeSequence", new DicomTag("00080220", 0x80220, "ResponsibleGroupCodeSequence", "SQ"));
        dicomTags.put("EquipmentModality", new DicomTag("00080221", 0x80221, "EquipmentModality", "CS"));
        dicomTags.put("ManufacturerRelatedModelGroup", new DicomTag("00080222", 0x80222, "ManufacturerRelatedModelGroup", "LO"));
        dicomTags.put("PrivateDataElementCharacteristicsSequence", new DicomTag("00080300", 0x80300, "PrivateDataElementCharacteristicsSequence", "SQ"));
        dicomTags.put("PrivateGroupReference", new DicomTag("00080301", 0x80301, "PrivateGroupReference", "US"));
        dicomTags.put("PrivateCreatorReference", new DicomTag("00080302", 0x80302, "PrivateCreatorReference", "LO"));
        dicomTags.put("BlockIdentifyingInformationStatus", new DicomTag("00080303", 0x80303, "BlockIdentifyingInformationStatus", "CS"));
        dicomTags.put("NonidentifyingPrivateElements", new DicomTag("00080304", 0x80304, "NonidentifyingPrivateElements", "US"));
        dicomTags.put("IdentifyingPrivateElements", new DicomTag("00080306", 0x80306, "IdentifyingPrivateElements", "US"));
        // Element 0305 is placed after 0306, but with a HashMap the position of the put has no
        // effect.
        dicomTags.put("DeidentificationActionSequence", new DicomTag("00080305", 0x80305, "DeidentificationActionSequence", "SQ"));
        dicomTags.put("DeidentificationAction", new DicomTag("00080307", 0x80307, "DeidentificationAction", "CS"));
        dicomTags.put("PrivateDataElement", new DicomTag("00080308", 0x80308, "PrivateDataElement", "US"));
        dicomTags.put("PrivateDataElementValueMultiplicity", new DicomTag("00080309", 0x80309, "PrivateDataElementValueMultiplicity", "UL"));
        dicomTags.put("PrivateDataElementValueRepresentation", new DicomTag("0008030A", 0x8030A, "PrivateDataElementValueRepresentation", "CS"));
        dicomTags.put("PrivateDataElementNumberOfItems", new DicomTag("0008030B", 0x8030B, "PrivateDataElementNumberOfItems", "UL"));
        dicomTags.put("PrivateDataElementName", new DicomTag("0008030C", 0x8030C, "PrivateDataElementName", "UC"));
        dicomTags.put("PrivateDataElementKeyword", new DicomTag("0008030D", 0x8030D, "PrivateDataElementKeyword", "UC"));
        // UT is unlimited text, so values may run far longer than ST or LT allow.
        dicomTags.put("PrivateDataElementDescription", new DicomTag("0008030E", 0x8030E, "PrivateDataElementDescription", "UT"));
        dicomTags.put("PrivateDataElementEncoding", new DicomTag("0008030F", 0x8030F, "PrivateDataElementEncoding", "UT"));
        dicomTags.put("PrivateDataElementDefinitionSequence", new DicomTag("00080310", 0x80310, "PrivateDataElementDefinitionSequence", "SQ"));
        dicomTags.put("ScopeOfInventorySequence", new DicomTag("00080400", 0x80400, "ScopeOfInventorySequence", "SQ"));
        dicomTags.put("InventoryPurpose", new DicomTag("00080401", 0x80401, "InventoryPurpose", "LT"));
        dicomTags.put("InventoryInstanceDescription", new DicomTag("00080402", 0x80402, "InventoryInstanceDescription", "LT"));
        dicomTags.put("InventoryLevel", new DicomTag("00080403", 0x80403, "InventoryLevel", "CS"));
        dicomTags.put("ItemInventoryDateTime", new DicomTag("00080404", 0x80404, "ItemInventoryDateTime", "DT"));
        dicomTags.put("RemovedFromOperationalUse", new DicomTag("00080405", 0x80405, "RemovedFromOperationalUse", "CS"));
        dicomTags.put("ReasonForRemovalCodeSequence", new DicomTag("00080406", 0x80406, "ReasonForRemovalCodeSequence", "SQ"));
        dicomTags.put("StoredInstanceBaseURI", new DicomTag("00080407", 0x80407, "StoredInstanceBaseURI", "UR"));
        dicomTags.put("FolderAccessURI", new DicomTag("00080408", 0x80408, "FolderAccessURI", "UR"));
        dicomTags.put("FileAccessURI", new DicomTag("00080409", 0x80409, "FileAccessURI", "UR"));
        dicomTags.put("ContainerFileType", new DicomTag("0008040A", 0x8040A, "ContainerFileType", "CS"));
        dicomTags.put("FilenameInContainer", new DicomTag("0008040B", 0x8040B, "FilenameInContainer", "UR"));
        // UV is an unsigned 64-bit binary value. A Java long holds the bits, but any value above
        // Long.MAX_VALUE (9223372036854775807) reads as negative unless it is handled as unsigned,
        // for example with Long.toUnsignedString.
        dicomTags.put("FileOffsetInContainer", new DicomTag("0008040C", 0x8040C, "FileOffsetInContainer", "UV"));
        dicomTags.put("FileLengthInContainer", new DicomTag("0008040D", 0x8040D, "FileLengthInContainer", "UV"));
        dicomTags.put("StoredInstanceTransferSyntaxUID", new DicomTag("0008040E", 0x8040E, "StoredInstanceTransferSyntaxUID", "UI"));
        dicomTags.put("ExtendedMatchingMechanisms", new DicomTag("0008040F", 0x8040F, "ExtendedMatchingMechanisms", "CS"));
        dicomTags.put("RangeMatchingSequence", new DicomTag("00080410", 0x80410, "RangeMatchingSequence", "SQ"));
        dicomTags.put("ListOfUIDMatchingSequence", new DicomTag("00080411", 0x80411, "ListOfUIDMatchingSequence", "SQ"));
        dicomTags.put("EmptyValueMatchingSequence", new DicomTag("00080412", 0x80412, "EmptyValueMatchingSequence", "SQ"));
        dicomTags.put("GeneralMatchingSequence", new DicomTag("00080413", 0x80413, "GeneralMatchingSequence", "SQ"));
        dicomTags.put("RequestedStatusInterval", new DicomTag("00080414", 0x80414, "RequestedStatusInterval", "US"));
        dicomTags.put("RetainInstances", new DicomTag("00080415", 0x80415, "RetainInstances", "CS"));
        dicomTags.put("ExpirationDateTime", new DicomTag("00080416", 0x80416, "ExpirationDateTime", "DT"));
        dicomTags.put("TransactionStatus", new DicomTag("00080417", 0x80417, "TransactionStatus", "CS"));
        dicomTags.put("TransactionStatusComment", new DicomTag("00080418", 0x80418, "TransactionStatusComment", "LT"));
        dicomTags.put("FileSetAccessSequence", new DicomTag("00080419", 0x80419, "FileSetAccessSequence", "SQ"));
        dicomTags.put("FileAccessSequence", new DicomTag("0008041A", 0x8041A, "FileAccessSequence", "SQ"));
        // OB holds raw bytes, not text, so the value must not be decoded with a character set.
        dicomTags.put("RecordKey", new DicomTag("0008041B", 0x8041B, "RecordKey", "OB"));
        dicomTags.put("PriorRecordKey", new DicomTag("0008041C", 0x8041C, "PriorRecordKey", "OB"));
        dicomTags.put("MetadataSequence", new DicomTag("0008041D", 0x8041D, "MetadataSequence", "SQ"));
        dicomTags.put("UpdatedMetadataSequence", new DicomTag("0008041E", 0x8041E, "UpdatedMetadataSequence", "SQ"));
        dicomTags.put("StudyUpdateDateTime", new DicomTag("0008041F", 0x8041F, "StudyUpdateDateTime", "DT"));
        dicomTags.put("InventoryAccessEndPointsSequence", new DicomTag("00080420", 0x80420, "InventoryAccessEndPointsSequence", "SQ"));
        dicomTags.put("StudyAccessEndPointsSequence", new DicomTag("00080421", 0x80421, "StudyAccessEndPointsSequence", "SQ"));
        dicomTags.put("IncorporatedInventoryInstanceSequence", new DicomTag("00080422", 0x80422, "IncorporatedInventoryInstanceSequence", "SQ"));
        dicomTags.put("InventoriedStudiesSequence", new DicomTag("00080423", 0x80423, "InventoriedStudiesSequence", "SQ"));
        dicomTags.put("InventoriedSeriesSequence", new DicomTag("00080424", 0x80424, "InventoriedSeriesSequence", "SQ"));
        dicomTags.put("InventoriedInstancesSequence", new DicomTag("00080425", 0x80425, "InventoriedInstancesSequence", "SQ"));
        dicomTags.put("InventoryCompletionStatus", new DicomTag("00080426", 0x80426, "InventoryCompletionStatus", "CS"));
        dicomTags.put("NumberOfStudyRecordsInInstance", new DicomTag("00080427", 0x80427, "NumberOfStudyRecordsInInstance", "UL"));
        dicomTags.put("TotalNumberOfStudyRecords", new DicomTag("00080428", 0x80428, "TotalNumberOfStudyRecords", "UV"));
        dicomTags.put("MaximumNumberOfRecords", new DicomTag("00080429", 0x80429, "MaximumNumberOfRecords", "UV"));
        // This uses the same AE representation as StationAETitle, so the same 16-character limit
        // applies.
        dicomTags.put("NetworkID", new DicomTag("00081000", 0x81000, "NetworkID", "AE"));
        dicomTags.put("StationName", new DicomTag("00081010", 0x81010, "StationName", "SH"));
        dicomTags.put("StudyDescription", new DicomTag("00081030", 0x81030, "StudyDescription", "LO"));
        dicomTags.put("ProcedureCodeSequence", new DicomTag("00081032", 0x81032, "ProcedureCodeSequence", "SQ"));
        dicomTags.put("SeriesDescription", new DicomTag("0008103E", 0x8103E, "SeriesDescription", "LO"));
        dicomTags.put("SeriesDescriptionCodeSequence", new DicomTag("0008103F", 0x8103F, "SeriesDescriptionCodeSequence", "SQ"));
        dicomTags.put("InstitutionalDepartmentName", new DicomTag("00081040", 0x81040, "InstitutionalDepartmentName", "LO"));
        dicomTags.put("InstitutionalDepartmentTypeCodeSequence", new DicomTag("00081041", 0x81041, "InstitutionalDepartmentTypeCodeSequence", "SQ"));
        dicomTags.put("PhysiciansOfRecord", new DicomTag("00081048", 0x81048, "PhysiciansOfRecord", "PN"));
        dicomTags.put("PhysiciansOfRecordIdentificationSequence", new DicomTag("00081049", 0x81049, "PhysiciansOfRecordIdentificationSequence", "SQ"));
        dicomTags.put("PerformingPhysicianName", new DicomTag("00081050", 0x81050, "PerformingPhysicianName", "PN"));
        dicomTags.put("PerformingPhysicianIdentificationSequence", new DicomTag("00081052", 0x81052, "PerformingPhysicianIdentificationSequence", "SQ"));
        dicomTags.put("NameOfPhysiciansReadingStudy", new DicomTag("00081060", 0x81060, "NameOfPhysiciansReadingStudy", "PN"));
        dicomTags.put("PhysiciansReadingStudyIdentificationSequence", new DicomTag("00081062", 0x81062, "PhysiciansReadingStudyIdentificationSequence", "SQ"));
        dicomTags.put("OperatorsName", new DicomTag("00081070", 0x81070, "OperatorsName", "PN"));
        dicomTags.put("OperatorIdentificationSequence", new DicomTag("00081072", 0x81072, "OperatorIdentificationSequence", "SQ"));
        dicomTags.put("AdmittingDiagnosesDescription", new DicomTag("00081080", 0x81080, "AdmittingDiagnosesDescription", "LO"));
        dicomTags.put("AdmittingDiagnosesCodeSequence", new DicomTag("00081084", 0x81084, "AdmittingDiagnosesCodeSequence", "SQ"));
        dicomTags.put("PyramidDescription", new DicomTag("00081088", 0x81088, "PyramidDescription", "LO"));
        dicomTags.put("ManufacturerModelName", new DicomTag("00081090", 0x81090, "ManufacturerModelName", "LO"));
        dicomTags.put("ReferencedResultsSequence", new DicomTag("00081100", 0x81100, "ReferencedResultsSequence", "SQ"));
        dicomTags.put("ReferencedStudySequence", new DicomTag("00081110", 0x81110, "ReferencedStudySequence", "SQ"));
        dicomTags.put("ReferencedPerformedProcedureStepSequence", new DicomTag("00081111", 0x81111, "ReferencedPerformedProcedureStepSequence", "SQ"));
        dicomTags.put("ReferencedInstancesBySOPClassSequence", new DicomTag("00081112", 0x81112, "ReferencedInstancesBySOPClassSequence", "SQ"));
        dicomTags.put("ReferencedSeriesSequence", new DicomTag("00081115", 0x81115, "ReferencedSeriesSequence", "SQ"));
        dicomTags.put("ReferencedPatientSequence", new DicomTag("00081120", 0x81120, "ReferencedPatientSequence", "SQ"));
        dicomTags.put("ReferencedVisitSequence", new DicomTag("00081125", 0x81125, "ReferencedVisitSequence", "SQ"));
        dicomTags.put("ReferencedOverlaySequence", new DicomTag("00081130", 0x81130, "ReferencedOverlaySequence", "SQ"));
        dicomTags.put("ReferencedStereometricInstanceSequence", new DicomTag("00081134", 0x81134, "ReferencedStereometricInstanceSequence", "SQ"));
        dicomTags.put("ReferencedWaveformSequence", new DicomTag("0008113A", 0x8113A, "ReferencedWaveformSequence", "SQ"));
        dicomTags.put("ReferencedImageSequence", new DicomTag("00081140", 0x81140, "ReferencedImageSequence", "SQ"));
        dicomTags.put("ReferencedCurveSequence", new DicomTag("00081145", 0x81145, "ReferencedCurveSequence", "SQ"));
        dicomTags.put("ReferencedInstanceSequence", new DicomTag("0008114A", 0x8114A, "ReferencedInstanceSequence", "SQ"));
        dicomTags.put("ReferencedRealWorldValueMappingInstanceSequence", new DicomTag("0008114B", 0x8114B, "ReferencedRealWorldValueMappingInstanceSequence", "SQ"));
        dicomTags.put("ReferencedSegmentationSequence", new DicomTag("0008114C", 0x8114C, "ReferencedSegmentationSequence", "SQ"));
        dicomTags.put("ReferencedSurfaceSegmentationSequence", new DicomTag("0008114D", 0x8114D, "ReferencedSurfaceSegmentationSequence", "SQ"));
        dicomTags.put("ReferencedSOPClassUID", new DicomTag("00081150", 0x81150, "ReferencedSOPClassUID", "UI"));
        dicomTags.put("ReferencedSOPInstanceUID", new DicomTag("00081155", 0x81155, "ReferencedSOPInstanceUID", "UI"));
        dicomTags.put("DefinitionSourceSequence", new DicomTag("00081156", 0x81156, "DefinitionSourceSequence", "SQ"));
        dicomTags.put("SOPClassesSupported", new DicomTag("0008115A", 0x8115A, "SOPClassesSupported", "UI"));
        // IS is an integer written as a decimal string of at most 12 characters, so it must be
        // parsed from text.
        dicomTags.put("ReferencedFrameNumber", new DicomTag("00081160", 0x81160, "ReferencedFrameNumber", "IS"));
        dicomTags.put("SimpleFrameList", new DicomTag("00081161", 0x81161, "SimpleFrameList", "UL"));
        dicomTags.put("CalculatedFrameList", new DicomTag("00081162", 0x81162, "CalculatedFrameList", "UL"));
        // FD is a binary 64-bit IEEE double, not a string.
        dicomTags.put("TimeRange", new DicomTag("00081163", 0x81163, "TimeRange", "FD"));
        dicomTags.put("FrameExtractionSequence", new DicomTag("00081164", 0x81164, "FrameExtractionSequence", "SQ"));
        dicomTags.put("MultiFrameSourceSOPInstanceUID", new DicomTag("00081167", 0x81167, "MultiFrameSourceSOPInstanceUID", "UI"));
        dicomTags.put("RetrieveURL", new DicomTag("00081190", 0x81190, "RetrieveURL", "UR"));
        dicomTags.put("TransactionUID", new DicomTag("00081195", 0x81195, "TransactionUID", "UI"));
        dicomTags.put("WarningReason", new DicomTag("00081196", 0x81196, "WarningReason", "US"));
        dicomTags.put("FailureReason", new DicomTag("00081197", 0x81197, "FailureReason", "US"));
        dicomTags.put("FailedSOPSequence", new DicomTag("00081198", 0x81198, "FailedSOPSequence", "SQ"));
        dicomTags.put("ReferencedSOPSequence", new DicomTag("00081199", 0x81199, "ReferencedSOPSequence", "SQ"));
        dicomTags.put("OtherFailuresSequence", new DicomTag("0008119A", 0x8119A, "OtherFailuresSequence", "SQ"));
        dicomTags.put("FailedStudySequence", new DicomTag("0008119B", 0x8119B, "FailedStudySequence", "SQ"));
        dicomTags.put("StudiesContainingOtherReferencedInstancesSequence", new DicomTag("00081200", 0x81200, "StudiesContainingOtherReferencedInstancesSequence", "SQ"));
        dicomTags.put("RelatedSeriesSequence", new DicomTag("00081250", 0x81250, "RelatedSeriesSequence", "SQ"));
        dicomTags.put("PrincipalDiagnosisCodeSequence", new DicomTag("00081301", 0x81301, "PrincipalDiagnosisCodeSequence", "SQ"));
        dicomTags.put("PrimaryDiagnosisCodeSequence", new DicomTag("00081302", 0x81302, "PrimaryDiagnosisCodeSequence", "SQ"));
        dicomTags.put("SecondaryDiagnosesCodeSequence", new DicomTag("00081303", 0x81303, "SecondaryDiagnosesCodeSequence", "SQ"));
        dicomTags.put("HistologicalDiagnosesCodeSequence", new DicomTag("00081304", 0x81304, "HistologicalDiagnosesCodeSequence", "SQ"));
        // The key keeps its "Retired" suffix, so a lookup must use this exact string; the name
        // without the suffix finds nothing.
        dicomTags.put("LossyImageCompressionRetired", new DicomTag("00082110", 0x82110, "LossyImageCompressionRetired", "CS"));
        dicomTags.put("DerivationDescription", new DicomTag("00082111", 0x82111, "DerivationDescription", "ST"));
        dicomTags.put("SourceImageSequence", new DicomTag("00082112", 0x82112, "SourceImageSequence", "SQ"));
        dicomTags.put("StageName", new DicomTag("00082120", 0x82120, "StageName", "SH"));
        dicomTags.put("StageNumber", new DicomTag("00082122", 0x82122, "StageNumber", "IS"));
        dicomTags.put("NumberOfStages", new DicomTag("00082124", 0x82124, "NumberOfStages", "IS"));
        dicomTags.put("ViewName", new DicomTag("00082127", 0x82127, "ViewName", "SH"));
        dicomTags.put("ViewNumber", new DicomTag("00082128", 0x82128, "ViewNumber", "IS"));
        dicomTags.put("NumberOfEventTimers", new DicomTag("00082129", 0x82129, "NumberOfEventTimers", "IS"));
        dicomTags.put("NumberOfViewsInStage", new DicomTag("0008212A", 0x8212A, "NumberOfViewsInStage", "IS"));
        // DS is a decimal number written as a string of at most 16 characters, so it must be
        // parsed from text.
        dicomTags.put("EventElapsedTimes", new DicomTag("00082130", 0x82130, "EventElapsedTimes", "DS"));
        dicomTags.put("EventTimerNames", new DicomTag("00082132", 0x82132, "EventTimerNames", "LO"));
        dicomTags.put("EventTimerSequence", new DicomTag("00082133", 0x82133, "EventTimerSequence", "SQ"));
        dicomTags.put("EventTimeOffset", new DicomTag("00082134", 0x82134, "EventTimeOffset", "FD"));
        dicomTags.put("EventCodeSequence", new DicomTag("00082135", 0x82135, "EventCodeSequence", "SQ"));
        dicomTags.put("StartTrim", new DicomTag("00082142", 0x82142, "StartTrim", "IS"));
        dicomTags.put("StopTrim", new DicomTag("00082143", 0x82143, "StopTrim", "IS"));
        dicomTags.put("RecommendedDisplayFrameRate", new DicomTag("00082144", 0x82144, "RecommendedDisplayFrameRate", "IS"));
        dicomTags.put("TransducerPosition", new DicomTag("00082200", 0x82200, "TransducerPosition", "CS"));
        dicomTags.put("TransducerOrientation", new DicomTag("00082204", 0x82204, "TransducerOrientation", "CS"));
        dicomTags.put("AnatomicStructure", new DicomTag("00082208", 0x82208, "AnatomicStructure", "CS"));
        dicomTags.put("AnatomicRegionSequence", new DicomTag("00082218", 0x82218, "AnatomicRegionSequence", "SQ"));
        dicomTags.put("AnatomicRegionModifierSequence", new DicomTag("00082220", 0x82220, "AnatomicRegionModifierSequence", "SQ"));
        dicomTags.put("PrimaryAnatomicStructureSequence", new DicomTag("00082228", 0x82228, "PrimaryAnatomicStructureSequence", "SQ"));
        dicomTags.put("AnatomicStructureSpaceOrRegionSequence", new DicomTag("00082229", 0x82229, "AnatomicStructureSpaceOrRegionSequence", "SQ"));
        dicomTags.put("PrimaryAnatomicStructureModifierSequence", new DicomTag("00082230", 0x82230, "PrimaryAnatomicStructureModifierSequence", "SQ"));
        dicomTags.put("TransducerPositionSequence", new DicomTag("00082240", 0x82240, "TransducerPositionSequence", "SQ"));
        dicomTags.put("TransducerPositionModifierSequence", new DicomTag("00082242", 0x82242, "TransducerPositionModifierSequence", "SQ"));
        dicomTags.put("TransducerOrientationSequence", new DicomTag("00082244", 0x82244, "TransducerOrientationSequence", "SQ"));
        dicomTags.put("TransducerOrientationModifierSequence", new DicomTag("00082246", 0x82246, "TransducerOrientationModifierSequence", "SQ"));
        // Keywords ending in "Trial" are stored with that suffix, so a lookup by the keyword
        // without it returns null.
        dicomTags.put("AnatomicStructureSpaceOrRegionCodeSequenceTrial", new DicomTag("00082251", 0x82251, "AnatomicStructureSpaceOrRegionCodeSequenceTrial", "SQ"));
        dicomTags.put("AnatomicPortalOfEntranceCodeSequenceTrial", new DicomTag("00082253", 0x82253, "AnatomicPortalOfEntranceCodeSequenceTrial", "SQ"));
        dicomTags.put("AnatomicApproachDirectionCodeSequenceTrial", new DicomTag("00082255", 0x82255, "AnatomicApproachDirectionCodeSequenceTrial", "SQ"));
        dicomTags.put("AnatomicPerspectiveDescriptionTrial", new DicomTag("00082256", 0x82256, "AnatomicPerspectiveDescriptionTrial", "ST"));
        dicomTags.put("AnatomicPerspectiveCodeSequenceTrial", new DicomTag("00082257", 0x82257, "AnatomicPerspectiveCodeSequenceTrial", "SQ"));
        dicomTags.put("AnatomicLocationOfExaminingInstrumentDescriptionTrial", new DicomTag("00082258", 0x82258, "AnatomicLocationOfExaminingInstrumentDescriptionTrial", "ST"));
        dicomTags.put("AnatomicLocationOfExaminingInstrumentCodeSequenceTrial", new DicomTag("00082259", 0x82259, "AnatomicLocationOfExaminingInstrumentCodeSequenceTrial", "SQ"));
        dicomTags.put("AnatomicStructureSpaceOrRegionModifierCodeSequenceTrial", new DicomTag("0008225A", 0x8225A, "AnatomicStructureSpaceOrRegionModifierCodeSequenceTrial", "SQ"));
        dicomTags.put("OnAxisBackgroundAnatomicStructureCodeSequenceTrial", new DicomTag("0008225C", 0x8225C, "OnAxisBackgroundAnatomicStructureCodeSequenceTrial", "SQ"));
        dicomTags.put("AlternateRepresentationSequence", new DicomTag("00083001", 0x83001, "AlternateRepresentationSequence", "SQ"));
        dicomTags.put("AvailableTransferSyntaxUID", new DicomTag("00083002", 0x83002, "AvailableTransferSyntaxUID", "UI"));
        dicomTags.put("IrradiationEventUID", new DicomTag("00083010", 0x83010, "IrradiationEventUID", "UI"));
        dicomTags.put("SourceIrradiationEventSequence", new DicomTag("00083011", 0x83011, "SourceIrradiationEventSequence", "SQ"));
        dicomTags.put("RadiopharmaceuticalAdministrationEventUID", new DicomTag("00083012", 0x83012, "RadiopharmaceuticalAdministrationEventUID", "UI"));
        dicomTags.put("IdentifyingComments", new DicomTag("00084000", 0x84000, "IdentifyingComments", "LT"));
        dicomTags.put("FrameType", new DicomTag("00089007", 0x89007, "FrameType", "CS"));
        dicomTags.put("ReferencedImageEvidenceSequence", new DicomTag("00089092", 0x89092, "ReferencedImageEvidenceSequence", "SQ"));
        dicomTags.put("ReferencedRawDataSequence", new DicomTag("00089121", 0x89121, "ReferencedRawDataSequence", "SQ"));
        dicomTags.put("CreatorVersionUID", new DicomTag("00089123", 0x89123, "CreatorVersionUID", "UI"));
        dicomTags.put("DerivationImageSequence", new DicomTag("00089124", 0x89124, "DerivationImageSequence", "SQ"));
        dicomTags.put("SourceImageEvidenceSequence", new DicomTag("00089154", 0x89154, "SourceImageEvidenceSequence", "SQ"));
        dicomTags.put("PixelPresentation", new DicomTag("00089205", 0x89205, "PixelPresentation", "CS"));
        dicomTags.put("VolumetricProperties", new DicomTag("00089206", 0x89206, "VolumetricProperties", "CS"));
        dicomTags.put("VolumeBasedCalculationTechnique", new DicomTag("00089207", 0x89207, "VolumeBasedCalculationTechnique", "CS"));
        dicomTags.put("ComplexImageComponent", new DicomTag("00089208", 0x89208, "ComplexImageComponent", "CS"));
        dicomTags.put("AcquisitionContrast", new DicomTag("00089209", 0x89209, "AcquisitionContrast", "CS"));
        dicomTags.put("DerivationCodeSequence", new DicomTag("00089215", 0x89215, "DerivationCodeSequence", "SQ"));
        dicomTags.put("ReferencedPresentationStateSequence", new DicomTag("00089237", 0x89237, "ReferencedPresentationStateSequence", "SQ"));
        dicomTags.put("ReferencedOtherPlaneSequence", new DicomTag("00089410", 0x89410, "ReferencedOtherPlaneSequence", "SQ"));
        dicomTags.put("FrameDisplaySequence", new DicomTag("00089458", 0x89458, "FrameDisplaySequence", "SQ"));
        // FL is a binary 32-bit IEEE float, unlike the IS string form of
        // RecommendedDisplayFrameRate.
        dicomTags.put("RecommendedDisplayFrameRateInFloat", new DicomTag("00089459", 0x89459, "RecommendedDisplayFrameRateInFloat", "FL"));
        dicomTags.put("SkipFrameRangeFlag", new DicomTag("00089460", 0x89460, "SkipFrameRangeFlag", "CS"));
    }
}
