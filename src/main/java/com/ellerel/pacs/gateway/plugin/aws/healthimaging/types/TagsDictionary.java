package com.ellerel.pacs.gateway.plugin.aws.healthimaging.types;

import com.ellerel.gateway.sdk.common.model.Tags;

import java.util.HashMap;
import java.util.Map;

public class TagsDictionary {

	// Dicom Tags Value Representations
	public static final String SEE_NOTE = "See Note";
	public static final String OB_OR_OW = "OB or OW";
	public static final String US_OR_SS = "US or SS";
	public static final String US_OR_OW = "US or OW";

	/**
	 * tagInt is the tag in tagHex read as a hexadecimal number, e.g. "00020010" is 0x00020010 = 2
	 * * 65536 + 16 = 131088.
	 */
	public record DicomTag(String tagHex, int tagInt, String keyword, String valueRepresentation){}

	/**
	 * Keyed by keyword, so a keyword maps to at most one tag.
	 */
	private static final Map<String, DicomTag> dicomTags;

	static {
		// Must be created before the init calls below run.
		dicomTags = new HashMap<>();

		init0008Tags();
		init0010Tags();
		init0012Tags();
		init0014Tags();
		init0016Tags();
		init0018Tags();
		init0020Tags();
		init0022Tags();
		init0024Tags();
		init0028Tags();
		init0032Tags();
		init0034Tags();
		init0038Tags();
		init003ATags();
		init0040Tags();
		init0042Tags();
		init0044Tags();
		init0046Tags();
		init0048Tags();
		init0050Tags();
		init0052Tags();
		init0054Tags();
		init0060Tags();
		init0062Tags();
		init0064Tags();
		init0066Tags();
		init0068Tags();
		init006ATags();
		init0070Tags();
		init0072Tags();
		init0074Tags();
		init0076Tags();
		init0078Tags();
		init0080Tags();
		init0082Tags();
		init0088Tags();
		init0100Tags();
		init0400Tags();
		init1xxxTags();
		init2xxxTags();
		init3xxxTags();
		init4xxxTags();
		init5xxxTags();
		init6xxxTags();
		init7xxxTags();
		initFxxxTags();
		// Runs last, so any keyword it puts replaces an entry of the same keyword put earlier.
		initAdditionalTags();
	}

	/**
	 * Looks a tag up by its DICOM keyword, e.g. "StudyDate"; null for an unknown keyword.
	 */
	public static DicomTag getDicomTag(String keyword) {
		return dicomTags.get(keyword);
	}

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

    /**
     * Fills group 0x0010 (patient attributes). The method name carries the group number in hex,
     * and every tag here starts with 0010. Entries are listed in ascending element order, so gaps
     * and duplicates are easy to spot.
     */
    private static void init0010Tags() {
        // The key, tagHex, tagInt and keyword repeat the same facts. When adding or editing a
        // line, change all four together.
        dicomTags.put("PatientName", new DicomTag("00100010", 0x00100010, "PatientName", "PN"));
        // "SQ" marks a sequence: its value is a list of nested items rather than a single value.
        dicomTags.put("PersonNamesToUseSequence", new DicomTag("00100011", 0x00100011, "PersonNamesToUseSequence", "SQ"));
        dicomTags.put("NameToUse", new DicomTag("00100012", 0x00100012, "NameToUse", "LT"));
        dicomTags.put("NameToUseComment", new DicomTag("00100013", 0x00100013, "NameToUseComment", "UT"));
        dicomTags.put("ThirdPersonPronounsSequence", new DicomTag("00100014", 0x00100014, "ThirdPersonPronounsSequence", "SQ"));
        dicomTags.put("PronounCodeSequence", new DicomTag("00100015", 0x00100015, "PronounCodeSequence", "SQ"));
        dicomTags.put("PronounComment", new DicomTag("00100016", 0x00100016, "PronounComment", "UT"));
        dicomTags.put("PatientID", new DicomTag("00100020", 0x00100020, "PatientID", "LO"));
        dicomTags.put("IssuerOfPatientID", new DicomTag("00100021", 0x00100021, "IssuerOfPatientID", "LO"));
        dicomTags.put("TypeOfPatientID", new DicomTag("00100022", 0x00100022, "TypeOfPatientID", "CS"));
        dicomTags.put("IssuerOfPatientIDQualifiersSequence", new DicomTag("00100024", 0x00100024, "IssuerOfPatientIDQualifiersSequence", "SQ"));
        dicomTags.put("SourcePatientGroupIdentificationSequence", new DicomTag("00100026", 0x00100026, "SourcePatientGroupIdentificationSequence", "SQ"));
        dicomTags.put("GroupOfPatientsIdentificationSequence", new DicomTag("00100027", 0x00100027, "GroupOfPatientsIdentificationSequence", "SQ"));
        // "US" is a binary unsigned 16-bit value, unlike the text VRs around it. Anything
        // converting values by VR has to handle it as a number, not text.
        dicomTags.put("SubjectRelativePositionInImage", new DicomTag("00100028", 0x00100028, "SubjectRelativePositionInImage", "US"));
        dicomTags.put("PatientBirthDate", new DicomTag("00100030", 0x00100030, "PatientBirthDate", "DA"));
        dicomTags.put("PatientBirthTime", new DicomTag("00100032", 0x00100032, "PatientBirthTime", "TM"));
        dicomTags.put("PatientBirthDateInAlternativeCalendar", new DicomTag("00100033", 0x00100033, "PatientBirthDateInAlternativeCalendar", "LO"));
        dicomTags.put("PatientDeathDateInAlternativeCalendar", new DicomTag("00100034", 0x00100034, "PatientDeathDateInAlternativeCalendar", "LO"));
        dicomTags.put("PatientAlternativeCalendar", new DicomTag("00100035", 0x00100035, "PatientAlternativeCalendar", "CS"));
        dicomTags.put("PatientSex", new DicomTag("00100040", 0x00100040, "PatientSex", "CS"));
        dicomTags.put("GenderIdentitySequence", new DicomTag("00100041", 0x00100041, "GenderIdentitySequence", "SQ"));
        dicomTags.put("SexParametersForClinicalUseCategoryComment", new DicomTag("00100042", 0x00100042, "SexParametersForClinicalUseCategoryComment", "UT"));
        dicomTags.put("SexParametersForClinicalUseCategorySequence", new DicomTag("00100043", 0x00100043, "SexParametersForClinicalUseCategorySequence", "SQ"));
        dicomTags.put("GenderIdentityCodeSequence", new DicomTag("00100044", 0x00100044, "GenderIdentityCodeSequence", "SQ"));
        dicomTags.put("GenderIdentityComment", new DicomTag("00100045", 0x00100045, "GenderIdentityComment", "UT"));
        dicomTags.put("SexParametersForClinicalUseCategoryCodeSequence", new DicomTag("00100046", 0x00100046, "SexParametersForClinicalUseCategoryCodeSequence", "SQ"));
        dicomTags.put("SexParametersForClinicalUseCategoryReference", new DicomTag("00100047", 0x00100047, "SexParametersForClinicalUseCategoryReference", "UR"));
        dicomTags.put("PatientInsurancePlanCodeSequence", new DicomTag("00100050", 0x00100050, "PatientInsurancePlanCodeSequence", "SQ"));
        dicomTags.put("PatientPrimaryLanguageCodeSequence", new DicomTag("00100101", 0x00100101, "PatientPrimaryLanguageCodeSequence", "SQ"));
        dicomTags.put("PatientPrimaryLanguageModifierCodeSequence", new DicomTag("00100102", 0x00100102, "PatientPrimaryLanguageModifierCodeSequence", "SQ"));
        dicomTags.put("QualityControlSubject", new DicomTag("00100200", 0x00100200, "QualityControlSubject", "CS"));
        dicomTags.put("QualityControlSubjectTypeCodeSequence", new DicomTag("00100201", 0x00100201, "QualityControlSubjectTypeCodeSequence", "SQ"));
        dicomTags.put("StrainDescription", new DicomTag("00100212", 0x00100212, "StrainDescription", "UC"));
        dicomTags.put("StrainNomenclature", new DicomTag("00100213", 0x00100213, "StrainNomenclature", "LO"));
        dicomTags.put("StrainStockNumber", new DicomTag("00100214", 0x00100214, "StrainStockNumber", "LO"));
        dicomTags.put("StrainSourceRegistryCodeSequence", new DicomTag("00100215", 0x00100215, "StrainSourceRegistryCodeSequence", "SQ"));
        dicomTags.put("StrainStockSequence", new DicomTag("00100216", 0x00100216, "StrainStockSequence", "SQ"));
        dicomTags.put("StrainSource", new DicomTag("00100217", 0x00100217, "StrainSource", "LO"));
        dicomTags.put("StrainAdditionalInformation", new DicomTag("00100218", 0x00100218, "StrainAdditionalInformation", "UT"));
        dicomTags.put("StrainCodeSequence", new DicomTag("00100219", 0x00100219, "StrainCodeSequence", "SQ"));
        dicomTags.put("GeneticModificationsSequence", new DicomTag("00100221", 0x00100221, "GeneticModificationsSequence", "SQ"));
        dicomTags.put("GeneticModificationsDescription", new DicomTag("00100222", 0x00100222, "GeneticModificationsDescription", "UC"));
        dicomTags.put("GeneticModificationsNomenclature", new DicomTag("00100223", 0x00100223, "GeneticModificationsNomenclature", "LO"));
        dicomTags.put("GeneticModificationsCodeSequence", new DicomTag("00100229", 0x00100229, "GeneticModificationsCodeSequence", "SQ"));
        dicomTags.put("OtherPatientIDs", new DicomTag("00101000", 0x00101000, "OtherPatientIDs", "LO"));
        dicomTags.put("OtherPatientNames", new DicomTag("00101001", 0x00101001, "OtherPatientNames", "PN"));
        dicomTags.put("OtherPatientIDsSequence", new DicomTag("00101002", 0x00101002, "OtherPatientIDsSequence", "SQ"));
        dicomTags.put("PatientBirthName", new DicomTag("00101005", 0x00101005, "PatientBirthName", "PN"));
        dicomTags.put("PatientAge", new DicomTag("00101010", 0x00101010, "PatientAge", "AS"));
        dicomTags.put("PatientSize", new DicomTag("00101020", 0x00101020, "PatientSize", "DS"));
        dicomTags.put("PatientSizeCodeSequence", new DicomTag("00101021", 0x00101021, "PatientSizeCodeSequence", "SQ"));
        dicomTags.put("PatientBodyMassIndex", new DicomTag("00101022", 0x00101022, "PatientBodyMassIndex", "DS"));
        dicomTags.put("MeasuredAPDimension", new DicomTag("00101023", 0x00101023, "MeasuredAPDimension", "DS"));
        dicomTags.put("MeasuredLateralDimension", new DicomTag("00101024", 0x00101024, "MeasuredLateralDimension", "DS"));
        dicomTags.put("PatientWeight", new DicomTag("00101030", 0x00101030, "PatientWeight", "DS"));
        dicomTags.put("PatientAddress", new DicomTag("00101040", 0x00101040, "PatientAddress", "LO"));
        dicomTags.put("InsurancePlanIdentification", new DicomTag("00101050", 0x00101050, "InsurancePlanIdentification", "LO"));
        dicomTags.put("PatientMotherBirthName", new DicomTag("00101060", 0x00101060, "PatientMotherBirthName", "PN"));
        dicomTags.put("MilitaryRank", new DicomTag("00101080", 0x00101080, "MilitaryRank", "LO"));
        dicomTags.put("BranchOfService", new DicomTag("00101081", 0x00101081, "BranchOfService", "LO"));
        dicomTags.put("MedicalRecordLocator", new DicomTag("00101090", 0x00101090, "MedicalRecordLocator", "LO"));
        dicomTags.put("ReferencedPatientPhotoSequence", new DicomTag("00101100", 0x00101100, "ReferencedPatientPhotoSequence", "SQ"));
        dicomTags.put("MedicalAlerts", new DicomTag("00102000", 0x00102000, "MedicalAlerts", "LO"));
        dicomTags.put("Allergies", new DicomTag("00102110", 0x00102110, "Allergies", "LO"));
        dicomTags.put("CountryOfResidence", new DicomTag("00102150", 0x00102150, "CountryOfResidence", "LO"));
        dicomTags.put("RegionOfResidence", new DicomTag("00102152", 0x00102152, "RegionOfResidence", "LO"));
        dicomTags.put("PatientTelephoneNumbers", new DicomTag("00102154", 0x00102154, "PatientTelephoneNumbers", "SH"));
        dicomTags.put("PatientTelecomInformation", new DicomTag("00102155", 0x00102155, "PatientTelecomInformation", "LT"));
        dicomTags.put("EthnicGroup", new DicomTag("00102160", 0x00102160, "EthnicGroup", "SH"));
        dicomTags.put("EthnicGroupCodeSequence", new DicomTag("00102161", 0x00102161, "EthnicGroupCodeSequence", "SQ"));
        dicomTags.put("EthnicGroups", new DicomTag("00102162", 0x00102162, "EthnicGroups", "UC"));
        dicomTags.put("Occupation", new DicomTag("00102180", 0x00102180, "Occupation", "SH"));
        // Hex letters stay uppercase in tagHex, as in the other entries. String comparison is
        // case-sensitive, so "001021a0" would not equal this value.
        dicomTags.put("SmokingStatus", new DicomTag("001021A0", 0x001021A0, "SmokingStatus", "CS"));
        dicomTags.put("AdditionalPatientHistory", new DicomTag("001021B0", 0x001021B0, "AdditionalPatientHistory", "LT"));
        dicomTags.put("PregnancyStatus", new DicomTag("001021C0", 0x001021C0, "PregnancyStatus", "US"));
        dicomTags.put("LastMenstrualDate", new DicomTag("001021D0", 0x001021D0, "LastMenstrualDate", "DA"));
        dicomTags.put("PatientReligiousPreference", new DicomTag("001021F0", 0x001021F0, "PatientReligiousPreference", "LO"));
        dicomTags.put("PatientSpeciesDescription", new DicomTag("00102201", 0x00102201, "PatientSpeciesDescription", "LO"));
        dicomTags.put("PatientSpeciesCodeSequence", new DicomTag("00102202", 0x00102202, "PatientSpeciesCodeSequence", "SQ"));
        dicomTags.put("PatientSexNeutered", new DicomTag("00102203", 0x00102203, "PatientSexNeutered", "CS"));
        dicomTags.put("AnatomicalOrientationType", new DicomTag("00102210", 0x00102210, "AnatomicalOrientationType", "CS"));
        dicomTags.put("PatientBreedDescription", new DicomTag("00102292", 0x00102292, "PatientBreedDescription", "LO"));
        dicomTags.put("PatientBreedCodeSequence", new DicomTag("00102293", 0x00102293, "PatientBreedCodeSequence", "SQ"));
        dicomTags.put("BreedRegistrationSequence", new DicomTag("00102294", 0x00102294, "BreedRegistrationSequence", "SQ"));
        dicomTags.put("BreedRegistrationNumber", new DicomTag("00102295", 0x00102295, "BreedRegistrationNumber", "LO"));
        dicomTags.put("BreedRegistryCodeSequence", new DicomTag("00102296", 0x00102296, "BreedRegistryCodeSequence", "SQ"));
        dicomTags.put("ResponsiblePerson", new DicomTag("00102297", 0x00102297, "ResponsiblePerson", "PN"));
        dicomTags.put("ResponsiblePersonRole", new DicomTag("00102298", 0x00102298, "ResponsiblePersonRole", "CS"));
        dicomTags.put("ResponsibleOrganization", new DicomTag("00102299", 0x00102299, "ResponsibleOrganization", "LO"));
        dicomTags.put("PatientComments", new DicomTag("00104000", 0x00104000, "PatientComments", "LT"));
        // Element 0x9431 is the highest in group 0x0010 here. Because the group sits in the upper
        // half, tagInt stays positive for every entry in groups 0x0010 and 0x0012. A negative int
        // would need a group of 0x8000 or more.
        dicomTags.put("ExaminedBodyThickness", new DicomTag("00109431", 0x00109431, "ExaminedBodyThickness", "FL"));
    }

    /**
     * Fills group 0x0012 (clinical trial attributes) under the same rules as init0010Tags.
     * Keywords must not collide with those of group 0x0010, because both groups share one map and
     * a later put would overwrite the earlier entry.
     */
    private static void init0012Tags() {
        dicomTags.put("ClinicalTrialSponsorName", new DicomTag("00120010", 0x00120010, "ClinicalTrialSponsorName", "LO"));
        dicomTags.put("ClinicalTrialProtocolID", new DicomTag("00120020", 0x00120020, "ClinicalTrialProtocolID", "LO"));
        dicomTags.put("ClinicalTrialProtocolName", new DicomTag("00120021", 0x00120021, "ClinicalTrialProtocolName", "LO"));
        dicomTags.put("IssuerOfClinicalTrialProtocolID", new DicomTag("00120022", 0x00120022, "IssuerOfClinicalTrialProtocolID", "LO"));
        dicomTags.put("OtherClinicalTrialProtocolIDsSequence", new DicomTag("00120023", 0x00120023, "OtherClinicalTrialProtocolIDsSequence", "SQ"));
        dicomTags.put("ClinicalTrialSiteID", new DicomTag("00120030", 0x00120030, "ClinicalTrialSiteID", "LO"));
        dicomTags.put("ClinicalTrialSiteName", new DicomTag("00120031", 0x00120031, "ClinicalTrialSiteName", "LO"));
        dicomTags.put("IssuerOfClinicalTrialSiteID", new DicomTag("00120032", 0x00120032, "IssuerOfClinicalTrialSiteID", "LO"));
        dicomTags.put("ClinicalTrialSubjectID", new DicomTag("00120040", 0x00120040, "ClinicalTrialSubjectID", "LO"));
        dicomTags.put("IssuerOfClinicalTrialSubjectID", new DicomTag("00120041", 0x00120041, "IssuerOfClinicalTrialSubjectID", "LO"));
        dicomTags.put("ClinicalTrialSubjectReadingID", new DicomTag("00120042", 0x00120042, "ClinicalTrialSubjectReadingID", "LO"));
        dicomTags.put("IssuerOfClinicalTrialSubjectReadingID", new DicomTag("00120043", 0x00120043, "IssuerOfClinicalTrialSubjectReadingID", "LO"));
        dicomTags.put("ClinicalTrialTimePointID", new DicomTag("00120050", 0x00120050, "ClinicalTrialTimePointID", "LO"));
        dicomTags.put("ClinicalTrialTimePointDescription", new DicomTag("00120051", 0x00120051, "ClinicalTrialTimePointDescription", "ST"));
        // "FD" is a binary 64-bit float, like "FL" (32-bit) on ExaminedBodyThickness. Both are
        // numbers, not text.
        dicomTags.put("LongitudinalTemporalOffsetFromEvent", new DicomTag("00120052", 0x00120052, "LongitudinalTemporalOffsetFromEvent", "FD"));
        dicomTags.put("LongitudinalTemporalEventType", new DicomTag("00120053", 0x00120053, "LongitudinalTemporalEventType", "CS"));
        dicomTags.put("ClinicalTrialTimePointTypeCodeSequence", new DicomTag("00120054", 0x00120054, "ClinicalTrialTimePointTypeCodeSequence", "SQ"));
        dicomTags.put("IssuerOfClinicalTrialTimePointID", new DicomTag("00120055", 0x00120055, "IssuerOfClinicalTrialTimePointID", "LO"));
        dicomTags.put("ClinicalTrialCoordinatingCenterName", new DicomTag("00120060", 0x00120060, "ClinicalTrialCoordinatingCenterName", "LO"));
        dicomTags.put("PatientIdentityRemoved", new DicomTag("00120062", 0x00120062, "PatientIdentityRemoved", "CS"));
        dicomTags.put("DeidentificationMethod", new DicomTag("00120063", 0x00120063, "DeidentificationMethod", "LO"));
        dicomTags.put("DeidentificationMethodCodeSequence", new DicomTag("00120064", 0x00120064, "DeidentificationMethodCodeSequence", "SQ"));
        dicomTags.put("ClinicalTrialSeriesID", new DicomTag("00120071", 0x00120071, "ClinicalTrialSeriesID", "LO"));
        dicomTags.put("ClinicalTrialSeriesDescription", new DicomTag("00120072", 0x00120072, "ClinicalTrialSeriesDescription", "LO"));
        dicomTags.put("IssuerOfClinicalTrialSeriesID", new DicomTag("00120073", 0x00120073, "IssuerOfClinicalTrialSeriesID", "LO"));
        dicomTags.put("ClinicalTrialProtocolEthicsCommitteeName", new DicomTag("00120081", 0x00120081, "ClinicalTrialProtocolEthicsCommitteeName", "LO"));
        dicomTags.put("ClinicalTrialProtocolEthicsCommitteeApprovalNumber", new DicomTag("00120082", 0x00120082, "ClinicalTrialProtocolEthicsCommitteeApprovalNumber", "LO"));
        dicomTags.put("ConsentForClinicalTrialUseSequence", new DicomTag("00120083", 0x00120083, "ConsentForClinicalTrialUseSequence", "SQ"));
        dicomTags.put("DistributionType", new DicomTag("00120084", 0x00120084, "DistributionType", "CS"));
        dicomTags.put("ConsentForDistributionFlag", new DicomTag("00120085", 0x00120085, "ConsentForDistributionFlag", "CS"));
        dicomTags.put("EthicsCommitteeApprovalEffectivenessStartDate", new DicomTag("00120086", 0x00120086, "EthicsCommitteeApprovalEffectivenessStartDate", "DA"));
        dicomTags.put("EthicsCommitteeApprovalEffectivenessEndDate", new DicomTag("00120087", 0x00120087, "EthicsCommitteeApprovalEffectivenessEndDate", "DA"));
    }

    // Registers the group 0014 tags.
    private static void init0014Tags() {
        dicomTags.put("ComponentManufacturingProcedure", new DicomTag("00140025", 0x00140025, "ComponentManufacturingProcedure", "ST"));
        dicomTags.put("ComponentManufacturer", new DicomTag("00140028", 0x00140028, "ComponentManufacturer", "ST"));
        dicomTags.put("MaterialThickness", new DicomTag("00140030", 0x00140030, "MaterialThickness", "DS"));
        dicomTags.put("MaterialPipeDiameter", new DicomTag("00140032", 0x00140032, "MaterialPipeDiameter", "DS"));
        dicomTags.put("MaterialIsolationDiameter", new DicomTag("00140034", 0x00140034, "MaterialIsolationDiameter", "DS"));
        dicomTags.put("MaterialGrade", new DicomTag("00140042", 0x00140042, "MaterialGrade", "ST"));
        dicomTags.put("MaterialPropertiesDescription", new DicomTag("00140044", 0x00140044, "MaterialPropertiesDescription", "ST"));
        dicomTags.put("MaterialNotes", new DicomTag("00140046", 0x00140046, "MaterialNotes", "LT"));
        dicomTags.put("ComponentShape", new DicomTag("00140050", 0x00140050, "ComponentShape", "CS"));
        dicomTags.put("CurvatureType", new DicomTag("00140052", 0x00140052, "CurvatureType", "CS"));
        dicomTags.put("OuterDiameter", new DicomTag("00140054", 0x00140054, "OuterDiameter", "DS"));
        dicomTags.put("InnerDiameter", new DicomTag("00140056", 0x00140056, "InnerDiameter", "DS"));
        dicomTags.put("ComponentWelderIDs", new DicomTag("00140100", 0x00140100, "ComponentWelderIDs", "LO"));
        dicomTags.put("SecondaryApprovalStatus", new DicomTag("00140101", 0x00140101, "SecondaryApprovalStatus", "CS"));
        dicomTags.put("SecondaryReviewDate", new DicomTag("00140102", 0x00140102, "SecondaryReviewDate", "DA"));
        dicomTags.put("SecondaryReviewTime", new DicomTag("00140103", 0x00140103, "SecondaryReviewTime", "TM"));
        dicomTags.put("SecondaryReviewerName", new DicomTag("00140104", 0x00140104, "SecondaryReviewerName", "PN"));
        dicomTags.put("RepairID", new DicomTag("00140105", 0x00140105, "RepairID", "ST"));
        dicomTags.put("MultipleComponentApprovalSequence", new DicomTag("00140106", 0x00140106, "MultipleComponentApprovalSequence", "SQ"));
        dicomTags.put("OtherApprovalStatus", new DicomTag("00140107", 0x00140107, "OtherApprovalStatus", "CS"));
        dicomTags.put("OtherSecondaryApprovalStatus", new DicomTag("00140108", 0x00140108, "OtherSecondaryApprovalStatus", "CS"));
        dicomTags.put("ActualEnvironmentalConditions", new DicomTag("00141010", 0x00141010, "ActualEnvironmentalConditions", "ST"));
        dicomTags.put("ExpiryDate", new DicomTag("00141020", 0x00141020, "ExpiryDate", "DA"));
        dicomTags.put("EnvironmentalConditions", new DicomTag("00141040", 0x00141040, "EnvironmentalConditions", "ST"));
        dicomTags.put("EvaluatorSequence", new DicomTag("00142002", 0x00142002, "EvaluatorSequence", "SQ"));
        dicomTags.put("EvaluatorNumber", new DicomTag("00142004", 0x00142004, "EvaluatorNumber", "IS"));
        dicomTags.put("EvaluatorName", new DicomTag("00142006", 0x00142006, "EvaluatorName", "PN"));
        dicomTags.put("EvaluationAttempt", new DicomTag("00142008", 0x00142008, "EvaluationAttempt", "IS"));
        dicomTags.put("IndicationSequence", new DicomTag("00142012", 0x00142012, "IndicationSequence", "SQ"));
        dicomTags.put("IndicationNumber", new DicomTag("00142014", 0x00142014, "IndicationNumber", "IS"));
        dicomTags.put("IndicationLabel", new DicomTag("00142016", 0x00142016, "IndicationLabel", "SH"));
        dicomTags.put("IndicationDescription", new DicomTag("00142018", 0x00142018, "IndicationDescription", "ST"));
        dicomTags.put("IndicationType", new DicomTag("0014201A", 0x0014201A, "IndicationType", "CS"));
        dicomTags.put("IndicationDisposition", new DicomTag("0014201C", 0x0014201C, "IndicationDisposition", "CS"));
        dicomTags.put("IndicationROISequence", new DicomTag("0014201E", 0x0014201E, "IndicationROISequence", "SQ"));
        dicomTags.put("IndicationPhysicalPropertySequence", new DicomTag("00142030", 0x00142030, "IndicationPhysicalPropertySequence", "SQ"));
        dicomTags.put("PropertyLabel", new DicomTag("00142032", 0x00142032, "PropertyLabel", "SH"));
        dicomTags.put("CoordinateSystemNumberOfAxes", new DicomTag("00142202", 0x00142202, "CoordinateSystemNumberOfAxes", "IS"));
        dicomTags.put("CoordinateSystemAxesSequence", new DicomTag("00142204", 0x00142204, "CoordinateSystemAxesSequence", "SQ"));
        dicomTags.put("CoordinateSystemAxisDescription", new DicomTag("00142206", 0x00142206, "CoordinateSystemAxisDescription", "ST"));
        dicomTags.put("CoordinateSystemDataSetMapping", new DicomTag("00142208", 0x00142208, "CoordinateSystemDataSetMapping", "CS"));
        dicomTags.put("CoordinateSystemAxisNumber", new DicomTag("0014220A", 0x0014220A, "CoordinateSystemAxisNumber", "IS"));
        dicomTags.put("CoordinateSystemAxisType", new DicomTag("0014220C", 0x0014220C, "CoordinateSystemAxisType", "CS"));
        dicomTags.put("CoordinateSystemAxisUnits", new DicomTag("0014220E", 0x0014220E, "CoordinateSystemAxisUnits", "CS"));
        dicomTags.put("CoordinateSystemAxisValues", new DicomTag("00142210", 0x00142210, "CoordinateSystemAxisValues", "OB"));
        dicomTags.put("CoordinateSystemTransformSequence", new DicomTag("00142220", 0x00142220, "CoordinateSystemTransformSequence", "SQ"));
        dicomTags.put("TransformDescription", new DicomTag("00142222", 0x00142222, "TransformDescription", "ST"));
        dicomTags.put("TransformNumberOfAxes", new DicomTag("00142224", 0x00142224, "TransformNumberOfAxes", "IS"));
        dicomTags.put("TransformOrderOfAxes", new DicomTag("00142226", 0x00142226, "TransformOrderOfAxes", "IS"));
        dicomTags.put("TransformedAxisUnits", new DicomTag("00142228", 0x00142228, "TransformedAxisUnits", "CS"));
        dicomTags.put("CoordinateSystemTransformRotationAndScaleMatrix", new DicomTag("0014222A", 0x0014222A, "CoordinateSystemTransformRotationAndScaleMatrix", "DS"));
        dicomTags.put("CoordinateSystemTransformTranslationMatrix", new DicomTag("0014222C", 0x0014222C, "CoordinateSystemTransformTranslationMatrix", "DS"));
        dicomTags.put("InternalDetectorFrameTime", new DicomTag("00143011", 0x00143011, "InternalDetectorFrameTime", "DS"));
        dicomTags.put("NumberOfFramesIntegrated", new DicomTag("00143012", 0x00143012, "NumberOfFramesIntegrated", "DS"));
        dicomTags.put("DetectorTemperatureSequence", new DicomTag("00143020", 0x00143020, "DetectorTemperatureSequence", "SQ"));
        dicomTags.put("SensorName", new DicomTag("00143022", 0x00143022, "SensorName", "ST"));
        dicomTags.put("HorizontalOffsetOfSensor", new DicomTag("00143024", 0x00143024, "HorizontalOffsetOfSensor", "DS"));
        dicomTags.put("VerticalOffsetOfSensor", new DicomTag("00143026", 0x00143026, "VerticalOffsetOfSensor", "DS"));
        dicomTags.put("SensorTemperature", new DicomTag("00143028", 0x00143028, "SensorTemperature", "DS"));
        dicomTags.put("DarkCurrentSequence", new DicomTag("00143040", 0x00143040, "DarkCurrentSequence", "SQ"));
        dicomTags.put("DarkCurrentCounts", new DicomTag("00143050", 0x00143050, "DarkCurrentCounts", OB_OR_OW));
        dicomTags.put("GainCorrectionReferenceSequence", new DicomTag("00143060", 0x00143060, "GainCorrectionReferenceSequence", "SQ"));
        dicomTags.put("AirCounts", new DicomTag("00143070", 0x00143070, "AirCounts", OB_OR_OW));
        dicomTags.put("KVUsedInGainCalibration", new DicomTag("00143071", 0x00143071, "KVUsedInGainCalibration", "DS"));
        dicomTags.put("MAUsedInGainCalibration", new DicomTag("00143072", 0x00143072, "MAUsedInGainCalibration", "DS"));
        dicomTags.put("NumberOfFramesUsedForIntegration", new DicomTag("00143073", 0x00143073, "NumberOfFramesUsedForIntegration", "DS"));
        dicomTags.put("FilterMaterialUsedInGainCalibration", new DicomTag("00143074", 0x00143074, "FilterMaterialUsedInGainCalibration", "LO"));
        dicomTags.put("FilterThicknessUsedInGainCalibration", new DicomTag("00143075", 0x00143075, "FilterThicknessUsedInGainCalibration", "DS"));
        dicomTags.put("DateOfGainCalibration", new DicomTag("00143076", 0x00143076, "DateOfGainCalibration", "DA"));
        dicomTags.put("TimeOfGainCalibration", new DicomTag("00143077", 0x00143077, "TimeOfGainCalibration", "TM"));
        dicomTags.put("BadPixelImage", new DicomTag("00143080", 0x00143080, "BadPixelImage", "OB"));
        dicomTags.put("CalibrationNotes", new DicomTag("00143099", 0x00143099, "CalibrationNotes", "LT"));
        dicomTags.put("LinearityCorrectionTechnique", new DicomTag("00143100", 0x00143100, "LinearityCorrectionTechnique", "LT"));
        dicomTags.put("BeamHardeningCorrectionTechnique", new DicomTag("00143101", 0x00143101, "BeamHardeningCorrectionTechnique", "LT"));
        dicomTags.put("PulserEquipmentSequence", new DicomTag("00144002", 0x00144002, "PulserEquipmentSequence", "SQ"));
        dicomTags.put("PulserType", new DicomTag("00144004", 0x00144004, "PulserType", "CS"));
        dicomTags.put("PulserNotes", new DicomTag("00144006", 0x00144006, "PulserNotes", "LT"));
        dicomTags.put("ReceiverEquipmentSequence", new DicomTag("00144008", 0x00144008, "ReceiverEquipmentSequence", "SQ"));
        dicomTags.put("AmplifierType", new DicomTag("0014400A", 0x0014400A, "AmplifierType", "CS"));
        dicomTags.put("ReceiverNotes", new DicomTag("0014400C", 0x0014400C, "ReceiverNotes", "LT"));
        dicomTags.put("PreAmplifierEquipmentSequence", new DicomTag("0014400E", 0x0014400E, "PreAmplifierEquipmentSequence", "SQ"));
        dicomTags.put("PreAmplifierNotes", new DicomTag("0014400F", 0x0014400F, "PreAmplifierNotes", "LT"));
        dicomTags.put("TransmitTransducerSequence", new DicomTag("00144010", 0x00144010, "TransmitTransducerSequence", "SQ"));
        dicomTags.put("ReceiveTransducerSequence", new DicomTag("00144011", 0x00144011, "ReceiveTransducerSequence", "SQ"));
        dicomTags.put("NumberOfElements", new DicomTag("00144012", 0x00144012, "NumberOfElements", "US"));
        dicomTags.put("ElementShape", new DicomTag("00144013", 0x00144013, "ElementShape", "CS"));
        dicomTags.put("ElementDimensionA", new DicomTag("00144014", 0x00144014, "ElementDimensionA", "DS"));
        dicomTags.put("ElementDimensionB", new DicomTag("00144015", 0x00144015, "ElementDimensionB", "DS"));
        dicomTags.put("ElementPitchA", new DicomTag("00144016", 0x00144016, "ElementPitchA", "DS"));
        dicomTags.put("MeasuredBeamDimensionA", new DicomTag("00144017", 0x00144017, "MeasuredBeamDimensionA", "DS"));
        dicomTags.put("MeasuredBeamDimensionB", new DicomTag("00144018", 0x00144018, "MeasuredBeamDimensionB", "DS"));
        dicomTags.put("LocationOfMeasuredBeamDiameter", new DicomTag("00144019", 0x00144019, "LocationOfMeasuredBeamDiameter", "DS"));
        dicomTags.put("NominalFrequency", new DicomTag("0014401A", 0x0014401A, "NominalFrequency", "DS"));
        dicomTags.put("MeasuredCenterFrequency", new DicomTag("0014401B", 0x0014401B, "MeasuredCenterFrequency", "DS"));
        dicomTags.put("MeasuredBandwidth", new DicomTag("0014401C", 0x0014401C, "MeasuredBandwidth", "DS"));
        dicomTags.put("ElementPitchB", new DicomTag("0014401D", 0x0014401D, "ElementPitchB", "DS"));
        dicomTags.put("PulserSettingsSequence", new DicomTag("00144020", 0x00144020, "PulserSettingsSequence", "SQ"));
        dicomTags.put("PulseWidth", new DicomTag("00144022", 0x00144022, "PulseWidth", "DS"));
        dicomTags.put("ExcitationFrequency", new DicomTag("00144024", 0x00144024, "ExcitationFrequency", "DS"));
        dicomTags.put("ModulationType", new DicomTag("00144026", 0x00144026, "ModulationType", "CS"));
        dicomTags.put("Damping", new DicomTag("00144028", 0x00144028, "Damping", "DS"));
        dicomTags.put("ReceiverSettingsSequence", new DicomTag("00144030", 0x00144030, "ReceiverSettingsSequence", "SQ"));
        dicomTags.put("AcquiredSoundpathLength", new DicomTag("00144031", 0x00144031, "AcquiredSoundpathLength", "DS"));
        dicomTags.put("AcquisitionCompressionType", new DicomTag("00144032", 0x00144032, "AcquisitionCompressionType", "CS"));
        dicomTags.put("AcquisitionSampleSize", new DicomTag("00144033", 0x00144033, "AcquisitionSampleSize", "IS"));
        dicomTags.put("RectifierSmoothing", new DicomTag("00144034", 0x00144034, "RectifierSmoothing", "DS"));
        dicomTags.put("DACSequence", new DicomTag("00144035", 0x00144035, "DACSequence", "SQ"));
        dicomTags.put("DACType", new DicomTag("00144036", 0x00144036, "DACType", "CS"));
        dicomTags.put("DACGainPoints", new DicomTag("00144038", 0x00144038, "DACGainPoints", "DS"));
        dicomTags.put("DACTimePoints", new DicomTag("0014403A", 0x0014403A, "DACTimePoints", "DS"));
        dicomTags.put("DACAmplitude", new DicomTag("0014403C", 0x0014403C, "DACAmplitude", "DS"));
        dicomTags.put("PreAmplifierSettingsSequence", new DicomTag("00144040", 0x00144040, "PreAmplifierSettingsSequence", "SQ"));
        dicomTags.put("TransmitTransducerSettingsSequence", new DicomTag("00144050", 0x00144050, "TransmitTransducerSettingsSequence", "SQ"));
        dicomTags.put("ReceiveTransducerSettingsSequence", new DicomTag("00144051", 0x00144051, "ReceiveTransducerSettingsSequence", "SQ"));
        dicomTags.put("IncidentAngle", new DicomTag("00144052", 0x00144052, "IncidentAngle", "DS"));
        dicomTags.put("CouplingTechnique", new DicomTag("00144054", 0x00144054, "CouplingTechnique", "ST"));
        dicomTags.put("CouplingMedium", new DicomTag("00144056", 0x00144056, "CouplingMedium", "ST"));
        dicomTags.put("CouplingVelocity", new DicomTag("00144057", 0x00144057, "CouplingVelocity", "DS"));
        dicomTags.put("ProbeCenterLocationX", new DicomTag("00144058", 0x00144058, "ProbeCenterLocationX", "DS"));
        dicomTags.put("ProbeCenterLocationZ", new DicomTag("00144059", 0x00144059, "ProbeCenterLocationZ", "DS"));
        dicomTags.put("SoundPathLength", new DicomTag("0014405A", 0x0014405A, "SoundPathLength", "DS"));
        dicomTags.put("DelayLawIdentifier", new DicomTag("0014405C", 0x0014405C, "DelayLawIdentifier", "ST"));
        dicomTags.put("GateSettingsSequence", new DicomTag("00144060", 0x00144060, "GateSettingsSequence", "SQ"));
        dicomTags.put("GateThreshold", new DicomTag("00144062", 0x00144062, "GateThreshold", "DS"));
        dicomTags.put("VelocityOfSound", new DicomTag("00144064", 0x00144064, "VelocityOfSound", "DS"));
        dicomTags.put("CalibrationSettingsSequence", new DicomTag("00144070", 0x00144070, "CalibrationSettingsSequence", "SQ"));
        dicomTags.put("CalibrationProcedure", new DicomTag("00144072", 0x00144072, "CalibrationProcedure", "ST"));
        dicomTags.put("ProcedureVersion", new DicomTag("00144074", 0x00144074, "ProcedureVersion", "SH"));
        dicomTags.put("ProcedureCreationDate", new DicomTag("00144076", 0x00144076, "ProcedureCreationDate", "DA"));
        dicomTags.put("ProcedureExpirationDate", new DicomTag("00144078", 0x00144078, "ProcedureExpirationDate", "DA"));
        dicomTags.put("ProcedureLastModifiedDate", new DicomTag("0014407A", 0x0014407A, "ProcedureLastModifiedDate", "DA"));
        dicomTags.put("CalibrationTime", new DicomTag("0014407C", 0x0014407C, "CalibrationTime", "TM"));
        dicomTags.put("CalibrationDate", new DicomTag("0014407E", 0x0014407E, "CalibrationDate", "DA"));
        dicomTags.put("ProbeDriveEquipmentSequence", new DicomTag("00144080", 0x00144080, "ProbeDriveEquipmentSequence", "SQ"));
        dicomTags.put("DriveType", new DicomTag("00144081", 0x00144081, "DriveType", "CS"));
        dicomTags.put("ProbeDriveNotes", new DicomTag("00144082", 0x00144082, "ProbeDriveNotes", "LT"));
        dicomTags.put("DriveProbeSequence", new DicomTag("00144083", 0x00144083, "DriveProbeSequence", "SQ"));
        dicomTags.put("ProbeInductance", new DicomTag("00144084", 0x00144084, "ProbeInductance", "DS"));
        dicomTags.put("ProbeResistance", new DicomTag("00144085", 0x00144085, "ProbeResistance", "DS"));
        dicomTags.put("ReceiveProbeSequence", new DicomTag("00144086", 0x00144086, "ReceiveProbeSequence", "SQ"));
        dicomTags.put("ProbeDriveSettingsSequence", new DicomTag("00144087", 0x00144087, "ProbeDriveSettingsSequence", "SQ"));
        dicomTags.put("BridgeResistors", new DicomTag("00144088", 0x00144088, "BridgeResistors", "DS"));
        dicomTags.put("ProbeOrientationAngle", new DicomTag("00144089", 0x00144089, "ProbeOrientationAngle", "DS"));
        dicomTags.put("UserSelectedGainY", new DicomTag("0014408B", 0x0014408B, "UserSelectedGainY", "DS"));
        dicomTags.put("UserSelectedPhase", new DicomTag("0014408C", 0x0014408C, "UserSelectedPhase", "DS"));
        dicomTags.put("UserSelectedOffsetX", new DicomTag("0014408D", 0x0014408D, "UserSelectedOffsetX", "DS"));
        dicomTags.put("UserSelectedOffsetY", new DicomTag("0014408E", 0x0014408E, "UserSelectedOffsetY", "DS"));
        dicomTags.put("ChannelSettingsSequence", new DicomTag("00144091", 0x00144091, "ChannelSettingsSequence", "SQ"));
        dicomTags.put("ChannelThreshold", new DicomTag("00144092", 0x00144092, "ChannelThreshold", "DS"));
        dicomTags.put("ScannerSettingsSequence", new DicomTag("0014409A", 0x0014409A, "ScannerSettingsSequence", "SQ"));
        dicomTags.put("ScanProcedure", new DicomTag("0014409B", 0x0014409B, "ScanProcedure", "ST"));
        dicomTags.put("TranslationRateX", new DicomTag("0014409C", 0x0014409C, "TranslationRateX", "DS"));
        dicomTags.put("TranslationRateY", new DicomTag("0014409D", 0x0014409D, "TranslationRateY", "DS"));
        dicomTags.put("ChannelOverlap", new DicomTag("0014409F", 0x0014409F, "ChannelOverlap", "DS"));
        dicomTags.put("ImageQualityIndicatorType", new DicomTag("001440A0", 0x001440A0, "ImageQualityIndicatorType", "LO"));
        dicomTags.put("ImageQualityIndicatorMaterial", new DicomTag("001440A1", 0x001440A1, "ImageQualityIndicatorMaterial", "LO"));
        dicomTags.put("ImageQualityIndicatorSize", new DicomTag("001440A2", 0x001440A2, "ImageQualityIndicatorSize", "LO"));
        dicomTags.put("LINACEnergy", new DicomTag("00145002", 0x00145002, "LINACEnergy", "IS"));
        dicomTags.put("LINACOutput", new DicomTag("00145004", 0x00145004, "LINACOutput", "IS"));
        dicomTags.put("ActiveAperture", new DicomTag("00145100", 0x00145100, "ActiveAperture", "US"));
        dicomTags.put("TotalAperture", new DicomTag("00145101", 0x00145101, "TotalAperture", "DS"));
        dicomTags.put("ApertureElevation", new DicomTag("00145102", 0x00145102, "ApertureElevation", "DS"));
        dicomTags.put("MainLobeAngle", new DicomTag("00145103", 0x00145103, "MainLobeAngle", "DS"));
        dicomTags.put("MainRoofAngle", new DicomTag("00145104", 0x00145104, "MainRoofAngle", "DS"));
        dicomTags.put("ConnectorType", new DicomTag("00145105", 0x00145105, "ConnectorType", "CS"));
        dicomTags.put("WedgeModelNumber", new DicomTag("00145106", 0x00145106, "WedgeModelNumber", "SH"));
        dicomTags.put("WedgeAngleFloat", new DicomTag("00145107", 0x00145107, "WedgeAngleFloat", "DS"));
        dicomTags.put("WedgeRoofAngle", new DicomTag("00145108", 0x00145108, "WedgeRoofAngle", "DS"));
        dicomTags.put("WedgeElement1Position", new DicomTag("00145109", 0x00145109, "WedgeElement1Position", "CS"));
        dicomTags.put("WedgeMaterialVelocity", new DicomTag("0014510A", 0x0014510A, "WedgeMaterialVelocity", "DS"));
        dicomTags.put("WedgeMaterial", new DicomTag("0014510B", 0x0014510B, "WedgeMaterial", "SH"));
        dicomTags.put("WedgeOffsetZ", new DicomTag("0014510C", 0x0014510C, "WedgeOffsetZ", "DS"));
        dicomTags.put("WedgeOriginOffsetX", new DicomTag("0014510D", 0x0014510D, "WedgeOriginOffsetX", "DS"));
        dicomTags.put("WedgeTimeDelay", new DicomTag("0014510E", 0x0014510E, "WedgeTimeDelay", "DS"));
        dicomTags.put("WedgeName", new DicomTag("0014510F", 0x0014510F, "WedgeName", "SH"));
        dicomTags.put("WedgeManufacturerName", new DicomTag("00145110", 0x00145110, "WedgeManufacturerName", "SH"));
        dicomTags.put("WedgeDescription", new DicomTag("00145111", 0x00145111, "WedgeDescription", "LO"));
        dicomTags.put("NominalBeamAngle", new DicomTag("00145112", 0x00145112, "NominalBeamAngle", "DS"));
        dicomTags.put("WedgeOffsetX", new DicomTag("00145113", 0x00145113, "WedgeOffsetX", "DS"));
        dicomTags.put("WedgeOffsetY", new DicomTag("00145114", 0x00145114, "WedgeOffsetY", "DS"));
        dicomTags.put("WedgeTotalLength", new DicomTag("00145115", 0x00145115, "WedgeTotalLength", "DS"));
        dicomTags.put("WedgeInContactLength", new DicomTag("00145116", 0x00145116, "WedgeInContactLength", "DS"));
        dicomTags.put("WedgeFrontGap", new DicomTag("00145117", 0x00145117, "WedgeFrontGap", "DS"));
        dicomTags.put("WedgeTotalHeight", new DicomTag("00145118", 0x00145118, "WedgeTotalHeight", "DS"));
        dicomTags.put("WedgeFrontHeight", new DicomTag("00145119", 0x00145119, "WedgeFrontHeight", "DS"));
        dicomTags.put("WedgeRearHeight", new DicomTag("0014511A", 0x0014511A, "WedgeRearHeight", "DS"));
        dicomTags.put("WedgeTotalWidth", new DicomTag("0014511B", 0x0014511B, "WedgeTotalWidth", "DS"));
        dicomTags.put("WedgeInContactWidth", new DicomTag("0014511C", 0x0014511C, "WedgeInContactWidth", "DS"));
        dicomTags.put("WedgeChamferHeight", new DicomTag("0014511D", 0x0014511D, "WedgeChamferHeight", "DS"));
        dicomTags.put("WedgeCurve", new DicomTag("0014511E", 0x0014511E, "WedgeCurve", "CS"));
        dicomTags.put("RadiusAlongWedge", new DicomTag("0014511F", 0x0014511F, "RadiusAlongWedge", "DS"));
        dicomTags.put("RETIRED_CADFileFormat", new DicomTag("00140023", 0x00140023, "RETIRED_CADFileFormat", "ST"));
        dicomTags.put("RETIRED_ComponentReferenceSystem", new DicomTag("00140024", 0x00140024, "RETIRED_ComponentReferenceSystem", "ST"));
        dicomTags.put("RETIRED_MaterialPropertiesFileFormatRetired", new DicomTag("00140045", 0x00140045, "RETIRED_MaterialPropertiesFileFormatRetired", "ST"));
    }

    // Registers the group 0016 tags.
    private static void init0016Tags() {
        dicomTags.put("WhitePoint", new DicomTag("00160001", 0x00160001, "WhitePoint", "DS"));
        dicomTags.put("PrimaryChromaticities", new DicomTag("00160002", 0x00160002, "PrimaryChromaticities", "DS"));
        dicomTags.put("BatteryLevel", new DicomTag("00160003", 0x00160003, "BatteryLevel", "UT"));
        dicomTags.put("ExposureTimeInSeconds", new DicomTag("00160004", 0x00160004, "ExposureTimeInSeconds", "DS"));
        dicomTags.put("FNumber", new DicomTag("00160005", 0x00160005, "FNumber", "DS"));
        dicomTags.put("OECFRows", new DicomTag("00160006", 0x00160006, "OECFRows", "IS"));
        dicomTags.put("OECFColumns", new DicomTag("00160007", 0x00160007, "OECFColumns", "IS"));
        dicomTags.put("OECFColumnNames", new DicomTag("00160008", 0x00160008, "OECFColumnNames", "UC"));
        dicomTags.put("OECFValues", new DicomTag("00160009", 0x00160009, "OECFValues", "DS"));
        dicomTags.put("SpatialFrequencyResponseRows", new DicomTag("0016000A", 0x0016000A, "SpatialFrequencyResponseRows", "IS"));
        dicomTags.put("SpatialFrequencyResponseColumns", new DicomTag("0016000B", 0x0016000B, "SpatialFrequencyResponseColumns", "IS"));
        dicomTags.put("SpatialFrequencyResponseColumnNames", new DicomTag("0016000C", 0x0016000C, "SpatialFrequencyResponseColumnNames", "UC"));
        dicomTags.put("SpatialFrequencyResponseValues", new DicomTag("0016000D", 0x0016000D, "SpatialFrequencyResponseValues", "DS"));
        dicomTags.put("ColorFilterArrayPatternRows", new DicomTag("0016000E", 0x0016000E, "ColorFilterArrayPatternRows", "IS"));
        dicomTags.put("ColorFilterArrayPatternColumns", new DicomTag("0016000F", 0x0016000F, "ColorFilterArrayPatternColumns", "IS"));
        dicomTags.put("ColorFilterArrayPatternValues", new DicomTag("00160010", 0x00160010, "ColorFilterArrayPatternValues", "DS"));
        dicomTags.put("FlashFiringStatus", new DicomTag("00160011", 0x00160011, "FlashFiringStatus", "US"));
        dicomTags.put("FlashReturnStatus", new DicomTag("00160012", 0x00160012, "FlashReturnStatus", "US"));
        dicomTags.put("FlashMode", new DicomTag("00160013", 0x00160013, "FlashMode", "US"));
        dicomTags.put("FlashFunctionPresent", new DicomTag("00160014", 0x00160014, "FlashFunctionPresent", "US"));
        dicomTags.put("FlashRedEyeMode", new DicomTag("00160015", 0x00160015, "FlashRedEyeMode", "US"));
        dicomTags.put("ExposureProgram", new DicomTag("00160016", 0x00160016, "ExposureProgram", "US"));
        dicomTags.put("SpectralSensitivity", new DicomTag("00160017", 0x00160017, "SpectralSensitivity", "UT"));
        dicomTags.put("PhotographicSensitivity", new DicomTag("00160018", 0x00160018, "PhotographicSensitivity", "IS"));
        dicomTags.put("SelfTimerMode", new DicomTag("00160019", 0x00160019, "SelfTimerMode", "IS"));
        dicomTags.put("SensitivityType", new DicomTag("0016001A", 0x0016001A, "SensitivityType", "US"));
        dicomTags.put("StandardOutputSensitivity", new DicomTag("0016001B", 0x0016001B, "StandardOutputSensitivity", "IS"));
        dicomTags.put("RecommendedExposureIndex", new DicomTag("0016001C", 0x0016001C, "RecommendedExposureIndex", "IS"));
        dicomTags.put("ISOSpeed", new DicomTag("0016001D", 0x0016001D, "ISOSpeed", "IS"));
        dicomTags.put("ISOSpeedLatitudeyyy", new DicomTag("0016001E", 0x0016001E, "ISOSpeedLatitudeyyy", "IS"));
        dicomTags.put("ISOSpeedLatitudezzz", new DicomTag("0016001F", 0x0016001F, "ISOSpeedLatitudezzz", "IS"));
        dicomTags.put("EXIFVersion", new DicomTag("00160020", 0x00160020, "EXIFVersion", "UT"));
        dicomTags.put("ShutterSpeedValue", new DicomTag("00160021", 0x00160021, "ShutterSpeedValue", "DS"));
        dicomTags.put("ApertureValue", new DicomTag("00160022", 0x00160022, "ApertureValue", "DS"));
        dicomTags.put("BrightnessValue", new DicomTag("00160023", 0x00160023, "BrightnessValue", "DS"));
        dicomTags.put("ExposureBiasValue", new DicomTag("00160024", 0x00160024, "ExposureBiasValue", "DS"));
        dicomTags.put("MaxApertureValue", new DicomTag("00160025", 0x00160025, "MaxApertureValue", "DS"));
        dicomTags.put("SubjectDistance", new DicomTag("00160026", 0x00160026, "SubjectDistance", "DS"));
        dicomTags.put("MeteringMode", new DicomTag("00160027", 0x00160027, "MeteringMode", "US"));
        dicomTags.put("LightSource", new DicomTag("00160028", 0x00160028, "LightSource", "US"));
        dicomTags.put("FocalLength", new DicomTag("00160029", 0x00160029, "FocalLength", "DS"));
        dicomTags.put("SubjectArea", new DicomTag("0016002A", 0x0016002A, "SubjectArea", "IS"));
        dicomTags.put("MakerNote", new DicomTag("0016002B", 0x0016002B, "MakerNote", "OB"));
        dicomTags.put("Temperature", new DicomTag("00160030", 0x00160030, "Temperature", "DS"));
        dicomTags.put("Humidity", new DicomTag("00160031", 0x00160031, "Humidity", "DS"));
        dicomTags.put("Pressure", new DicomTag("00160032", 0x00160032, "Pressure", "DS"));
        dicomTags.put("WaterDepth", new DicomTag("00160033", 0x00160033, "WaterDepth", "DS"));
        dicomTags.put("Acceleration", new DicomTag("00160034", 0x00160034, "Acceleration", "DS"));
        dicomTags.put("CameraElevationAngle", new DicomTag("00160035", 0x00160035, "CameraElevationAngle", "DS"));
        dicomTags.put("FlashEnergy", new DicomTag("00160036", 0x00160036, "FlashEnergy", "DS"));
        dicomTags.put("SubjectLocation", new DicomTag("00160037", 0x00160037, "SubjectLocation", "IS"));
        dicomTags.put("PhotographicExposureIndex", new DicomTag("00160038", 0x00160038, "PhotographicExposureIndex", "DS"));
        dicomTags.put("SensingMethod", new DicomTag("00160039", 0x00160039, "SensingMethod", "US"));
        dicomTags.put("FileSource", new DicomTag("0016003A", 0x0016003A, "FileSource", "US"));
        dicomTags.put("SceneType", new DicomTag("0016003B", 0x0016003B, "SceneType", "US"));
        dicomTags.put("CustomRendered", new DicomTag("00160041", 0x00160041, "CustomRendered", "US"));
        dicomTags.put("ExposureMode", new DicomTag("00160042", 0x00160042, "ExposureMode", "US"));
        dicomTags.put("WhiteBalance", new DicomTag("00160043", 0x00160043, "WhiteBalance", "US"));
        dicomTags.put("DigitalZoomRatio", new DicomTag("00160044", 0x00160044, "DigitalZoomRatio", "DS"));
        dicomTags.put("FocalLengthIn35mmFilm", new DicomTag("00160045", 0x00160045, "FocalLengthIn35mmFilm", "IS"));
        dicomTags.put("SceneCaptureType", new DicomTag("00160046", 0x00160046, "SceneCaptureType", "US"));
        dicomTags.put("GainControl", new DicomTag("00160047", 0x00160047, "GainControl", "US"));
        dicomTags.put("Contrast", new DicomTag("00160048", 0x00160048, "Contrast", "US"));
        dicomTags.put("Saturation", new DicomTag("00160049", 0x00160049, "Saturation", "US"));
        dicomTags.put("Sharpness", new DicomTag("0016004A", 0x0016004A, "Sharpness", "US"));
        dicomTags.put("DeviceSettingDescription", new DicomTag("0016004B", 0x0016004B, "DeviceSettingDescription", "OB"));
        dicomTags.put("SubjectDistanceRange", new DicomTag("0016004C", 0x0016004C, "SubjectDistanceRange", "US"));
        dicomTags.put("CameraOwnerName", new DicomTag("0016004D", 0x0016004D, "CameraOwnerName", "UT"));
        dicomTags.put("LensSpecification", new DicomTag("0016004E", 0x0016004E, "LensSpecification", "DS"));
        dicomTags.put("LensMake", new DicomTag("0016004F", 0x0016004F, "LensMake", "UT"));
        dicomTags.put("LensModel", new DicomTag("00160050", 0x00160050, "LensModel", "UT"));
        dicomTags.put("LensSerialNumber", new DicomTag("00160051", 0x00160051, "LensSerialNumber", "UT"));
        dicomTags.put("InteroperabilityIndex", new DicomTag("00160061", 0x00160061, "InteroperabilityIndex", "CS"));
        dicomTags.put("InteroperabilityVersion", new DicomTag("00160062", 0x00160062, "InteroperabilityVersion", "OB"));
        dicomTags.put("GPSVersionID", new DicomTag("00160070", 0x00160070, "GPSVersionID", "OB"));
        dicomTags.put("GPSLatitudeRef", new DicomTag("00160071", 0x00160071, "GPSLatitudeRef", "CS"));
        dicomTags.put("GPSLatitude", new DicomTag("00160072", 0x00160072, "GPSLatitude", "DS"));
        dicomTags.put("GPSLongitudeRef", new DicomTag("00160073", 0x00160073, "GPSLongitudeRef", "CS"));
        dicomTags.put("GPSLongitude", new DicomTag("00160074", 0x00160074, "GPSLongitude", "DS"));
        dicomTags.put("GPSAltitudeRef", new DicomTag("00160075", 0x00160075, "GPSAltitudeRef", "US"));
        dicomTags.put("GPSAltitude", new DicomTag("00160076", 0x00160076, "GPSAltitude", "DS"));
        dicomTags.put("GPSTimeStamp", new DicomTag("00160077", 0x00160077, "GPSTimeStamp", "DT"));
        dicomTags.put("GPSSatellites", new DicomTag("00160078", 0x00160078, "GPSSatellites", "UT"));
        dicomTags.put("GPSStatus", new DicomTag("00160079", 0x00160079, "GPSStatus", "CS"));
        dicomTags.put("GPSMeasureMode", new DicomTag("0016007A", 0x0016007A, "GPSMeasureMode", "CS"));
        dicomTags.put("GPSDOP", new DicomTag("0016007B", 0x0016007B, "GPSDOP", "DS"));
        dicomTags.put("GPSSpeedRef", new DicomTag("0016007C", 0x0016007C, "GPSSpeedRef", "CS"));
        dicomTags.put("GPSSpeed", new DicomTag("0016007D", 0x0016007D, "GPSSpeed", "DS"));
        dicomTags.put("GPSTrackRef", new DicomTag("0016007E", 0x0016007E, "GPSTrackRef", "CS"));
        dicomTags.put("GPSTrack", new DicomTag("0016007F", 0x0016007F, "GPSTrack", "DS"));
        dicomTags.put("GPSImgDirectionRef", new DicomTag("00160080", 0x00160080, "GPSImgDirectionRef", "CS"));
        dicomTags.put("GPSImgDirection", new DicomTag("00160081", 0x00160081, "GPSImgDirection", "DS"));
        dicomTags.put("GPSMapDatum", new DicomTag("00160082", 0x00160082, "GPSMapDatum", "UT"));
        dicomTags.put("GPSDestLatitudeRef", new DicomTag("00160083", 0x00160083, "GPSDestLatitudeRef", "CS"));
        dicomTags.put("GPSDestLatitude", new DicomTag("00160084", 0x00160084, "GPSDestLatitude", "DS"));
        dicomTags.put("GPSDestLongitudeRef", new DicomTag("00160085", 0x00160085, "GPSDestLongitudeRef", "CS"));
        dicomTags.put("GPSDestLongitude", new DicomTag("00160086", 0x00160086, "GPSDestLongitude", "DS"));
        dicomTags.put("GPSDestBearingRef", new DicomTag("00160087", 0x00160087, "GPSDestBearingRef", "CS"));
        dicomTags.put("GPSDestBearing", new DicomTag("00160088", 0x00160088, "GPSDestBearing", "DS"));
        dicomTags.put("GPSDestDistanceRef", new DicomTag("00160089", 0x00160089, "GPSDestDistanceRef", "CS"));
        dicomTags.put("GPSDestDistance", new DicomTag("0016008A", 0x0016008A, "GPSDestDistance", "DS"));
        dicomTags.put("GPSProcessingMethod", new DicomTag("0016008B", 0x0016008B, "GPSProcessingMethod", "OB"));
        dicomTags.put("GPSAreaInformation", new DicomTag("0016008C", 0x0016008C, "GPSAreaInformation", "OB"));
        dicomTags.put("GPSDateStamp", new DicomTag("0016008D", 0x0016008D, "GPSDateStamp", "DT"));
        dicomTags.put("GPSDifferential", new DicomTag("0016008E", 0x0016008E, "GPSDifferential", "IS"));
        dicomTags.put("LightSourcePolarization", new DicomTag("00161001", 0x00161001, "LightSourcePolarization", "CS"));
        dicomTags.put("EmitterColorTemperature", new DicomTag("00161002", 0x00161002, "EmitterColorTemperature", "DS"));
        dicomTags.put("ContactMethod", new DicomTag("00161003", 0x00161003, "ContactMethod", "CS"));
        dicomTags.put("ImmersionMedia", new DicomTag("00161004", 0x00161004, "ImmersionMedia", "CS"));
        dicomTags.put("OpticalMagnificationFactor", new DicomTag("00161005", 0x00161005, "OpticalMagnificationFactor", "DS"));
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

    // Registers the group 0028 tags.
    private static void init0028Tags() {
        dicomTags.put("SamplesPerPixel", new DicomTag("00280002", 0x00280002, "SamplesPerPixel", "US"));
        dicomTags.put("SamplesPerPixelUsed", new DicomTag("00280003", 0x00280003, "SamplesPerPixelUsed", "US"));
        dicomTags.put("PhotometricInterpretation", new DicomTag("00280004", 0x00280004, "PhotometricInterpretation", "CS"));
        dicomTags.put("PlanarConfiguration", new DicomTag("00280006", 0x00280006, "PlanarConfiguration", "US"));
        dicomTags.put("NumberOfFrames", new DicomTag("00280008", 0x00280008, "NumberOfFrames", "IS"));
        dicomTags.put("FrameIncrementPointer", new DicomTag("00280009", 0x00280009, "FrameIncrementPointer", "AT"));
        dicomTags.put("FrameDimensionPointer", new DicomTag("0028000A", 0x0028000A, "FrameDimensionPointer", "AT"));
        dicomTags.put("Rows", new DicomTag("00280010", 0x00280010, "Rows", "US"));
        dicomTags.put("Columns", new DicomTag("00280011", 0x00280011, "Columns", "US"));
        dicomTags.put("UltrasoundColorDataPresent", new DicomTag("00280014", 0x00280014, "UltrasoundColorDataPresent", "US"));
        dicomTags.put("PixelSpacing", new DicomTag("00280030", 0x00280030, "PixelSpacing", "DS"));
        dicomTags.put("ZoomFactor", new DicomTag("00280031", 0x00280031, "ZoomFactor", "DS"));
        dicomTags.put("ZoomCenter", new DicomTag("00280032", 0x00280032, "ZoomCenter", "DS"));
        dicomTags.put("PixelAspectRatio", new DicomTag("00280034", 0x00280034, "PixelAspectRatio", "IS"));
        dicomTags.put("CorrectedImage", new DicomTag("00280051", 0x00280051, "CorrectedImage", "CS"));
        dicomTags.put("BitsAllocated", new DicomTag("00280100", 0x00280100, "BitsAllocated", "US"));
        dicomTags.put("BitsStored", new DicomTag("00280101", 0x00280101, "BitsStored", "US"));
        dicomTags.put("HighBit", new DicomTag("00280102", 0x00280102, "HighBit", "US"));
        dicomTags.put("PixelRepresentation", new DicomTag("00280103", 0x00280103, "PixelRepresentation", "US"));
        dicomTags.put("SmallestImagePixelValue", new DicomTag("00280106", 0x00280106, "SmallestImagePixelValue", US_OR_SS));
        dicomTags.put("LargestImagePixelValue", new DicomTag("00280107", 0x00280107, "LargestImagePixelValue", US_OR_SS));
        dicomTags.put("SmallestPixelValueInSeries", new DicomTag("00280108", 0x00280108, "SmallestPixelValueInSeries", US_OR_SS));
        dicomTags.put("LargestPixelValueInSeries", new DicomTag("00280109", 0x00280109, "LargestPixelValueInSeries", US_OR_SS));
        dicomTags.put("PixelPaddingValue", new DicomTag("00280120", 0x00280120, "PixelPaddingValue", US_OR_SS));
        dicomTags.put("PixelPaddingRangeLimit", new DicomTag("00280121", 0x00280121, "PixelPaddingRangeLimit", US_OR_SS));
        dicomTags.put("FloatPixelPaddingValue", new DicomTag("00280122", 0x00280122, "FloatPixelPaddingValue", "FL"));
        dicomTags.put("DoubleFloatPixelPaddingValue", new DicomTag("00280123", 0x00280123, "DoubleFloatPixelPaddingValue", "FD"));
        dicomTags.put("FloatPixelPaddingRangeLimit", new DicomTag("00280124", 0x00280124, "FloatPixelPaddingRangeLimit", "FL"));
        dicomTags.put("DoubleFloatPixelPaddingRangeLimit", new DicomTag("00280125", 0x00280125, "DoubleFloatPixelPaddingRangeLimit", "FD"));
        dicomTags.put("QualityControlImage", new DicomTag("00280300", 0x00280300, "QualityControlImage", "CS"));
        dicomTags.put("BurnedInAnnotation", new DicomTag("00280301", 0x00280301, "BurnedInAnnotation", "CS"));
        dicomTags.put("RecognizableVisualFeatures", new DicomTag("00280302", 0x00280302, "RecognizableVisualFeatures", "CS"));
        dicomTags.put("LongitudinalTemporalInformationModified", new DicomTag("00280303", 0x00280303, "LongitudinalTemporalInformationModified", "CS"));
        dicomTags.put("ReferencedColorPaletteInstanceUID", new DicomTag("00280304", 0x00280304, "ReferencedColorPaletteInstanceUID", "UI"));
        dicomTags.put("PixelSpacingCalibrationType", new DicomTag("00280A02", 0x00280A02, "PixelSpacingCalibrationType", "CS"));
        dicomTags.put("PixelSpacingCalibrationDescription", new DicomTag("00280A04", 0x00280A04, "PixelSpacingCalibrationDescription", "LO"));
        dicomTags.put("PixelIntensityRelationship", new DicomTag("00281040", 0x00281040, "PixelIntensityRelationship", "CS"));
        dicomTags.put("PixelIntensityRelationshipSign", new DicomTag("00281041", 0x00281041, "PixelIntensityRelationshipSign", "SS"));
        dicomTags.put("WindowCenter", new DicomTag("00281050", 0x00281050, "WindowCenter", "DS"));
        dicomTags.put("WindowWidth", new DicomTag("00281051", 0x00281051, "WindowWidth", "DS"));
        dicomTags.put("RescaleIntercept", new DicomTag("00281052", 0x00281052, "RescaleIntercept", "DS"));
        dicomTags.put("RescaleSlope", new DicomTag("00281053", 0x00281053, "RescaleSlope", "DS"));
        dicomTags.put("RescaleType", new DicomTag("00281054", 0x00281054, "RescaleType", "LO"));
        dicomTags.put("WindowCenterWidthExplanation", new DicomTag("00281055", 0x00281055, "WindowCenterWidthExplanation", "LO"));
        dicomTags.put("VOILUTFunction", new DicomTag("00281056", 0x00281056, "VOILUTFunction", "CS"));
        dicomTags.put("RecommendedViewingMode", new DicomTag("00281090", 0x00281090, "RecommendedViewingMode", "CS"));
        dicomTags.put("RedPaletteColorLookupTableDescriptor", new DicomTag("00281101", 0x00281101, "RedPaletteColorLookupTableDescriptor", US_OR_SS));
        dicomTags.put("GreenPaletteColorLookupTableDescriptor", new DicomTag("00281102", 0x00281102, "GreenPaletteColorLookupTableDescriptor", US_OR_SS));
        dicomTags.put("BluePaletteColorLookupTableDescriptor", new DicomTag("00281103", 0x00281103, "BluePaletteColorLookupTableDescriptor", US_OR_SS));
        dicomTags.put("AlphaPaletteColorLookupTableDescriptor", new DicomTag("00281104", 0x00281104, "AlphaPaletteColorLookupTableDescriptor", "US"));
        dicomTags.put("PaletteColorLookupTableUID", new DicomTag("00281199", 0x00281199, "PaletteColorLookupTableUID", "UI"));
        dicomTags.put("RedPaletteColorLookupTableData", new DicomTag("00281201", 0x00281201, "RedPaletteColorLookupTableData", "OW"));
        dicomTags.put("GreenPaletteColorLookupTableData", new DicomTag("00281202", 0x00281202, "GreenPaletteColorLookupTableData", "OW"));
        dicomTags.put("BluePaletteColorLookupTableData", new DicomTag("00281203", 0x00281203, "BluePaletteColorLookupTableData", "OW"));
        dicomTags.put("AlphaPaletteColorLookupTableData", new DicomTag("00281204", 0x00281204, "AlphaPaletteColorLookupTableData", "OW"));
        dicomTags.put("SegmentedRedPaletteColorLookupTableData", new DicomTag("00281221", 0x00281221, "SegmentedRedPaletteColorLookupTableData", "OW"));
        dicomTags.put("SegmentedGreenPaletteColorLookupTableData", new DicomTag("00281222", 0x00281222, "SegmentedGreenPaletteColorLookupTableData", "OW"));
        dicomTags.put("SegmentedBluePaletteColorLookupTableData", new DicomTag("00281223", 0x00281223, "SegmentedBluePaletteColorLookupTableData", "OW"));
        dicomTags.put("SegmentedAlphaPaletteColorLookupTableData", new DicomTag("00281224", 0x00281224, "SegmentedAlphaPaletteColorLookupTableData", "OW"));
        dicomTags.put("StoredValueColorRangeSequence", new DicomTag("00281230", 0x00281230, "StoredValueColorRangeSequence", "SQ"));
        dicomTags.put("MinimumStoredValueMapped", new DicomTag("00281231", 0x00281231, "MinimumStoredValueMapped", "FD"));
        dicomTags.put("MaximumStoredValueMapped", new DicomTag("00281232", 0x00281232, "MaximumStoredValueMapped", "FD"));
        dicomTags.put("BreastImplantPresent", new DicomTag("00281300", 0x00281300, "BreastImplantPresent", "CS"));
        dicomTags.put("PartialView", new DicomTag("00281350", 0x00281350, "PartialView", "CS"));
        dicomTags.put("PartialViewDescription", new DicomTag("00281351", 0x00281351, "PartialViewDescription", "ST"));
        dicomTags.put("PartialViewCodeSequence", new DicomTag("00281352", 0x00281352, "PartialViewCodeSequence", "SQ"));
        dicomTags.put("SpatialLocationsPreserved", new DicomTag("0028135A", 0x0028135A, "SpatialLocationsPreserved", "CS"));
        dicomTags.put("DataFrameAssignmentSequence", new DicomTag("00281401", 0x00281401, "DataFrameAssignmentSequence", "SQ"));
        dicomTags.put("DataPathAssignment", new DicomTag("00281402", 0x00281402, "DataPathAssignment", "CS"));
        dicomTags.put("BitsMappedToColorLookupTable", new DicomTag("00281403", 0x00281403, "BitsMappedToColorLookupTable", "US"));
        dicomTags.put("BlendingLUT1Sequence", new DicomTag("00281404", 0x00281404, "BlendingLUT1Sequence", "SQ"));
        dicomTags.put("BlendingLUT1TransferFunction", new DicomTag("00281405", 0x00281405, "BlendingLUT1TransferFunction", "CS"));
        dicomTags.put("BlendingWeightConstant", new DicomTag("00281406", 0x00281406, "BlendingWeightConstant", "FD"));
        dicomTags.put("BlendingLookupTableDescriptor", new DicomTag("00281407", 0x00281407, "BlendingLookupTableDescriptor", "US"));
        dicomTags.put("BlendingLookupTableData", new DicomTag("00281408", 0x00281408, "BlendingLookupTableData", "OW"));
        dicomTags.put("EnhancedPaletteColorLookupTableSequence", new DicomTag("0028140B", 0x0028140B, "EnhancedPaletteColorLookupTableSequence", "SQ"));
        dicomTags.put("BlendingLUT2Sequence", new DicomTag("0028140C", 0x0028140C, "BlendingLUT2Sequence", "SQ"));
        dicomTags.put("BlendingLUT2TransferFunction", new DicomTag("0028140D", 0x0028140D, "BlendingLUT2TransferFunction", "CS"));
        dicomTags.put("DataPathID", new DicomTag("0028140E", 0x0028140E, "DataPathID", "CS"));
        dicomTags.put("RGBLUTTransferFunction", new DicomTag("0028140F", 0x0028140F, "RGBLUTTransferFunction", "CS"));
        dicomTags.put("AlphaLUTTransferFunction", new DicomTag("00281410", 0x00281410, "AlphaLUTTransferFunction", "CS"));
        dicomTags.put("ICCProfile", new DicomTag("00282000", 0x00282000, "ICCProfile", "OB"));
        dicomTags.put("ColorSpace", new DicomTag("00282002", 0x00282002, "ColorSpace", "CS"));
        dicomTags.put("LossyImageCompression", new DicomTag("00282110", 0x00282110, "LossyImageCompression", "CS"));
        dicomTags.put("LossyImageCompressionRatio", new DicomTag("00282112", 0x00282112, "LossyImageCompressionRatio", "DS"));
        dicomTags.put("LossyImageCompressionMethod", new DicomTag("00282114", 0x00282114, "LossyImageCompressionMethod", "CS"));
        dicomTags.put("ModalityLUTSequence", new DicomTag("00283000", 0x00283000, "ModalityLUTSequence", "SQ"));
        dicomTags.put("LUTDescriptor", new DicomTag("00283002", 0x00283002, "LUTDescriptor", US_OR_SS));
        dicomTags.put("LUTExplanation", new DicomTag("00283003", 0x00283003, "LUTExplanation", "LO"));
        dicomTags.put("ModalityLUTType", new DicomTag("00283004", 0x00283004, "ModalityLUTType", "LO"));
        dicomTags.put("LUTData", new DicomTag("00283006", 0x00283006, "LUTData", US_OR_OW));
        dicomTags.put("VOILUTSequence", new DicomTag("00283010", 0x00283010, "VOILUTSequence", "SQ"));
        dicomTags.put("SoftcopyVOILUTSequence", new DicomTag("00283110", 0x00283110, "SoftcopyVOILUTSequence", "SQ"));
        dicomTags.put("RepresentativeFrameNumber", new DicomTag("00286010", 0x00286010, "RepresentativeFrameNumber", "US"));
        dicomTags.put("FrameNumbersOfInterest", new DicomTag("00286020", 0x00286020, "FrameNumbersOfInterest", "US"));
        dicomTags.put("FrameOfInterestDescription", new DicomTag("00286022", 0x00286022, "FrameOfInterestDescription", "LO"));
        dicomTags.put("FrameOfInterestType", new DicomTag("00286023", 0x00286023, "FrameOfInterestType", "CS"));
        dicomTags.put("RWavePointer", new DicomTag("00286040", 0x00286040, "RWavePointer", "US"));
        dicomTags.put("MaskSubtractionSequence", new DicomTag("00286100", 0x00286100, "MaskSubtractionSequence", "SQ"));
        dicomTags.put("MaskOperation", new DicomTag("00286101", 0x00286101, "MaskOperation", "CS"));
        dicomTags.put("ApplicableFrameRange", new DicomTag("00286102", 0x00286102, "ApplicableFrameRange", "US"));
        dicomTags.put("MaskFrameNumbers", new DicomTag("00286110", 0x00286110, "MaskFrameNumbers", "US"));
        dicomTags.put("ContrastFrameAveraging", new DicomTag("00286112", 0x00286112, "ContrastFrameAveraging", "US"));
        dicomTags.put("MaskSubPixelShift", new DicomTag("00286114", 0x00286114, "MaskSubPixelShift", "FL"));
        dicomTags.put("TIDOffset", new DicomTag("00286120", 0x00286120, "TIDOffset", "SS"));
        dicomTags.put("MaskOperationExplanation", new DicomTag("00286190", 0x00286190, "MaskOperationExplanation", "ST"));
        dicomTags.put("EquipmentAdministratorSequence", new DicomTag("00287000", 0x00287000, "EquipmentAdministratorSequence", "SQ"));
        dicomTags.put("NumberOfDisplaySubsystems", new DicomTag("00287001", 0x00287001, "NumberOfDisplaySubsystems", "US"));
        dicomTags.put("CurrentConfigurationID", new DicomTag("00287002", 0x00287002, "CurrentConfigurationID", "US"));
        dicomTags.put("DisplaySubsystemID", new DicomTag("00287003", 0x00287003, "DisplaySubsystemID", "US"));
        dicomTags.put("DisplaySubsystemName", new DicomTag("00287004", 0x00287004, "DisplaySubsystemName", "SH"));
        dicomTags.put("DisplaySubsystemDescription", new DicomTag("00287005", 0x00287005, "DisplaySubsystemDescription", "LO"));
        dicomTags.put("SystemStatus", new DicomTag("00287006", 0x00287006, "SystemStatus", "CS"));
        dicomTags.put("SystemStatusComment", new DicomTag("00287007", 0x00287007, "SystemStatusComment", "LO"));
        dicomTags.put("TargetLuminanceCharacteristicsSequence", new DicomTag("00287008", 0x00287008, "TargetLuminanceCharacteristicsSequence", "SQ"));
        dicomTags.put("LuminanceCharacteristicsID", new DicomTag("00287009", 0x00287009, "LuminanceCharacteristicsID", "US"));
        dicomTags.put("DisplaySubsystemConfigurationSequence", new DicomTag("0028700A", 0x0028700A, "DisplaySubsystemConfigurationSequence", "SQ"));
        dicomTags.put("ConfigurationID", new DicomTag("0028700B", 0x0028700B, "ConfigurationID", "US"));
        dicomTags.put("ConfigurationName", new DicomTag("0028700C", 0x0028700C, "ConfigurationName", "SH"));
        dicomTags.put("ConfigurationDescription", new DicomTag("0028700D", 0x0028700D, "ConfigurationDescription", "LO"));
        dicomTags.put("ReferencedTargetLuminanceCharacteristicsID", new DicomTag("0028700E", 0x0028700E, "ReferencedTargetLuminanceCharacteristicsID", "US"));
        dicomTags.put("QAResultsSequence", new DicomTag("0028700F", 0x0028700F, "QAResultsSequence", "SQ"));
        dicomTags.put("DisplaySubsystemQAResultsSequence", new DicomTag("00287010", 0x00287010, "DisplaySubsystemQAResultsSequence", "SQ"));
        dicomTags.put("ConfigurationQAResultsSequence", new DicomTag("00287011", 0x00287011, "ConfigurationQAResultsSequence", "SQ"));
        dicomTags.put("MeasurementEquipmentSequence", new DicomTag("00287012", 0x00287012, "MeasurementEquipmentSequence", "SQ"));
        dicomTags.put("MeasurementFunctions", new DicomTag("00287013", 0x00287013, "MeasurementFunctions", "CS"));
        dicomTags.put("MeasurementEquipmentType", new DicomTag("00287014", 0x00287014, "MeasurementEquipmentType", "CS"));
        dicomTags.put("VisualEvaluationResultSequence", new DicomTag("00287015", 0x00287015, "VisualEvaluationResultSequence", "SQ"));
        dicomTags.put("DisplayCalibrationResultSequence", new DicomTag("00287016", 0x00287016, "DisplayCalibrationResultSequence", "SQ"));
        dicomTags.put("DDLValue", new DicomTag("00287017", 0x00287017, "DDLValue", "US"));
        dicomTags.put("CIExyWhitePoint", new DicomTag("00287018", 0x00287018, "CIExyWhitePoint", "FL"));
        dicomTags.put("DisplayFunctionType", new DicomTag("00287019", 0x00287019, "DisplayFunctionType", "CS"));
        dicomTags.put("GammaValue", new DicomTag("0028701A", 0x0028701A, "GammaValue", "FL"));
        dicomTags.put("NumberOfLuminancePoints", new DicomTag("0028701B", 0x0028701B, "NumberOfLuminancePoints", "US"));
        dicomTags.put("LuminanceResponseSequence", new DicomTag("0028701C", 0x0028701C, "LuminanceResponseSequence", "SQ"));
        dicomTags.put("TargetMinimumLuminance", new DicomTag("0028701D", 0x0028701D, "TargetMinimumLuminance", "FL"));
        dicomTags.put("TargetMaximumLuminance", new DicomTag("0028701E", 0x0028701E, "TargetMaximumLuminance", "FL"));
        dicomTags.put("LuminanceValue", new DicomTag("0028701F", 0x0028701F, "LuminanceValue", "FL"));
        dicomTags.put("LuminanceResponseDescription", new DicomTag("00287020", 0x00287020, "LuminanceResponseDescription", "LO"));
        dicomTags.put("WhitePointFlag", new DicomTag("00287021", 0x00287021, "WhitePointFlag", "CS"));
        dicomTags.put("DisplayDeviceTypeCodeSequence", new DicomTag("00287022", 0x00287022, "DisplayDeviceTypeCodeSequence", "SQ"));
        dicomTags.put("DisplaySubsystemSequence", new DicomTag("00287023", 0x00287023, "DisplaySubsystemSequence", "SQ"));
        dicomTags.put("LuminanceResultSequence", new DicomTag("00287024", 0x00287024, "LuminanceResultSequence", "SQ"));
        dicomTags.put("AmbientLightValueSource", new DicomTag("00287025", 0x00287025, "AmbientLightValueSource", "CS"));
        dicomTags.put("MeasuredCharacteristics", new DicomTag("00287026", 0x00287026, "MeasuredCharacteristics", "CS"));
        dicomTags.put("LuminanceUniformityResultSequence", new DicomTag("00287027", 0x00287027, "LuminanceUniformityResultSequence", "SQ"));
        dicomTags.put("VisualEvaluationTestSequence", new DicomTag("00287028", 0x00287028, "VisualEvaluationTestSequence", "SQ"));
        dicomTags.put("TestResult", new DicomTag("00287029", 0x00287029, "TestResult", "CS"));
        dicomTags.put("TestResultComment", new DicomTag("0028702A", 0x0028702A, "TestResultComment", "LO"));
        dicomTags.put("TestImageValidation", new DicomTag("0028702B", 0x0028702B, "TestImageValidation", "CS"));
        dicomTags.put("TestPatternCodeSequence", new DicomTag("0028702C", 0x0028702C, "TestPatternCodeSequence", "SQ"));
        dicomTags.put("MeasurementPatternCodeSequence", new DicomTag("0028702D", 0x0028702D, "MeasurementPatternCodeSequence", "SQ"));
        dicomTags.put("VisualEvaluationMethodCodeSequence", new DicomTag("0028702E", 0x0028702E, "VisualEvaluationMethodCodeSequence", "SQ"));
        dicomTags.put("PixelDataProviderURL", new DicomTag("00287FE0", 0x00287FE0, "PixelDataProviderURL", "UR"));
        dicomTags.put("DataPointRows", new DicomTag("00289001", 0x00289001, "DataPointRows", "UL"));
        dicomTags.put("DataPointColumns", new DicomTag("00289002", 0x00289002, "DataPointColumns", "UL"));
        dicomTags.put("SignalDomainColumns", new DicomTag("00289003", 0x00289003, "SignalDomainColumns", "CS"));
        dicomTags.put("DataRepresentation", new DicomTag("00289108", 0x00289108, "DataRepresentation", "CS"));
        dicomTags.put("PixelMeasuresSequence", new DicomTag("00289110", 0x00289110, "PixelMeasuresSequence", "SQ"));
        dicomTags.put("FrameVOILUTSequence", new DicomTag("00289132", 0x00289132, "FrameVOILUTSequence", "SQ"));
        dicomTags.put("PixelValueTransformationSequence", new DicomTag("00289145", 0x00289145, "PixelValueTransformationSequence", "SQ"));
        dicomTags.put("SignalDomainRows", new DicomTag("00289235", 0x00289235, "SignalDomainRows", "CS"));
        dicomTags.put("DisplayFilterPercentage", new DicomTag("00289411", 0x00289411, "DisplayFilterPercentage", "FL"));
        dicomTags.put("FramePixelShiftSequence", new DicomTag("00289415", 0x00289415, "FramePixelShiftSequence", "SQ"));
        dicomTags.put("SubtractionItemID", new DicomTag("00289416", 0x00289416, "SubtractionItemID", "US"));
        dicomTags.put("PixelIntensityRelationshipLUTSequence", new DicomTag("00289422", 0x00289422, "PixelIntensityRelationshipLUTSequence", "SQ"));
        dicomTags.put("FramePixelDataPropertiesSequence", new DicomTag("00289443", 0x00289443, "FramePixelDataPropertiesSequence", "SQ"));
        dicomTags.put("GeometricalProperties", new DicomTag("00289444", 0x00289444, "GeometricalProperties", "CS"));
        dicomTags.put("GeometricMaximumDistortion", new DicomTag("00289445", 0x00289445, "GeometricMaximumDistortion", "FL"));
        dicomTags.put("ImageProcessingApplied", new DicomTag("00289446", 0x00289446, "ImageProcessingApplied", "CS"));
        dicomTags.put("MaskSelectionMode", new DicomTag("00289454", 0x00289454, "MaskSelectionMode", "CS"));
        dicomTags.put("LUTFunction", new DicomTag("00289474", 0x00289474, "LUTFunction", "CS"));
        dicomTags.put("MaskVisibilityPercentage", new DicomTag("00289478", 0x00289478, "MaskVisibilityPercentage", "FL"));
        dicomTags.put("PixelShiftSequence", new DicomTag("00289501", 0x00289501, "PixelShiftSequence", "SQ"));
        dicomTags.put("RegionPixelShiftSequence", new DicomTag("00289502", 0x00289502, "RegionPixelShiftSequence", "SQ"));
        dicomTags.put("VerticesOfTheRegion", new DicomTag("00289503", 0x00289503, "VerticesOfTheRegion", "SS"));
        dicomTags.put("MultiFramePresentationSequence", new DicomTag("00289505", 0x00289505, "MultiFramePresentationSequence", "SQ"));
        dicomTags.put("PixelShiftFrameRange", new DicomTag("00289506", 0x00289506, "PixelShiftFrameRange", "US"));
        dicomTags.put("LUTFrameRange", new DicomTag("00289507", 0x00289507, "LUTFrameRange", "US"));
        dicomTags.put("ImageToEquipmentMappingMatrix", new DicomTag("00289520", 0x00289520, "ImageToEquipmentMappingMatrix", "DS"));
        dicomTags.put("EquipmentCoordinateSystemIdentification", new DicomTag("00289537", 0x00289537, "EquipmentCoordinateSystemIdentification", "CS"));
        dicomTags.put("RETIRED_ImageDimensions", new DicomTag("00280005", 0x00280005, "RETIRED_ImageDimensions", "US"));
        dicomTags.put("RETIRED_Planes", new DicomTag("00280012", 0x00280012, "RETIRED_Planes", "US"));
        dicomTags.put("RETIRED_ImageFormat", new DicomTag("00280040", 0x00280040, "RETIRED_ImageFormat", "CS"));
        dicomTags.put("RETIRED_ManipulatedImage", new DicomTag("00280050", 0x00280050, "RETIRED_ManipulatedImage", "LO"));
        dicomTags.put("RETIRED_CompressionRecognitionCode", new DicomTag("0028005F", 0x0028005F, "RETIRED_CompressionRecognitionCode", "LO"));
        dicomTags.put("RETIRED_CompressionCode", new DicomTag("00280060", 0x00280060, "RETIRED_CompressionCode", "CS"));
        dicomTags.put("RETIRED_CompressionOriginator", new DicomTag("00280061", 0x00280061, "RETIRED_CompressionOriginator", "SH"));
        dicomTags.put("RETIRED_CompressionLabel", new DicomTag("00280062", 0x00280062, "RETIRED_CompressionLabel", "LO"));
        dicomTags.put("RETIRED_CompressionDescription", new DicomTag("00280063", 0x00280063, "RETIRED_CompressionDescription", "SH"));
        dicomTags.put("RETIRED_CompressionSequence", new DicomTag("00280065", 0x00280065, "RETIRED_CompressionSequence", "CS"));
        dicomTags.put("RETIRED_CompressionStepPointers", new DicomTag("00280066", 0x00280066, "RETIRED_CompressionStepPointers", "AT"));
        dicomTags.put("RETIRED_RepeatInterval", new DicomTag("00280068", 0x00280068, "RETIRED_RepeatInterval", "US"));
        dicomTags.put("RETIRED_BitsGrouped", new DicomTag("00280069", 0x00280069, "RETIRED_BitsGrouped", "US"));
        dicomTags.put("RETIRED_PerimeterTable", new DicomTag("00280070", 0x00280070, "RETIRED_PerimeterTable", "US"));
        dicomTags.put("RETIRED_PerimeterValue", new DicomTag("00280071", 0x00280071, "RETIRED_PerimeterValue", US_OR_SS));
        dicomTags.put("RETIRED_PredictorRows", new DicomTag("00280080", 0x00280080, "RETIRED_PredictorRows", "US"));
        dicomTags.put("RETIRED_PredictorColumns", new DicomTag("00280081", 0x00280081, "RETIRED_PredictorColumns", "US"));
        dicomTags.put("RETIRED_PredictorConstants", new DicomTag("00280082", 0x00280082, "RETIRED_PredictorConstants", "US"));
        dicomTags.put("RETIRED_BlockedPixels", new DicomTag("00280090", 0x00280090, "RETIRED_BlockedPixels", "CS"));
        dicomTags.put("RETIRED_BlockRows", new DicomTag("00280091", 0x00280091, "RETIRED_BlockRows", "US"));
        dicomTags.put("RETIRED_BlockColumns", new DicomTag("00280092", 0x00280092, "RETIRED_BlockColumns", "US"));
        dicomTags.put("RETIRED_RowOverlap", new DicomTag("00280093", 0x00280093, "RETIRED_RowOverlap", "US"));
        dicomTags.put("RETIRED_ColumnOverlap", new DicomTag("00280094", 0x00280094, "RETIRED_ColumnOverlap", "US"));
        dicomTags.put("RETIRED_SmallestValidPixelValue", new DicomTag("00280104", 0x00280104, "RETIRED_SmallestValidPixelValue", US_OR_SS));
        dicomTags.put("RETIRED_LargestValidPixelValue", new DicomTag("00280105", 0x00280105, "RETIRED_LargestValidPixelValue", US_OR_SS));
        dicomTags.put("RETIRED_SmallestImagePixelValueInPlane", new DicomTag("00280110", 0x00280110, "RETIRED_SmallestImagePixelValueInPlane", US_OR_SS));
        dicomTags.put("RETIRED_LargestImagePixelValueInPlane", new DicomTag("00280111", 0x00280111, "RETIRED_LargestImagePixelValueInPlane", US_OR_SS));
        dicomTags.put("RETIRED_ImageLocation", new DicomTag("00280200", 0x00280200, "RETIRED_ImageLocation", "US"));
        dicomTags.put("RETIRED_TransformLabel", new DicomTag("00280400", 0x00280400, "RETIRED_TransformLabel", "LO"));
        dicomTags.put("RETIRED_TransformVersionNumber", new DicomTag("00280401", 0x00280401, "RETIRED_TransformVersionNumber", "LO"));
        dicomTags.put("RETIRED_NumberOfTransformSteps", new DicomTag("00280402", 0x00280402, "RETIRED_NumberOfTransformSteps", "US"));
        dicomTags.put("RETIRED_SequenceOfCompressedData", new DicomTag("00280403", 0x00280403, "RETIRED_SequenceOfCompressedData", "LO"));
        dicomTags.put("RETIRED_DetailsOfCoefficients", new DicomTag("00280404", 0x00280404, "RETIRED_DetailsOfCoefficients", "AT"));
        dicomTags.put("RETIRED_DCTLabel", new DicomTag("00280700", 0x00280700, "RETIRED_DCTLabel", "LO"));
        dicomTags.put("RETIRED_DataBlockDescription", new DicomTag("00280701", 0x00280701, "RETIRED_DataBlockDescription", "CS"));
        dicomTags.put("RETIRED_DataBlock", new DicomTag("00280702", 0x00280702, "RETIRED_DataBlock", "AT"));
        dicomTags.put("RETIRED_NormalizationFactorFormat", new DicomTag("00280710", 0x00280710, "RETIRED_NormalizationFactorFormat", "US"));
        dicomTags.put("RETIRED_ZonalMapNumberFormat", new DicomTag("00280720", 0x00280720, "RETIRED_ZonalMapNumberFormat", "US"));
        dicomTags.put("RETIRED_ZonalMapLocation", new DicomTag("00280721", 0x00280721, "RETIRED_ZonalMapLocation", "AT"));
        dicomTags.put("RETIRED_ZonalMapFormat", new DicomTag("00280722", 0x00280722, "RETIRED_ZonalMapFormat", "US"));
        dicomTags.put("RETIRED_AdaptiveMapFormat", new DicomTag("00280730", 0x00280730, "RETIRED_AdaptiveMapFormat", "US"));
        dicomTags.put("RETIRED_CodeNumberFormat", new DicomTag("00280740", 0x00280740, "RETIRED_CodeNumberFormat", "US"));
        dicomTags.put("RETIRED_GrayScale", new DicomTag("00281080", 0x00281080, "RETIRED_GrayScale", "CS"));
        dicomTags.put("RETIRED_GrayLookupTableDescriptor", new DicomTag("00281100", 0x00281100, "RETIRED_GrayLookupTableDescriptor", US_OR_SS));
        dicomTags.put("RETIRED_LargeRedPaletteColorLookupTableDescriptor", new DicomTag("00281111", 0x00281111, "RETIRED_LargeRedPaletteColorLookupTableDescriptor", US_OR_SS));
        dicomTags.put("RETIRED_LargeGreenPaletteColorLookupTableDescriptor", new DicomTag("00281112", 0x00281112, "RETIRED_LargeGreenPaletteColorLookupTableDescriptor", US_OR_SS));
        dicomTags.put("RETIRED_LargeBluePaletteColorLookupTableDescriptor", new DicomTag("00281113", 0x00281113, "RETIRED_LargeBluePaletteColorLookupTableDescriptor", US_OR_SS));
        dicomTags.put("RETIRED_GrayLookupTableData", new DicomTag("00281200", 0x00281200, "RETIRED_GrayLookupTableData", US_OR_OW));
        dicomTags.put("RETIRED_LargeRedPaletteColorLookupTableData", new DicomTag("00281211", 0x00281211, "RETIRED_LargeRedPaletteColorLookupTableData", "OW"));
        dicomTags.put("RETIRED_LargeGreenPaletteColorLookupTableData", new DicomTag("00281212", 0x00281212, "RETIRED_LargeGreenPaletteColorLookupTableData", "OW"));
        dicomTags.put("RETIRED_LargeBluePaletteColorLookupTableData", new DicomTag("00281213", 0x00281213, "RETIRED_LargeBluePaletteColorLookupTableData", "OW"));
        dicomTags.put("RETIRED_LargePaletteColorLookupTableUID", new DicomTag("00281214", 0x00281214, "RETIRED_LargePaletteColorLookupTableUID", "UI"));
        dicomTags.put("RETIRED_ImagePresentationComments", new DicomTag("00284000", 0x00284000, "RETIRED_ImagePresentationComments", "LT"));
        dicomTags.put("RETIRED_BiPlaneAcquisitionSequence", new DicomTag("00285000", 0x00285000, "RETIRED_BiPlaneAcquisitionSequence", "SQ"));
        dicomTags.put("RETIRED_MaskPointers", new DicomTag("00286030", 0x00286030, "RETIRED_MaskPointers", "US"));
        dicomTags.put("RETIRED_LargestMonochromePixelValue", new DicomTag("00289099", 0x00289099, "RETIRED_LargestMonochromePixelValue", "US"));
        dicomTags.put("RETIRED_RowsForNthOrderCoefficients", new DicomTag("00280410", 0x00280410, "RETIRED_RowsForNthOrderCoefficients", "US"));
        dicomTags.put("RETIRED_ColumnsForNthOrderCoefficients", new DicomTag("00280411", 0x00280411, "RETIRED_ColumnsForNthOrderCoefficients", "US"));
        dicomTags.put("RETIRED_CoefficientCoding", new DicomTag("00280412", 0x00280412, "RETIRED_CoefficientCoding", "LO"));
        dicomTags.put("RETIRED_CoefficientCodingPointers", new DicomTag("00280413", 0x00280413, "RETIRED_CoefficientCodingPointers", "AT"));
        dicomTags.put("RETIRED_CodeLabel", new DicomTag("00280800", 0x00280800, "RETIRED_CodeLabel", "CS"));
        dicomTags.put("RETIRED_NumberOfTables", new DicomTag("00280802", 0x00280802, "RETIRED_NumberOfTables", "US"));
        dicomTags.put("RETIRED_CodeTableLocation", new DicomTag("00280803", 0x00280803, "RETIRED_CodeTableLocation", "AT"));
        dicomTags.put("RETIRED_BitsForCodeWord", new DicomTag("00280804", 0x00280804, "RETIRED_BitsForCodeWord", "US"));
        dicomTags.put("RETIRED_ImageDataLocation", new DicomTag("00280808", 0x00280808, "RETIRED_ImageDataLocation", "AT"));
    }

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

	/** Fills the dictionary with the tags of group 0040. */
	private static void init0040Tags() {

		// The calls are independent of each other, so running this method a second time only
		// replaces each entry with an equal record. Every tag here is in group 0x0040, so every
		// tagInt is positive. The largest, 0x0040E031, is far below Integer.MAX_VALUE.
		dicomTags.put("ScheduledStationAETitle", new DicomTag("00400001", 0x00400001, "ScheduledStationAETitle", "AE"));
		dicomTags.put("ScheduledProcedureStepStartDate", new DicomTag("00400002", 0x00400002, "ScheduledProcedureStepStartDate", "DA"));
		dicomTags.put("ScheduledProcedureStepStartTime", new DicomTag("00400003", 0x00400003, "ScheduledProcedureStepStartTime", "TM"));
		dicomTags.put("ScheduledProcedureStepEndDate", new DicomTag("00400004", 0x00400004, "ScheduledProcedureStepEndDate", "DA"));
		dicomTags.put("ScheduledProcedureStepEndTime", new DicomTag("00400005", 0x00400005, "ScheduledProcedureStepEndTime", "TM"));
		dicomTags.put("ScheduledPerformingPhysicianName", new DicomTag("00400006", 0x00400006, "ScheduledPerformingPhysicianName", "PN"));
		dicomTags.put("ScheduledProcedureStepDescription", new DicomTag("00400007", 0x00400007, "ScheduledProcedureStepDescription", "LO"));
		// For "SQ" entries the record holds only the VR. Nothing about the items nested inside the
		// sequence is stored here.
		dicomTags.put("ScheduledProtocolCodeSequence", new DicomTag("00400008", 0x00400008, "ScheduledProtocolCodeSequence", "SQ"));
		dicomTags.put("ScheduledProcedureStepID", new DicomTag("00400009", 0x00400009, "ScheduledProcedureStepID", "SH"));
		dicomTags.put("StageCodeSequence", new DicomTag("0040000A", 0x0040000A, "StageCodeSequence", "SQ"));
		dicomTags.put("ScheduledPerformingPhysicianIdentificationSequence", new DicomTag("0040000B", 0x0040000B, "ScheduledPerformingPhysicianIdentificationSequence", "SQ"));
		dicomTags.put("ScheduledStationName", new DicomTag("00400010", 0x00400010, "ScheduledStationName", "SH"));
		dicomTags.put("ScheduledProcedureStepLocation", new DicomTag("00400011", 0x00400011, "ScheduledProcedureStepLocation", "SH"));
		dicomTags.put("PreMedication", new DicomTag("00400012", 0x00400012, "PreMedication", "LO"));
		dicomTags.put("ScheduledProcedureStepStatus", new DicomTag("00400020", 0x00400020, "ScheduledProcedureStepStatus", "CS"));
		dicomTags.put("OrderPlacerIdentifierSequence", new DicomTag("00400026", 0x00400026, "OrderPlacerIdentifierSequence", "SQ"));
		dicomTags.put("OrderFillerIdentifierSequence", new DicomTag("00400027", 0x00400027, "OrderFillerIdentifierSequence", "SQ"));
		dicomTags.put("LocalNamespaceEntityID", new DicomTag("00400031", 0x00400031, "LocalNamespaceEntityID", "UT"));
		dicomTags.put("UniversalEntityID", new DicomTag("00400032", 0x00400032, "UniversalEntityID", "UT"));
		dicomTags.put("UniversalEntityIDType", new DicomTag("00400033", 0x00400033, "UniversalEntityIDType", "CS"));
		dicomTags.put("IdentifierTypeCode", new DicomTag("00400035", 0x00400035, "IdentifierTypeCode", "CS"));
		dicomTags.put("AssigningFacilitySequence", new DicomTag("00400036", 0x00400036, "AssigningFacilitySequence", "SQ"));
		dicomTags.put("AssigningJurisdictionCodeSequence", new DicomTag("00400039", 0x00400039, "AssigningJurisdictionCodeSequence", "SQ"));
		dicomTags.put("AssigningAgencyOrDepartmentCodeSequence", new DicomTag("0040003A", 0x0040003A, "AssigningAgencyOrDepartmentCodeSequence", "SQ"));
		dicomTags.put("ScheduledProcedureStepSequence", new DicomTag("00400100", 0x00400100, "ScheduledProcedureStepSequence", "SQ"));
		dicomTags.put("ReferencedNonImageCompositeSOPInstanceSequence", new DicomTag("00400220", 0x00400220, "ReferencedNonImageCompositeSOPInstanceSequence", "SQ"));
		dicomTags.put("PerformedStationAETitle", new DicomTag("00400241", 0x00400241, "PerformedStationAETitle", "AE"));
		dicomTags.put("PerformedStationName", new DicomTag("00400242", 0x00400242, "PerformedStationName", "SH"));
		dicomTags.put("PerformedLocation", new DicomTag("00400243", 0x00400243, "PerformedLocation", "SH"));
		dicomTags.put("PerformedProcedureStepStartDate", new DicomTag("00400244", 0x00400244, "PerformedProcedureStepStartDate", "DA"));
		dicomTags.put("PerformedProcedureStepStartTime", new DicomTag("00400245", 0x00400245, "PerformedProcedureStepStartTime", "TM"));
		dicomTags.put("PerformedProcedureStepEndDate", new DicomTag("00400250", 0x00400250, "PerformedProcedureStepEndDate", "DA"));
		dicomTags.put("PerformedProcedureStepEndTime", new DicomTag("00400251", 0x00400251, "PerformedProcedureStepEndTime", "TM"));
		dicomTags.put("PerformedProcedureStepStatus", new DicomTag("00400252", 0x00400252, "PerformedProcedureStepStatus", "CS"));
		dicomTags.put("PerformedProcedureStepID", new DicomTag("00400253", 0x00400253, "PerformedProcedureStepID", "SH"));
		dicomTags.put("PerformedProcedureStepDescription", new DicomTag("00400254", 0x00400254, "PerformedProcedureStepDescription", "LO"));
		dicomTags.put("PerformedProcedureTypeDescription", new DicomTag("00400255", 0x00400255, "PerformedProcedureTypeDescription", "LO"));
		dicomTags.put("PerformedProtocolCodeSequence", new DicomTag("00400260", 0x00400260, "PerformedProtocolCodeSequence", "SQ"));
		dicomTags.put("PerformedProtocolType", new DicomTag("00400261", 0x00400261, "PerformedProtocolType", "CS"));
		dicomTags.put("ScheduledStepAttributesSequence", new DicomTag("00400270", 0x00400270, "ScheduledStepAttributesSequence", "SQ"));
		dicomTags.put("RequestAttributesSequence", new DicomTag("00400275", 0x00400275, "RequestAttributesSequence", "SQ"));
		dicomTags.put("CommentsOnThePerformedProcedureStep", new DicomTag("00400280", 0x00400280, "CommentsOnThePerformedProcedureStep", "ST"));
		dicomTags.put("PerformedProcedureStepDiscontinuationReasonCodeSequence", new DicomTag("00400281", 0x00400281, "PerformedProcedureStepDiscontinuationReasonCodeSequence", "SQ"));
		dicomTags.put("QuantitySequence", new DicomTag("00400293", 0x00400293, "QuantitySequence", "SQ"));
		// DS values are numbers written as text, so a reader that parses the value by this VR gets
		// a string to convert, not a binary number.
		dicomTags.put("Quantity", new DicomTag("00400294", 0x00400294, "Quantity", "DS"));
		dicomTags.put("MeasuringUnitsSequence", new DicomTag("00400295", 0x00400295, "MeasuringUnitsSequence", "SQ"));
		dicomTags.put("BillingItemSequence", new DicomTag("00400296", 0x00400296, "BillingItemSequence", "SQ"));
		dicomTags.put("TotalTimeOfFluoroscopy", new DicomTag("00400300", 0x00400300, "TotalTimeOfFluoroscopy", "US"));
		dicomTags.put("TotalNumberOfExposures", new DicomTag("00400301", 0x00400301, "TotalNumberOfExposures", "US"));
		dicomTags.put("EntranceDose", new DicomTag("00400302", 0x00400302, "EntranceDose", "US"));
		dicomTags.put("ExposedArea", new DicomTag("00400303", 0x00400303, "ExposedArea", "US"));
		dicomTags.put("DistanceSourceToEntrance", new DicomTag("00400306", 0x00400306, "DistanceSourceToEntrance", "DS"));
		dicomTags.put("DistanceSourceToSupport", new DicomTag("00400307", 0x00400307, "DistanceSourceToSupport", "DS"));
		dicomTags.put("ExposureDoseSequence", new DicomTag("0040030E", 0x0040030E, "ExposureDoseSequence", "SQ"));
		dicomTags.put("CommentsOnRadiationDose", new DicomTag("00400310", 0x00400310, "CommentsOnRadiationDose", "ST"));
		dicomTags.put("XRayOutput", new DicomTag("00400312", 0x00400312, "XRayOutput", "DS"));
		dicomTags.put("HalfValueLayer", new DicomTag("00400314", 0x00400314, "HalfValueLayer", "DS"));
		dicomTags.put("OrganDose", new DicomTag("00400316", 0x00400316, "OrganDose", "DS"));
		dicomTags.put("OrganExposed", new DicomTag("00400318", 0x00400318, "OrganExposed", "CS"));
		dicomTags.put("BillingProcedureStepSequence", new DicomTag("00400320", 0x00400320, "BillingProcedureStepSequence", "SQ"));
		dicomTags.put("FilmConsumptionSequence", new DicomTag("00400321", 0x00400321, "FilmConsumptionSequence", "SQ"));
		dicomTags.put("BillingSuppliesAndDevicesSequence", new DicomTag("00400324", 0x00400324, "BillingSuppliesAndDevicesSequence", "SQ"));
		dicomTags.put("ReferencedProcedureStepSequence", new DicomTag("00400330", 0x00400330, "ReferencedProcedureStepSequence", "SQ"));
		dicomTags.put("PerformedSeriesSequence", new DicomTag("00400340", 0x00400340, "PerformedSeriesSequence", "SQ"));
		dicomTags.put("CommentsOnTheScheduledProcedureStep", new DicomTag("00400400", 0x00400400, "CommentsOnTheScheduledProcedureStep", "LT"));
		dicomTags.put("ProtocolContextSequence", new DicomTag("00400440", 0x00400440, "ProtocolContextSequence", "SQ"));
		dicomTags.put("ContentItemModifierSequence", new DicomTag("00400441", 0x00400441, "ContentItemModifierSequence", "SQ"));
		dicomTags.put("ScheduledSpecimenSequence", new DicomTag("00400500", 0x00400500, "ScheduledSpecimenSequence", "SQ"));
		dicomTags.put("SpecimenAccessionNumber", new DicomTag("0040050A", 0x0040050A, "SpecimenAccessionNumber", "LO"));
		dicomTags.put("ContainerIdentifier", new DicomTag("00400512", 0x00400512, "ContainerIdentifier", "LO"));
		dicomTags.put("IssuerOfTheContainerIdentifierSequence", new DicomTag("00400513", 0x00400513, "IssuerOfTheContainerIdentifierSequence", "SQ"));
		dicomTags.put("AlternateContainerIdentifierSequence", new DicomTag("00400515", 0x00400515, "AlternateContainerIdentifierSequence", "SQ"));
		dicomTags.put("ContainerTypeCodeSequence", new DicomTag("00400518", 0x00400518, "ContainerTypeCodeSequence", "SQ"));
		dicomTags.put("ContainerDescription", new DicomTag("0040051A", 0x0040051A, "ContainerDescription", "LO"));
		dicomTags.put("ContainerComponentSequence", new DicomTag("00400520", 0x00400520, "ContainerComponentSequence", "SQ"));
		dicomTags.put("SpecimenSequence", new DicomTag("00400550", 0x00400550, "SpecimenSequence", "SQ"));
		dicomTags.put("SpecimenIdentifier", new DicomTag("00400551", 0x00400551, "SpecimenIdentifier", "LO"));
		dicomTags.put("SpecimenDescriptionSequenceTrial", new DicomTag("00400552", 0x00400552, "SpecimenDescriptionSequenceTrial", "SQ"));
		dicomTags.put("SpecimenDescriptionTrial", new DicomTag("00400553", 0x00400553, "SpecimenDescriptionTrial", "ST"));
		dicomTags.put("SpecimenUID", new DicomTag("00400554", 0x00400554, "SpecimenUID", "UI"));
		dicomTags.put("AcquisitionContextSequence", new DicomTag("00400555", 0x00400555, "AcquisitionContextSequence", "SQ"));
		dicomTags.put("AcquisitionContextDescription", new DicomTag("00400556", 0x00400556, "AcquisitionContextDescription", "ST"));
		// Listed ahead of 0x00400560 although its element number is larger. The order of put calls
		// has no effect on the map, because all keys differ.
		dicomTags.put("SpecimenTypeCodeSequence", new DicomTag("0040059A", 0x0040059A, "SpecimenTypeCodeSequence", "SQ"));
		dicomTags.put("SpecimenDescriptionSequence", new DicomTag("00400560", 0x00400560, "SpecimenDescriptionSequence", "SQ"));
		dicomTags.put("IssuerOfTheSpecimenIdentifierSequence", new DicomTag("00400562", 0x00400562, "IssuerOfTheSpecimenIdentifierSequence", "SQ"));
		dicomTags.put("SpecimenShortDescription", new DicomTag("00400600", 0x00400600, "SpecimenShortDescription", "LO"));
		dicomTags.put("SpecimenDetailedDescription", new DicomTag("00400602", 0x00400602, "SpecimenDetailedDescription", "UT"));
		dicomTags.put("SpecimenPreparationSequence", new DicomTag("00400610", 0x00400610, "SpecimenPreparationSequence", "SQ"));
		dicomTags.put("SpecimenPreparationStepContentItemSequence", new DicomTag("00400612", 0x00400612, "SpecimenPreparationStepContentItemSequence", "SQ"));
		dicomTags.put("SpecimenLocalizationContentItemSequence", new DicomTag("00400620", 0x00400620, "SpecimenLocalizationContentItemSequence", "SQ"));
		// Hex letters in tagHex are upper case, as here: "004006FA" pairs with 0x004006FA =
		// 4196090.
		dicomTags.put("SlideIdentifier", new DicomTag("004006FA", 0x004006FA, "SlideIdentifier", "LO"));
		dicomTags.put("WholeSlideMicroscopyImageFrameTypeSequence", new DicomTag("00400710", 0x00400710, "WholeSlideMicroscopyImageFrameTypeSequence", "SQ"));
		dicomTags.put("ImageCenterPointCoordinatesSequence", new DicomTag("0040071A", 0x0040071A, "ImageCenterPointCoordinatesSequence", "SQ"));
		dicomTags.put("XOffsetInSlideCoordinateSystem", new DicomTag("0040072A", 0x0040072A, "XOffsetInSlideCoordinateSystem", "DS"));
		dicomTags.put("YOffsetInSlideCoordinateSystem", new DicomTag("0040073A", 0x0040073A, "YOffsetInSlideCoordinateSystem", "DS"));
		dicomTags.put("ZOffsetInSlideCoordinateSystem", new DicomTag("0040074A", 0x0040074A, "ZOffsetInSlideCoordinateSystem", "DS"));
		dicomTags.put("PixelSpacingSequence", new DicomTag("004008D8", 0x004008D8, "PixelSpacingSequence", "SQ"));
		dicomTags.put("CoordinateSystemAxisCodeSequence", new DicomTag("004008DA", 0x004008DA, "CoordinateSystemAxisCodeSequence", "SQ"));
		dicomTags.put("MeasurementUnitsCodeSequence", new DicomTag("004008EA", 0x004008EA, "MeasurementUnitsCodeSequence", "SQ"));
		dicomTags.put("VitalStainCodeSequenceTrial", new DicomTag("004009F8", 0x004009F8, "VitalStainCodeSequenceTrial", "SQ"));
		dicomTags.put("RequestedProcedureID", new DicomTag("00401001", 0x00401001, "RequestedProcedureID", "SH"));
		dicomTags.put("ReasonForTheRequestedProcedure", new DicomTag("00401002", 0x00401002, "ReasonForTheRequestedProcedure", "LO"));
		dicomTags.put("RequestedProcedurePriority", new DicomTag("00401003", 0x00401003, "RequestedProcedurePriority", "SH"));
		dicomTags.put("PatientTransportArrangements", new DicomTag("00401004", 0x00401004, "PatientTransportArrangements", "LO"));
		dicomTags.put("RequestedProcedureLocation", new DicomTag("00401005", 0x00401005, "RequestedProcedureLocation", "LO"));
		dicomTags.put("PlacerOrderNumberProcedure", new DicomTag("00401006", 0x00401006, "PlacerOrderNumberProcedure", "SH"));
		dicomTags.put("FillerOrderNumberProcedure", new DicomTag("00401007", 0x00401007, "FillerOrderNumberProcedure", "SH"));
		dicomTags.put("ConfidentialityCode", new DicomTag("00401008", 0x00401008, "ConfidentialityCode", "LO"));
		dicomTags.put("ReportingPriority", new DicomTag("00401009", 0x00401009, "ReportingPriority", "SH"));
		dicomTags.put("ReasonForRequestedProcedureCodeSequence", new DicomTag("0040100A", 0x0040100A, "ReasonForRequestedProcedureCodeSequence", "SQ"));
		dicomTags.put("NamesOfIntendedRecipientsOfResults", new DicomTag("00401010", 0x00401010, "NamesOfIntendedRecipientsOfResults", "PN"));
		dicomTags.put("IntendedRecipientsOfResultsIdentificationSequence", new DicomTag("00401011", 0x00401011, "IntendedRecipientsOfResultsIdentificationSequence", "SQ"));
		dicomTags.put("ReasonForPerformedProcedureCodeSequence", new DicomTag("00401012", 0x00401012, "ReasonForPerformedProcedureCodeSequence", "SQ"));
		dicomTags.put("RequestedProcedureDescriptionTrial", new DicomTag("00401060", 0x00401060, "RequestedProcedureDescriptionTrial", "LO"));
		dicomTags.put("PersonIdentificationCodeSequence", new DicomTag("00401101", 0x00401101, "PersonIdentificationCodeSequence", "SQ"));
		dicomTags.put("PersonAddress", new DicomTag("00401102", 0x00401102, "PersonAddress", "ST"));
		dicomTags.put("PersonTelephoneNumbers", new DicomTag("00401103", 0x00401103, "PersonTelephoneNumbers", "LO"));
		dicomTags.put("PersonTelecomInformation", new DicomTag("00401104", 0x00401104, "PersonTelecomInformation", "LT"));
		dicomTags.put("RequestedProcedureComments", new DicomTag("00401400", 0x00401400, "RequestedProcedureComments", "LT"));
		dicomTags.put("ReasonForTheImagingServiceRequest", new DicomTag("00402001", 0x00402001, "ReasonForTheImagingServiceRequest", "LO"));
		dicomTags.put("IssueDateOfImagingServiceRequest", new DicomTag("00402004", 0x00402004, "IssueDateOfImagingServiceRequest", "DA"));
		dicomTags.put("IssueTimeOfImagingServiceRequest", new DicomTag("00402005", 0x00402005, "IssueTimeOfImagingServiceRequest", "TM"));
		// This keyword and the one at 0x00402016 differ only by the "Retired" suffix, and their
		// VRs differ too: SH here, LO there. They are separate keys, so both stay in the map, and
		// the caller picks one by name.
		dicomTags.put("PlacerOrderNumberImagingServiceRequestRetired", new DicomTag("00402006", 0x00402006, "PlacerOrderNumberImagingServiceRequestRetired", "SH"));
		dicomTags.put("FillerOrderNumberImagingServiceRequestRetired", new DicomTag("00402007", 0x00402007, "FillerOrderNumberImagingServiceRequestRetired", "SH"));
		dicomTags.put("OrderEnteredBy", new DicomTag("00402008", 0x00402008, "OrderEnteredBy", "PN"));
		dicomTags.put("OrderEntererLocation", new DicomTag("00402009", 0x00402009, "OrderEntererLocation", "SH"));
		dicomTags.put("OrderCallbackPhoneNumber", new DicomTag("00402010", 0x00402010, "OrderCallbackPhoneNumber", "SH"));
		dicomTags.put("OrderCallbackTelecomInformation", new DicomTag("00402011", 0x00402011, "OrderCallbackTelecomInformation", "LT"));
		// Shares its meaning-bearing words with the SH entry at 0x00402006 but has its own key and
		// VR. A lookup by this keyword never returns the other one.
		dicomTags.put("PlacerOrderNumberImagingServiceRequest", new DicomTag("00402016", 0x00402016, "PlacerOrderNumberImagingServiceRequest", "LO"));
		dicomTags.put("FillerOrderNumberImagingServiceRequest", new DicomTag("00402017", 0x00402017, "FillerOrderNumberImagingServiceRequest", "LO"));
		dicomTags.put("ImagingServiceRequestComments", new DicomTag("00402400", 0x00402400, "ImagingServiceRequestComments", "LT"));
		dicomTags.put("ConfidentialityConstraintOnPatientDataDescription", new DicomTag("00403001", 0x00403001, "ConfidentialityConstraintOnPatientDataDescription", "LO"));
		dicomTags.put("GeneralPurposeScheduledProcedureStepStatus", new DicomTag("00404001", 0x00404001, "GeneralPurposeScheduledProcedureStepStatus", "CS"));
		dicomTags.put("GeneralPurposePerformedProcedureStepStatus", new DicomTag("00404002", 0x00404002, "GeneralPurposePerformedProcedureStepStatus", "CS"));
		dicomTags.put("GeneralPurposeScheduledProcedureStepPriority", new DicomTag("00404003", 0x00404003, "GeneralPurposeScheduledProcedureStepPriority", "CS"));
		dicomTags.put("ScheduledProcessingApplicationsCodeSequence", new DicomTag("00404004", 0x00404004, "ScheduledProcessingApplicationsCodeSequence", "SQ"));
		dicomTags.put("ScheduledProcedureStepStartDateTime", new DicomTag("00404005", 0x00404005, "ScheduledProcedureStepStartDateTime", "DT"));
		dicomTags.put("MultipleCopiesFlag", new DicomTag("00404006", 0x00404006, "MultipleCopiesFlag", "CS"));
		dicomTags.put("PerformedProcessingApplicationsCodeSequence", new DicomTag("00404007", 0x00404007, "PerformedProcessingApplicationsCodeSequence", "SQ"));
		dicomTags.put("ScheduledProcedureStepExpirationDateTime", new DicomTag("00404008", 0x00404008, "ScheduledProcedureStepExpirationDateTime", "DT"));
		dicomTags.put("HumanPerformerCodeSequence", new DicomTag("00404009", 0x00404009, "HumanPerformerCodeSequence", "SQ"));
		dicomTags.put("ScheduledProcedureStepModificationDateTime", new DicomTag("00404010", 0x00404010, "ScheduledProcedureStepModificationDateTime", "DT"));
		dicomTags.put("ExpectedCompletionDateTime", new DicomTag("00404011", 0x00404011, "ExpectedCompletionDateTime", "DT"));
		dicomTags.put("ResultingGeneralPurposePerformedProcedureStepsSequence", new DicomTag("00404015", 0x00404015, "ResultingGeneralPurposePerformedProcedureStepsSequence", "SQ"));
		dicomTags.put("ReferencedGeneralPurposeScheduledProcedureStepSequence", new DicomTag("00404016", 0x00404016, "ReferencedGeneralPurposeScheduledProcedureStepSequence", "SQ"));
		dicomTags.put("ScheduledWorkitemCodeSequence", new DicomTag("00404018", 0x00404018, "ScheduledWorkitemCodeSequence", "SQ"));
		dicomTags.put("PerformedWorkitemCodeSequence", new DicomTag("00404019", 0x00404019, "PerformedWorkitemCodeSequence", "SQ"));
		dicomTags.put("InputAvailabilityFlag", new DicomTag("00404020", 0x00404020, "InputAvailabilityFlag", "CS"));
		dicomTags.put("InputInformationSequence", new DicomTag("00404021", 0x00404021, "InputInformationSequence", "SQ"));
		dicomTags.put("RelevantInformationSequence", new DicomTag("00404022", 0x00404022, "RelevantInformationSequence", "SQ"));
		dicomTags.put("ReferencedGeneralPurposeScheduledProcedureStepTransactionUID", new DicomTag("00404023", 0x00404023, "ReferencedGeneralPurposeScheduledProcedureStepTransactionUID", "UI"));
		dicomTags.put("ScheduledStationNameCodeSequence", new DicomTag("00404025", 0x00404025, "ScheduledStationNameCodeSequence", "SQ"));
		dicomTags.put("ScheduledStationClassCodeSequence", new DicomTag("00404026", 0x00404026, "ScheduledStationClassCodeSequence", "SQ"));
		dicomTags.put("ScheduledStationGeographicLocationCodeSequence", new DicomTag("00404027", 0x00404027, "ScheduledStationGeographicLocationCodeSequence", "SQ"));
		dicomTags.put("PerformedStationNameCodeSequence", new DicomTag("00404028", 0x00404028, "PerformedStationNameCodeSequence", "SQ"));
		dicomTags.put("PerformedStationClassCodeSequence", new DicomTag("00404029", 0x00404029, "PerformedStationClassCodeSequence", "SQ"));
		dicomTags.put("PerformedStationGeographicLocationCodeSequence", new DicomTag("00404030", 0x00404030, "PerformedStationGeographicLocationCodeSequence", "SQ"));
		dicomTags.put("RequestedSubsequentWorkitemCodeSequence", new DicomTag("00404031", 0x00404031, "RequestedSubsequentWorkitemCodeSequence", "SQ"));
		dicomTags.put("NonDICOMOutputCodeSequence", new DicomTag("00404032", 0x00404032, "NonDICOMOutputCodeSequence", "SQ"));
		dicomTags.put("OutputInformationSequence", new DicomTag("00404033", 0x00404033, "OutputInformationSequence", "SQ"));
		dicomTags.put("ScheduledHumanPerformersSequence", new DicomTag("00404034", 0x00404034, "ScheduledHumanPerformersSequence", "SQ"));
		dicomTags.put("ActualHumanPerformersSequence", new DicomTag("00404035", 0x00404035, "ActualHumanPerformersSequence", "SQ"));
		dicomTags.put("HumanPerformerOrganization", new DicomTag("00404036", 0x00404036, "HumanPerformerOrganization", "LO"));
		dicomTags.put("HumanPerformerName", new DicomTag("00404037", 0x00404037, "HumanPerformerName", "PN"));
		dicomTags.put("RawDataHandling", new DicomTag("00404040", 0x00404040, "RawDataHandling", "CS"));
		dicomTags.put("InputReadinessState", new DicomTag("00404041", 0x00404041, "InputReadinessState", "CS"));
		dicomTags.put("PerformedProcedureStepStartDateTime", new DicomTag("00404050", 0x00404050, "PerformedProcedureStepStartDateTime", "DT"));
		dicomTags.put("PerformedProcedureStepEndDateTime", new DicomTag("00404051", 0x00404051, "PerformedProcedureStepEndDateTime", "DT"));
		dicomTags.put("ProcedureStepCancellationDateTime", new DicomTag("00404052", 0x00404052, "ProcedureStepCancellationDateTime", "DT"));
		dicomTags.put("OutputDestinationSequence", new DicomTag("00404070", 0x00404070, "OutputDestinationSequence", "SQ"));
		dicomTags.put("DICOMStorageSequence", new DicomTag("00404071", 0x00404071, "DICOMStorageSequence", "SQ"));
		dicomTags.put("STOWRSStorageSequence", new DicomTag("00404072", 0x00404072, "STOWRSStorageSequence", "SQ"));
		dicomTags.put("StorageURL", new DicomTag("00404073", 0x00404073, "StorageURL", "UR"));
		dicomTags.put("XDSStorageSequence", new DicomTag("00404074", 0x00404074, "XDSStorageSequence", "SQ"));
		// Distinct from the "EntranceDose" entry at 0x00400302, which has VR US where this one has
		// DS. Both stay in the map because their keywords differ.
		dicomTags.put("EntranceDoseInmGy", new DicomTag("00408302", 0x00408302, "EntranceDoseInmGy", "DS"));
		dicomTags.put("EntranceDoseDerivation", new DicomTag("00408303", 0x00408303, "EntranceDoseDerivation", "CS"));
		dicomTags.put("ParametricMapFrameTypeSequence", new DicomTag("00409092", 0x00409092, "ParametricMapFrameTypeSequence", "SQ"));
		dicomTags.put("ReferencedImageRealWorldValueMappingSequence", new DicomTag("00409094", 0x00409094, "ReferencedImageRealWorldValueMappingSequence", "SQ"));
		dicomTags.put("RealWorldValueMappingSequence", new DicomTag("00409096", 0x00409096, "RealWorldValueMappingSequence", "SQ"));
		dicomTags.put("PixelValueMappingCodeSequence", new DicomTag("00409098", 0x00409098, "PixelValueMappingCodeSequence", "SQ"));
		dicomTags.put("LUTLabel", new DicomTag("00409210", 0x00409210, "LUTLabel", "SH"));
		// The value representation here is the text "US or SS", not a two-letter code.
		// RealWorldValueFirstValueMapped below carries the same text. Code that compares or
		// switches on valueRepresentation must handle this longer value, because it matches
		// neither "US" nor "SS".
		dicomTags.put("RealWorldValueLastValueMapped", new DicomTag("00409211", 0x00409211, "RealWorldValueLastValueMapped", "US or SS"));
		dicomTags.put("RealWorldValueLUTData", new DicomTag("00409212", 0x00409212, "RealWorldValueLUTData", "FD"));
		dicomTags.put("DoubleFloatRealWorldValueLastValueMapped", new DicomTag("00409213", 0x00409213, "DoubleFloatRealWorldValueLastValueMapped", "FD"));
		dicomTags.put("DoubleFloatRealWorldValueFirstValueMapped", new DicomTag("00409214", 0x00409214, "DoubleFloatRealWorldValueFirstValueMapped", "FD"));
		dicomTags.put("RealWorldValueFirstValueMapped", new DicomTag("00409216", 0x00409216, "RealWorldValueFirstValueMapped", "US or SS"));
		dicomTags.put("QuantityDefinitionSequence", new DicomTag("00409220", 0x00409220, "QuantityDefinitionSequence", "SQ"));
		dicomTags.put("RealWorldValueIntercept", new DicomTag("00409224", 0x00409224, "RealWorldValueIntercept", "FD"));
		dicomTags.put("RealWorldValueSlope", new DicomTag("00409225", 0x00409225, "RealWorldValueSlope", "FD"));
		dicomTags.put("FindingsFlagTrial", new DicomTag("0040A007", 0x0040A007, "FindingsFlagTrial", "CS"));
		dicomTags.put("RelationshipType", new DicomTag("0040A010", 0x0040A010, "RelationshipType", "CS"));
		dicomTags.put("FindingsSequenceTrial", new DicomTag("0040A020", 0x0040A020, "FindingsSequenceTrial", "SQ"));
		dicomTags.put("FindingsGroupUIDTrial", new DicomTag("0040A021", 0x0040A021, "FindingsGroupUIDTrial", "UI"));
		dicomTags.put("ReferencedFindingsGroupUIDTrial", new DicomTag("0040A022", 0x0040A022, "ReferencedFindingsGroupUIDTrial", "UI"));
		dicomTags.put("FindingsGroupRecordingDateTrial", new DicomTag("0040A023", 0x0040A023, "FindingsGroupRecordingDateTrial", "DA"));
		dicomTags.put("FindingsGroupRecordingTimeTrial", new DicomTag("0040A024", 0x0040A024, "FindingsGroupRecordingTimeTrial", "TM"));
		dicomTags.put("FindingsSourceCategoryCodeSequenceTrial", new DicomTag("0040A026", 0x0040A026, "FindingsSourceCategoryCodeSequenceTrial", "SQ"));
		dicomTags.put("VerifyingOrganization", new DicomTag("0040A027", 0x0040A027, "VerifyingOrganization", "LO"));
		dicomTags.put("DocumentingOrganizationIdentifierCodeSequenceTrial", new DicomTag("0040A028", 0x0040A028, "DocumentingOrganizationIdentifierCodeSequenceTrial", "SQ"));
		dicomTags.put("VerificationDateTime", new DicomTag("0040A030", 0x0040A030, "VerificationDateTime", "DT"));
		dicomTags.put("ObservationDateTime", new DicomTag("0040A032", 0x0040A032, "ObservationDateTime", "DT"));
		dicomTags.put("ObservationStartDateTime", new DicomTag("0040A033", 0x0040A033, "ObservationStartDateTime", "DT"));
		dicomTags.put("EffectiveStartDateTime", new DicomTag("0040A034", 0x0040A034, "EffectiveStartDateTime", "DT"));
		dicomTags.put("EffectiveStopDateTime", new DicomTag("0040A035", 0x0040A035, "EffectiveStopDateTime", "DT"));
		dicomTags.put("ValueType", new DicomTag("0040A040", 0x0040A040, "ValueType", "CS"));
		dicomTags.put("ConceptNameCodeSequence", new DicomTag("0040A043", 0x0040A043, "ConceptNameCodeSequence", "SQ"));
		dicomTags.put("MeasurementPrecisionDescriptionTrial", new DicomTag("0040A047", 0x0040A047, "MeasurementPrecisionDescriptionTrial", "LO"));
		dicomTags.put("ContinuityOfContent", new DicomTag("0040A050", 0x0040A050, "ContinuityOfContent", "CS"));
		dicomTags.put("UrgencyOrPriorityAlertsTrial", new DicomTag("0040A057", 0x0040A057, "UrgencyOrPriorityAlertsTrial", "CS"));
		dicomTags.put("SequencingIndicatorTrial", new DicomTag("0040A060", 0x0040A060, "SequencingIndicatorTrial", "LO"));
		dicomTags.put("DocumentIdentifierCodeSequenceTrial", new DicomTag("0040A066", 0x0040A066, "DocumentIdentifierCodeSequenceTrial", "SQ"));
		dicomTags.put("DocumentAuthorTrial", new DicomTag("0040A067", 0x0040A067, "DocumentAuthorTrial", "PN"));
		dicomTags.put("DocumentAuthorIdentifierCodeSequenceTrial", new DicomTag("0040A068", 0x0040A068, "DocumentAuthorIdentifierCodeSequenceTrial", "SQ"));
		dicomTags.put("IdentifierCodeSequenceTrial", new DicomTag("0040A070", 0x0040A070, "IdentifierCodeSequenceTrial", "SQ"));
		dicomTags.put("VerifyingObserverSequence", new DicomTag("0040A073", 0x0040A073, "VerifyingObserverSequence", "SQ"));
		// OB marks a value of raw bytes, so code that reads values by VR should not decode this
		// one as text. The same applies to ObjectDirectoryBinaryIdentifierTrial below.
		dicomTags.put("ObjectBinaryIdentifierTrial", new DicomTag("0040A074", 0x0040A074, "ObjectBinaryIdentifierTrial", "OB"));
		dicomTags.put("VerifyingObserverName", new DicomTag("0040A075", 0x0040A075, "VerifyingObserverName", "PN"));
		dicomTags.put("DocumentingObserverIdentifierCodeSequenceTrial", new DicomTag("0040A076", 0x0040A076, "DocumentingObserverIdentifierCodeSequenceTrial", "SQ"));
		dicomTags.put("AuthorObserverSequence", new DicomTag("0040A078", 0x0040A078, "AuthorObserverSequence", "SQ"));
		dicomTags.put("ParticipantSequence", new DicomTag("0040A07A", 0x0040A07A, "ParticipantSequence", "SQ"));
		dicomTags.put("CustodialOrganizationSequence", new DicomTag("0040A07C", 0x0040A07C, "CustodialOrganizationSequence", "SQ"));
		dicomTags.put("ParticipationType", new DicomTag("0040A080", 0x0040A080, "ParticipationType", "CS"));
		dicomTags.put("ParticipationDateTime", new DicomTag("0040A082", 0x0040A082, "ParticipationDateTime", "DT"));
		dicomTags.put("ObserverType", new DicomTag("0040A084", 0x0040A084, "ObserverType", "CS"));
		dicomTags.put("ProcedureIdentifierCodeSequenceTrial", new DicomTag("0040A085", 0x0040A085, "ProcedureIdentifierCodeSequenceTrial", "SQ"));
		dicomTags.put("VerifyingObserverIdentificationCodeSequence", new DicomTag("0040A088", 0x0040A088, "VerifyingObserverIdentificationCodeSequence", "SQ"));
		dicomTags.put("ObjectDirectoryBinaryIdentifierTrial", new DicomTag("0040A089", 0x0040A089, "ObjectDirectoryBinaryIdentifierTrial", "OB"));
		dicomTags.put("EquivalentCDADocumentSequence", new DicomTag("0040A090", 0x0040A090, "EquivalentCDADocumentSequence", "SQ"));
		dicomTags.put("ReferencedWaveformChannels", new DicomTag("0040A0B0", 0x0040A0B0, "ReferencedWaveformChannels", "US"));
		dicomTags.put("DateOfDocumentOrVerbalTransactionTrial", new DicomTag("0040A110", 0x0040A110, "DateOfDocumentOrVerbalTransactionTrial", "DA"));
		dicomTags.put("TimeOfDocumentCreationOrVerbalTransactionTrial", new DicomTag("0040A112", 0x0040A112, "TimeOfDocumentCreationOrVerbalTransactionTrial", "TM"));
		// "DateTime", "Date", "Time", "PersonName" and "UID" are plain words used as keywords. A
		// lookup with any of these strings returns the group 0x0040 tag given here, because the
		// map holds only one entry per keyword.
		dicomTags.put("DateTime", new DicomTag("0040A120", 0x0040A120, "DateTime", "DT"));
		dicomTags.put("Date", new DicomTag("0040A121", 0x0040A121, "Date", "DA"));
		dicomTags.put("Time", new DicomTag("0040A122", 0x0040A122, "Time", "TM"));
		dicomTags.put("PersonName", new DicomTag("0040A123", 0x0040A123, "PersonName", "PN"));
		dicomTags.put("UID", new DicomTag("0040A124", 0x0040A124, "UID", "UI"));
		dicomTags.put("ReportStatusIDTrial", new DicomTag("0040A125", 0x0040A125, "ReportStatusIDTrial", "CS"));
		dicomTags.put("TemporalRangeType", new DicomTag("0040A130", 0x0040A130, "TemporalRangeType", "CS"));
		dicomTags.put("ReferencedSamplePositions", new DicomTag("0040A132", 0x0040A132, "ReferencedSamplePositions", "UL"));
		dicomTags.put("ReferencedFrameNumbers", new DicomTag("0040A136", 0x0040A136, "ReferencedFrameNumbers", "US"));
		dicomTags.put("ReferencedTimeOffsets", new DicomTag("0040A138", 0x0040A138, "ReferencedTimeOffsets", "DS"));
		dicomTags.put("ReferencedDateTime", new DicomTag("0040A13A", 0x0040A13A, "ReferencedDateTime", "DT"));
		dicomTags.put("TextValue", new DicomTag("0040A160", 0x0040A160, "TextValue", "UT"));
		dicomTags.put("FloatingPointValue", new DicomTag("0040A161", 0x0040A161, "FloatingPointValue", "FD"));
		dicomTags.put("RationalNumeratorValue", new DicomTag("0040A162", 0x0040A162, "RationalNumeratorValue", "SL"));
		dicomTags.put("RationalDenominatorValue", new DicomTag("0040A163", 0x0040A163, "RationalDenominatorValue", "UL"));
		dicomTags.put("ObservationCategoryCodeSequenceTrial", new DicomTag("0040A167", 0x0040A167, "ObservationCategoryCodeSequenceTrial", "SQ"));
		dicomTags.put("ConceptCodeSequence", new DicomTag("0040A168", 0x0040A168, "ConceptCodeSequence", "SQ"));
		dicomTags.put("BibliographicCitationTrial", new DicomTag("0040A16A", 0x0040A16A, "BibliographicCitationTrial", "ST"));
		dicomTags.put("PurposeOfReferenceCodeSequence", new DicomTag("0040A170", 0x0040A170, "PurposeOfReferenceCodeSequence", "SQ"));
		dicomTags.put("ObservationUID", new DicomTag("0040A171", 0x0040A171, "ObservationUID", "UI"));
		dicomTags.put("ReferencedObservationUIDTrial", new DicomTag("0040A172", 0x0040A172, "ReferencedObservationUIDTrial", "UI"));
		dicomTags.put("ReferencedObservationClassTrial", new DicomTag("0040A173", 0x0040A173, "ReferencedObservationClassTrial", "CS"));
		dicomTags.put("ReferencedObjectObservationClassTrial", new DicomTag("0040A174", 0x0040A174, "ReferencedObjectObservationClassTrial", "CS"));
		dicomTags.put("AnnotationGroupNumber", new DicomTag("0040A180", 0x0040A180, "AnnotationGroupNumber", "US"));
		dicomTags.put("ObservationDateTrial", new DicomTag("0040A192", 0x0040A192, "ObservationDateTrial", "DA"));
		dicomTags.put("ObservationTimeTrial", new DicomTag("0040A193", 0x0040A193, "ObservationTimeTrial", "TM"));
		dicomTags.put("MeasurementAutomationTrial", new DicomTag("0040A194", 0x0040A194, "MeasurementAutomationTrial", "CS"));
		dicomTags.put("ModifierCodeSequence", new DicomTag("0040A195", 0x0040A195, "ModifierCodeSequence", "SQ"));
		dicomTags.put("IdentificationDescriptionTrial", new DicomTag("0040A224", 0x0040A224, "IdentificationDescriptionTrial", "ST"));
		dicomTags.put("CoordinatesSetGeometricTypeTrial", new DicomTag("0040A290", 0x0040A290, "CoordinatesSetGeometricTypeTrial", "CS"));
		dicomTags.put("AlgorithmCodeSequenceTrial", new DicomTag("0040A296", 0x0040A296, "AlgorithmCodeSequenceTrial", "SQ"));
		dicomTags.put("AlgorithmDescriptionTrial", new DicomTag("0040A297", 0x0040A297, "AlgorithmDescriptionTrial", "ST"));
		dicomTags.put("PixelCoordinatesSetTrial", new DicomTag("0040A29A", 0x0040A29A, "PixelCoordinatesSetTrial", "SL"));
		dicomTags.put("MeasuredValueSequence", new DicomTag("0040A300", 0x0040A300, "MeasuredValueSequence", "SQ"));
		dicomTags.put("NumericValueQualifierCodeSequence", new DicomTag("0040A301", 0x0040A301, "NumericValueQualifierCodeSequence", "SQ"));
		dicomTags.put("CurrentObserverTrial", new DicomTag("0040A307", 0x0040A307, "CurrentObserverTrial", "PN"));
		dicomTags.put("NumericValue", new DicomTag("0040A30A", 0x0040A30A, "NumericValue", "DS"));
		dicomTags.put("ReferencedAccessionSequenceTrial", new DicomTag("0040A313", 0x0040A313, "ReferencedAccessionSequenceTrial", "SQ"));
		dicomTags.put("ReportStatusCommentTrial", new DicomTag("0040A33A", 0x0040A33A, "ReportStatusCommentTrial", "ST"));
		dicomTags.put("ProcedureContextSequenceTrial", new DicomTag("0040A340", 0x0040A340, "ProcedureContextSequenceTrial", "SQ"));
		dicomTags.put("VerbalSourceTrial", new DicomTag("0040A352", 0x0040A352, "VerbalSourceTrial", "PN"));
		dicomTags.put("AddressTrial", new DicomTag("0040A353", 0x0040A353, "AddressTrial", "ST"));
		dicomTags.put("TelephoneNumberTrial", new DicomTag("0040A354", 0x0040A354, "TelephoneNumberTrial", "LO"));
		dicomTags.put("VerbalSourceIdentifierCodeSequenceTrial", new DicomTag("0040A358", 0x0040A358, "VerbalSourceIdentifierCodeSequenceTrial", "SQ"));
		dicomTags.put("PredecessorDocumentsSequence", new DicomTag("0040A360", 0x0040A360, "PredecessorDocumentsSequence", "SQ"));
		dicomTags.put("ReferencedRequestSequence", new DicomTag("0040A370", 0x0040A370, "ReferencedRequestSequence", "SQ"));
		dicomTags.put("PerformedProcedureCodeSequence", new DicomTag("0040A372", 0x0040A372, "PerformedProcedureCodeSequence", "SQ"));
		dicomTags.put("CurrentRequestedProcedureEvidenceSequence", new DicomTag("0040A375", 0x0040A375, "CurrentRequestedProcedureEvidenceSequence", "SQ"));
		dicomTags.put("ReportDetailSequenceTrial", new DicomTag("0040A380", 0x0040A380, "ReportDetailSequenceTrial", "SQ"));
		dicomTags.put("PertinentOtherEvidenceSequence", new DicomTag("0040A385", 0x0040A385, "PertinentOtherEvidenceSequence", "SQ"));
		dicomTags.put("HL7StructuredDocumentReferenceSequence", new DicomTag("0040A390", 0x0040A390, "HL7StructuredDocumentReferenceSequence", "SQ"));
		dicomTags.put("ObservationSubjectUIDTrial", new DicomTag("0040A402", 0x0040A402, "ObservationSubjectUIDTrial", "UI"));
		dicomTags.put("ObservationSubjectClassTrial", new DicomTag("0040A403", 0x0040A403, "ObservationSubjectClassTrial", "CS"));
		dicomTags.put("ObservationSubjectTypeCodeSequenceTrial", new DicomTag("0040A404", 0x0040A404, "ObservationSubjectTypeCodeSequenceTrial", "SQ"));
		dicomTags.put("CompletionFlag", new DicomTag("0040A491", 0x0040A491, "CompletionFlag", "CS"));
		dicomTags.put("CompletionFlagDescription", new DicomTag("0040A492", 0x0040A492, "CompletionFlagDescription", "LO"));
		dicomTags.put("VerificationFlag", new DicomTag("0040A493", 0x0040A493, "VerificationFlag", "CS"));
		dicomTags.put("ArchiveRequested", new DicomTag("0040A494", 0x0040A494, "ArchiveRequested", "CS"));
		dicomTags.put("PreliminaryFlag", new DicomTag("0040A496", 0x0040A496, "PreliminaryFlag", "CS"));
		dicomTags.put("ContentTemplateSequence", new DicomTag("0040A504", 0x0040A504, "ContentTemplateSequence", "SQ"));
		dicomTags.put("IdenticalDocumentsSequence", new DicomTag("0040A525", 0x0040A525, "IdenticalDocumentsSequence", "SQ"));
		dicomTags.put("ObservationSubjectContextFlagTrial", new DicomTag("0040A600", 0x0040A600, "ObservationSubjectContextFlagTrial", "CS"));
		dicomTags.put("ObserverContextFlagTrial", new DicomTag("0040A601", 0x0040A601, "ObserverContextFlagTrial", "CS"));
		dicomTags.put("ProcedureContextFlagTrial", new DicomTag("0040A603", 0x0040A603, "ProcedureContextFlagTrial", "CS"));
		dicomTags.put("ContentSequence", new DicomTag("0040A730", 0x0040A730, "ContentSequence", "SQ"));
		dicomTags.put("RelationshipSequenceTrial", new DicomTag("0040A731", 0x0040A731, "RelationshipSequenceTrial", "SQ"));
		dicomTags.put("RelationshipTypeCodeSequenceTrial", new DicomTag("0040A732", 0x0040A732, "RelationshipTypeCodeSequenceTrial", "SQ"));
		dicomTags.put("LanguageCodeSequenceTrial", new DicomTag("0040A744", 0x0040A744, "LanguageCodeSequenceTrial", "SQ"));
		dicomTags.put("TabulatedValuesSequence", new DicomTag("0040A801", 0x0040A801, "TabulatedValuesSequence", "SQ"));
		dicomTags.put("NumberOfTableRows", new DicomTag("0040A802", 0x0040A802, "NumberOfTableRows", "UL"));
		dicomTags.put("NumberOfTableColumns", new DicomTag("0040A803", 0x0040A803, "NumberOfTableColumns", "UL"));
		dicomTags.put("TableRowNumber", new DicomTag("0040A804", 0x0040A804, "TableRowNumber", "UL"));
		dicomTags.put("TableColumnNumber", new DicomTag("0040A805", 0x0040A805, "TableColumnNumber", "UL"));
		dicomTags.put("TableRowDefinitionSequence", new DicomTag("0040A806", 0x0040A806, "TableRowDefinitionSequence", "SQ"));
		dicomTags.put("TableColumnDefinitionSequence", new DicomTag("0040A807", 0x0040A807, "TableColumnDefinitionSequence", "SQ"));
		dicomTags.put("CellValuesSequence", new DicomTag("0040A808", 0x0040A808, "CellValuesSequence", "SQ"));
		dicomTags.put("UniformResourceLocatorTrial", new DicomTag("0040A992", 0x0040A992, "UniformResourceLocatorTrial", "ST"));
		dicomTags.put("WaveformAnnotationSequence", new DicomTag("0040B020", 0x0040B020, "WaveformAnnotationSequence", "SQ"));
		dicomTags.put("StructuredWaveformAnnotationSequence", new DicomTag("0040B030", 0x0040B030, "StructuredWaveformAnnotationSequence", "SQ"));
		dicomTags.put("WaveformAnnotationDisplaySelectionSequence", new DicomTag("0040B031", 0x0040B031, "WaveformAnnotationDisplaySelectionSequence", "SQ"));
		dicomTags.put("ReferencedMontageIndex", new DicomTag("0040B032", 0x0040B032, "ReferencedMontageIndex", "US"));
		dicomTags.put("WaveformTextualAnnotationSequence", new DicomTag("0040B033", 0x0040B033, "WaveformTextualAnnotationSequence", "SQ"));
		dicomTags.put("AnnotationDateTime", new DicomTag("0040B034", 0x0040B034, "AnnotationDateTime", "DT"));
		dicomTags.put("DisplayedWaveformSegmentSequence", new DicomTag("0040B035", 0x0040B035, "DisplayedWaveformSegmentSequence", "SQ"));
		dicomTags.put("SegmentDefinitionDateTime", new DicomTag("0040B036", 0x0040B036, "SegmentDefinitionDateTime", "DT"));
		dicomTags.put("MontageActivationSequence", new DicomTag("0040B037", 0x0040B037, "MontageActivationSequence", "SQ"));
		dicomTags.put("MontageActivationTimeOffset", new DicomTag("0040B038", 0x0040B038, "MontageActivationTimeOffset", "DS"));
		dicomTags.put("WaveformMontageSequence", new DicomTag("0040B039", 0x0040B039, "WaveformMontageSequence", "SQ"));
		// Related montage keywords do not share one VR: this entry and MontageChannelNumber use
		// IS, while MontageIndex and ReferencedMontageIndex use US. Callers must read the VR from
		// each entry rather than assume it from the name.
		dicomTags.put("ReferencedMontageChannelNumber", new DicomTag("0040B03A", 0x0040B03A, "ReferencedMontageChannelNumber", "IS"));
		dicomTags.put("MontageName", new DicomTag("0040B03B", 0x0040B03B, "MontageName", "LT"));
		dicomTags.put("MontageChannelSequence", new DicomTag("0040B03C", 0x0040B03C, "MontageChannelSequence", "SQ"));
		dicomTags.put("MontageIndex", new DicomTag("0040B03D", 0x0040B03D, "MontageIndex", "US"));
		dicomTags.put("MontageChannelNumber", new DicomTag("0040B03E", 0x0040B03E, "MontageChannelNumber", "IS"));
		dicomTags.put("MontageChannelLabel", new DicomTag("0040B03F", 0x0040B03F, "MontageChannelLabel", "LO"));
		dicomTags.put("MontageChannelSourceCodeSequence", new DicomTag("0040B040", 0x0040B040, "MontageChannelSourceCodeSequence", "SQ"));
		dicomTags.put("ContributingChannelSourcesSequence", new DicomTag("0040B041", 0x0040B041, "ContributingChannelSourcesSequence", "SQ"));
		dicomTags.put("ChannelWeight", new DicomTag("0040B042", 0x0040B042, "ChannelWeight", "FL"));
		dicomTags.put("TemplateIdentifier", new DicomTag("0040DB00", 0x0040DB00, "TemplateIdentifier", "CS"));
		dicomTags.put("TemplateVersion", new DicomTag("0040DB06", 0x0040DB06, "TemplateVersion", "DT"));
		dicomTags.put("TemplateLocalVersion", new DicomTag("0040DB07", 0x0040DB07, "TemplateLocalVersion", "DT"));
		dicomTags.put("TemplateExtensionFlag", new DicomTag("0040DB0B", 0x0040DB0B, "TemplateExtensionFlag", "CS"));
		dicomTags.put("TemplateExtensionOrganizationUID", new DicomTag("0040DB0C", 0x0040DB0C, "TemplateExtensionOrganizationUID", "UI"));
		dicomTags.put("TemplateExtensionCreatorUID", new DicomTag("0040DB0D", 0x0040DB0D, "TemplateExtensionCreatorUID", "UI"));
		dicomTags.put("ReferencedContentItemIdentifier", new DicomTag("0040DB73", 0x0040DB73, "ReferencedContentItemIdentifier", "UL"));
		dicomTags.put("HL7InstanceIdentifier", new DicomTag("0040E001", 0x0040E001, "HL7InstanceIdentifier", "ST"));
		dicomTags.put("HL7DocumentEffectiveTime", new DicomTag("0040E004", 0x0040E004, "HL7DocumentEffectiveTime", "DT"));
		dicomTags.put("HL7DocumentTypeCodeSequence", new DicomTag("0040E006", 0x0040E006, "HL7DocumentTypeCodeSequence", "SQ"));
		dicomTags.put("DocumentClassCodeSequence", new DicomTag("0040E008", 0x0040E008, "DocumentClassCodeSequence", "SQ"));
		dicomTags.put("RetrieveURI", new DicomTag("0040E010", 0x0040E010, "RetrieveURI", "UR"));
		dicomTags.put("RetrieveLocationUID", new DicomTag("0040E011", 0x0040E011, "RetrieveLocationUID", "UI"));
		dicomTags.put("TypeOfInstances", new DicomTag("0040E020", 0x0040E020, "TypeOfInstances", "CS"));
		dicomTags.put("DICOMRetrievalSequence", new DicomTag("0040E021", 0x0040E021, "DICOMRetrievalSequence", "SQ"));
		dicomTags.put("DICOMMediaRetrievalSequence", new DicomTag("0040E022", 0x0040E022, "DICOMMediaRetrievalSequence", "SQ"));
		dicomTags.put("WADORetrievalSequence", new DicomTag("0040E023", 0x0040E023, "WADORetrievalSequence", "SQ"));
		dicomTags.put("XDSRetrievalSequence", new DicomTag("0040E024", 0x0040E024, "XDSRetrievalSequence", "SQ"));
		dicomTags.put("WADORSRetrievalSequence", new DicomTag("0040E025", 0x0040E025, "WADORSRetrievalSequence", "SQ"));
		dicomTags.put("RepositoryUniqueID", new DicomTag("0040E030", 0x0040E030, "RepositoryUniqueID", "UI"));
		dicomTags.put("HomeCommunityID", new DicomTag("0040E031", 0x0040E031, "HomeCommunityID", "UI"));

	}

    /**
     * Registers group 0042 tags. Each row uses its keyword both as the map key and as the record's
     * keyword. If the two differed, the record would be found under a name it does not carry.
     */
    private static void init0042Tags() {
        // Worked example of the hex/int pairing: 0x00420010 is group 0x0042, element 0x0010, or 66
        // * 65536 + 16 = 4325392 in decimal. When adding a row, keep the hex string and the int
        // literal identical.
        dicomTags.put("DocumentTitle", new DicomTag("00420010", 0x00420010, "DocumentTitle", "ST"));
        // OB holds raw bytes rather than text, so the value is not a string like the title and
        // MIME type beside it.
        dicomTags.put("EncapsulatedDocument", new DicomTag("00420011", 0x00420011, "EncapsulatedDocument", "OB"));
        dicomTags.put("MIMETypeOfEncapsulatedDocument", new DicomTag("00420012", 0x00420012, "MIMETypeOfEncapsulatedDocument", "LO"));
        // SQ entries name sequences. Their values are lists of nested items, not single values.
        dicomTags.put("SourceInstanceSequence", new DicomTag("00420013", 0x00420013, "SourceInstanceSequence", "SQ"));
        dicomTags.put("ListOfMIMETypes", new DicomTag("00420014", 0x00420014, "ListOfMIMETypes", "LO"));
        // UL is unsigned 32-bit. Holding it in a Java int turns any value above 2147483647
        // negative.
        dicomTags.put("EncapsulatedDocumentLength", new DicomTag("00420015", 0x00420015, "EncapsulatedDocumentLength", "UL"));
    }

    /**
     * Registers group 0044 tags in ascending element order. Element numbers are not contiguous, so
     * only the listed elements are known to the map.
     */
    private static void init0044Tags() {
        dicomTags.put("ProductPackageIdentifier", new DicomTag("00440001", 0x00440001, "ProductPackageIdentifier", "ST"));
        dicomTags.put("SubstanceAdministrationApproval", new DicomTag("00440002", 0x00440002, "SubstanceAdministrationApproval", "CS"));
        dicomTags.put("ApprovalStatusFurtherDescription", new DicomTag("00440003", 0x00440003, "ApprovalStatusFurtherDescription", "LT"));
        dicomTags.put("ApprovalStatusDateTime", new DicomTag("00440004", 0x00440004, "ApprovalStatusDateTime", "DT"));
        dicomTags.put("ProductTypeCodeSequence", new DicomTag("00440007", 0x00440007, "ProductTypeCodeSequence", "SQ"));
        dicomTags.put("ProductName", new DicomTag("00440008", 0x00440008, "ProductName", "LO"));
        dicomTags.put("ProductDescription", new DicomTag("00440009", 0x00440009, "ProductDescription", "LT"));
        // Hex letters in tagHex are uppercase, matching the literal, so any string comparison
        // against tagHex must also use uppercase.
        dicomTags.put("ProductLotIdentifier", new DicomTag("0044000A", 0x0044000A, "ProductLotIdentifier", "LO"));
        dicomTags.put("ProductExpirationDateTime", new DicomTag("0044000B", 0x0044000B, "ProductExpirationDateTime", "DT"));
        dicomTags.put("SubstanceAdministrationDateTime", new DicomTag("00440010", 0x00440010, "SubstanceAdministrationDateTime", "DT"));
        dicomTags.put("SubstanceAdministrationNotes", new DicomTag("00440011", 0x00440011, "SubstanceAdministrationNotes", "LO"));
        dicomTags.put("SubstanceAdministrationDeviceID", new DicomTag("00440012", 0x00440012, "SubstanceAdministrationDeviceID", "LO"));
        dicomTags.put("ProductParameterSequence", new DicomTag("00440013", 0x00440013, "ProductParameterSequence", "SQ"));
        dicomTags.put("SubstanceAdministrationParameterSequence", new DicomTag("00440019", 0x00440019, "SubstanceAdministrationParameterSequence", "SQ"));
        dicomTags.put("ApprovalSequence", new DicomTag("00440100", 0x00440100, "ApprovalSequence", "SQ"));
        dicomTags.put("AssertionCodeSequence", new DicomTag("00440101", 0x00440101, "AssertionCodeSequence", "SQ"));
        dicomTags.put("AssertionUID", new DicomTag("00440102", 0x00440102, "AssertionUID", "UI"));
        dicomTags.put("AsserterIdentificationSequence", new DicomTag("00440103", 0x00440103, "AsserterIdentificationSequence", "SQ"));
        dicomTags.put("AssertionDateTime", new DicomTag("00440104", 0x00440104, "AssertionDateTime", "DT"));
        dicomTags.put("AssertionExpirationDateTime", new DicomTag("00440105", 0x00440105, "AssertionExpirationDateTime", "DT"));
        dicomTags.put("AssertionComments", new DicomTag("00440106", 0x00440106, "AssertionComments", "UT"));
        dicomTags.put("RelatedAssertionSequence", new DicomTag("00440107", 0x00440107, "RelatedAssertionSequence", "SQ"));
        dicomTags.put("ReferencedAssertionUID", new DicomTag("00440108", 0x00440108, "ReferencedAssertionUID", "UI"));
        dicomTags.put("ApprovalSubjectSequence", new DicomTag("00440109", 0x00440109, "ApprovalSubjectSequence", "SQ"));
        dicomTags.put("OrganizationalRoleCodeSequence", new DicomTag("0044010A", 0x0044010A, "OrganizationalRoleCodeSequence", "SQ"));
    }

    /**
     * Registers group 0046 tags, the largest group here. Rows stay in ascending tag order. Because
     * HashMap ignores insertion order, this ordering only helps reading and spotting duplicate
     * keywords.
     */
    private static void init0046Tags() {
        dicomTags.put("LensDescription", new DicomTag("00460012", 0x00460012, "LensDescription", "LO"));
        dicomTags.put("RightLensSequence", new DicomTag("00460014", 0x00460014, "RightLensSequence", "SQ"));
        dicomTags.put("LeftLensSequence", new DicomTag("00460015", 0x00460015, "LeftLensSequence", "SQ"));
        dicomTags.put("UnspecifiedLateralityLensSequence", new DicomTag("00460016", 0x00460016, "UnspecifiedLateralityLensSequence", "SQ"));
        dicomTags.put("CylinderSequence", new DicomTag("00460018", 0x00460018, "CylinderSequence", "SQ"));
        dicomTags.put("PrismSequence", new DicomTag("00460028", 0x00460028, "PrismSequence", "SQ"));
        dicomTags.put("HorizontalPrismPower", new DicomTag("00460030", 0x00460030, "HorizontalPrismPower", "FD"));
        dicomTags.put("HorizontalPrismBase", new DicomTag("00460032", 0x00460032, "HorizontalPrismBase", "CS"));
        dicomTags.put("VerticalPrismPower", new DicomTag("00460034", 0x00460034, "VerticalPrismPower", "FD"));
        dicomTags.put("VerticalPrismBase", new DicomTag("00460036", 0x00460036, "VerticalPrismBase", "CS"));
        dicomTags.put("LensSegmentType", new DicomTag("00460038", 0x00460038, "LensSegmentType", "CS"));
        dicomTags.put("OpticalTransmittance", new DicomTag("00460040", 0x00460040, "OpticalTransmittance", "FD"));
        dicomTags.put("ChannelWidth", new DicomTag("00460042", 0x00460042, "ChannelWidth", "FD"));
        dicomTags.put("PupilSize", new DicomTag("00460044", 0x00460044, "PupilSize", "FD"));
        dicomTags.put("CornealSize", new DicomTag("00460046", 0x00460046, "CornealSize", "FD"));
        dicomTags.put("CornealSizeSequence", new DicomTag("00460047", 0x00460047, "CornealSizeSequence", "SQ"));
        dicomTags.put("AutorefractionRightEyeSequence", new DicomTag("00460050", 0x00460050, "AutorefractionRightEyeSequence", "SQ"));
        dicomTags.put("AutorefractionLeftEyeSequence", new DicomTag("00460052", 0x00460052, "AutorefractionLeftEyeSequence", "SQ"));
        dicomTags.put("DistancePupillaryDistance", new DicomTag("00460060", 0x00460060, "DistancePupillaryDistance", "FD"));
        dicomTags.put("NearPupillaryDistance", new DicomTag("00460062", 0x00460062, "NearPupillaryDistance", "FD"));
        dicomTags.put("IntermediatePupillaryDistance", new DicomTag("00460063", 0x00460063, "IntermediatePupillaryDistance", "FD"));
        dicomTags.put("OtherPupillaryDistance", new DicomTag("00460064", 0x00460064, "OtherPupillaryDistance", "FD"));
        dicomTags.put("KeratometryRightEyeSequence", new DicomTag("00460070", 0x00460070, "KeratometryRightEyeSequence", "SQ"));
        dicomTags.put("KeratometryLeftEyeSequence", new DicomTag("00460071", 0x00460071, "KeratometryLeftEyeSequence", "SQ"));
        dicomTags.put("SteepKeratometricAxisSequence", new DicomTag("00460074", 0x00460074, "SteepKeratometricAxisSequence", "SQ"));
        dicomTags.put("RadiusOfCurvature", new DicomTag("00460075", 0x00460075, "RadiusOfCurvature", "FD"));
        dicomTags.put("KeratometricPower", new DicomTag("00460076", 0x00460076, "KeratometricPower", "FD"));
        dicomTags.put("KeratometricAxis", new DicomTag("00460077", 0x00460077, "KeratometricAxis", "FD"));
        dicomTags.put("FlatKeratometricAxisSequence", new DicomTag("00460080", 0x00460080, "FlatKeratometricAxisSequence", "SQ"));
        dicomTags.put("BackgroundColor", new DicomTag("00460092", 0x00460092, "BackgroundColor", "CS"));
        dicomTags.put("Optotype", new DicomTag("00460094", 0x00460094, "Optotype", "CS"));
        dicomTags.put("OptotypePresentation", new DicomTag("00460095", 0x00460095, "OptotypePresentation", "CS"));
        dicomTags.put("SubjectiveRefractionRightEyeSequence", new DicomTag("00460097", 0x00460097, "SubjectiveRefractionRightEyeSequence", "SQ"));
        dicomTags.put("SubjectiveRefractionLeftEyeSequence", new DicomTag("00460098", 0x00460098, "SubjectiveRefractionLeftEyeSequence", "SQ"));
        dicomTags.put("AddNearSequence", new DicomTag("00460100", 0x00460100, "AddNearSequence", "SQ"));
        dicomTags.put("AddIntermediateSequence", new DicomTag("00460101", 0x00460101, "AddIntermediateSequence", "SQ"));
        dicomTags.put("AddOtherSequence", new DicomTag("00460102", 0x00460102, "AddOtherSequence", "SQ"));
        dicomTags.put("AddPower", new DicomTag("00460104", 0x00460104, "AddPower", "FD"));
        dicomTags.put("ViewingDistance", new DicomTag("00460106", 0x00460106, "ViewingDistance", "FD"));
        dicomTags.put("CorneaMeasurementsSequence", new DicomTag("00460110", 0x00460110, "CorneaMeasurementsSequence", "SQ"));
        dicomTags.put("SourceOfCorneaMeasurementDataCodeSequence", new DicomTag("00460111", 0x00460111, "SourceOfCorneaMeasurementDataCodeSequence", "SQ"));
        dicomTags.put("SteepCornealAxisSequence", new DicomTag("00460112", 0x00460112, "SteepCornealAxisSequence", "SQ"));
        dicomTags.put("FlatCornealAxisSequence", new DicomTag("00460113", 0x00460113, "FlatCornealAxisSequence", "SQ"));
        dicomTags.put("CornealPower", new DicomTag("00460114", 0x00460114, "CornealPower", "FD"));
        dicomTags.put("CornealAxis", new DicomTag("00460115", 0x00460115, "CornealAxis", "FD"));
        dicomTags.put("CorneaMeasurementMethodCodeSequence", new DicomTag("00460116", 0x00460116, "CorneaMeasurementMethodCodeSequence", "SQ"));
        // The VR here is FL, a 4-byte float, while neighbours such as CornealAxis use FD, an
        // 8-byte double. The width of a value follows each tag's own VR, not its group.
        dicomTags.put("RefractiveIndexOfCornea", new DicomTag("00460117", 0x00460117, "RefractiveIndexOfCornea", "FL"));
        dicomTags.put("RefractiveIndexOfAqueousHumor", new DicomTag("00460118", 0x00460118, "RefractiveIndexOfAqueousHumor", "FL"));
        dicomTags.put("VisualAcuityTypeCodeSequence", new DicomTag("00460121", 0x00460121, "VisualAcuityTypeCodeSequence", "SQ"));
        dicomTags.put("VisualAcuityRightEyeSequence", new DicomTag("00460122", 0x00460122, "VisualAcuityRightEyeSequence", "SQ"));
        dicomTags.put("VisualAcuityLeftEyeSequence", new DicomTag("00460123", 0x00460123, "VisualAcuityLeftEyeSequence", "SQ"));
        dicomTags.put("VisualAcuityBothEyesOpenSequence", new DicomTag("00460124", 0x00460124, "VisualAcuityBothEyesOpenSequence", "SQ"));
        dicomTags.put("ViewingDistanceType", new DicomTag("00460125", 0x00460125, "ViewingDistanceType", "CS"));
        // SS is a signed 16-bit integer and the only binary integer VR in this group.
        dicomTags.put("VisualAcuityModifiers", new DicomTag("00460135", 0x00460135, "VisualAcuityModifiers", "SS"));
        dicomTags.put("DecimalVisualAcuity", new DicomTag("00460137", 0x00460137, "DecimalVisualAcuity", "FD"));
        dicomTags.put("OptotypeDetailedDefinition", new DicomTag("00460139", 0x00460139, "OptotypeDetailedDefinition", "LO"));
        dicomTags.put("ReferencedRefractiveMeasurementsSequence", new DicomTag("00460145", 0x00460145, "ReferencedRefractiveMeasurementsSequence", "SQ"));
        dicomTags.put("SpherePower", new DicomTag("00460146", 0x00460146, "SpherePower", "FD"));
        dicomTags.put("CylinderPower", new DicomTag("00460147", 0x00460147, "CylinderPower", "FD"));
        dicomTags.put("CornealTopographySurface", new DicomTag("00460201", 0x00460201, "CornealTopographySurface", "CS"));
        dicomTags.put("CornealVertexLocation", new DicomTag("00460202", 0x00460202, "CornealVertexLocation", "FL"));
        dicomTags.put("PupilCentroidXCoordinate", new DicomTag("00460203", 0x00460203, "PupilCentroidXCoordinate", "FL"));
        dicomTags.put("PupilCentroidYCoordinate", new DicomTag("00460204", 0x00460204, "PupilCentroidYCoordinate", "FL"));
        dicomTags.put("EquivalentPupilRadius", new DicomTag("00460205", 0x00460205, "EquivalentPupilRadius", "FL"));
        dicomTags.put("CornealTopographyMapTypeCodeSequence", new DicomTag("00460207", 0x00460207, "CornealTopographyMapTypeCodeSequence", "SQ"));
        // IS carries integers as text, unlike the binary FL and FD values around it.
        dicomTags.put("VerticesOfTheOutlineOfPupil", new DicomTag("00460208", 0x00460208, "VerticesOfTheOutlineOfPupil", "IS"));
        dicomTags.put("CornealTopographyMappingNormalsSequence", new DicomTag("00460210", 0x00460210, "CornealTopographyMappingNormalsSequence", "SQ"));
        dicomTags.put("MaximumCornealCurvatureSequence", new DicomTag("00460211", 0x00460211, "MaximumCornealCurvatureSequence", "SQ"));
        dicomTags.put("MaximumCornealCurvature", new DicomTag("00460212", 0x00460212, "MaximumCornealCurvature", "FL"));
        dicomTags.put("MaximumCornealCurvatureLocation", new DicomTag("00460213", 0x00460213, "MaximumCornealCurvatureLocation", "FL"));
        dicomTags.put("MinimumKeratometricSequence", new DicomTag("00460215", 0x00460215, "MinimumKeratometricSequence", "SQ"));
        dicomTags.put("SimulatedKeratometricCylinderSequence", new DicomTag("00460218", 0x00460218, "SimulatedKeratometricCylinderSequence", "SQ"));
        dicomTags.put("AverageCornealPower", new DicomTag("00460220", 0x00460220, "AverageCornealPower", "FL"));
        dicomTags.put("CornealISValue", new DicomTag("00460224", 0x00460224, "CornealISValue", "FL"));
        dicomTags.put("AnalyzedArea", new DicomTag("00460227", 0x00460227, "AnalyzedArea", "FL"));
        dicomTags.put("SurfaceRegularityIndex", new DicomTag("00460230", 0x00460230, "SurfaceRegularityIndex", "FL"));
        dicomTags.put("SurfaceAsymmetryIndex", new DicomTag("00460232", 0x00460232, "SurfaceAsymmetryIndex", "FL"));
        dicomTags.put("CornealEccentricityIndex", new DicomTag("00460234", 0x00460234, "CornealEccentricityIndex", "FL"));
        dicomTags.put("KeratoconusPredictionIndex", new DicomTag("00460236", 0x00460236, "KeratoconusPredictionIndex", "FL"));
        dicomTags.put("DecimalPotentialVisualAcuity", new DicomTag("00460238", 0x00460238, "DecimalPotentialVisualAcuity", "FL"));
        dicomTags.put("CornealTopographyMapQualityEvaluation", new DicomTag("00460242", 0x00460242, "CornealTopographyMapQualityEvaluation", "CS"));
        dicomTags.put("SourceImageCornealProcessedDataSequence", new DicomTag("00460244", 0x00460244, "SourceImageCornealProcessedDataSequence", "SQ"));
        dicomTags.put("CornealPointLocation", new DicomTag("00460247", 0x00460247, "CornealPointLocation", "FL"));
        dicomTags.put("CornealPointEstimated", new DicomTag("00460248", 0x00460248, "CornealPointEstimated", "CS"));
        dicomTags.put("AxialPower", new DicomTag("00460249", 0x00460249, "AxialPower", "FL"));
        dicomTags.put("TangentialPower", new DicomTag("00460250", 0x00460250, "TangentialPower", "FL"));
        dicomTags.put("RefractivePower", new DicomTag("00460251", 0x00460251, "RefractivePower", "FL"));
        dicomTags.put("RelativeElevation", new DicomTag("00460252", 0x00460252, "RelativeElevation", "FL"));
        dicomTags.put("CornealWavefront", new DicomTag("00460253", 0x00460253, "CornealWavefront", "FL"));
    }

    // Registers the group 0048 tags.
    private static void init0048Tags() {
        dicomTags.put("ImagedVolumeWidth", new DicomTag("00480001", 0x00480001, "ImagedVolumeWidth", "FL"));
        dicomTags.put("ImagedVolumeHeight", new DicomTag("00480002", 0x00480002, "ImagedVolumeHeight", "FL"));
        dicomTags.put("ImagedVolumeDepth", new DicomTag("00480003", 0x00480003, "ImagedVolumeDepth", "FL"));
        dicomTags.put("TotalPixelMatrixColumns", new DicomTag("00480006", 0x00480006, "TotalPixelMatrixColumns", "UL"));
        dicomTags.put("TotalPixelMatrixRows", new DicomTag("00480007", 0x00480007, "TotalPixelMatrixRows", "UL"));
        dicomTags.put("TotalPixelMatrixOriginSequence", new DicomTag("00480008", 0x00480008, "TotalPixelMatrixOriginSequence", "SQ"));
        dicomTags.put("SpecimenLabelInImage", new DicomTag("00480010", 0x00480010, "SpecimenLabelInImage", "CS"));
        dicomTags.put("FocusMethod", new DicomTag("00480011", 0x00480011, "FocusMethod", "CS"));
        dicomTags.put("ExtendedDepthOfField", new DicomTag("00480012", 0x00480012, "ExtendedDepthOfField", "CS"));
        dicomTags.put("NumberOfFocalPlanes", new DicomTag("00480013", 0x00480013, "NumberOfFocalPlanes", "US"));
        dicomTags.put("DistanceBetweenFocalPlanes", new DicomTag("00480014", 0x00480014, "DistanceBetweenFocalPlanes", "FL"));
        dicomTags.put("RecommendedAbsentPixelCIELabValue", new DicomTag("00480015", 0x00480015, "RecommendedAbsentPixelCIELabValue", "US"));
        dicomTags.put("IlluminatorTypeCodeSequence", new DicomTag("00480100", 0x00480100, "IlluminatorTypeCodeSequence", "SQ"));
        dicomTags.put("ImageOrientationSlide", new DicomTag("00480102", 0x00480102, "ImageOrientationSlide", "DS"));
        dicomTags.put("OpticalPathSequence", new DicomTag("00480105", 0x00480105, "OpticalPathSequence", "SQ"));
        dicomTags.put("OpticalPathIdentifier", new DicomTag("00480106", 0x00480106, "OpticalPathIdentifier", "SH"));
        dicomTags.put("OpticalPathDescription", new DicomTag("00480107", 0x00480107, "OpticalPathDescription", "ST"));
        dicomTags.put("IlluminationColorCodeSequence", new DicomTag("00480108", 0x00480108, "IlluminationColorCodeSequence", "SQ"));
        dicomTags.put("SpecimenReferenceSequence", new DicomTag("00480110", 0x00480110, "SpecimenReferenceSequence", "SQ"));
        dicomTags.put("CondenserLensPower", new DicomTag("00480111", 0x00480111, "CondenserLensPower", "DS"));
        dicomTags.put("ObjectiveLensPower", new DicomTag("00480112", 0x00480112, "ObjectiveLensPower", "DS"));
        dicomTags.put("ObjectiveLensNumericalAperture", new DicomTag("00480113", 0x00480113, "ObjectiveLensNumericalAperture", "DS"));
        dicomTags.put("PaletteColorLookupTableSequence", new DicomTag("00480120", 0x00480120, "PaletteColorLookupTableSequence", "SQ"));
        dicomTags.put("OpticalPathIdentificationSequence", new DicomTag("00480207", 0x00480207, "OpticalPathIdentificationSequence", "SQ"));
        dicomTags.put("PlanePositionSlideSequence", new DicomTag("0048021A", 0x0048021A, "PlanePositionSlideSequence", "SQ"));
        dicomTags.put("ColumnPositionInTotalImagePixelMatrix", new DicomTag("0048021E", 0x0048021E, "ColumnPositionInTotalImagePixelMatrix", "SL"));
        dicomTags.put("RowPositionInTotalImagePixelMatrix", new DicomTag("0048021F", 0x0048021F, "RowPositionInTotalImagePixelMatrix", "SL"));
        dicomTags.put("PixelOriginInterpretation", new DicomTag("00480301", 0x00480301, "PixelOriginInterpretation", "CS"));
        dicomTags.put("NumberOfOpticalPaths", new DicomTag("00480302", 0x00480302, "NumberOfOpticalPaths", "UL"));
        dicomTags.put("TotalPixelMatrixFocalPlanes", new DicomTag("00480303", 0x00480303, "TotalPixelMatrixFocalPlanes", "UL"));
        dicomTags.put("RETIRED_ReferencedImageNavigationSequence", new DicomTag("00480200", 0x00480200, "RETIRED_ReferencedImageNavigationSequence", "SQ"));
        dicomTags.put("RETIRED_TopLeftHandCornerOfLocalizerArea", new DicomTag("00480201", 0x00480201, "RETIRED_TopLeftHandCornerOfLocalizerArea", "US"));
        dicomTags.put("RETIRED_BottomRightHandCornerOfLocalizerArea", new DicomTag("00480202", 0x00480202, "RETIRED_BottomRightHandCornerOfLocalizerArea", "US"));
    }

    // Registers the group 0050 tags.
    private static void init0050Tags() {
        dicomTags.put("CalibrationImage", new DicomTag("00500004", 0x00500004, "CalibrationImage", "CS"));
        dicomTags.put("DeviceSequence", new DicomTag("00500010", 0x00500010, "DeviceSequence", "SQ"));
        dicomTags.put("ContainerComponentTypeCodeSequence", new DicomTag("00500012", 0x00500012, "ContainerComponentTypeCodeSequence", "SQ"));
        dicomTags.put("ContainerComponentThickness", new DicomTag("00500013", 0x00500013, "ContainerComponentThickness", "FD"));
        dicomTags.put("DeviceLength", new DicomTag("00500014", 0x00500014, "DeviceLength", "DS"));
        dicomTags.put("ContainerComponentWidth", new DicomTag("00500015", 0x00500015, "ContainerComponentWidth", "FD"));
        dicomTags.put("DeviceDiameter", new DicomTag("00500016", 0x00500016, "DeviceDiameter", "DS"));
        dicomTags.put("DeviceDiameterUnits", new DicomTag("00500017", 0x00500017, "DeviceDiameterUnits", "CS"));
        dicomTags.put("DeviceVolume", new DicomTag("00500018", 0x00500018, "DeviceVolume", "DS"));
        dicomTags.put("InterMarkerDistance", new DicomTag("00500019", 0x00500019, "InterMarkerDistance", "DS"));
        dicomTags.put("ContainerComponentMaterial", new DicomTag("0050001A", 0x0050001A, "ContainerComponentMaterial", "CS"));
        dicomTags.put("ContainerComponentID", new DicomTag("0050001B", 0x0050001B, "ContainerComponentID", "LO"));
        dicomTags.put("ContainerComponentLength", new DicomTag("0050001C", 0x0050001C, "ContainerComponentLength", "FD"));
        dicomTags.put("ContainerComponentDiameter", new DicomTag("0050001D", 0x0050001D, "ContainerComponentDiameter", "FD"));
        dicomTags.put("ContainerComponentDescription", new DicomTag("0050001E", 0x0050001E, "ContainerComponentDescription", "LO"));
        dicomTags.put("DeviceDescription", new DicomTag("00500020", 0x00500020, "DeviceDescription", "LO"));
        dicomTags.put("LongDeviceDescription", new DicomTag("00500021", 0x00500021, "LongDeviceDescription", "ST"));
    }

    // Registers the group 0052 tags.
    private static void init0052Tags() {
        dicomTags.put("ContrastBolusIngredientPercentByVolume", new DicomTag("00520001", 0x00520001, "ContrastBolusIngredientPercentByVolume", "FL"));
        dicomTags.put("OCTFocalDistance", new DicomTag("00520002", 0x00520002, "OCTFocalDistance", "FD"));
        dicomTags.put("BeamSpotSize", new DicomTag("00520003", 0x00520003, "BeamSpotSize", "FD"));
        dicomTags.put("EffectiveRefractiveIndex", new DicomTag("00520004", 0x00520004, "EffectiveRefractiveIndex", "FD"));
        dicomTags.put("OCTAcquisitionDomain", new DicomTag("00520006", 0x00520006, "OCTAcquisitionDomain", "CS"));
        dicomTags.put("OCTOpticalCenterWavelength", new DicomTag("00520007", 0x00520007, "OCTOpticalCenterWavelength", "FD"));
        dicomTags.put("AxialResolution", new DicomTag("00520008", 0x00520008, "AxialResolution", "FD"));
        dicomTags.put("RangingDepth", new DicomTag("00520009", 0x00520009, "RangingDepth", "FD"));
        dicomTags.put("ALineRate", new DicomTag("00520011", 0x00520011, "ALineRate", "FD"));
        dicomTags.put("ALinesPerFrame", new DicomTag("00520012", 0x00520012, "ALinesPerFrame", "US"));
        dicomTags.put("CatheterRotationalRate", new DicomTag("00520013", 0x00520013, "CatheterRotationalRate", "FD"));
        dicomTags.put("ALinePixelSpacing", new DicomTag("00520014", 0x00520014, "ALinePixelSpacing", "FD"));
        dicomTags.put("ModeOfPercutaneousAccessSequence", new DicomTag("00520016", 0x00520016, "ModeOfPercutaneousAccessSequence", "SQ"));
        dicomTags.put("IntravascularOCTFrameTypeSequence", new DicomTag("00520025", 0x00520025, "IntravascularOCTFrameTypeSequence", "SQ"));
        dicomTags.put("OCTZOffsetApplied", new DicomTag("00520026", 0x00520026, "OCTZOffsetApplied", "CS"));
        dicomTags.put("IntravascularFrameContentSequence", new DicomTag("00520027", 0x00520027, "IntravascularFrameContentSequence", "SQ"));
        dicomTags.put("IntravascularLongitudinalDistance", new DicomTag("00520028", 0x00520028, "IntravascularLongitudinalDistance", "FD"));
        dicomTags.put("IntravascularOCTFrameContentSequence", new DicomTag("00520029", 0x00520029, "IntravascularOCTFrameContentSequence", "SQ"));
        dicomTags.put("OCTZOffsetCorrection", new DicomTag("00520030", 0x00520030, "OCTZOffsetCorrection", "SS"));
        dicomTags.put("CatheterDirectionOfRotation", new DicomTag("00520031", 0x00520031, "CatheterDirectionOfRotation", "CS"));
        dicomTags.put("SeamLineLocation", new DicomTag("00520033", 0x00520033, "SeamLineLocation", "FD"));
        dicomTags.put("FirstALineLocation", new DicomTag("00520034", 0x00520034, "FirstALineLocation", "FD"));
        dicomTags.put("SeamLineIndex", new DicomTag("00520036", 0x00520036, "SeamLineIndex", "US"));
        dicomTags.put("NumberOfPaddedALines", new DicomTag("00520038", 0x00520038, "NumberOfPaddedALines", "US"));
        dicomTags.put("InterpolationType", new DicomTag("00520039", 0x00520039, "InterpolationType", "CS"));
        dicomTags.put("RefractiveIndexApplied", new DicomTag("0052003A", 0x0052003A, "RefractiveIndexApplied", "CS"));
    }

    // Registers the group 0054 tags.
    private static void init0054Tags() {
        dicomTags.put("EnergyWindowVector", new DicomTag("00540010", 0x00540010, "EnergyWindowVector", "US"));
        dicomTags.put("NumberOfEnergyWindows", new DicomTag("00540011", 0x00540011, "NumberOfEnergyWindows", "US"));
        dicomTags.put("EnergyWindowInformationSequence", new DicomTag("00540012", 0x00540012, "EnergyWindowInformationSequence", "SQ"));
        dicomTags.put("EnergyWindowRangeSequence", new DicomTag("00540013", 0x00540013, "EnergyWindowRangeSequence", "SQ"));
        dicomTags.put("EnergyWindowLowerLimit", new DicomTag("00540014", 0x00540014, "EnergyWindowLowerLimit", "DS"));
        dicomTags.put("EnergyWindowUpperLimit", new DicomTag("00540015", 0x00540015, "EnergyWindowUpperLimit", "DS"));
        dicomTags.put("RadiopharmaceuticalInformationSequence", new DicomTag("00540016", 0x00540016, "RadiopharmaceuticalInformationSequence", "SQ"));
        dicomTags.put("ResidualSyringeCounts", new DicomTag("00540017", 0x00540017, "ResidualSyringeCounts", "IS"));
        dicomTags.put("EnergyWindowName", new DicomTag("00540018", 0x00540018, "EnergyWindowName", "SH"));
        dicomTags.put("DetectorVector", new DicomTag("00540020", 0x00540020, "DetectorVector", "US"));
        dicomTags.put("NumberOfDetectors", new DicomTag("00540021", 0x00540021, "NumberOfDetectors", "US"));
        dicomTags.put("DetectorInformationSequence", new DicomTag("00540022", 0x00540022, "DetectorInformationSequence", "SQ"));
        dicomTags.put("PhaseVector", new DicomTag("00540030", 0x00540030, "PhaseVector", "US"));
        dicomTags.put("NumberOfPhases", new DicomTag("00540031", 0x00540031, "NumberOfPhases", "US"));
        dicomTags.put("PhaseInformationSequence", new DicomTag("00540032", 0x00540032, "PhaseInformationSequence", "SQ"));
        dicomTags.put("NumberOfFramesInPhase", new DicomTag("00540033", 0x00540033, "NumberOfFramesInPhase", "US"));
        dicomTags.put("PhaseDelay", new DicomTag("00540036", 0x00540036, "PhaseDelay", "IS"));
        dicomTags.put("PauseBetweenFrames", new DicomTag("00540038", 0x00540038, "PauseBetweenFrames", "IS"));
        dicomTags.put("PhaseDescription", new DicomTag("00540039", 0x00540039, "PhaseDescription", "CS"));
        dicomTags.put("RotationVector", new DicomTag("00540050", 0x00540050, "RotationVector", "US"));
        dicomTags.put("NumberOfRotations", new DicomTag("00540051", 0x00540051, "NumberOfRotations", "US"));
        dicomTags.put("RotationInformationSequence", new DicomTag("00540052", 0x00540052, "RotationInformationSequence", "SQ"));
        dicomTags.put("NumberOfFramesInRotation", new DicomTag("00540053", 0x00540053, "NumberOfFramesInRotation", "US"));
        dicomTags.put("RRIntervalVector", new DicomTag("00540060", 0x00540060, "RRIntervalVector", "US"));
        dicomTags.put("NumberOfRRIntervals", new DicomTag("00540061", 0x00540061, "NumberOfRRIntervals", "US"));
        dicomTags.put("GatedInformationSequence", new DicomTag("00540062", 0x00540062, "GatedInformationSequence", "SQ"));
        dicomTags.put("DataInformationSequence", new DicomTag("00540063", 0x00540063, "DataInformationSequence", "SQ"));
        dicomTags.put("TimeSlotVector", new DicomTag("00540070", 0x00540070, "TimeSlotVector", "US"));
        dicomTags.put("NumberOfTimeSlots", new DicomTag("00540071", 0x00540071, "NumberOfTimeSlots", "US"));
        dicomTags.put("TimeSlotInformationSequence", new DicomTag("00540072", 0x00540072, "TimeSlotInformationSequence", "SQ"));
        dicomTags.put("TimeSlotTime", new DicomTag("00540073", 0x00540073, "TimeSlotTime", "DS"));
        dicomTags.put("SliceVector", new DicomTag("00540080", 0x00540080, "SliceVector", "US"));
        dicomTags.put("NumberOfSlices", new DicomTag("00540081", 0x00540081, "NumberOfSlices", "US"));
        dicomTags.put("AngularViewVector", new DicomTag("00540090", 0x00540090, "AngularViewVector", "US"));
        dicomTags.put("TimeSliceVector", new DicomTag("00540100", 0x00540100, "TimeSliceVector", "US"));
        dicomTags.put("NumberOfTimeSlices", new DicomTag("00540101", 0x00540101, "NumberOfTimeSlices", "US"));
        dicomTags.put("StartAngle", new DicomTag("00540200", 0x00540200, "StartAngle", "DS"));
        dicomTags.put("TypeOfDetectorMotion", new DicomTag("00540202", 0x00540202, "TypeOfDetectorMotion", "CS"));
        dicomTags.put("TriggerVector", new DicomTag("00540210", 0x00540210, "TriggerVector", "IS"));
        dicomTags.put("NumberOfTriggersInPhase", new DicomTag("00540211", 0x00540211, "NumberOfTriggersInPhase", "US"));
        dicomTags.put("ViewCodeSequence", new DicomTag("00540220", 0x00540220, "ViewCodeSequence", "SQ"));
        dicomTags.put("ViewModifierCodeSequence", new DicomTag("00540222", 0x00540222, "ViewModifierCodeSequence", "SQ"));
        dicomTags.put("RadionuclideCodeSequence", new DicomTag("00540300", 0x00540300, "RadionuclideCodeSequence", "SQ"));
        dicomTags.put("AdministrationRouteCodeSequence", new DicomTag("00540302", 0x00540302, "AdministrationRouteCodeSequence", "SQ"));
        dicomTags.put("RadiopharmaceuticalCodeSequence", new DicomTag("00540304", 0x00540304, "RadiopharmaceuticalCodeSequence", "SQ"));
        dicomTags.put("CalibrationDataSequence", new DicomTag("00540306", 0x00540306, "CalibrationDataSequence", "SQ"));
        dicomTags.put("EnergyWindowNumber", new DicomTag("00540308", 0x00540308, "EnergyWindowNumber", "US"));
        dicomTags.put("ImageID", new DicomTag("00540400", 0x00540400, "ImageID", "SH"));
        dicomTags.put("PatientOrientationCodeSequence", new DicomTag("00540410", 0x00540410, "PatientOrientationCodeSequence", "SQ"));
        dicomTags.put("PatientOrientationModifierCodeSequence", new DicomTag("00540412", 0x00540412, "PatientOrientationModifierCodeSequence", "SQ"));
        dicomTags.put("PatientGantryRelationshipCodeSequence", new DicomTag("00540414", 0x00540414, "PatientGantryRelationshipCodeSequence", "SQ"));
        dicomTags.put("SliceProgressionDirection", new DicomTag("00540500", 0x00540500, "SliceProgressionDirection", "CS"));
        dicomTags.put("ScanProgressionDirection", new DicomTag("00540501", 0x00540501, "ScanProgressionDirection", "CS"));
        dicomTags.put("SeriesType", new DicomTag("00541000", 0x00541000, "SeriesType", "CS"));
        dicomTags.put("Units", new DicomTag("00541001", 0x00541001, "Units", "CS"));
        dicomTags.put("CountsSource", new DicomTag("00541002", 0x00541002, "CountsSource", "CS"));
        dicomTags.put("ReprojectionMethod", new DicomTag("00541004", 0x00541004, "ReprojectionMethod", "CS"));
        dicomTags.put("SUVType", new DicomTag("00541006", 0x00541006, "SUVType", "CS"));
        dicomTags.put("RandomsCorrectionMethod", new DicomTag("00541100", 0x00541100, "RandomsCorrectionMethod", "CS"));
        dicomTags.put("AttenuationCorrectionMethod", new DicomTag("00541101", 0x00541101, "AttenuationCorrectionMethod", "LO"));
        dicomTags.put("DecayCorrection", new DicomTag("00541102", 0x00541102, "DecayCorrection", "CS"));
        dicomTags.put("ReconstructionMethod", new DicomTag("00541103", 0x00541103, "ReconstructionMethod", "LO"));
        dicomTags.put("DetectorLinesOfResponseUsed", new DicomTag("00541104", 0x00541104, "DetectorLinesOfResponseUsed", "LO"));
        dicomTags.put("ScatterCorrectionMethod", new DicomTag("00541105", 0x00541105, "ScatterCorrectionMethod", "LO"));
        dicomTags.put("AxialAcceptance", new DicomTag("00541200", 0x00541200, "AxialAcceptance", "DS"));
        dicomTags.put("AxialMash", new DicomTag("00541201", 0x00541201, "AxialMash", "IS"));
        dicomTags.put("TransverseMash", new DicomTag("00541202", 0x00541202, "TransverseMash", "IS"));
        dicomTags.put("DetectorElementSize", new DicomTag("00541203", 0x00541203, "DetectorElementSize", "DS"));
        dicomTags.put("CoincidenceWindowWidth", new DicomTag("00541210", 0x00541210, "CoincidenceWindowWidth", "DS"));
        dicomTags.put("SecondaryCountsType", new DicomTag("00541220", 0x00541220, "SecondaryCountsType", "CS"));
        dicomTags.put("FrameReferenceTime", new DicomTag("00541300", 0x00541300, "FrameReferenceTime", "DS"));
        dicomTags.put("PrimaryPromptsCountsAccumulated", new DicomTag("00541310", 0x00541310, "PrimaryPromptsCountsAccumulated", "IS"));
        dicomTags.put("SecondaryCountsAccumulated", new DicomTag("00541311", 0x00541311, "SecondaryCountsAccumulated", "IS"));
        dicomTags.put("SliceSensitivityFactor", new DicomTag("00541320", 0x00541320, "SliceSensitivityFactor", "DS"));
        dicomTags.put("DecayFactor", new DicomTag("00541321", 0x00541321, "DecayFactor", "DS"));
        dicomTags.put("DoseCalibrationFactor", new DicomTag("00541322", 0x00541322, "DoseCalibrationFactor", "DS"));
        dicomTags.put("ScatterFractionFactor", new DicomTag("00541323", 0x00541323, "ScatterFractionFactor", "DS"));
        dicomTags.put("DeadTimeFactor", new DicomTag("00541324", 0x00541324, "DeadTimeFactor", "DS"));
        dicomTags.put("ImageIndex", new DicomTag("00541330", 0x00541330, "ImageIndex", "US"));
        dicomTags.put("RETIRED_CountsIncluded", new DicomTag("00541400", 0x00541400, "RETIRED_CountsIncluded", "CS"));
        dicomTags.put("RETIRED_DeadTimeCorrectionFlag", new DicomTag("00541401", 0x00541401, "RETIRED_DeadTimeCorrectionFlag", "CS"));
    }

	//0060 - Histogram
	private static void init0060Tags()
	{
		//0x0060, 0x3000
		dicomTags.put("HistogramSequence", new DicomTag("00603000", 0x60_3000, "HistogramSequence", "SQ"));
		//0x0060, 0x3002
		dicomTags.put("HistogramNumberOfBins", new DicomTag("00603002", 0x60_3002, "HistogramNumberOfBins", "US"));
		//0x0060, 0x3004
		dicomTags.put("HistogramFirstBinValue", new DicomTag("00603004", 0x60_3004, "HistogramFirstBinValue", "US or SS"));
		//0x0060, 0x3006
		dicomTags.put("HistogramLastBinValue", new DicomTag("00603006", 0x60_3006, "HistogramLastBinValue", "US or SS"));
		//0x0060, 0x3008
		dicomTags.put("HistogramBinWidth", new DicomTag("00603008", 0x60_3008, "HistogramBinWidth", "US"));
		//0x0060, 0x3010
		dicomTags.put("HistogramExplanation", new DicomTag("00603010", 0x60_3010, "HistogramExplanation", "LO"));
		//0x0060, 0x3020
		dicomTags.put("HistogramData", new DicomTag("00603020", 0x60_3020, "HistogramData", "UL"));
	}

	//0062 - Segmentation
	private static void init0062Tags()
	{
		//0x0062, 0x0001
		dicomTags.put("SegmentationType", new DicomTag("00620001", 0x62_0001, "SegmentationType", "CS"));
		//0x0062, 0x0002
		dicomTags.put("SegmentSequence", new DicomTag("00620002", 0x62_0002, "SegmentSequence", "SQ"));
		//0x0062, 0x0003
		dicomTags.put("SegmentedPropertyCategoryCodeSequence", new DicomTag("00620003", 0x62_0003, "SegmentedPropertyCategoryCodeSequence", "SQ"));
		//0x0062, 0x0004
		dicomTags.put("SegmentNumber", new DicomTag("00620004", 0x62_0004, "SegmentNumber", "US"));
		//0x0062, 0x0005
		dicomTags.put("SegmentLabel", new DicomTag("00620005", 0x62_0005, "SegmentLabel", "LO"));
		//0x0062, 0x0006
		dicomTags.put("SegmentDescription", new DicomTag("00620006", 0x62_0006, "SegmentDescription", "ST"));
		//0x0062, 0x0007
		dicomTags.put("SegmentationAlgorithmIdentificationSequence", new DicomTag("00620007", 0x62_0007, "SegmentationAlgorithmIdentificationSequence", "SQ"));
		//0x0062, 0x0008
		dicomTags.put("SegmentAlgorithmType", new DicomTag("00620008", 0x62_0008, "SegmentAlgorithmType", "CS"));
		//0x0062, 0x0009
		dicomTags.put("SegmentAlgorithmName", new DicomTag("00620009", 0x62_0009, "SegmentAlgorithmName", "LO"));
		//0x0062, 0x000a
		dicomTags.put("SegmentIdentificationSequence", new DicomTag("0062000A", 0x62_000a, "SegmentIdentificationSequence", "SQ"));
		//0x0062, 0x000b
		dicomTags.put("ReferencedSegmentNumber", new DicomTag("0062000B", 0x62_000b, "ReferencedSegmentNumber", "US"));
		//0x0062, 0x000c
		dicomTags.put("RecommendedDisplayGrayscaleValue", new DicomTag("0062000C", 0x62_000c, "RecommendedDisplayGrayscaleValue", "US"));
		//0x0062, 0x000d
		dicomTags.put("RecommendedDisplayCIELabValue", new DicomTag("0062000D", 0x62_000d, "RecommendedDisplayCIELabValue", "US"));
		//0x0062, 0x000e
		dicomTags.put("MaximumFractionalValue", new DicomTag("0062000E", 0x62_000e, "MaximumFractionalValue", "US"));
		//0x0062, 0x000f
		dicomTags.put("SegmentedPropertyTypeCodeSequence", new DicomTag("0062000F", 0x62_000f, "SegmentedPropertyTypeCodeSequence", "SQ"));
		//0x0062, 0x0010
		dicomTags.put("SegmentationFractionalType", new DicomTag("00620010", 0x62_0010, "SegmentationFractionalType", "CS"));
		//0x0062, 0x0011
		dicomTags.put("SegmentedPropertyTypeModifierCodeSequence", new DicomTag("00620011", 0x62_0011, "SegmentedPropertyTypeModifierCodeSequence", "SQ"));
		//0x0062, 0x0012
		dicomTags.put("UsedSegmentsSequence", new DicomTag("00620012", 0x62_0012, "UsedSegmentsSequence", "SQ"));
		//0x0062, 0x0013
		dicomTags.put("SegmentsOverlap", new DicomTag("00620013", 0x62_0013, "SegmentsOverlap", "CS"));
		//0x0062, 0x0020
		dicomTags.put("TrackingID", new DicomTag("00620020", 0x62_0020, "TrackingID", "UT"));
		//0x0062, 0x0021
		dicomTags.put("TrackingUID", new DicomTag("00620021", 0x62_0021, "TrackingUID", "UI"));
	}

	//0064 - Deformable Registration
	private static void init0064Tags()
	{
		//0x0064, 0x0002
		dicomTags.put("DeformableRegistrationSequence", new DicomTag("00640002", 0x64_0002, "DeformableRegistrationSequence", "SQ"));
		//0x0064, 0x0003
		dicomTags.put("SourceFrameOfReferenceUID", new DicomTag("00640003", 0x64_0003, "SourceFrameOfReferenceUID", "UI"));
		//0x0064, 0x0005
		dicomTags.put("DeformableRegistrationGridSequence", new DicomTag("00640005", 0x64_0005, "DeformableRegistrationGridSequence", "SQ"));
		//0x0064, 0x0007
		dicomTags.put("GridDimensions", new DicomTag("00640007", 0x64_0007, "GridDimensions", "UL"));
		//0x0064, 0x0008
		dicomTags.put("GridResolution", new DicomTag("00640008", 0x64_0008, "GridResolution", "FD"));
		//0x0064, 0x0009
		dicomTags.put("VectorGridData", new DicomTag("00640009", 0x64_0009, "VectorGridData", "OF"));
		//0x0064, 0x000f
		dicomTags.put("PreDeformationMatrixRegistrationSequence", new DicomTag("0064000F", 0x64_000f, "PreDeformationMatrixRegistrationSequence", "SQ"));
		//0x0064, 0x0010
		dicomTags.put("PostDeformationMatrixRegistrationSequence", new DicomTag("00640010", 0x64_0010, "PostDeformationMatrixRegistrationSequence", "SQ"));
	}

	//0066 - Segmented/Parametric Representations
	private static void init0066Tags()
	{
		//0x0066, 0x0001
		dicomTags.put("NumberOfSurfaces", new DicomTag("00660001", 0x66_0001, "NumberOfSurfaces", "UL"));
		//0x0066, 0x0002
		dicomTags.put("SurfaceSequence", new DicomTag("00660002", 0x66_0002, "SurfaceSequence", "SQ"));
		//0x0066, 0x0003
		dicomTags.put("SurfaceNumber", new DicomTag("00660003", 0x66_0003, "SurfaceNumber", "UL"));
		//0x0066, 0x0004
		dicomTags.put("SurfaceComments", new DicomTag("00660004", 0x66_0004, "SurfaceComments", "LT"));
		//0x0066, 0x0005
		dicomTags.put("SurfaceOffset", new DicomTag("00660005", 0x66_0005, "SurfaceOffset", "FL"));
		//0x0066, 0x0009
		dicomTags.put("SurfaceProcessing", new DicomTag("00660009", 0x66_0009, "SurfaceProcessing", "CS"));
		//0x0066, 0x000a
		dicomTags.put("SurfaceProcessingRatio", new DicomTag("0066000A", 0x66_000a, "SurfaceProcessingRatio", "FL"));
		//0x0066, 0x000b
		dicomTags.put("SurfaceProcessingDescription", new DicomTag("0066000B", 0x66_000b, "SurfaceProcessingDescription", "LO"));
		//0x0066, 0x000c
		dicomTags.put("RecommendedPresentationOpacity", new DicomTag("0066000C", 0x66_000c, "RecommendedPresentationOpacity", "FL"));
		//0x0066, 0x000d
		dicomTags.put("RecommendedPresentationType", new DicomTag("0066000D", 0x66_000d, "RecommendedPresentationType", "CS"));
		//0x0066, 0x000e
		dicomTags.put("FiniteVolume", new DicomTag("0066000E", 0x66_000e, "FiniteVolume", "CS"));
		//0x0066, 0x0010
		dicomTags.put("Manifold", new DicomTag("00660010", 0x66_0010, "Manifold", "CS"));
		//0x0066, 0x0011
		dicomTags.put("SurfacePointsSequence", new DicomTag("00660011", 0x66_0011, "SurfacePointsSequence", "SQ"));
		//0x0066, 0x0012
		dicomTags.put("SurfacePointsNormalsSequence", new DicomTag("00660012", 0x66_0012, "SurfacePointsNormalsSequence", "SQ"));
		//0x0066, 0x0013
		dicomTags.put("SurfaceMeshPrimitivesSequence", new DicomTag("00660013", 0x66_0013, "SurfaceMeshPrimitivesSequence", "SQ"));
		//0x0066, 0x0015
		dicomTags.put("NumberOfSurfacePoints", new DicomTag("00660015", 0x66_0015, "NumberOfSurfacePoints", "UL"));
		//0x0066, 0x0016
		dicomTags.put("PointCoordinatesData", new DicomTag("00660016", 0x66_0016, "PointCoordinatesData", "OF"));
		//0x0066, 0x0017
		dicomTags.put("PointPositionAccuracy", new DicomTag("00660017", 0x66_0017, "PointPositionAccuracy", "FL"));
		//0x0066, 0x0018
		dicomTags.put("MeanPointDistance", new DicomTag("00660018", 0x66_0018, "MeanPointDistance", "FL"));
		//0x0066, 0x0019
		dicomTags.put("MaximumPointDistance", new DicomTag("00660019", 0x66_0019, "MaximumPointDistance", "FL"));
		//0x0066, 0x001a
		dicomTags.put("PointsBoundingBoxCoordinates", new DicomTag("0066001A", 0x66_001a, "PointsBoundingBoxCoordinates", "FL"));
		//0x0066, 0x001b
		dicomTags.put("AxisOfRotation", new DicomTag("0066001B", 0x66_001b, "AxisOfRotation", "FL"));
		//0x0066, 0x001c
		dicomTags.put("CenterOfRotation", new DicomTag("0066001C", 0x66_001c, "CenterOfRotation", "FL"));
		//0x0066, 0x001e
		dicomTags.put("NumberOfVectors", new DicomTag("0066001E", 0x66_001e, "NumberOfVectors", "UL"));
		//0x0066, 0x001f
		dicomTags.put("VectorDimensionality", new DicomTag("0066001F", 0x66_001f, "VectorDimensionality", "US"));
		//0x0066, 0x0020
		dicomTags.put("VectorAccuracy", new DicomTag("00660020", 0x66_0020, "VectorAccuracy", "FL"));
		//0x0066, 0x0021
		dicomTags.put("VectorCoordinateData", new DicomTag("00660021", 0x66_0021, "VectorCoordinateData", "OF"));
		//0x0066, 0x0022
		dicomTags.put("DoublePointCoordinatesData", new DicomTag("00660022", 0x66_0022, "DoublePointCoordinatesData", "OD"));
		//0x0066, 0x0023
		dicomTags.put("TrianglePointIndexList", new DicomTag("00660023", 0x66_0023, "TrianglePointIndexList", "OW"));
		//0x0066, 0x0024
		dicomTags.put("EdgePointIndexList", new DicomTag("00660024", 0x66_0024, "EdgePointIndexList", "OW"));
		//0x0066, 0x0025
		dicomTags.put("VertexPointIndexList", new DicomTag("00660025", 0x66_0025, "VertexPointIndexList", "OW"));
		//0x0066, 0x0026
		dicomTags.put("TriangleStripSequence", new DicomTag("00660026", 0x66_0026, "TriangleStripSequence", "SQ"));
		//0x0066, 0x0027
		dicomTags.put("TriangleFanSequence", new DicomTag("00660027", 0x66_0027, "TriangleFanSequence", "SQ"));
		//0x0066, 0x0028
		dicomTags.put("LineSequence", new DicomTag("00660028", 0x66_0028, "LineSequence", "SQ"));
		//0x0066, 0x0029
		dicomTags.put("PrimitivePointIndexList", new DicomTag("00660029", 0x66_0029, "PrimitivePointIndexList", "OW"));
		//0x0066, 0x002a
		dicomTags.put("SurfaceCount", new DicomTag("0066002A", 0x66_002a, "SurfaceCount", "UL"));
		//0x0066, 0x002b
		dicomTags.put("ReferencedSurfaceSequence", new DicomTag("0066002B", 0x66_002b, "ReferencedSurfaceSequence", "SQ"));
		//0x0066, 0x002c
		dicomTags.put("ReferencedSurfaceNumber", new DicomTag("0066002C", 0x66_002c, "ReferencedSurfaceNumber", "UL"));
		//0x0066, 0x002d
		dicomTags.put("SegmentSurfaceGenerationAlgorithmIdentificationSequence", new DicomTag("0066002D", 0x66_002d, "SegmentSurfaceGenerationAlgorithmIdentificationSequence", "SQ"));
		//0x0066, 0x002e
		dicomTags.put("SegmentSurfaceSourceInstanceSequence", new DicomTag("0066002E", 0x66_002e, "SegmentSurfaceSourceInstanceSequence", "SQ"));
		//0x0066, 0x002f
		dicomTags.put("AlgorithmFamilyCodeSequence", new DicomTag("0066002F", 0x66_002f, "AlgorithmFamilyCodeSequence", "SQ"));
		//0x0066, 0x0030
		dicomTags.put("AlgorithmNameCodeSequence", new DicomTag("00660030", 0x66_0030, "AlgorithmNameCodeSequence", "SQ"));
		//0x0066, 0x0031
		dicomTags.put("AlgorithmVersion", new DicomTag("00660031", 0x66_0031, "AlgorithmVersion", "LO"));
		//0x0066, 0x0032
		dicomTags.put("AlgorithmParameters", new DicomTag("00660032", 0x66_0032, "AlgorithmParameters", "LT"));
		//0x0066, 0x0034
		dicomTags.put("FacetSequence", new DicomTag("00660034", 0x66_0034, "FacetSequence", "SQ"));
		//0x0066, 0x0035
		dicomTags.put("SurfaceProcessingAlgorithmIdentificationSequence", new DicomTag("00660035", 0x66_0035, "SurfaceProcessingAlgorithmIdentificationSequence", "SQ"));
		//0x0066, 0x0036
		dicomTags.put("AlgorithmName", new DicomTag("00660036", 0x66_0036, "AlgorithmName", "LO"));
		//0x0066, 0x0037
		dicomTags.put("RecommendedPointRadius", new DicomTag("00660037", 0x66_0037, "RecommendedPointRadius", "FL"));
		//0x0066, 0x0038
		dicomTags.put("RecommendedLineThickness", new DicomTag("00660038", 0x66_0038, "RecommendedLineThickness", "FL"));
		//0x0066, 0x0040
		dicomTags.put("LongPrimitivePointIndexList", new DicomTag("00660040", 0x66_0040, "LongPrimitivePointIndexList", "OL"));
		//0x0066, 0x0041
		dicomTags.put("LongTrianglePointIndexList", new DicomTag("00660041", 0x66_0041, "LongTrianglePointIndexList", "OL"));
		//0x0066, 0x0042
		dicomTags.put("LongEdgePointIndexList", new DicomTag("00660042", 0x66_0042, "LongEdgePointIndexList", "OL"));
		//0x0066, 0x0043
		dicomTags.put("LongVertexPointIndexList", new DicomTag("00660043", 0x66_0043, "LongVertexPointIndexList", "OL"));
		//0x0066, 0x0101
		dicomTags.put("TrackSetSequence", new DicomTag("00660101", 0x66_0101, "TrackSetSequence", "SQ"));
		//0x0066, 0x0102
		dicomTags.put("TrackSequence", new DicomTag("00660102", 0x66_0102, "TrackSequence", "SQ"));
		//0x0066, 0x0103
		dicomTags.put("RecommendedDisplayCIELabValueList", new DicomTag("00660103", 0x66_0103, "RecommendedDisplayCIELabValueList", "OW"));
		//0x0066, 0x0104
		dicomTags.put("TrackingAlgorithmIdentificationSequence", new DicomTag("00660104", 0x66_0104, "TrackingAlgorithmIdentificationSequence", "SQ"));
		//0x0066, 0x0105
		dicomTags.put("TrackSetNumber", new DicomTag("00660105", 0x66_0105, "TrackSetNumber", "UL"));
		//0x0066, 0x0106
		dicomTags.put("TrackSetLabel", new DicomTag("00660106", 0x66_0106, "TrackSetLabel", "LO"));
		//0x0066, 0x0107
		dicomTags.put("TrackSetDescription", new DicomTag("00660107", 0x66_0107, "TrackSetDescription", "UT"));
		//0x0066, 0x0108
		dicomTags.put("TrackSetAnatomicalTypeCodeSequence", new DicomTag("00660108", 0x66_0108, "TrackSetAnatomicalTypeCodeSequence", "SQ"));
		//0x0066, 0x0121
		dicomTags.put("MeasurementsSequence", new DicomTag("00660121", 0x66_0121, "MeasurementsSequence", "SQ"));
		//0x0066, 0x0124
		dicomTags.put("TrackSetStatisticsSequence", new DicomTag("00660124", 0x66_0124, "TrackSetStatisticsSequence", "SQ"));
		//0x0066, 0x0125
		dicomTags.put("FloatingPointValues", new DicomTag("00660125", 0x66_0125, "FloatingPointValues", "OF"));
		//0x0066, 0x0129
		dicomTags.put("TrackPointIndexList", new DicomTag("00660129", 0x66_0129, "TrackPointIndexList", "OL"));
		//0x0066, 0x0130
		dicomTags.put("TrackStatisticsSequence", new DicomTag("00660130", 0x66_0130, "TrackStatisticsSequence", "SQ"));
		//0x0066, 0x0132
		dicomTags.put("MeasurementValuesSequence", new DicomTag("00660132", 0x66_0132, "MeasurementValuesSequence", "SQ"));
		//0x0066, 0x0133
		dicomTags.put("DiffusionAcquisitionCodeSequence", new DicomTag("00660133", 0x66_0133, "DiffusionAcquisitionCodeSequence", "SQ"));
		//0x0066, 0x0134
		dicomTags.put("DiffusionModelCodeSequence", new DicomTag("00660134", 0x66_0134, "DiffusionModelCodeSequence", "SQ"));
	}

    /**
     * Registers the tags of group 0x0068. Every tag here has the upper sixteen bits 0x0068, so
     * each tagInt is 0x00680000 plus the element number.
     */
    private static void init0068Tags()
    {
        // The map key repeats the keyword field of the record, so renaming one without the other
        // leaves the entry reachable only by the old key.
        dicomTags.put("ImplantSize", new DicomTag("00686210", 0x00686210, "ImplantSize", "LO"));
        dicomTags.put("ImplantTemplateVersion", new DicomTag("00686221", 0x00686221, "ImplantTemplateVersion", "LO"));
        // Entries with VR "SQ" are sequences. Their values are nested item lists rather than a
        // single scalar.
        dicomTags.put("ReplacedImplantTemplateSequence", new DicomTag("00686222", 0x00686222, "ReplacedImplantTemplateSequence", "SQ"));
        dicomTags.put("ImplantType", new DicomTag("00686223", 0x00686223, "ImplantType", "CS"));
        dicomTags.put("DerivationImplantTemplateSequence", new DicomTag("00686224", 0x00686224, "DerivationImplantTemplateSequence", "SQ"));
        dicomTags.put("OriginalImplantTemplateSequence", new DicomTag("00686225", 0x00686225, "OriginalImplantTemplateSequence", "SQ"));
        dicomTags.put("EffectiveDateTime", new DicomTag("00686226", 0x00686226, "EffectiveDateTime", "DT"));
        dicomTags.put("ImplantTargetAnatomySequence", new DicomTag("00686230", 0x00686230, "ImplantTargetAnatomySequence", "SQ"));
        dicomTags.put("InformationFromManufacturerSequence", new DicomTag("00686260", 0x00686260, "InformationFromManufacturerSequence", "SQ"));
        dicomTags.put("NotificationFromManufacturerSequence", new DicomTag("00686265", 0x00686265, "NotificationFromManufacturerSequence", "SQ"));
        dicomTags.put("InformationIssueDateTime", new DicomTag("00686270", 0x00686270, "InformationIssueDateTime", "DT"));
        dicomTags.put("InformationSummary", new DicomTag("00686280", 0x00686280, "InformationSummary", "ST"));
        // The hex letters are upper-case ("006862A0"), so a string comparison against a lower-case
        // form of the same tag would not match, even though the int value is identical.
        dicomTags.put("ImplantRegulatoryDisapprovalCodeSequence", new DicomTag("006862A0", 0x006862A0, "ImplantRegulatoryDisapprovalCodeSequence", "SQ"));
        dicomTags.put("OverallTemplateSpatialTolerance", new DicomTag("006862A5", 0x006862A5, "OverallTemplateSpatialTolerance", "FD"));
        dicomTags.put("HPGLDocumentSequence", new DicomTag("006862C0", 0x006862C0, "HPGLDocumentSequence", "SQ"));
        dicomTags.put("HPGLDocumentID", new DicomTag("006862D0", 0x006862D0, "HPGLDocumentID", "US"));
        dicomTags.put("HPGLDocumentLabel", new DicomTag("006862D5", 0x006862D5, "HPGLDocumentLabel", "LO"));
        dicomTags.put("ViewOrientationCodeSequence", new DicomTag("006862E0", 0x006862E0, "ViewOrientationCodeSequence", "SQ"));
        dicomTags.put("ViewOrientationModifierCodeSequence", new DicomTag("006862F0", 0x006862F0, "ViewOrientationModifierCodeSequence", "SQ"));
        dicomTags.put("HPGLDocumentScaling", new DicomTag("006862F2", 0x006862F2, "HPGLDocumentScaling", "FD"));
        dicomTags.put("HPGLDocument", new DicomTag("00686300", 0x00686300, "HPGLDocument", "OB"));
        dicomTags.put("HPGLContourPenNumber", new DicomTag("00686310", 0x00686310, "HPGLContourPenNumber", "US"));
        dicomTags.put("HPGLPenSequence", new DicomTag("00686320", 0x00686320, "HPGLPenSequence", "SQ"));
        dicomTags.put("HPGLPenNumber", new DicomTag("00686330", 0x00686330, "HPGLPenNumber", "US"));
        dicomTags.put("HPGLPenLabel", new DicomTag("00686340", 0x00686340, "HPGLPenLabel", "LO"));
        dicomTags.put("HPGLPenDescription", new DicomTag("00686345", 0x00686345, "HPGLPenDescription", "ST"));
        dicomTags.put("RecommendedRotationPoint", new DicomTag("00686346", 0x00686346, "RecommendedRotationPoint", "FD"));
        dicomTags.put("BoundingRectangle", new DicomTag("00686347", 0x00686347, "BoundingRectangle", "FD"));
        dicomTags.put("ImplantTemplate3DModelSurfaceNumber", new DicomTag("00686350", 0x00686350, "ImplantTemplate3DModelSurfaceNumber", "US"));
        dicomTags.put("SurfaceModelDescriptionSequence", new DicomTag("00686360", 0x00686360, "SurfaceModelDescriptionSequence", "SQ"));
        dicomTags.put("SurfaceModelLabel", new DicomTag("00686380", 0x00686380, "SurfaceModelLabel", "LO"));
        dicomTags.put("SurfaceModelScalingFactor", new DicomTag("00686390", 0x00686390, "SurfaceModelScalingFactor", "FD"));
        dicomTags.put("MaterialsCodeSequence", new DicomTag("006863A0", 0x006863A0, "MaterialsCodeSequence", "SQ"));
        dicomTags.put("CoatingMaterialsCodeSequence", new DicomTag("006863A4", 0x006863A4, "CoatingMaterialsCodeSequence", "SQ"));
        dicomTags.put("ImplantTypeCodeSequence", new DicomTag("006863A8", 0x006863A8, "ImplantTypeCodeSequence", "SQ"));
        dicomTags.put("FixationMethodCodeSequence", new DicomTag("006863AC", 0x006863AC, "FixationMethodCodeSequence", "SQ"));
        dicomTags.put("MatingFeatureSetsSequence", new DicomTag("006863B0", 0x006863B0, "MatingFeatureSetsSequence", "SQ"));
        dicomTags.put("MatingFeatureSetID", new DicomTag("006863C0", 0x006863C0, "MatingFeatureSetID", "US"));
        dicomTags.put("MatingFeatureSetLabel", new DicomTag("006863D0", 0x006863D0, "MatingFeatureSetLabel", "LO"));
        dicomTags.put("MatingFeatureSequence", new DicomTag("006863E0", 0x006863E0, "MatingFeatureSequence", "SQ"));
        dicomTags.put("MatingFeatureID", new DicomTag("006863F0", 0x006863F0, "MatingFeatureID", "US"));
        dicomTags.put("MatingFeatureDegreeOfFreedomSequence", new DicomTag("00686400", 0x00686400, "MatingFeatureDegreeOfFreedomSequence", "SQ"));
        dicomTags.put("DegreeOfFreedomID", new DicomTag("00686410", 0x00686410, "DegreeOfFreedomID", "US"));
        dicomTags.put("DegreeOfFreedomType", new DicomTag("00686420", 0x00686420, "DegreeOfFreedomType", "CS"));
        dicomTags.put("TwoDMatingFeatureCoordinatesSequence", new DicomTag("00686430", 0x00686430, "TwoDMatingFeatureCoordinatesSequence", "SQ"));
        dicomTags.put("ReferencedHPGLDocumentID", new DicomTag("00686440", 0x00686440, "ReferencedHPGLDocumentID", "US"));
        dicomTags.put("TwoDMatingPoint", new DicomTag("00686450", 0x00686450, "TwoDMatingPoint", "FD"));
        dicomTags.put("TwoDMatingAxes", new DicomTag("00686460", 0x00686460, "TwoDMatingAxes", "FD"));
        dicomTags.put("TwoDDegreeOfFreedomSequence", new DicomTag("00686470", 0x00686470, "TwoDDegreeOfFreedomSequence", "SQ"));
        dicomTags.put("ThreeDDegreeOfFreedomAxis", new DicomTag("00686490", 0x00686490, "ThreeDDegreeOfFreedomAxis", "FD"));
        dicomTags.put("RangeOfFreedom", new DicomTag("006864A0", 0x006864A0, "RangeOfFreedom", "FD"));
        dicomTags.put("ThreeDMatingPoint", new DicomTag("006864C0", 0x006864C0, "ThreeDMatingPoint", "FD"));
        dicomTags.put("ThreeDMatingAxes", new DicomTag("006864D0", 0x006864D0, "ThreeDMatingAxes", "FD"));
        dicomTags.put("TwoDDegreeOfFreedomAxis", new DicomTag("006864F0", 0x006864F0, "TwoDDegreeOfFreedomAxis", "FD"));
        dicomTags.put("PlanningLandmarkPointSequence", new DicomTag("00686500", 0x00686500, "PlanningLandmarkPointSequence", "SQ"));
        dicomTags.put("PlanningLandmarkLineSequence", new DicomTag("00686510", 0x00686510, "PlanningLandmarkLineSequence", "SQ"));
        dicomTags.put("PlanningLandmarkPlaneSequence", new DicomTag("00686520", 0x00686520, "PlanningLandmarkPlaneSequence", "SQ"));
        dicomTags.put("PlanningLandmarkID", new DicomTag("00686530", 0x00686530, "PlanningLandmarkID", "US"));
        dicomTags.put("PlanningLandmarkDescription", new DicomTag("00686540", 0x00686540, "PlanningLandmarkDescription", "LO"));
        dicomTags.put("PlanningLandmarkIdentificationCodeSequence", new DicomTag("00686545", 0x00686545, "PlanningLandmarkIdentificationCodeSequence", "SQ"));
        dicomTags.put("TwoDPointCoordinatesSequence", new DicomTag("00686550", 0x00686550, "TwoDPointCoordinatesSequence", "SQ"));
        dicomTags.put("TwoDPointCoordinates", new DicomTag("00686560", 0x00686560, "TwoDPointCoordinates", "FD"));
        dicomTags.put("ThreeDPointCoordinates", new DicomTag("00686590", 0x00686590, "ThreeDPointCoordinates", "FD"));
        dicomTags.put("TwoDLineCoordinatesSequence", new DicomTag("006865A0", 0x006865A0, "TwoDLineCoordinatesSequence", "SQ"));
        dicomTags.put("TwoDLineCoordinates", new DicomTag("006865B0", 0x006865B0, "TwoDLineCoordinates", "FD"));
        dicomTags.put("ThreeDLineCoordinates", new DicomTag("006865D0", 0x006865D0, "ThreeDLineCoordinates", "FD"));
        dicomTags.put("TwoDPlaneCoordinatesSequence", new DicomTag("006865E0", 0x006865E0, "TwoDPlaneCoordinatesSequence", "SQ"));
        dicomTags.put("TwoDPlaneIntersection", new DicomTag("006865F0", 0x006865F0, "TwoDPlaneIntersection", "FD"));
        dicomTags.put("ThreeDPlaneOrigin", new DicomTag("00686610", 0x00686610, "ThreeDPlaneOrigin", "FD"));
        dicomTags.put("ThreeDPlaneNormal", new DicomTag("00686620", 0x00686620, "ThreeDPlaneNormal", "FD"));
        // The elements jump from the 0x66xx range to 0x7001, so entries within this group are not
        // evenly spaced. Consumers cannot rely on adjacent element numbers.
        dicomTags.put("ModelModification", new DicomTag("00687001", 0x00687001, "ModelModification", "CS"));
        dicomTags.put("ModelMirroring", new DicomTag("00687002", 0x00687002, "ModelMirroring", "CS"));
        dicomTags.put("ModelUsageCodeSequence", new DicomTag("00687003", 0x00687003, "ModelUsageCodeSequence", "SQ"));
        dicomTags.put("ModelGroupUID", new DicomTag("00687004", 0x00687004, "ModelGroupUID", "UI"));
        dicomTags.put("RelativeURIReferenceWithinEncapsulatedDocument", new DicomTag("00687005", 0x00687005, "RelativeURIReferenceWithinEncapsulatedDocument", "UR"));
    }

    /**
     * Registers the tags of group 0x006A. Elements here start at 0x0001 and run without gaps to
     * 0x0003, then from 0x0005 through 0x0011; 0x0004 has no entry.
     */
    private static void init006ATags()
    {
        dicomTags.put("AnnotationCoordinateType", new DicomTag("006A0001", 0x006A0001, "AnnotationCoordinateType", "CS"));
        dicomTags.put("AnnotationGroupSequence", new DicomTag("006A0002", 0x006A0002, "AnnotationGroupSequence", "SQ"));
        dicomTags.put("AnnotationGroupUID", new DicomTag("006A0003", 0x006A0003, "AnnotationGroupUID", "UI"));
        dicomTags.put("AnnotationGroupLabel", new DicomTag("006A0005", 0x006A0005, "AnnotationGroupLabel", "LO"));
        dicomTags.put("AnnotationGroupDescription", new DicomTag("006A0006", 0x006A0006, "AnnotationGroupDescription", "UT"));
        dicomTags.put("AnnotationGroupGenerationType", new DicomTag("006A0007", 0x006A0007, "AnnotationGroupGenerationType", "CS"));
        dicomTags.put("AnnotationGroupAlgorithmIdentificationSequence", new DicomTag("006A0008", 0x006A0008, "AnnotationGroupAlgorithmIdentificationSequence", "SQ"));
        dicomTags.put("AnnotationPropertyCategoryCodeSequence", new DicomTag("006A0009", 0x006A0009, "AnnotationPropertyCategoryCodeSequence", "SQ"));
        dicomTags.put("AnnotationPropertyTypeCodeSequence", new DicomTag("006A000A", 0x006A000A, "AnnotationPropertyTypeCodeSequence", "SQ"));
        dicomTags.put("AnnotationPropertyTypeModifierCodeSequence", new DicomTag("006A000B", 0x006A000B, "AnnotationPropertyTypeModifierCodeSequence", "SQ"));
        // tagInt is a signed Java int. Groups below 0x8000, like 0x006A here, give positive
        // values, for example 0x006A000C = 6946828. A group of 0x8000 or above would produce a
        // negative tagInt.
        dicomTags.put("NumberOfAnnotations", new DicomTag("006A000C", 0x006A000C, "NumberOfAnnotations", "UL"));
        dicomTags.put("AnnotationAppliesToAllOpticalPaths", new DicomTag("006A000D", 0x006A000D, "AnnotationAppliesToAllOpticalPaths", "CS"));
        dicomTags.put("ReferencedOpticalPathIdentifier", new DicomTag("006A000E", 0x006A000E, "ReferencedOpticalPathIdentifier", "SH"));
        dicomTags.put("AnnotationAppliesToAllZPlanes", new DicomTag("006A000F", 0x006A000F, "AnnotationAppliesToAllZPlanes", "CS"));
        dicomTags.put("CommonZCoordinateValue", new DicomTag("006A0010", 0x006A0010, "CommonZCoordinateValue", "FD"));
        // "OL" and the "OB" entry above are binary VRs. Their values are byte data rather than
        // text, unlike the string VRs such as "LO" or "CS".
        dicomTags.put("AnnotationIndexList", new DicomTag("006A0011", 0x006A0011, "AnnotationIndexList", "OL"));
    }

    // Registers the group 0070 tags
    private static void init0070Tags() {
        // Each put uses the keyword as the map key and repeats it inside the record, so the two
        // copies must be spelled the same. If they differ, a lookup by one name returns a tag that
        // reports another. Map.put replaces an earlier entry with the same key, so a repeated
        // keyword keeps only the last record and raises no error. Entries may be added in any
        // order, since HashMap keeps none.
        dicomTags.put("GraphicAnnotationSequence", new DicomTag("00700001", 0x00700001, "GraphicAnnotationSequence", "SQ"));
        dicomTags.put("GraphicLayer", new DicomTag("00700002", 0x00700002, "GraphicLayer", "CS"));
        dicomTags.put("BoundingBoxAnnotationUnits", new DicomTag("00700003", 0x00700003, "BoundingBoxAnnotationUnits", "CS"));
        dicomTags.put("AnchorPointAnnotationUnits", new DicomTag("00700004", 0x00700004, "AnchorPointAnnotationUnits", "CS"));
        dicomTags.put("GraphicAnnotationUnits", new DicomTag("00700005", 0x00700005, "GraphicAnnotationUnits", "CS"));
        dicomTags.put("UnformattedTextValue", new DicomTag("00700006", 0x00700006, "UnformattedTextValue", "ST"));
        dicomTags.put("TextObjectSequence", new DicomTag("00700008", 0x00700008, "TextObjectSequence", "SQ"));
        dicomTags.put("GraphicObjectSequence", new DicomTag("00700009", 0x00700009, "GraphicObjectSequence", "SQ"));
        dicomTags.put("BoundingBoxTopLeftHandCorner", new DicomTag("00700010", 0x00700010, "BoundingBoxTopLeftHandCorner", "FL"));
        dicomTags.put("BoundingBoxBottomRightHandCorner", new DicomTag("00700011", 0x00700011, "BoundingBoxBottomRightHandCorner", "FL"));
        dicomTags.put("BoundingBoxTextHorizontalJustification", new DicomTag("00700012", 0x00700012, "BoundingBoxTextHorizontalJustification", "CS"));
        dicomTags.put("AnchorPoint", new DicomTag("00700014", 0x00700014, "AnchorPoint", "FL"));
        dicomTags.put("AnchorPointVisibility", new DicomTag("00700015", 0x00700015, "AnchorPointVisibility", "CS"));
        dicomTags.put("GraphicDimensions", new DicomTag("00700020", 0x00700020, "GraphicDimensions", "US"));
        dicomTags.put("NumberOfGraphicPoints", new DicomTag("00700021", 0x00700021, "NumberOfGraphicPoints", "US"));
        dicomTags.put("GraphicData", new DicomTag("00700022", 0x00700022, "GraphicData", "FL"));
        dicomTags.put("GraphicType", new DicomTag("00700023", 0x00700023, "GraphicType", "CS"));
        dicomTags.put("GraphicFilled", new DicomTag("00700024", 0x00700024, "GraphicFilled", "CS"));
        // The "Retired" suffix keeps this entry apart from ImageRotation two lines below. With the
        // plain keyword both would share one key, and the US entry would overwrite this IS one.
        dicomTags.put("ImageRotationRetired", new DicomTag("00700040", 0x00700040, "ImageRotationRetired", "IS"));
        dicomTags.put("ImageHorizontalFlip", new DicomTag("00700041", 0x00700041, "ImageHorizontalFlip", "CS"));
        dicomTags.put("ImageRotation", new DicomTag("00700042", 0x00700042, "ImageRotation", "US"));
        // The "Trial" suffix does the same for this pair. DisplayedAreaTopLeftHandCorner and
        // DisplayedAreaBottomRightHandCorner follow as separate SL entries, and without the suffix
        // each pair would collapse into one key.
        dicomTags.put("DisplayedAreaTopLeftHandCornerTrial", new DicomTag("00700050", 0x00700050, "DisplayedAreaTopLeftHandCornerTrial", "US"));
        dicomTags.put("DisplayedAreaBottomRightHandCornerTrial", new DicomTag("00700051", 0x00700051, "DisplayedAreaBottomRightHandCornerTrial", "US"));
        dicomTags.put("DisplayedAreaTopLeftHandCorner", new DicomTag("00700052", 0x00700052, "DisplayedAreaTopLeftHandCorner", "SL"));
        dicomTags.put("DisplayedAreaBottomRightHandCorner", new DicomTag("00700053", 0x00700053, "DisplayedAreaBottomRightHandCorner", "SL"));
        // This is the first element whose number contains a letter. Hex letters are written in
        // upper case in tagHex, so any text comparison against it must use upper case too. The int
        // literal is not affected by case.
        dicomTags.put("DisplayedAreaSelectionSequence", new DicomTag("0070005A", 0x0070005A, "DisplayedAreaSelectionSequence", "SQ"));
        dicomTags.put("GraphicLayerSequence", new DicomTag("00700060", 0x00700060, "GraphicLayerSequence", "SQ"));
        dicomTags.put("GraphicLayerOrder", new DicomTag("00700062", 0x00700062, "GraphicLayerOrder", "IS"));
        dicomTags.put("GraphicLayerRecommendedDisplayGrayscaleValue", new DicomTag("00700066", 0x00700066, "GraphicLayerRecommendedDisplayGrayscaleValue", "US"));
        dicomTags.put("GraphicLayerRecommendedDisplayRGBValue", new DicomTag("00700067", 0x00700067, "GraphicLayerRecommendedDisplayRGBValue", "US"));
        dicomTags.put("GraphicLayerDescription", new DicomTag("00700068", 0x00700068, "GraphicLayerDescription", "LO"));
        dicomTags.put("ContentLabel", new DicomTag("00700080", 0x00700080, "ContentLabel", "CS"));
        dicomTags.put("ContentDescription", new DicomTag("00700081", 0x00700081, "ContentDescription", "LO"));
        dicomTags.put("PresentationCreationDate", new DicomTag("00700082", 0x00700082, "PresentationCreationDate", "DA"));
        dicomTags.put("PresentationCreationTime", new DicomTag("00700083", 0x00700083, "PresentationCreationTime", "TM"));
        dicomTags.put("ContentCreatorName", new DicomTag("00700084", 0x00700084, "ContentCreatorName", "PN"));
        dicomTags.put("ContentCreatorIdentificationCodeSequence", new DicomTag("00700086", 0x00700086, "ContentCreatorIdentificationCodeSequence", "SQ"));
        dicomTags.put("AlternateContentDescriptionSequence", new DicomTag("00700087", 0x00700087, "AlternateContentDescriptionSequence", "SQ"));
        dicomTags.put("PresentationSizeMode", new DicomTag("00700100", 0x00700100, "PresentationSizeMode", "CS"));
        dicomTags.put("PresentationPixelSpacing", new DicomTag("00700101", 0x00700101, "PresentationPixelSpacing", "DS"));
        dicomTags.put("PresentationPixelAspectRatio", new DicomTag("00700102", 0x00700102, "PresentationPixelAspectRatio", "IS"));
        dicomTags.put("PresentationPixelMagnificationRatio", new DicomTag("00700103", 0x00700103, "PresentationPixelMagnificationRatio", "FL"));
        // Element numbers skip values, for example from 0x0103 to 0x0207 here. The table lists
        // only named tags and lookups go by keyword, so the gaps need no placeholder entries.
        dicomTags.put("GraphicGroupLabel", new DicomTag("00700207", 0x00700207, "GraphicGroupLabel", "LO"));
        dicomTags.put("GraphicGroupDescription", new DicomTag("00700208", 0x00700208, "GraphicGroupDescription", "ST"));
        dicomTags.put("CompoundGraphicSequence", new DicomTag("00700209", 0x00700209, "CompoundGraphicSequence", "SQ"));
        dicomTags.put("CompoundGraphicInstanceID", new DicomTag("00700226", 0x00700226, "CompoundGraphicInstanceID", "UL"));
        dicomTags.put("FontName", new DicomTag("00700227", 0x00700227, "FontName", "LO"));
        dicomTags.put("FontNameType", new DicomTag("00700228", 0x00700228, "FontNameType", "CS"));
        dicomTags.put("CSSFontName", new DicomTag("00700229", 0x00700229, "CSSFontName", "LO"));
        dicomTags.put("RotationAngle", new DicomTag("00700230", 0x00700230, "RotationAngle", "FD"));
        dicomTags.put("TextStyleSequence", new DicomTag("00700231", 0x00700231, "TextStyleSequence", "SQ"));
        dicomTags.put("LineStyleSequence", new DicomTag("00700232", 0x00700232, "LineStyleSequence", "SQ"));
        dicomTags.put("FillStyleSequence", new DicomTag("00700233", 0x00700233, "FillStyleSequence", "SQ"));
        dicomTags.put("GraphicGroupSequence", new DicomTag("00700234", 0x00700234, "GraphicGroupSequence", "SQ"));
        dicomTags.put("TextColorCIELabValue", new DicomTag("00700241", 0x00700241, "TextColorCIELabValue", "US"));
        dicomTags.put("HorizontalAlignment", new DicomTag("00700242", 0x00700242, "HorizontalAlignment", "CS"));
        dicomTags.put("VerticalAlignment", new DicomTag("00700243", 0x00700243, "VerticalAlignment", "CS"));
        dicomTags.put("ShadowStyle", new DicomTag("00700244", 0x00700244, "ShadowStyle", "CS"));
        dicomTags.put("ShadowOffsetX", new DicomTag("00700245", 0x00700245, "ShadowOffsetX", "FL"));
        dicomTags.put("ShadowOffsetY", new DicomTag("00700246", 0x00700246, "ShadowOffsetY", "FL"));
        dicomTags.put("ShadowColorCIELabValue", new DicomTag("00700247", 0x00700247, "ShadowColorCIELabValue", "US"));
        dicomTags.put("Underlined", new DicomTag("00700248", 0x00700248, "Underlined", "CS"));
        dicomTags.put("Bold", new DicomTag("00700249", 0x00700249, "Bold", "CS"));
        dicomTags.put("Italic", new DicomTag("00700250", 0x00700250, "Italic", "CS"));
        dicomTags.put("PatternOnColorCIELabValue", new DicomTag("00700251", 0x00700251, "PatternOnColorCIELabValue", "US"));
        dicomTags.put("PatternOffColorCIELabValue", new DicomTag("00700252", 0x00700252, "PatternOffColorCIELabValue", "US"));
        dicomTags.put("LineThickness", new DicomTag("00700253", 0x00700253, "LineThickness", "FL"));
        dicomTags.put("LineDashingStyle", new DicomTag("00700254", 0x00700254, "LineDashingStyle", "CS"));
        dicomTags.put("LinePattern", new DicomTag("00700255", 0x00700255, "LinePattern", "UL"));
        // OB, like OD on VolumetricCurvePoints, marks a value stored as a raw byte or double array
        // rather than as text items.
        dicomTags.put("FillPattern", new DicomTag("00700256", 0x00700256, "FillPattern", "OB"));
        dicomTags.put("FillMode", new DicomTag("00700257", 0x00700257, "FillMode", "CS"));
        dicomTags.put("ShadowOpacity", new DicomTag("00700258", 0x00700258, "ShadowOpacity", "FL"));
        dicomTags.put("GapLength", new DicomTag("00700261", 0x00700261, "GapLength", "FL"));
        dicomTags.put("DiameterOfVisibility", new DicomTag("00700262", 0x00700262, "DiameterOfVisibility", "FL"));
        dicomTags.put("RotationPoint", new DicomTag("00700273", 0x00700273, "RotationPoint", "FL"));
        dicomTags.put("TickAlignment", new DicomTag("00700274", 0x00700274, "TickAlignment", "CS"));
        dicomTags.put("ShowTickLabel", new DicomTag("00700278", 0x00700278, "ShowTickLabel", "CS"));
        dicomTags.put("TickLabelAlignment", new DicomTag("00700279", 0x00700279, "TickLabelAlignment", "CS"));
        dicomTags.put("CompoundGraphicUnits", new DicomTag("00700282", 0x00700282, "CompoundGraphicUnits", "CS"));
        dicomTags.put("PatternOnOpacity", new DicomTag("00700284", 0x00700284, "PatternOnOpacity", "FL"));
        dicomTags.put("PatternOffOpacity", new DicomTag("00700285", 0x00700285, "PatternOffOpacity", "FL"));
        dicomTags.put("MajorTicksSequence", new DicomTag("00700287", 0x00700287, "MajorTicksSequence", "SQ"));
        dicomTags.put("TickPosition", new DicomTag("00700288", 0x00700288, "TickPosition", "FL"));
        dicomTags.put("TickLabel", new DicomTag("00700289", 0x00700289, "TickLabel", "SH"));
        dicomTags.put("CompoundGraphicType", new DicomTag("00700294", 0x00700294, "CompoundGraphicType", "CS"));
        dicomTags.put("GraphicGroupID", new DicomTag("00700295", 0x00700295, "GraphicGroupID", "UL"));
        dicomTags.put("ShapeType", new DicomTag("00700306", 0x00700306, "ShapeType", "CS"));
        dicomTags.put("RegistrationSequence", new DicomTag("00700308", 0x00700308, "RegistrationSequence", "SQ"));
        dicomTags.put("MatrixRegistrationSequence", new DicomTag("00700309", 0x00700309, "MatrixRegistrationSequence", "SQ"));
        dicomTags.put("MatrixSequence", new DicomTag("0070030A", 0x0070030A, "MatrixSequence", "SQ"));
        dicomTags.put("FrameOfReferenceToDisplayedCoordinateSystemTransformationMatrix", new DicomTag("0070030B", 0x0070030B, "FrameOfReferenceToDisplayedCoordinateSystemTransformationMatrix", "FD"));
        dicomTags.put("FrameOfReferenceTransformationMatrixType", new DicomTag("0070030C", 0x0070030C, "FrameOfReferenceTransformationMatrixType", "CS"));
        dicomTags.put("RegistrationTypeCodeSequence", new DicomTag("0070030D", 0x0070030D, "RegistrationTypeCodeSequence", "SQ"));
        dicomTags.put("FiducialDescription", new DicomTag("0070030F", 0x0070030F, "FiducialDescription", "ST"));
        dicomTags.put("FiducialIdentifier", new DicomTag("00700310", 0x00700310, "FiducialIdentifier", "SH"));
        dicomTags.put("FiducialIdentifierCodeSequence", new DicomTag("00700311", 0x00700311, "FiducialIdentifierCodeSequence", "SQ"));
        dicomTags.put("ContourUncertaintyRadius", new DicomTag("00700312", 0x00700312, "ContourUncertaintyRadius", "FD"));
        dicomTags.put("UsedFiducialsSequence", new DicomTag("00700314", 0x00700314, "UsedFiducialsSequence", "SQ"));
        dicomTags.put("UsedRTStructureSetROISequence", new DicomTag("00700315", 0x00700315, "UsedRTStructureSetROISequence", "SQ"));
        dicomTags.put("GraphicCoordinatesDataSequence", new DicomTag("00700318", 0x00700318, "GraphicCoordinatesDataSequence", "SQ"));
        dicomTags.put("FiducialUID", new DicomTag("0070031A", 0x0070031A, "FiducialUID", "UI"));
        dicomTags.put("ReferencedFiducialUID", new DicomTag("0070031B", 0x0070031B, "ReferencedFiducialUID", "UI"));
        dicomTags.put("FiducialSetSequence", new DicomTag("0070031C", 0x0070031C, "FiducialSetSequence", "SQ"));
        dicomTags.put("FiducialSequence", new DicomTag("0070031E", 0x0070031E, "FiducialSequence", "SQ"));
        dicomTags.put("FiducialsPropertyCategoryCodeSequence", new DicomTag("0070031F", 0x0070031F, "FiducialsPropertyCategoryCodeSequence", "SQ"));
        dicomTags.put("GraphicLayerRecommendedDisplayCIELabValue", new DicomTag("00700401", 0x00700401, "GraphicLayerRecommendedDisplayCIELabValue", "US"));
        dicomTags.put("BlendingSequence", new DicomTag("00700402", 0x00700402, "BlendingSequence", "SQ"));
        dicomTags.put("RelativeOpacity", new DicomTag("00700403", 0x00700403, "RelativeOpacity", "FL"));
        dicomTags.put("ReferencedSpatialRegistrationSequence", new DicomTag("00700404", 0x00700404, "ReferencedSpatialRegistrationSequence", "SQ"));
        dicomTags.put("BlendingPosition", new DicomTag("00700405", 0x00700405, "BlendingPosition", "CS"));
        // The element numbers move from the 0x0xxx range into 0x1xxx, but the first four hex
        // digits stay 0070, so these are still group 0070 entries. For "00701101" the group is
        // 0x0070 and the element 0x1101, giving an int of 7340032 + 4353 = 7344385.
        dicomTags.put("PresentationDisplayCollectionUID", new DicomTag("00701101", 0x00701101, "PresentationDisplayCollectionUID", "UI"));
        dicomTags.put("PresentationSequenceCollectionUID", new DicomTag("00701102", 0x00701102, "PresentationSequenceCollectionUID", "UI"));
        dicomTags.put("PresentationSequencePositionIndex", new DicomTag("00701103", 0x00701103, "PresentationSequencePositionIndex", "US"));
        dicomTags.put("RenderedImageReferenceSequence", new DicomTag("00701104", 0x00701104, "RenderedImageReferenceSequence", "SQ"));
        dicomTags.put("VolumetricPresentationStateInputSequence", new DicomTag("00701201", 0x00701201, "VolumetricPresentationStateInputSequence", "SQ"));
        dicomTags.put("PresentationInputType", new DicomTag("00701202", 0x00701202, "PresentationInputType", "CS"));
        dicomTags.put("InputSequencePositionIndex", new DicomTag("00701203", 0x00701203, "InputSequencePositionIndex", "US"));
        dicomTags.put("Crop", new DicomTag("00701204", 0x00701204, "Crop", "CS"));
        dicomTags.put("CroppingSpecificationIndex", new DicomTag("00701205", 0x00701205, "CroppingSpecificationIndex", "US"));
        dicomTags.put("CompositingMethod", new DicomTag("00701206", 0x00701206, "CompositingMethod", "CS"));
        dicomTags.put("VolumetricPresentationInputNumber", new DicomTag("00701207", 0x00701207, "VolumetricPresentationInputNumber", "US"));
        dicomTags.put("ImageVolumeGeometry", new DicomTag("00701208", 0x00701208, "ImageVolumeGeometry", "CS"));
        dicomTags.put("VolumetricPresentationInputSetUID", new DicomTag("00701209", 0x00701209, "VolumetricPresentationInputSetUID", "UI"));
        dicomTags.put("VolumetricPresentationInputSetSequence", new DicomTag("0070120A", 0x0070120A, "VolumetricPresentationInputSetSequence", "SQ"));
        dicomTags.put("GlobalCrop", new DicomTag("0070120B", 0x0070120B, "GlobalCrop", "CS"));
        dicomTags.put("GlobalCroppingSpecificationIndex", new DicomTag("0070120C", 0x0070120C, "GlobalCroppingSpecificationIndex", "US"));
        dicomTags.put("RenderingMethod", new DicomTag("0070120D", 0x0070120D, "RenderingMethod", "CS"));
        dicomTags.put("VolumeCroppingSequence", new DicomTag("00701301", 0x00701301, "VolumeCroppingSequence", "SQ"));
        dicomTags.put("VolumeCroppingMethod", new DicomTag("00701302", 0x00701302, "VolumeCroppingMethod", "CS"));
        dicomTags.put("BoundingBoxCrop", new DicomTag("00701303", 0x00701303, "BoundingBoxCrop", "FD"));
        dicomTags.put("ObliqueCroppingPlaneSequence", new DicomTag("00701304", 0x00701304, "ObliqueCroppingPlaneSequence", "SQ"));
        dicomTags.put("Plane", new DicomTag("00701305", 0x00701305, "Plane", "FD"));
        dicomTags.put("PlaneNormal", new DicomTag("00701306", 0x00701306, "PlaneNormal", "FD"));
        dicomTags.put("CroppingSpecificationNumber", new DicomTag("00701309", 0x00701309, "CroppingSpecificationNumber", "US"));
        dicomTags.put("MultiPlanarReconstructionStyle", new DicomTag("00701501", 0x00701501, "MultiPlanarReconstructionStyle", "CS"));
        // Keys are compared with String.equals, so case matters. Abbreviations such as MPR, CSS,
        // RGB and RT must be looked up in upper case exactly as written in these keywords.
        dicomTags.put("MPRThicknessType", new DicomTag("00701502", 0x00701502, "MPRThicknessType", "CS"));
        dicomTags.put("MPRSlabThickness", new DicomTag("00701503", 0x00701503, "MPRSlabThickness", "FD"));
        dicomTags.put("MPRTopLeftHandCorner", new DicomTag("00701505", 0x00701505, "MPRTopLeftHandCorner", "FD"));
        dicomTags.put("MPRViewWidthDirection", new DicomTag("00701507", 0x00701507, "MPRViewWidthDirection", "FD"));
        dicomTags.put("MPRViewWidth", new DicomTag("00701508", 0x00701508, "MPRViewWidth", "FD"));
        dicomTags.put("NumberOfVolumetricCurvePoints", new DicomTag("0070150C", 0x0070150C, "NumberOfVolumetricCurvePoints", "UL"));
        dicomTags.put("VolumetricCurvePoints", new DicomTag("0070150D", 0x0070150D, "VolumetricCurvePoints", "OD"));
        dicomTags.put("MPRViewHeightDirection", new DicomTag("00701511", 0x00701511, "MPRViewHeightDirection", "FD"));
        dicomTags.put("MPRViewHeight", new DicomTag("00701512", 0x00701512, "MPRViewHeight", "FD"));
        dicomTags.put("RenderProjection", new DicomTag("00701602", 0x00701602, "RenderProjection", "CS"));
        dicomTags.put("ViewpointPosition", new DicomTag("00701603", 0x00701603, "ViewpointPosition", "FD"));
        dicomTags.put("ViewpointLookAtPoint", new DicomTag("00701604", 0x00701604, "ViewpointLookAtPoint", "FD"));
        dicomTags.put("ViewpointUpDirection", new DicomTag("00701605", 0x00701605, "ViewpointUpDirection", "FD"));
        dicomTags.put("RenderFieldOfView", new DicomTag("00701606", 0x00701606, "RenderFieldOfView", "FD"));
        dicomTags.put("SamplingStepSize", new DicomTag("00701607", 0x00701607, "SamplingStepSize", "FD"));
        dicomTags.put("ShadingStyle", new DicomTag("00701701", 0x00701701, "ShadingStyle", "CS"));
        dicomTags.put("AmbientReflectionIntensity", new DicomTag("00701702", 0x00701702, "AmbientReflectionIntensity", "FD"));
        dicomTags.put("LightDirection", new DicomTag("00701703", 0x00701703, "LightDirection", "FD"));
        dicomTags.put("DiffuseReflectionIntensity", new DicomTag("00701704", 0x00701704, "DiffuseReflectionIntensity", "FD"));
        dicomTags.put("SpecularReflectionIntensity", new DicomTag("00701705", 0x00701705, "SpecularReflectionIntensity", "FD"));
        dicomTags.put("Shininess", new DicomTag("00701706", 0x00701706, "Shininess", "FD"));
        dicomTags.put("PresentationStateClassificationComponentSequence", new DicomTag("00701801", 0x00701801, "PresentationStateClassificationComponentSequence", "SQ"));
        dicomTags.put("ComponentType", new DicomTag("00701802", 0x00701802, "ComponentType", "CS"));
        dicomTags.put("ComponentInputSequence", new DicomTag("00701803", 0x00701803, "ComponentInputSequence", "SQ"));
        dicomTags.put("VolumetricPresentationInputIndex", new DicomTag("00701804", 0x00701804, "VolumetricPresentationInputIndex", "US"));
        dicomTags.put("PresentationStateCompositorComponentSequence", new DicomTag("00701805", 0x00701805, "PresentationStateCompositorComponentSequence", "SQ"));
        dicomTags.put("WeightingTransferFunctionSequence", new DicomTag("00701806", 0x00701806, "WeightingTransferFunctionSequence", "SQ"));
        dicomTags.put("WeightingLookupTableDescriptor", new DicomTag("00701807", 0x00701807, "WeightingLookupTableDescriptor", "US"));
        dicomTags.put("WeightingLookupTableData", new DicomTag("00701808", 0x00701808, "WeightingLookupTableData", "OB"));
        dicomTags.put("VolumetricAnnotationSequence", new DicomTag("00701901", 0x00701901, "VolumetricAnnotationSequence", "SQ"));
        dicomTags.put("ReferencedStructuredContextSequence", new DicomTag("00701903", 0x00701903, "ReferencedStructuredContextSequence", "SQ"));
        dicomTags.put("ReferencedContentItem", new DicomTag("00701904", 0x00701904, "ReferencedContentItem", "UI"));
        dicomTags.put("VolumetricPresentationInputAnnotationSequence", new DicomTag("00701905", 0x00701905, "VolumetricPresentationInputAnnotationSequence", "SQ"));
        dicomTags.put("AnnotationClipping", new DicomTag("00701907", 0x00701907, "AnnotationClipping", "CS"));
        // Letters can also appear in the middle of the element number. "00701A01" is element
        // 0x1A01 = 6657, so tagInt is 7340032 + 6657 = 7346689.
        dicomTags.put("PresentationAnimationStyle", new DicomTag("00701A01", 0x00701A01, "PresentationAnimationStyle", "CS"));
        dicomTags.put("RecommendedAnimationRate", new DicomTag("00701A03", 0x00701A03, "RecommendedAnimationRate", "FD"));
        dicomTags.put("AnimationCurveSequence", new DicomTag("00701A04", 0x00701A04, "AnimationCurveSequence", "SQ"));
        dicomTags.put("AnimationStepSize", new DicomTag("00701A05", 0x00701A05, "AnimationStepSize", "FD"));
        dicomTags.put("SwivelRange", new DicomTag("00701A06", 0x00701A06, "SwivelRange", "FD"));
        dicomTags.put("VolumetricCurveUpDirections", new DicomTag("00701A07", 0x00701A07, "VolumetricCurveUpDirections", "OD"));
        dicomTags.put("VolumeStreamSequence", new DicomTag("00701A08", 0x00701A08, "VolumeStreamSequence", "SQ"));
        dicomTags.put("RGBATransferFunctionDescription", new DicomTag("00701A09", 0x00701A09, "RGBATransferFunctionDescription", "LO"));
        dicomTags.put("AdvancedBlendingSequence", new DicomTag("00701B01", 0x00701B01, "AdvancedBlendingSequence", "SQ"));
        dicomTags.put("BlendingInputNumber", new DicomTag("00701B02", 0x00701B02, "BlendingInputNumber", "US"));
        dicomTags.put("BlendingDisplayInputSequence", new DicomTag("00701B03", 0x00701B03, "BlendingDisplayInputSequence", "SQ"));
        dicomTags.put("BlendingDisplaySequence", new DicomTag("00701B04", 0x00701B04, "BlendingDisplaySequence", "SQ"));
        dicomTags.put("BlendingMode", new DicomTag("00701B06", 0x00701B06, "BlendingMode", "CS"));
        dicomTags.put("TimeSeriesBlending", new DicomTag("00701B07", 0x00701B07, "TimeSeriesBlending", "CS"));
        dicomTags.put("GeometryForDisplay", new DicomTag("00701B08", 0x00701B08, "GeometryForDisplay", "CS"));
        dicomTags.put("ThresholdSequence", new DicomTag("00701B11", 0x00701B11, "ThresholdSequence", "SQ"));
        dicomTags.put("ThresholdValueSequence", new DicomTag("00701B12", 0x00701B12, "ThresholdValueSequence", "SQ"));
        dicomTags.put("ThresholdType", new DicomTag("00701B13", 0x00701B13, "ThresholdType", "CS"));
        dicomTags.put("ThresholdValue", new DicomTag("00701B14", 0x00701B14, "ThresholdValue", "FD"));
    }

    // Registers the group 0072 tags.
    private static void init0072Tags() {
        dicomTags.put("HangingProtocolName", new DicomTag("00720002", 0x00720002, "HangingProtocolName", "SH"));
        dicomTags.put("HangingProtocolDescription", new DicomTag("00720004", 0x00720004, "HangingProtocolDescription", "LO"));
        dicomTags.put("HangingProtocolLevel", new DicomTag("00720006", 0x00720006, "HangingProtocolLevel", "CS"));
        dicomTags.put("HangingProtocolCreator", new DicomTag("00720008", 0x00720008, "HangingProtocolCreator", "LO"));
        dicomTags.put("HangingProtocolCreationDateTime", new DicomTag("0072000A", 0x0072000A, "HangingProtocolCreationDateTime", "DT"));
        dicomTags.put("HangingProtocolDefinitionSequence", new DicomTag("0072000C", 0x0072000C, "HangingProtocolDefinitionSequence", "SQ"));
        dicomTags.put("HangingProtocolUserIdentificationCodeSequence", new DicomTag("0072000E", 0x0072000E, "HangingProtocolUserIdentificationCodeSequence", "SQ"));
        dicomTags.put("HangingProtocolUserGroupName", new DicomTag("00720010", 0x00720010, "HangingProtocolUserGroupName", "LO"));
        dicomTags.put("SourceHangingProtocolSequence", new DicomTag("00720012", 0x00720012, "SourceHangingProtocolSequence", "SQ"));
        dicomTags.put("NumberOfPriorsReferenced", new DicomTag("00720014", 0x00720014, "NumberOfPriorsReferenced", "US"));
        dicomTags.put("ImageSetsSequence", new DicomTag("00720020", 0x00720020, "ImageSetsSequence", "SQ"));
        dicomTags.put("ImageSetSelectorSequence", new DicomTag("00720022", 0x00720022, "ImageSetSelectorSequence", "SQ"));
        dicomTags.put("ImageSetSelectorUsageFlag", new DicomTag("00720024", 0x00720024, "ImageSetSelectorUsageFlag", "CS"));
        dicomTags.put("SelectorAttribute", new DicomTag("00720026", 0x00720026, "SelectorAttribute", "AT"));
        dicomTags.put("SelectorValueNumber", new DicomTag("00720028", 0x00720028, "SelectorValueNumber", "US"));
        dicomTags.put("TimeBasedImageSetsSequence", new DicomTag("00720030", 0x00720030, "TimeBasedImageSetsSequence", "SQ"));
        dicomTags.put("ImageSetNumber", new DicomTag("00720032", 0x00720032, "ImageSetNumber", "US"));
        dicomTags.put("ImageSetSelectorCategory", new DicomTag("00720034", 0x00720034, "ImageSetSelectorCategory", "CS"));
        dicomTags.put("RelativeTime", new DicomTag("00720038", 0x00720038, "RelativeTime", "US"));
        dicomTags.put("RelativeTimeUnits", new DicomTag("0072003A", 0x0072003A, "RelativeTimeUnits", "CS"));
        dicomTags.put("AbstractPriorValue", new DicomTag("0072003C", 0x0072003C, "AbstractPriorValue", "SS"));
        dicomTags.put("AbstractPriorCodeSequence", new DicomTag("0072003E", 0x0072003E, "AbstractPriorCodeSequence", "SQ"));
        dicomTags.put("ImageSetLabel", new DicomTag("00720040", 0x00720040, "ImageSetLabel", "LO"));
        dicomTags.put("SelectorAttributeVR", new DicomTag("00720050", 0x00720050, "SelectorAttributeVR", "CS"));
        dicomTags.put("SelectorSequencePointer", new DicomTag("00720052", 0x00720052, "SelectorSequencePointer", "AT"));
        dicomTags.put("SelectorSequencePointerPrivateCreator", new DicomTag("00720054", 0x00720054, "SelectorSequencePointerPrivateCreator", "LO"));
        dicomTags.put("SelectorAttributePrivateCreator", new DicomTag("00720056", 0x00720056, "SelectorAttributePrivateCreator", "LO"));
        dicomTags.put("SelectorAEValue", new DicomTag("0072005E", 0x0072005E, "SelectorAEValue", "AE"));
        dicomTags.put("SelectorASValue", new DicomTag("0072005F", 0x0072005F, "SelectorASValue", "AS"));
        dicomTags.put("SelectorATValue", new DicomTag("00720060", 0x00720060, "SelectorATValue", "AT"));
        dicomTags.put("SelectorDAValue", new DicomTag("00720061", 0x00720061, "SelectorDAValue", "DA"));
        dicomTags.put("SelectorCSValue", new DicomTag("00720062", 0x00720062, "SelectorCSValue", "CS"));
        dicomTags.put("SelectorDTValue", new DicomTag("00720063", 0x00720063, "SelectorDTValue", "DT"));
        dicomTags.put("SelectorISValue", new DicomTag("00720064", 0x00720064, "SelectorISValue", "IS"));
        dicomTags.put("SelectorOBValue", new DicomTag("00720065", 0x00720065, "SelectorOBValue", "OB"));
        dicomTags.put("SelectorLOValue", new DicomTag("00720066", 0x00720066, "SelectorLOValue", "LO"));
        dicomTags.put("SelectorOFValue", new DicomTag("00720067", 0x00720067, "SelectorOFValue", "OF"));
        dicomTags.put("SelectorLTValue", new DicomTag("00720068", 0x00720068, "SelectorLTValue", "LT"));
        dicomTags.put("SelectorOWValue", new DicomTag("00720069", 0x00720069, "SelectorOWValue", "OW"));
        dicomTags.put("SelectorPNValue", new DicomTag("0072006A", 0x0072006A, "SelectorPNValue", "PN"));
        dicomTags.put("SelectorTMValue", new DicomTag("0072006B", 0x0072006B, "SelectorTMValue", "TM"));
        dicomTags.put("SelectorSHValue", new DicomTag("0072006C", 0x0072006C, "SelectorSHValue", "SH"));
        dicomTags.put("SelectorUNValue", new DicomTag("0072006D", 0x0072006D, "SelectorUNValue", "UN"));
        dicomTags.put("SelectorSTValue", new DicomTag("0072006E", 0x0072006E, "SelectorSTValue", "ST"));
        dicomTags.put("SelectorUCValue", new DicomTag("0072006F", 0x0072006F, "SelectorUCValue", "UC"));
        dicomTags.put("SelectorUTValue", new DicomTag("00720070", 0x00720070, "SelectorUTValue", "UT"));
        dicomTags.put("SelectorURValue", new DicomTag("00720071", 0x00720071, "SelectorURValue", "UR"));
        dicomTags.put("SelectorDSValue", new DicomTag("00720072", 0x00720072, "SelectorDSValue", "DS"));
        dicomTags.put("SelectorODValue", new DicomTag("00720073", 0x00720073, "SelectorODValue", "OD"));
        dicomTags.put("SelectorFDValue", new DicomTag("00720074", 0x00720074, "SelectorFDValue", "FD"));
        dicomTags.put("SelectorOLValue", new DicomTag("00720075", 0x00720075, "SelectorOLValue", "OL"));
        dicomTags.put("SelectorFLValue", new DicomTag("00720076", 0x00720076, "SelectorFLValue", "FL"));
        dicomTags.put("SelectorULValue", new DicomTag("00720078", 0x00720078, "SelectorULValue", "UL"));
        dicomTags.put("SelectorUSValue", new DicomTag("0072007A", 0x0072007A, "SelectorUSValue", "US"));
        dicomTags.put("SelectorSLValue", new DicomTag("0072007C", 0x0072007C, "SelectorSLValue", "SL"));
        dicomTags.put("SelectorSSValue", new DicomTag("0072007E", 0x0072007E, "SelectorSSValue", "SS"));
        dicomTags.put("SelectorUIValue", new DicomTag("0072007F", 0x0072007F, "SelectorUIValue", "UI"));
        dicomTags.put("SelectorCodeSequenceValue", new DicomTag("00720080", 0x00720080, "SelectorCodeSequenceValue", "SQ"));
        dicomTags.put("SelectorOVValue", new DicomTag("00720081", 0x00720081, "SelectorOVValue", "OV"));
        dicomTags.put("SelectorSVValue", new DicomTag("00720082", 0x00720082, "SelectorSVValue", "SV"));
        dicomTags.put("SelectorUVValue", new DicomTag("00720083", 0x00720083, "SelectorUVValue", "UV"));
        dicomTags.put("NumberOfScreens", new DicomTag("00720100", 0x00720100, "NumberOfScreens", "US"));
        dicomTags.put("NominalScreenDefinitionSequence", new DicomTag("00720102", 0x00720102, "NominalScreenDefinitionSequence", "SQ"));
        dicomTags.put("NumberOfVerticalPixels", new DicomTag("00720104", 0x00720104, "NumberOfVerticalPixels", "US"));
        dicomTags.put("NumberOfHorizontalPixels", new DicomTag("00720106", 0x00720106, "NumberOfHorizontalPixels", "US"));
        dicomTags.put("DisplayEnvironmentSpatialPosition", new DicomTag("00720108", 0x00720108, "DisplayEnvironmentSpatialPosition", "FD"));
        dicomTags.put("ScreenMinimumGrayscaleBitDepth", new DicomTag("0072010A", 0x0072010A, "ScreenMinimumGrayscaleBitDepth", "US"));
        dicomTags.put("ScreenMinimumColorBitDepth", new DicomTag("0072010C", 0x0072010C, "ScreenMinimumColorBitDepth", "US"));
        dicomTags.put("ApplicationMaximumRepaintTime", new DicomTag("0072010E", 0x0072010E, "ApplicationMaximumRepaintTime", "US"));
        dicomTags.put("DisplaySetsSequence", new DicomTag("00720200", 0x00720200, "DisplaySetsSequence", "SQ"));
        dicomTags.put("DisplaySetNumber", new DicomTag("00720202", 0x00720202, "DisplaySetNumber", "US"));
        dicomTags.put("DisplaySetLabel", new DicomTag("00720203", 0x00720203, "DisplaySetLabel", "LO"));
        dicomTags.put("DisplaySetPresentationGroup", new DicomTag("00720204", 0x00720204, "DisplaySetPresentationGroup", "US"));
        dicomTags.put("DisplaySetPresentationGroupDescription", new DicomTag("00720206", 0x00720206, "DisplaySetPresentationGroupDescription", "LO"));
        dicomTags.put("PartialDataDisplayHandling", new DicomTag("00720208", 0x00720208, "PartialDataDisplayHandling", "CS"));
        dicomTags.put("SynchronizedScrollingSequence", new DicomTag("00720210", 0x00720210, "SynchronizedScrollingSequence", "SQ"));
        dicomTags.put("DisplaySetScrollingGroup", new DicomTag("00720212", 0x00720212, "DisplaySetScrollingGroup", "US"));
        dicomTags.put("NavigationIndicatorSequence", new DicomTag("00720214", 0x00720214, "NavigationIndicatorSequence", "SQ"));
        dicomTags.put("NavigationDisplaySet", new DicomTag("00720216", 0x00720216, "NavigationDisplaySet", "US"));
        dicomTags.put("ReferenceDisplaySets", new DicomTag("00720218", 0x00720218, "ReferenceDisplaySets", "US"));
        dicomTags.put("ImageBoxesSequence", new DicomTag("00720300", 0x00720300, "ImageBoxesSequence", "SQ"));
        dicomTags.put("ImageBoxNumber", new DicomTag("00720302", 0x00720302, "ImageBoxNumber", "US"));
        dicomTags.put("ImageBoxLayoutType", new DicomTag("00720304", 0x00720304, "ImageBoxLayoutType", "CS"));
        dicomTags.put("ImageBoxTileHorizontalDimension", new DicomTag("00720306", 0x00720306, "ImageBoxTileHorizontalDimension", "US"));
        dicomTags.put("ImageBoxTileVerticalDimension", new DicomTag("00720308", 0x00720308, "ImageBoxTileVerticalDimension", "US"));
        dicomTags.put("ImageBoxScrollDirection", new DicomTag("00720310", 0x00720310, "ImageBoxScrollDirection", "CS"));
        dicomTags.put("ImageBoxSmallScrollType", new DicomTag("00720312", 0x00720312, "ImageBoxSmallScrollType", "CS"));
        dicomTags.put("ImageBoxSmallScrollAmount", new DicomTag("00720314", 0x00720314, "ImageBoxSmallScrollAmount", "US"));
        dicomTags.put("ImageBoxLargeScrollType", new DicomTag("00720316", 0x00720316, "ImageBoxLargeScrollType", "CS"));
        dicomTags.put("ImageBoxLargeScrollAmount", new DicomTag("00720318", 0x00720318, "ImageBoxLargeScrollAmount", "US"));
        dicomTags.put("ImageBoxOverlapPriority", new DicomTag("00720320", 0x00720320, "ImageBoxOverlapPriority", "US"));
        dicomTags.put("CineRelativeToRealTime", new DicomTag("00720330", 0x00720330, "CineRelativeToRealTime", "FD"));
        dicomTags.put("FilterOperationsSequence", new DicomTag("00720400", 0x00720400, "FilterOperationsSequence", "SQ"));
        dicomTags.put("FilterByCategory", new DicomTag("00720402", 0x00720402, "FilterByCategory", "CS"));
        dicomTags.put("FilterByAttributePresence", new DicomTag("00720404", 0x00720404, "FilterByAttributePresence", "CS"));
        dicomTags.put("FilterByOperator", new DicomTag("00720406", 0x00720406, "FilterByOperator", "CS"));
        dicomTags.put("StructuredDisplayBackgroundCIELabValue", new DicomTag("00720420", 0x00720420, "StructuredDisplayBackgroundCIELabValue", "US"));
        dicomTags.put("EmptyImageBoxCIELabValue", new DicomTag("00720421", 0x00720421, "EmptyImageBoxCIELabValue", "US"));
        dicomTags.put("StructuredDisplayImageBoxSequence", new DicomTag("00720422", 0x00720422, "StructuredDisplayImageBoxSequence", "SQ"));
        dicomTags.put("StructuredDisplayTextBoxSequence", new DicomTag("00720424", 0x00720424, "StructuredDisplayTextBoxSequence", "SQ"));
        dicomTags.put("ReferencedFirstFrameSequence", new DicomTag("00720427", 0x00720427, "ReferencedFirstFrameSequence", "SQ"));
        dicomTags.put("ImageBoxSynchronizationSequence", new DicomTag("00720430", 0x00720430, "ImageBoxSynchronizationSequence", "SQ"));
        dicomTags.put("SynchronizedImageBoxList", new DicomTag("00720432", 0x00720432, "SynchronizedImageBoxList", "US"));
        dicomTags.put("TypeOfSynchronization", new DicomTag("00720434", 0x00720434, "TypeOfSynchronization", "CS"));
        dicomTags.put("BlendingOperationType", new DicomTag("00720500", 0x00720500, "BlendingOperationType", "CS"));
        dicomTags.put("ReformattingOperationType", new DicomTag("00720510", 0x00720510, "ReformattingOperationType", "CS"));
        dicomTags.put("ReformattingThickness", new DicomTag("00720512", 0x00720512, "ReformattingThickness", "FD"));
        dicomTags.put("ReformattingInterval", new DicomTag("00720514", 0x00720514, "ReformattingInterval", "FD"));
        dicomTags.put("ReformattingOperationInitialViewDirection", new DicomTag("00720516", 0x00720516, "ReformattingOperationInitialViewDirection", "CS"));
        dicomTags.put("ThreeDRenderingType", new DicomTag("00720520", 0x00720520, "ThreeDRenderingType", "CS"));
        dicomTags.put("SortingOperationsSequence", new DicomTag("00720600", 0x00720600, "SortingOperationsSequence", "SQ"));
        dicomTags.put("SortByCategory", new DicomTag("00720602", 0x00720602, "SortByCategory", "CS"));
        dicomTags.put("SortingDirection", new DicomTag("00720604", 0x00720604, "SortingDirection", "CS"));
        dicomTags.put("DisplaySetPatientOrientation", new DicomTag("00720700", 0x00720700, "DisplaySetPatientOrientation", "CS"));
        dicomTags.put("VOIType", new DicomTag("00720702", 0x00720702, "VOIType", "CS"));
        dicomTags.put("PseudoColorType", new DicomTag("00720704", 0x00720704, "PseudoColorType", "CS"));
        dicomTags.put("PseudoColorPaletteInstanceReferenceSequence", new DicomTag("00720705", 0x00720705, "PseudoColorPaletteInstanceReferenceSequence", "SQ"));
        dicomTags.put("ShowGrayscaleInverted", new DicomTag("00720706", 0x00720706, "ShowGrayscaleInverted", "CS"));
        dicomTags.put("ShowImageTrueSizeFlag", new DicomTag("00720710", 0x00720710, "ShowImageTrueSizeFlag", "CS"));
        dicomTags.put("ShowGraphicAnnotationFlag", new DicomTag("00720712", 0x00720712, "ShowGraphicAnnotationFlag", "CS"));
        dicomTags.put("ShowPatientDemographicsFlag", new DicomTag("00720714", 0x00720714, "ShowPatientDemographicsFlag", "CS"));
        dicomTags.put("ShowAcquisitionTechniquesFlag", new DicomTag("00720716", 0x00720716, "ShowAcquisitionTechniquesFlag", "CS"));
        dicomTags.put("DisplaySetHorizontalJustification", new DicomTag("00720717", 0x00720717, "DisplaySetHorizontalJustification", "CS"));
        dicomTags.put("DisplaySetVerticalJustification", new DicomTag("00720718", 0x00720718, "DisplaySetVerticalJustification", "CS"));
    }

    // Registers the group 0074 tags.
    private static void init0074Tags() {
        dicomTags.put("ContinuationStartMeterset", new DicomTag("00740120", 0x00740120, "ContinuationStartMeterset", "FD"));
        dicomTags.put("ContinuationEndMeterset", new DicomTag("00740121", 0x00740121, "ContinuationEndMeterset", "FD"));
        dicomTags.put("ProcedureStepState", new DicomTag("00741000", 0x00741000, "ProcedureStepState", "CS"));
        dicomTags.put("ProcedureStepProgressInformationSequence", new DicomTag("00741002", 0x00741002, "ProcedureStepProgressInformationSequence", "SQ"));
        dicomTags.put("ProcedureStepProgress", new DicomTag("00741004", 0x00741004, "ProcedureStepProgress", "DS"));
        dicomTags.put("ProcedureStepProgressDescription", new DicomTag("00741006", 0x00741006, "ProcedureStepProgressDescription", "ST"));
        dicomTags.put("ProcedureStepProgressParametersSequence", new DicomTag("00741007", 0x00741007, "ProcedureStepProgressParametersSequence", "SQ"));
        dicomTags.put("ProcedureStepCommunicationsURISequence", new DicomTag("00741008", 0x00741008, "ProcedureStepCommunicationsURISequence", "SQ"));
        dicomTags.put("ContactURI", new DicomTag("0074100A", 0x0074100A, "ContactURI", "UR"));
        dicomTags.put("ContactDisplayName", new DicomTag("0074100C", 0x0074100C, "ContactDisplayName", "LO"));
        dicomTags.put("ProcedureStepDiscontinuationReasonCodeSequence", new DicomTag("0074100E", 0x0074100E, "ProcedureStepDiscontinuationReasonCodeSequence", "SQ"));
        dicomTags.put("BeamTaskSequence", new DicomTag("00741020", 0x00741020, "BeamTaskSequence", "SQ"));
        dicomTags.put("BeamTaskType", new DicomTag("00741022", 0x00741022, "BeamTaskType", "CS"));
        dicomTags.put("AutosequenceFlag", new DicomTag("00741025", 0x00741025, "AutosequenceFlag", "CS"));
        dicomTags.put("TableTopVerticalAdjustedPosition", new DicomTag("00741026", 0x00741026, "TableTopVerticalAdjustedPosition", "FD"));
        dicomTags.put("TableTopLongitudinalAdjustedPosition", new DicomTag("00741027", 0x00741027, "TableTopLongitudinalAdjustedPosition", "FD"));
        dicomTags.put("TableTopLateralAdjustedPosition", new DicomTag("00741028", 0x00741028, "TableTopLateralAdjustedPosition", "FD"));
        dicomTags.put("PatientSupportAdjustedAngle", new DicomTag("0074102A", 0x0074102A, "PatientSupportAdjustedAngle", "FD"));
        dicomTags.put("TableTopEccentricAdjustedAngle", new DicomTag("0074102B", 0x0074102B, "TableTopEccentricAdjustedAngle", "FD"));
        dicomTags.put("TableTopPitchAdjustedAngle", new DicomTag("0074102C", 0x0074102C, "TableTopPitchAdjustedAngle", "FD"));
        dicomTags.put("TableTopRollAdjustedAngle", new DicomTag("0074102D", 0x0074102D, "TableTopRollAdjustedAngle", "FD"));
        dicomTags.put("DeliveryVerificationImageSequence", new DicomTag("00741030", 0x00741030, "DeliveryVerificationImageSequence", "SQ"));
        dicomTags.put("VerificationImageTiming", new DicomTag("00741032", 0x00741032, "VerificationImageTiming", "CS"));
        dicomTags.put("DoubleExposureFlag", new DicomTag("00741034", 0x00741034, "DoubleExposureFlag", "CS"));
        dicomTags.put("DoubleExposureOrdering", new DicomTag("00741036", 0x00741036, "DoubleExposureOrdering", "CS"));
        dicomTags.put("RelatedReferenceRTImageSequence", new DicomTag("00741040", 0x00741040, "RelatedReferenceRTImageSequence", "SQ"));
        dicomTags.put("GeneralMachineVerificationSequence", new DicomTag("00741042", 0x00741042, "GeneralMachineVerificationSequence", "SQ"));
        dicomTags.put("ConventionalMachineVerificationSequence", new DicomTag("00741044", 0x00741044, "ConventionalMachineVerificationSequence", "SQ"));
        dicomTags.put("IonMachineVerificationSequence", new DicomTag("00741046", 0x00741046, "IonMachineVerificationSequence", "SQ"));
        dicomTags.put("FailedAttributesSequence", new DicomTag("00741048", 0x00741048, "FailedAttributesSequence", "SQ"));
        dicomTags.put("OverriddenAttributesSequence", new DicomTag("0074104A", 0x0074104A, "OverriddenAttributesSequence", "SQ"));
        dicomTags.put("ConventionalControlPointVerificationSequence", new DicomTag("0074104C", 0x0074104C, "ConventionalControlPointVerificationSequence", "SQ"));
        dicomTags.put("IonControlPointVerificationSequence", new DicomTag("0074104E", 0x0074104E, "IonControlPointVerificationSequence", "SQ"));
        dicomTags.put("AttributeOccurrenceSequence", new DicomTag("00741050", 0x00741050, "AttributeOccurrenceSequence", "SQ"));
        dicomTags.put("AttributeOccurrencePointer", new DicomTag("00741052", 0x00741052, "AttributeOccurrencePointer", "AT"));
        dicomTags.put("AttributeItemSelector", new DicomTag("00741054", 0x00741054, "AttributeItemSelector", "UL"));
        dicomTags.put("AttributeOccurrencePrivateCreator", new DicomTag("00741056", 0x00741056, "AttributeOccurrencePrivateCreator", "LO"));
        dicomTags.put("SelectorSequencePointerItems", new DicomTag("00741057", 0x00741057, "SelectorSequencePointerItems", "IS"));
        dicomTags.put("ScheduledProcedureStepPriority", new DicomTag("00741200", 0x00741200, "ScheduledProcedureStepPriority", "CS"));
        dicomTags.put("WorklistLabel", new DicomTag("00741202", 0x00741202, "WorklistLabel", "LO"));
        dicomTags.put("ProcedureStepLabel", new DicomTag("00741204", 0x00741204, "ProcedureStepLabel", "LO"));
        dicomTags.put("ScheduledProcessingParametersSequence", new DicomTag("00741210", 0x00741210, "ScheduledProcessingParametersSequence", "SQ"));
        dicomTags.put("PerformedProcessingParametersSequence", new DicomTag("00741212", 0x00741212, "PerformedProcessingParametersSequence", "SQ"));
        dicomTags.put("UnifiedProcedureStepPerformedProcedureSequence", new DicomTag("00741216", 0x00741216, "UnifiedProcedureStepPerformedProcedureSequence", "SQ"));
        dicomTags.put("ReplacedProcedureStepSequence", new DicomTag("00741224", 0x00741224, "ReplacedProcedureStepSequence", "SQ"));
        dicomTags.put("DeletionLock", new DicomTag("00741230", 0x00741230, "DeletionLock", "LO"));
        dicomTags.put("ReceivingAE", new DicomTag("00741234", 0x00741234, "ReceivingAE", "AE"));
        dicomTags.put("RequestingAE", new DicomTag("00741236", 0x00741236, "RequestingAE", "AE"));
        dicomTags.put("ReasonForCancellation", new DicomTag("00741238", 0x00741238, "ReasonForCancellation", "LT"));
        dicomTags.put("SCPStatus", new DicomTag("00741242", 0x00741242, "SCPStatus", "CS"));
        dicomTags.put("SubscriptionListStatus", new DicomTag("00741244", 0x00741244, "SubscriptionListStatus", "CS"));
        dicomTags.put("UnifiedProcedureStepListStatus", new DicomTag("00741246", 0x00741246, "UnifiedProcedureStepListStatus", "CS"));
        dicomTags.put("BeamOrderIndex", new DicomTag("00741324", 0x00741324, "BeamOrderIndex", "UL"));
        dicomTags.put("DoubleExposureMeterset", new DicomTag("00741338", 0x00741338, "DoubleExposureMeterset", "FD"));
        dicomTags.put("DoubleExposureFieldDelta", new DicomTag("0074133A", 0x0074133A, "DoubleExposureFieldDelta", "FD"));
        dicomTags.put("BrachyTaskSequence", new DicomTag("00741401", 0x00741401, "BrachyTaskSequence", "SQ"));
        dicomTags.put("ContinuationStartTotalReferenceAirKerma", new DicomTag("00741402", 0x00741402, "ContinuationStartTotalReferenceAirKerma", "DS"));
        dicomTags.put("ContinuationEndTotalReferenceAirKerma", new DicomTag("00741403", 0x00741403, "ContinuationEndTotalReferenceAirKerma", "DS"));
        dicomTags.put("ContinuationPulseNumber", new DicomTag("00741404", 0x00741404, "ContinuationPulseNumber", "IS"));
        dicomTags.put("ChannelDeliveryOrderSequence", new DicomTag("00741405", 0x00741405, "ChannelDeliveryOrderSequence", "SQ"));
        dicomTags.put("ReferencedChannelNumber", new DicomTag("00741406", 0x00741406, "ReferencedChannelNumber", "IS"));
        dicomTags.put("StartCumulativeTimeWeight", new DicomTag("00741407", 0x00741407, "StartCumulativeTimeWeight", "DS"));
        dicomTags.put("EndCumulativeTimeWeight", new DicomTag("00741408", 0x00741408, "EndCumulativeTimeWeight", "DS"));
        dicomTags.put("OmittedChannelSequence", new DicomTag("00741409", 0x00741409, "OmittedChannelSequence", "SQ"));
        dicomTags.put("ReasonForChannelOmission", new DicomTag("0074140A", 0x0074140A, "ReasonForChannelOmission", "CS"));
        dicomTags.put("ReasonForChannelOmissionDescription", new DicomTag("0074140B", 0x0074140B, "ReasonForChannelOmissionDescription", "LO"));
        dicomTags.put("ChannelDeliveryOrderIndex", new DicomTag("0074140C", 0x0074140C, "ChannelDeliveryOrderIndex", "IS"));
        dicomTags.put("ChannelDeliveryContinuationSequence", new DicomTag("0074140D", 0x0074140D, "ChannelDeliveryContinuationSequence", "SQ"));
        dicomTags.put("OmittedApplicationSetupSequence", new DicomTag("0074140E", 0x0074140E, "OmittedApplicationSetupSequence", "SQ"));
        dicomTags.put("RETIRED_BeamOrderIndexTrial", new DicomTag("00741024", 0x00741024, "RETIRED_BeamOrderIndexTrial", "IS"));
        dicomTags.put("RETIRED_DoubleExposureMetersetTrial", new DicomTag("00741038", 0x00741038, "RETIRED_DoubleExposureMetersetTrial", "DS"));
        dicomTags.put("RETIRED_DoubleExposureFieldDeltaTrial", new DicomTag("0074103A", 0x0074103A, "RETIRED_DoubleExposureFieldDeltaTrial", "DS"));
        dicomTags.put("RETIRED_RelatedProcedureStepSequence", new DicomTag("00741220", 0x00741220, "RETIRED_RelatedProcedureStepSequence", "SQ"));
        dicomTags.put("RETIRED_ProcedureStepRelationshipType", new DicomTag("00741222", 0x00741222, "RETIRED_ProcedureStepRelationshipType", "LO"));
    }

    // Registers the group 0076 tags.
    private static void init0076Tags() {
        dicomTags.put("ImplantAssemblyTemplateName", new DicomTag("00760001", 0x00760001, "ImplantAssemblyTemplateName", "LO"));
        dicomTags.put("ImplantAssemblyTemplateIssuer", new DicomTag("00760003", 0x00760003, "ImplantAssemblyTemplateIssuer", "LO"));
        dicomTags.put("ImplantAssemblyTemplateVersion", new DicomTag("00760006", 0x00760006, "ImplantAssemblyTemplateVersion", "LO"));
        dicomTags.put("ReplacedImplantAssemblyTemplateSequence", new DicomTag("00760008", 0x00760008, "ReplacedImplantAssemblyTemplateSequence", "SQ"));
        dicomTags.put("ImplantAssemblyTemplateType", new DicomTag("0076000A", 0x0076000A, "ImplantAssemblyTemplateType", "CS"));
        dicomTags.put("OriginalImplantAssemblyTemplateSequence", new DicomTag("0076000C", 0x0076000C, "OriginalImplantAssemblyTemplateSequence", "SQ"));
        dicomTags.put("DerivationImplantAssemblyTemplateSequence", new DicomTag("0076000E", 0x0076000E, "DerivationImplantAssemblyTemplateSequence", "SQ"));
        dicomTags.put("ImplantAssemblyTemplateTargetAnatomySequence", new DicomTag("00760010", 0x00760010, "ImplantAssemblyTemplateTargetAnatomySequence", "SQ"));
        dicomTags.put("ProcedureTypeCodeSequence", new DicomTag("00760020", 0x00760020, "ProcedureTypeCodeSequence", "SQ"));
        dicomTags.put("SurgicalTechnique", new DicomTag("00760030", 0x00760030, "SurgicalTechnique", "LO"));
        dicomTags.put("ComponentTypesSequence", new DicomTag("00760032", 0x00760032, "ComponentTypesSequence", "SQ"));
        dicomTags.put("ComponentTypeCodeSequence", new DicomTag("00760034", 0x00760034, "ComponentTypeCodeSequence", "SQ"));
        dicomTags.put("ExclusiveComponentType", new DicomTag("00760036", 0x00760036, "ExclusiveComponentType", "CS"));
        dicomTags.put("MandatoryComponentType", new DicomTag("00760038", 0x00760038, "MandatoryComponentType", "CS"));
        dicomTags.put("ComponentSequence", new DicomTag("00760040", 0x00760040, "ComponentSequence", "SQ"));
        dicomTags.put("ComponentID", new DicomTag("00760055", 0x00760055, "ComponentID", "US"));
        dicomTags.put("ComponentAssemblySequence", new DicomTag("00760060", 0x00760060, "ComponentAssemblySequence", "SQ"));
        dicomTags.put("Component1ReferencedID", new DicomTag("00760070", 0x00760070, "Component1ReferencedID", "US"));
        dicomTags.put("Component1ReferencedMatingFeatureSetID", new DicomTag("00760080", 0x00760080, "Component1ReferencedMatingFeatureSetID", "US"));
        dicomTags.put("Component1ReferencedMatingFeatureID", new DicomTag("00760090", 0x00760090, "Component1ReferencedMatingFeatureID", "US"));
        dicomTags.put("Component2ReferencedID", new DicomTag("007600A0", 0x007600A0, "Component2ReferencedID", "US"));
        dicomTags.put("Component2ReferencedMatingFeatureSetID", new DicomTag("007600B0", 0x007600B0, "Component2ReferencedMatingFeatureSetID", "US"));
        dicomTags.put("Component2ReferencedMatingFeatureID", new DicomTag("007600C0", 0x007600C0, "Component2ReferencedMatingFeatureID", "US"));
    }

    // Registers the group 0078 tags.
    private static void init0078Tags() {
        dicomTags.put("ImplantTemplateGroupName", new DicomTag("00780001", 0x00780001, "ImplantTemplateGroupName", "LO"));
        dicomTags.put("ImplantTemplateGroupDescription", new DicomTag("00780010", 0x00780010, "ImplantTemplateGroupDescription", "ST"));
        dicomTags.put("ImplantTemplateGroupIssuer", new DicomTag("00780020", 0x00780020, "ImplantTemplateGroupIssuer", "LO"));
        dicomTags.put("ImplantTemplateGroupVersion", new DicomTag("00780024", 0x00780024, "ImplantTemplateGroupVersion", "LO"));
        dicomTags.put("ReplacedImplantTemplateGroupSequence", new DicomTag("00780026", 0x00780026, "ReplacedImplantTemplateGroupSequence", "SQ"));
        dicomTags.put("ImplantTemplateGroupTargetAnatomySequence", new DicomTag("00780028", 0x00780028, "ImplantTemplateGroupTargetAnatomySequence", "SQ"));
        dicomTags.put("ImplantTemplateGroupMembersSequence", new DicomTag("0078002A", 0x0078002A, "ImplantTemplateGroupMembersSequence", "SQ"));
        dicomTags.put("ImplantTemplateGroupMemberID", new DicomTag("0078002E", 0x0078002E, "ImplantTemplateGroupMemberID", "US"));
        dicomTags.put("ThreeDImplantTemplateGroupMemberMatchingPoint", new DicomTag("00780050", 0x00780050, "ThreeDImplantTemplateGroupMemberMatchingPoint", "FD"));
        dicomTags.put("ThreeDImplantTemplateGroupMemberMatchingAxes", new DicomTag("00780060", 0x00780060, "ThreeDImplantTemplateGroupMemberMatchingAxes", "FD"));
        dicomTags.put("ImplantTemplateGroupMemberMatching2DCoordinatesSequence", new DicomTag("00780070", 0x00780070, "ImplantTemplateGroupMemberMatching2DCoordinatesSequence", "SQ"));
        dicomTags.put("TwoDImplantTemplateGroupMemberMatchingPoint", new DicomTag("00780090", 0x00780090, "TwoDImplantTemplateGroupMemberMatchingPoint", "FD"));
        dicomTags.put("TwoDImplantTemplateGroupMemberMatchingAxes", new DicomTag("007800A0", 0x007800A0, "TwoDImplantTemplateGroupMemberMatchingAxes", "FD"));
        dicomTags.put("ImplantTemplateGroupVariationDimensionSequence", new DicomTag("007800B0", 0x007800B0, "ImplantTemplateGroupVariationDimensionSequence", "SQ"));
        dicomTags.put("ImplantTemplateGroupVariationDimensionName", new DicomTag("007800B2", 0x007800B2, "ImplantTemplateGroupVariationDimensionName", "LO"));
        dicomTags.put("ImplantTemplateGroupVariationDimensionRankSequence", new DicomTag("007800B4", 0x007800B4, "ImplantTemplateGroupVariationDimensionRankSequence", "SQ"));
        dicomTags.put("ReferencedImplantTemplateGroupMemberID", new DicomTag("007800B6", 0x007800B6, "ReferencedImplantTemplateGroupMemberID", "US"));
        dicomTags.put("ImplantTemplateGroupVariationDimensionRank", new DicomTag("007800B8", 0x007800B8, "ImplantTemplateGroupVariationDimensionRank", "US"));
    }

    // Registers the group 0080 tags.
    private static void init0080Tags() {
        dicomTags.put("SurfaceScanAcquisitionTypeCodeSequence", new DicomTag("00800001", 0x00800001, "SurfaceScanAcquisitionTypeCodeSequence", "SQ"));
        dicomTags.put("SurfaceScanModeCodeSequence", new DicomTag("00800002", 0x00800002, "SurfaceScanModeCodeSequence", "SQ"));
        dicomTags.put("RegistrationMethodCodeSequence", new DicomTag("00800003", 0x00800003, "RegistrationMethodCodeSequence", "SQ"));
        dicomTags.put("ShotDurationTime", new DicomTag("00800004", 0x00800004, "ShotDurationTime", "FD"));
        dicomTags.put("ShotOffsetTime", new DicomTag("00800005", 0x00800005, "ShotOffsetTime", "FD"));
        dicomTags.put("SurfacePointPresentationValueData", new DicomTag("00800006", 0x00800006, "SurfacePointPresentationValueData", "US"));
        dicomTags.put("SurfacePointColorCIELabValueData", new DicomTag("00800007", 0x00800007, "SurfacePointColorCIELabValueData", "US"));
        dicomTags.put("UVMappingSequence", new DicomTag("00800008", 0x00800008, "UVMappingSequence", "SQ"));
        dicomTags.put("TextureLabel", new DicomTag("00800009", 0x00800009, "TextureLabel", "SH"));
        dicomTags.put("UValueData", new DicomTag("00800010", 0x00800010, "UValueData", "OF"));
        dicomTags.put("VValueData", new DicomTag("00800011", 0x00800011, "VValueData", "OF"));
        dicomTags.put("ReferencedTextureSequence", new DicomTag("00800012", 0x00800012, "ReferencedTextureSequence", "SQ"));
        dicomTags.put("ReferencedSurfaceDataSequence", new DicomTag("00800013", 0x00800013, "ReferencedSurfaceDataSequence", "SQ"));
    }

    // Registers the group 0082 tags.
    private static void init0082Tags() {
        dicomTags.put("AssessmentSummary", new DicomTag("00820001", 0x00820001, "AssessmentSummary", "CS"));
        dicomTags.put("AssessmentSummaryDescription", new DicomTag("00820003", 0x00820003, "AssessmentSummaryDescription", "UT"));
        dicomTags.put("AssessedSOPInstanceSequence", new DicomTag("00820004", 0x00820004, "AssessedSOPInstanceSequence", "SQ"));
        dicomTags.put("ReferencedComparisonSOPInstanceSequence", new DicomTag("00820005", 0x00820005, "ReferencedComparisonSOPInstanceSequence", "SQ"));
        dicomTags.put("NumberOfAssessmentObservations", new DicomTag("00820006", 0x00820006, "NumberOfAssessmentObservations", "UL"));
        dicomTags.put("AssessmentObservationsSequence", new DicomTag("00820007", 0x00820007, "AssessmentObservationsSequence", "SQ"));
        dicomTags.put("ObservationSignificance", new DicomTag("00820008", 0x00820008, "ObservationSignificance", "CS"));
        dicomTags.put("ObservationDescription", new DicomTag("0082000A", 0x0082000A, "ObservationDescription", "UT"));
        dicomTags.put("StructuredConstraintObservationSequence", new DicomTag("0082000C", 0x0082000C, "StructuredConstraintObservationSequence", "SQ"));
        dicomTags.put("AssessedAttributeValueSequence", new DicomTag("00820010", 0x00820010, "AssessedAttributeValueSequence", "SQ"));
        dicomTags.put("AssessmentSetID", new DicomTag("00820016", 0x00820016, "AssessmentSetID", "LO"));
        dicomTags.put("AssessmentRequesterSequence", new DicomTag("00820017", 0x00820017, "AssessmentRequesterSequence", "SQ"));
        dicomTags.put("SelectorAttributeName", new DicomTag("00820018", 0x00820018, "SelectorAttributeName", "LO"));
        dicomTags.put("SelectorAttributeKeyword", new DicomTag("00820019", 0x00820019, "SelectorAttributeKeyword", "LO"));
        dicomTags.put("AssessmentTypeCodeSequence", new DicomTag("00820021", 0x00820021, "AssessmentTypeCodeSequence", "SQ"));
        dicomTags.put("ObservationBasisCodeSequence", new DicomTag("00820022", 0x00820022, "ObservationBasisCodeSequence", "SQ"));
        dicomTags.put("AssessmentLabel", new DicomTag("00820023", 0x00820023, "AssessmentLabel", "LO"));
        dicomTags.put("ConstraintType", new DicomTag("00820032", 0x00820032, "ConstraintType", "CS"));
        dicomTags.put("SpecificationSelectionGuidance", new DicomTag("00820033", 0x00820033, "SpecificationSelectionGuidance", "UT"));
        dicomTags.put("ConstraintValueSequence", new DicomTag("00820034", 0x00820034, "ConstraintValueSequence", "SQ"));
        dicomTags.put("RecommendedDefaultValueSequence", new DicomTag("00820035", 0x00820035, "RecommendedDefaultValueSequence", "SQ"));
        dicomTags.put("ConstraintViolationSignificance", new DicomTag("00820036", 0x00820036, "ConstraintViolationSignificance", "CS"));
        dicomTags.put("ConstraintViolationCondition", new DicomTag("00820037", 0x00820037, "ConstraintViolationCondition", "UT"));
        dicomTags.put("ModifiableConstraintFlag", new DicomTag("00820038", 0x00820038, "ModifiableConstraintFlag", "CS"));
    }

    // Registers the group 0088 tags.
    private static void init0088Tags() {
        dicomTags.put("StorageMediaFileSetID", new DicomTag("00880130", 0x00880130, "StorageMediaFileSetID", "SH"));
        dicomTags.put("StorageMediaFileSetUID", new DicomTag("00880140", 0x00880140, "StorageMediaFileSetUID", "UI"));
        dicomTags.put("IconImageSequence", new DicomTag("00880200", 0x00880200, "IconImageSequence", "SQ"));
        dicomTags.put("RETIRED_TopicTitle", new DicomTag("00880904", 0x00880904, "RETIRED_TopicTitle", "LO"));
        dicomTags.put("RETIRED_TopicSubject", new DicomTag("00880906", 0x00880906, "RETIRED_TopicSubject", "ST"));
        dicomTags.put("RETIRED_TopicAuthor", new DicomTag("00880910", 0x00880910, "RETIRED_TopicAuthor", "LO"));
        dicomTags.put("RETIRED_TopicKeywords", new DicomTag("00880912", 0x00880912, "RETIRED_TopicKeywords", "LO"));
    }

    // Registers the group 0100 tags.
    private static void init0100Tags() {
        dicomTags.put("SOPInstanceStatus", new DicomTag("01000410", 0x01000410, "SOPInstanceStatus", "CS"));
        dicomTags.put("SOPAuthorizationDateTime", new DicomTag("01000420", 0x01000420, "SOPAuthorizationDateTime", "DT"));
        dicomTags.put("SOPAuthorizationComment", new DicomTag("01000424", 0x01000424, "SOPAuthorizationComment", "LT"));
        dicomTags.put("AuthorizationEquipmentCertificationNumber", new DicomTag("01000426", 0x01000426, "AuthorizationEquipmentCertificationNumber", "LO"));
    }

    // Registers the group 0400 tags.
    private static void init0400Tags() {
        dicomTags.put("MACIDNumber", new DicomTag("04000005", 0x04000005, "MACIDNumber", "US"));
        dicomTags.put("MACCalculationTransferSyntaxUID", new DicomTag("04000010", 0x04000010, "MACCalculationTransferSyntaxUID", "UI"));
        dicomTags.put("MACAlgorithm", new DicomTag("04000015", 0x04000015, "MACAlgorithm", "CS"));
        dicomTags.put("DataElementsSigned", new DicomTag("04000020", 0x04000020, "DataElementsSigned", "AT"));
        dicomTags.put("DigitalSignatureUID", new DicomTag("04000100", 0x04000100, "DigitalSignatureUID", "UI"));
        dicomTags.put("DigitalSignatureDateTime", new DicomTag("04000105", 0x04000105, "DigitalSignatureDateTime", "DT"));
        dicomTags.put("CertificateType", new DicomTag("04000110", 0x04000110, "CertificateType", "CS"));
        dicomTags.put("CertificateOfSigner", new DicomTag("04000115", 0x04000115, "CertificateOfSigner", "OB"));
        dicomTags.put("Signature", new DicomTag("04000120", 0x04000120, "Signature", "OB"));
        dicomTags.put("CertifiedTimestampType", new DicomTag("04000305", 0x04000305, "CertifiedTimestampType", "CS"));
        dicomTags.put("CertifiedTimestamp", new DicomTag("04000310", 0x04000310, "CertifiedTimestamp", "OB"));
        dicomTags.put("DigitalSignaturePurposeCodeSequence", new DicomTag("04000401", 0x04000401, "DigitalSignaturePurposeCodeSequence", "SQ"));
        dicomTags.put("ReferencedDigitalSignatureSequence", new DicomTag("04000402", 0x04000402, "ReferencedDigitalSignatureSequence", "SQ"));
        dicomTags.put("ReferencedSOPInstanceMACSequence", new DicomTag("04000403", 0x04000403, "ReferencedSOPInstanceMACSequence", "SQ"));
        dicomTags.put("MAC", new DicomTag("04000404", 0x04000404, "MAC", "OB"));
        dicomTags.put("EncryptedAttributesSequence", new DicomTag("04000500", 0x04000500, "EncryptedAttributesSequence", "SQ"));
        dicomTags.put("EncryptedContentTransferSyntaxUID", new DicomTag("04000510", 0x04000510, "EncryptedContentTransferSyntaxUID", "UI"));
        dicomTags.put("EncryptedContent", new DicomTag("04000520", 0x04000520, "EncryptedContent", "OB"));
        dicomTags.put("ModifiedAttributesSequence", new DicomTag("04000550", 0x04000550, "ModifiedAttributesSequence", "SQ"));
        dicomTags.put("NonconformingModifiedAttributesSequence", new DicomTag("04000551", 0x04000551, "NonconformingModifiedAttributesSequence", "SQ"));
        dicomTags.put("NonconformingDataElementValue", new DicomTag("04000552", 0x04000552, "NonconformingDataElementValue", "OB"));
        dicomTags.put("OriginalAttributesSequence", new DicomTag("04000561", 0x04000561, "OriginalAttributesSequence", "SQ"));
        dicomTags.put("AttributeModificationDateTime", new DicomTag("04000562", 0x04000562, "AttributeModificationDateTime", "DT"));
        dicomTags.put("ModifyingSystem", new DicomTag("04000563", 0x04000563, "ModifyingSystem", "LO"));
        dicomTags.put("SourceOfPreviousValues", new DicomTag("04000564", 0x04000564, "SourceOfPreviousValues", "LO"));
        dicomTags.put("ReasonForTheAttributeModification", new DicomTag("04000565", 0x04000565, "ReasonForTheAttributeModification", "CS"));
        dicomTags.put("InstanceOriginStatus", new DicomTag("04000600", 0x04000600, "InstanceOriginStatus", "CS"));
    }

    // Registers the groups 1000 to 1FFF tags.
    private static void init1xxxTags() {
        dicomTags.put("RETIRED_EscapeTriplet", new DicomTag("10000010", 0x10000010, "RETIRED_EscapeTriplet", "US"));
        dicomTags.put("RETIRED_RunLengthTriplet", new DicomTag("10000011", 0x10000011, "RETIRED_RunLengthTriplet", "US"));
        dicomTags.put("RETIRED_HuffmanTableSize", new DicomTag("10000012", 0x10000012, "RETIRED_HuffmanTableSize", "US"));
        dicomTags.put("RETIRED_HuffmanTableTriplet", new DicomTag("10000013", 0x10000013, "RETIRED_HuffmanTableTriplet", "US"));
        dicomTags.put("RETIRED_ShiftTableSize", new DicomTag("10000014", 0x10000014, "RETIRED_ShiftTableSize", "US"));
        dicomTags.put("RETIRED_ShiftTableTriplet", new DicomTag("10000015", 0x10000015, "RETIRED_ShiftTableTriplet", "US"));
        dicomTags.put("RETIRED_ZonalMap", new DicomTag("10100004", 0x10100004, "RETIRED_ZonalMap", "US"));
    }

    // Registers the tags in the 0x2000 to 0x2200 groups (print, film and media management attributes).
    private static void init2xxxTags() {
        // ---------- Group 0x2000 ----------
        dicomTags.put("NumberOfCopies", new DicomTag("20000010", 536870928, "NumberOfCopies", "IS"));
        // Hex letters are uppercase, as in "2000001E". String comparisons against tagHex are
        // case-sensitive, so other code must use the same case.
        dicomTags.put("PrinterConfigurationSequence", new DicomTag("2000001E", 536870942, "PrinterConfigurationSequence", "SQ"));
        dicomTags.put("PrintPriority", new DicomTag("20000020", 536870944, "PrintPriority", "CS"));
        dicomTags.put("MediumType", new DicomTag("20000030", 536870960, "MediumType", "CS"));
        dicomTags.put("FilmDestination", new DicomTag("20000040", 536870976, "FilmDestination", "CS"));
        dicomTags.put("FilmSessionLabel", new DicomTag("20000050", 536870992, "FilmSessionLabel", "LO"));
        dicomTags.put("MemoryAllocation", new DicomTag("20000060", 536871008, "MemoryAllocation", "IS"));
        dicomTags.put("MaximumMemoryAllocation", new DicomTag("20000061", 536871009, "MaximumMemoryAllocation", "IS"));

        dicomTags.put("ColorImagePrintingFlag", new DicomTag("20000062", 536871010, "ColorImagePrintingFlag", "CS"));
        dicomTags.put("CollationFlag", new DicomTag("20000063", 536871011, "CollationFlag", "CS"));
        dicomTags.put("AnnotationFlag", new DicomTag("20000065", 536871013, "AnnotationFlag", "CS"));
        dicomTags.put("ImageOverlayFlag", new DicomTag("20000067", 536871015, "ImageOverlayFlag", "CS"));
        dicomTags.put("PresentationLUTFlag", new DicomTag("20000069", 536871017, "PresentationLUTFlag", "CS"));
        dicomTags.put("ImageBoxPresentationLUTFlag", new DicomTag("2000006A", 536871018, "ImageBoxPresentationLUTFlag", "CS"));

        dicomTags.put("MemoryBitDepth", new DicomTag("200000A0", 536871072, "MemoryBitDepth", "US"));
        dicomTags.put("PrintingBitDepth", new DicomTag("200000A1", 536871073, "PrintingBitDepth", "US"));
        // SQ entries hold nested item sets rather than a single scalar value.
        dicomTags.put("MediaInstalledSequence", new DicomTag("200000A2", 536871074, "MediaInstalledSequence", "SQ"));
        dicomTags.put("OtherMediaAvailableSequence", new DicomTag("200000A4", 536871076, "OtherMediaAvailableSequence", "SQ"));
        dicomTags.put("SupportedImageDisplayFormatsSequence", new DicomTag("200000A8", 536871080, "SupportedImageDisplayFormatsSequence", "SQ"));


        dicomTags.put("ReferencedFilmBoxSequence", new DicomTag("20000500", 536872192, "ReferencedFilmBoxSequence", "SQ"));
        dicomTags.put("ReferencedStoredPrintSequence", new DicomTag("20000510", 536872208, "ReferencedStoredPrintSequence", "SQ"));

        // ---------- Group 0x2010 ----------
        dicomTags.put("ImageDisplayFormat", new DicomTag("20100010", 537919504, "ImageDisplayFormat", "ST"));
        dicomTags.put("AnnotationDisplayFormatID", new DicomTag("20100030", 537919536, "AnnotationDisplayFormatID", "CS"));

        // Orientación y tamaño de la película
        dicomTags.put("FilmOrientation", new DicomTag("20100040", 537919552, "FilmOrientation", "CS"));
        dicomTags.put("FilmSizeID", new DicomTag("20100050", 537919568, "FilmSizeID", "CS"));
        dicomTags.put("PrinterResolutionID", new DicomTag("20100052", 537919570, "PrinterResolutionID", "CS"));
        dicomTags.put("DefaultPrinterResolutionID", new DicomTag("20100054", 537919572, "DefaultPrinterResolutionID", "CS"));

        dicomTags.put("MagnificationType", new DicomTag("20100060", 537919584, "MagnificationType", "CS"));
        dicomTags.put("SmoothingType", new DicomTag("20100080", 537919616, "SmoothingType", "CS"));
        dicomTags.put("DefaultMagnificationType", new DicomTag("201000A6", 537919654, "DefaultMagnificationType", "CS"));
        dicomTags.put("OtherMagnificationTypesAvailable", new DicomTag("201000A7", 537919655, "OtherMagnificationTypesAvailable", "CS"));
        dicomTags.put("DefaultSmoothingType", new DicomTag("201000A8", 537919656, "DefaultSmoothingType", "CS"));
        dicomTags.put("OtherSmoothingTypesAvailable", new DicomTag("201000A9", 537919657, "OtherSmoothingTypesAvailable", "CS"));

        dicomTags.put("BorderDensity", new DicomTag("20100100", 537919744, "BorderDensity", "CS"));
        dicomTags.put("EmptyImageDensity", new DicomTag("20100110", 537919760, "EmptyImageDensity", "CS"));
        dicomTags.put("MinDensity", new DicomTag("20100120", 537919776, "MinDensity", "US"));
        dicomTags.put("MaxDensity", new DicomTag("20100130", 537919792, "MaxDensity", "US"));
        dicomTags.put("Trim", new DicomTag("20100140", 537919808, "Trim", "CS"));

        dicomTags.put("ConfigurationInformation", new DicomTag("20100150", 537919824, "ConfigurationInformation", "ST"));
        dicomTags.put("ConfigurationInformationDescription", new DicomTag("20100152", 537919826, "ConfigurationInformationDescription", "LT"));
        dicomTags.put("MaximumCollatedFilms", new DicomTag("20100154", 537919828, "MaximumCollatedFilms", "IS"));

        dicomTags.put("Illumination", new DicomTag("2010015E", 537919838, "Illumination", "US"));
        dicomTags.put("ReflectedAmbientLight", new DicomTag("20100160", 537919840, "ReflectedAmbientLight", "US"));

        dicomTags.put("PrinterPixelSpacing", new DicomTag("20100376", 537920374, "PrinterPixelSpacing", "DS"));

        // Secuencias referenciadas
        dicomTags.put("ReferencedFilmSessionSequence", new DicomTag("20100500", 537920768, "ReferencedFilmSessionSequence", "SQ"));
        dicomTags.put("ReferencedImageBoxSequence", new DicomTag("20100510", 537920784, "ReferencedImageBoxSequence", "SQ"));
        dicomTags.put("ReferencedBasicAnnotationBoxSequence", new DicomTag("20100520", 537920800, "ReferencedBasicAnnotationBoxSequence", "SQ"));

        // ---------- Group 0x2020 ----------
        dicomTags.put("ImageBoxPosition", new DicomTag("20200010", 538968080, "ImageBoxPosition", "US"));
        dicomTags.put("Polarity", new DicomTag("20200020", 538968096, "Polarity", "CS"));
        dicomTags.put("RequestedImageSize", new DicomTag("20200030", 538968112, "RequestedImageSize", "DS"));
        dicomTags.put("RequestedDecimateCropBehavior", new DicomTag("20200040", 538968128, "RequestedDecimateCropBehavior", "CS"));
        dicomTags.put("RequestedResolutionID", new DicomTag("20200050", 538968144, "RequestedResolutionID", "CS"));
        dicomTags.put("RequestedImageSizeFlag", new DicomTag("202000A0", 538968224, "RequestedImageSizeFlag", "CS"));
        dicomTags.put("DecimateCropResult", new DicomTag("202000A2", 538968226, "DecimateCropResult", "CS"));

        // These two tags differ only in the last element digit (0110 and 0111), so their tagInt
        // values are consecutive: 538968336 and 538968337.
        dicomTags.put("BasicGrayscaleImageSequence", new DicomTag("20200110", 538968336, "BasicGrayscaleImageSequence", "SQ"));
        dicomTags.put("BasicColorImageSequence", new DicomTag("20200111", 538968337, "BasicColorImageSequence", "SQ"));

        dicomTags.put("ReferencedImageOverlayBoxSequence", new DicomTag("20200130", 538968368, "ReferencedImageOverlayBoxSequence", "SQ"));
        dicomTags.put("ReferencedVOILUTBoxSequence", new DicomTag("20200140", 538968384, "ReferencedVOILUTBoxSequence", "SQ"));

        // ---------- Group 0x2030 ----------
        dicomTags.put("AnnotationPosition", new DicomTag("20300010", 540016656, "AnnotationPosition", "US"));
        dicomTags.put("TextString", new DicomTag("20300020", 540016672, "TextString", "LO"));

        // ---------- Group 0x2040 ----------
        dicomTags.put("ReferencedOverlayPlaneSequence", new DicomTag("20400010", 541065232, "ReferencedOverlayPlaneSequence", "SQ"));
        dicomTags.put("ReferencedOverlayPlaneGroups", new DicomTag("20400011", 541065233, "ReferencedOverlayPlaneGroups", "US"));

        dicomTags.put("OverlayPixelDataSequence", new DicomTag("20400020", 541065248, "OverlayPixelDataSequence", "SQ"));

        dicomTags.put("OverlayMagnificationType", new DicomTag("20400060", 541065312, "OverlayMagnificationType", "CS"));
        dicomTags.put("OverlaySmoothingType", new DicomTag("20400070", 541065328, "OverlaySmoothingType", "CS"));
        dicomTags.put("OverlayOrImageMagnification", new DicomTag("20400072", 541065330, "OverlayOrImageMagnification", "CS"));
        dicomTags.put("MagnifyToNumberOfColumns", new DicomTag("20400074", 541065332, "MagnifyToNumberOfColumns", "US"));

        dicomTags.put("OverlayForegroundDensity", new DicomTag("20400080", 541065344, "OverlayForegroundDensity", "CS"));
        dicomTags.put("OverlayBackgroundDensity", new DicomTag("20400082", 541065346, "OverlayBackgroundDensity", "CS"));

        dicomTags.put("OverlayMode", new DicomTag("20400090", 541065360, "OverlayMode", "CS"));
        // The element 0x0100 adds 256 to the group base: 541065216 + 256 = 541065472.
        dicomTags.put("ThresholdDensity", new DicomTag("20400100", 541065472, "ThresholdDensity", "CS"));

        // The "Retired" suffix keeps this key apart from ReferencedImageBoxSequence in group
        // 0x2010. With the plain name, this put would replace that entry. Lookups must use the
        // suffixed keyword.
        dicomTags.put("ReferencedImageBoxSequenceRetired", new DicomTag("20400500", 541066496, "ReferencedImageBoxSequenceRetired", "SQ"));

        // ---------- Group 0x2050 ----------
        dicomTags.put("PresentationLUTSequence", new DicomTag("20500010", 542113808, "PresentationLUTSequence", "SQ"));
        dicomTags.put("PresentationLUTShape", new DicomTag("20500020", 542113824, "PresentationLUTShape", "CS"));

        dicomTags.put("ReferencedPresentationLUTSequence", new DicomTag("20500500", 542115072, "ReferencedPresentationLUTSequence", "SQ"));

        // ---------- Group 0x2100 ----------
        dicomTags.put("PrintJobID", new DicomTag("21000010", 553648144, "PrintJobID", "SH"));
        dicomTags.put("ExecutionStatus", new DicomTag("21000020", 553648160, "ExecutionStatus", "CS"));
        dicomTags.put("ExecutionStatusInfo", new DicomTag("21000030", 553648176, "ExecutionStatusInfo", "CS"));
        dicomTags.put("CreationDate", new DicomTag("21000040", 553648192, "CreationDate", "DA"));
        dicomTags.put("CreationTime", new DicomTag("21000050", 553648208, "CreationTime", "TM"));
        dicomTags.put("Originator", new DicomTag("21000070", 553648240, "Originator", "AE"));
        dicomTags.put("DestinationAE", new DicomTag("21000140", 553648448, "DestinationAE", "AE"));
        dicomTags.put("OwnerID", new DicomTag("21000160", 553648480, "OwnerID", "SH"));
        dicomTags.put("NumberOfFilms", new DicomTag("21000170", 553648496, "NumberOfFilms", "IS"));
        // This key is kept distinct from ReferencedPrintJobSequence in group 0x2120 for the same
        // reason: with identical keys, the later put would overwrite the earlier one.
        dicomTags.put("ReferencedPrintJobSequencePullStoredPrint", new DicomTag("21000500", 553649408, "ReferencedPrintJobSequencePullStoredPrint", "SQ"));

        // ---------- Group 0x2110 ----------
        dicomTags.put("PrinterStatus", new DicomTag("21100010", 554696720, "PrinterStatus", "CS"));
        dicomTags.put("PrinterStatusInfo", new DicomTag("21100020", 554696736, "PrinterStatusInfo", "CS"));
        dicomTags.put("PrinterName", new DicomTag("21100030", 554696752, "PrinterName", "LO"));
        // The element is 0x0099, so tagInt is 0x21100000 + 153 = 554696704 + 153 = 554696857.
        dicomTags.put("PrintQueueID", new DicomTag("21100099", 554696857, "PrintQueueID", "SH"));

        // ---------- Group 0x2120 ----------
        dicomTags.put("QueueStatus", new DicomTag("21200010", 555745296, "QueueStatus", "CS"));
        dicomTags.put("PrintJobDescriptionSequence", new DicomTag("21200050", 555745360, "PrintJobDescriptionSequence", "SQ"));
        dicomTags.put("ReferencedPrintJobSequence", new DicomTag("21200070", 555745392, "ReferencedPrintJobSequence", "SQ"));

        // ---------- Group 0x2130 ----------
        dicomTags.put("PrintManagementCapabilitiesSequence", new DicomTag("21300010", 556793872, "PrintManagementCapabilitiesSequence", "SQ"));
        dicomTags.put("PrinterCharacteristicsSequence", new DicomTag("21300015", 556793877, "PrinterCharacteristicsSequence", "SQ"));
        dicomTags.put("FilmBoxContentSequence", new DicomTag("21300030", 556793904, "FilmBoxContentSequence", "SQ"));
        dicomTags.put("ImageBoxContentSequence", new DicomTag("21300040", 556793920, "ImageBoxContentSequence", "SQ"));
        dicomTags.put("AnnotationContentSequence", new DicomTag("21300050", 556793936, "AnnotationContentSequence", "SQ"));
        dicomTags.put("ImageOverlayBoxContentSequence", new DicomTag("21300060", 556793952, "ImageOverlayBoxContentSequence", "SQ"));
        dicomTags.put("PresentationLUTContentSequence", new DicomTag("21300080", 556793984, "PresentationLUTContentSequence", "SQ"));
        dicomTags.put("ProposedStudySequence", new DicomTag("213000A0", 556794016, "ProposedStudySequence", "SQ"));
        dicomTags.put("OriginalImageSequence", new DicomTag("213000C0", 556794048, "OriginalImageSequence", "SQ"));

        // ---------- Group 0x2200 ----------
        dicomTags.put("LabelUsingInformationExtractedFromInstances", new DicomTag("22000001", 570425345, "LabelUsingInformationExtractedFromInstances", "CS"));
        // Elements 0x0001 through 0x000F in this group are contiguous. Their tagInt values run
        // from 570425345 to 570425359 in steps of one, with hex letters A to F at the high end.
        dicomTags.put("LabelText", new DicomTag("22000002", 570425346, "LabelText", "UT"));
        dicomTags.put("LabelStyleSelection", new DicomTag("22000003", 570425347, "LabelStyleSelection", "CS"));
        dicomTags.put("MediaDisposition", new DicomTag("22000004", 570425348, "MediaDisposition", "LT"));
        dicomTags.put("BarcodeValue", new DicomTag("22000005", 570425349, "BarcodeValue", "LT"));
        dicomTags.put("BarcodeSymbology", new DicomTag("22000006", 570425350, "BarcodeSymbology", "CS"));
        dicomTags.put("AllowMediaSplitting", new DicomTag("22000007", 570425351, "AllowMediaSplitting", "CS"));
        dicomTags.put("IncludeNonDICOMObjects", new DicomTag("22000008", 570425352, "IncludeNonDICOMObjects", "CS"));
        dicomTags.put("IncludeDisplayApplication", new DicomTag("22000009", 570425353, "IncludeDisplayApplication", "CS"));
        dicomTags.put("PreserveCompositeInstancesAfterMediaCreation", new DicomTag("2200000A", 570425354, "PreserveCompositeInstancesAfterMediaCreation", "CS"));
        // US is a 16-bit unsigned value, so this count cannot exceed 65535.
        dicomTags.put("TotalNumberOfPiecesOfMediaCreated", new DicomTag("2200000B", 570425355, "TotalNumberOfPiecesOfMediaCreated", "US"));
        dicomTags.put("RequestedMediaApplicationProfile", new DicomTag("2200000C", 570425356, "RequestedMediaApplicationProfile", "LO"));
        dicomTags.put("ReferencedStorageMediaSequence", new DicomTag("2200000D", 570425357, "ReferencedStorageMediaSequence", "SQ"));
        // AT values are themselves attribute tags, stored as group/element pairs rather than text.
        dicomTags.put("FailureAttributes", new DicomTag("2200000E", 570425358, "FailureAttributes", "AT"));
        dicomTags.put("AllowLossyCompression", new DicomTag("2200000F", 570425359, "AllowLossyCompression", "CS"));
        dicomTags.put("RequestPriority", new DicomTag("22000020", 570425376, "RequestPriority", "CS"));
    }

    // Registers the groups 3000 to 3FFF tags.
    private static void init3xxxTags() {
        dicomTags.put("RTImageLabel", new DicomTag("30020002", 0x30020002, "RTImageLabel", "SH"));
        dicomTags.put("RTImageName", new DicomTag("30020003", 0x30020003, "RTImageName", "LO"));
        dicomTags.put("RTImageDescription", new DicomTag("30020004", 0x30020004, "RTImageDescription", "ST"));
        dicomTags.put("ReportedValuesOrigin", new DicomTag("3002000A", 0x3002000A, "ReportedValuesOrigin", "CS"));
        dicomTags.put("RTImagePlane", new DicomTag("3002000C", 0x3002000C, "RTImagePlane", "CS"));
        dicomTags.put("XRayImageReceptorTranslation", new DicomTag("3002000D", 0x3002000D, "XRayImageReceptorTranslation", "DS"));
        dicomTags.put("XRayImageReceptorAngle", new DicomTag("3002000E", 0x3002000E, "XRayImageReceptorAngle", "DS"));
        dicomTags.put("RTImageOrientation", new DicomTag("30020010", 0x30020010, "RTImageOrientation", "DS"));
        dicomTags.put("ImagePlanePixelSpacing", new DicomTag("30020011", 0x30020011, "ImagePlanePixelSpacing", "DS"));
        dicomTags.put("RTImagePosition", new DicomTag("30020012", 0x30020012, "RTImagePosition", "DS"));
        dicomTags.put("RadiationMachineName", new DicomTag("30020020", 0x30020020, "RadiationMachineName", "SH"));
        dicomTags.put("RadiationMachineSAD", new DicomTag("30020022", 0x30020022, "RadiationMachineSAD", "DS"));
        dicomTags.put("RadiationMachineSSD", new DicomTag("30020024", 0x30020024, "RadiationMachineSSD", "DS"));
        dicomTags.put("RTImageSID", new DicomTag("30020026", 0x30020026, "RTImageSID", "DS"));
        dicomTags.put("SourceToReferenceObjectDistance", new DicomTag("30020028", 0x30020028, "SourceToReferenceObjectDistance", "DS"));
        dicomTags.put("FractionNumber", new DicomTag("30020029", 0x30020029, "FractionNumber", "IS"));
        dicomTags.put("ExposureSequence", new DicomTag("30020030", 0x30020030, "ExposureSequence", "SQ"));
        dicomTags.put("MetersetExposure", new DicomTag("30020032", 0x30020032, "MetersetExposure", "DS"));
        dicomTags.put("DiaphragmPosition", new DicomTag("30020034", 0x30020034, "DiaphragmPosition", "DS"));
        dicomTags.put("FluenceMapSequence", new DicomTag("30020040", 0x30020040, "FluenceMapSequence", "SQ"));
        dicomTags.put("FluenceDataSource", new DicomTag("30020041", 0x30020041, "FluenceDataSource", "CS"));
        dicomTags.put("FluenceDataScale", new DicomTag("30020042", 0x30020042, "FluenceDataScale", "DS"));
        dicomTags.put("PrimaryFluenceModeSequence", new DicomTag("30020050", 0x30020050, "PrimaryFluenceModeSequence", "SQ"));
        dicomTags.put("FluenceMode", new DicomTag("30020051", 0x30020051, "FluenceMode", "CS"));
        dicomTags.put("FluenceModeID", new DicomTag("30020052", 0x30020052, "FluenceModeID", "SH"));
        dicomTags.put("DVHType", new DicomTag("30040001", 0x30040001, "DVHType", "CS"));
        dicomTags.put("DoseUnits", new DicomTag("30040002", 0x30040002, "DoseUnits", "CS"));
        dicomTags.put("DoseType", new DicomTag("30040004", 0x30040004, "DoseType", "CS"));
        dicomTags.put("SpatialTransformOfDose", new DicomTag("30040005", 0x30040005, "SpatialTransformOfDose", "CS"));
        dicomTags.put("DoseComment", new DicomTag("30040006", 0x30040006, "DoseComment", "LO"));
        dicomTags.put("NormalizationPoint", new DicomTag("30040008", 0x30040008, "NormalizationPoint", "DS"));
        dicomTags.put("DoseSummationType", new DicomTag("3004000A", 0x3004000A, "DoseSummationType", "CS"));
        dicomTags.put("GridFrameOffsetVector", new DicomTag("3004000C", 0x3004000C, "GridFrameOffsetVector", "DS"));
        dicomTags.put("DoseGridScaling", new DicomTag("3004000E", 0x3004000E, "DoseGridScaling", "DS"));
        dicomTags.put("RTDoseROISequence", new DicomTag("30040010", 0x30040010, "RTDoseROISequence", "SQ"));
        dicomTags.put("DoseValue", new DicomTag("30040012", 0x30040012, "DoseValue", "DS"));
        dicomTags.put("TissueHeterogeneityCorrection", new DicomTag("30040014", 0x30040014, "TissueHeterogeneityCorrection", "CS"));
        dicomTags.put("DVHNormalizationPoint", new DicomTag("30040040", 0x30040040, "DVHNormalizationPoint", "DS"));
        dicomTags.put("DVHNormalizationDoseValue", new DicomTag("30040042", 0x30040042, "DVHNormalizationDoseValue", "DS"));
        dicomTags.put("DVHSequence", new DicomTag("30040050", 0x30040050, "DVHSequence", "SQ"));
        dicomTags.put("DVHDoseScaling", new DicomTag("30040052", 0x30040052, "DVHDoseScaling", "DS"));
        dicomTags.put("DVHVolumeUnits", new DicomTag("30040054", 0x30040054, "DVHVolumeUnits", "CS"));
        dicomTags.put("DVHNumberOfBins", new DicomTag("30040056", 0x30040056, "DVHNumberOfBins", "IS"));
        dicomTags.put("DVHData", new DicomTag("30040058", 0x30040058, "DVHData", "DS"));
        dicomTags.put("DVHReferencedROISequence", new DicomTag("30040060", 0x30040060, "DVHReferencedROISequence", "SQ"));
        dicomTags.put("DVHROIContributionType", new DicomTag("30040062", 0x30040062, "DVHROIContributionType", "CS"));
        dicomTags.put("DVHMinimumDose", new DicomTag("30040070", 0x30040070, "DVHMinimumDose", "DS"));
        dicomTags.put("DVHMaximumDose", new DicomTag("30040072", 0x30040072, "DVHMaximumDose", "DS"));
        dicomTags.put("DVHMeanDose", new DicomTag("30040074", 0x30040074, "DVHMeanDose", "DS"));
        dicomTags.put("StructureSetLabel", new DicomTag("30060002", 0x30060002, "StructureSetLabel", "SH"));
        dicomTags.put("StructureSetName", new DicomTag("30060004", 0x30060004, "StructureSetName", "LO"));
        dicomTags.put("StructureSetDescription", new DicomTag("30060006", 0x30060006, "StructureSetDescription", "ST"));
        dicomTags.put("StructureSetDate", new DicomTag("30060008", 0x30060008, "StructureSetDate", "DA"));
        dicomTags.put("StructureSetTime", new DicomTag("30060009", 0x30060009, "StructureSetTime", "TM"));
        dicomTags.put("ReferencedFrameOfReferenceSequence", new DicomTag("30060010", 0x30060010, "ReferencedFrameOfReferenceSequence", "SQ"));
        dicomTags.put("RTReferencedStudySequence", new DicomTag("30060012", 0x30060012, "RTReferencedStudySequence", "SQ"));
        dicomTags.put("RTReferencedSeriesSequence", new DicomTag("30060014", 0x30060014, "RTReferencedSeriesSequence", "SQ"));
        dicomTags.put("ContourImageSequence", new DicomTag("30060016", 0x30060016, "ContourImageSequence", "SQ"));
        dicomTags.put("PredecessorStructureSetSequence", new DicomTag("30060018", 0x30060018, "PredecessorStructureSetSequence", "SQ"));
        dicomTags.put("StructureSetROISequence", new DicomTag("30060020", 0x30060020, "StructureSetROISequence", "SQ"));
        dicomTags.put("ROINumber", new DicomTag("30060022", 0x30060022, "ROINumber", "IS"));
        dicomTags.put("ReferencedFrameOfReferenceUID", new DicomTag("30060024", 0x30060024, "ReferencedFrameOfReferenceUID", "UI"));
        dicomTags.put("ROIName", new DicomTag("30060026", 0x30060026, "ROIName", "LO"));
        dicomTags.put("ROIDescription", new DicomTag("30060028", 0x30060028, "ROIDescription", "ST"));
        dicomTags.put("ROIDisplayColor", new DicomTag("3006002A", 0x3006002A, "ROIDisplayColor", "IS"));
        dicomTags.put("ROIVolume", new DicomTag("3006002C", 0x3006002C, "ROIVolume", "DS"));
        dicomTags.put("RTRelatedROISequence", new DicomTag("30060030", 0x30060030, "RTRelatedROISequence", "SQ"));
        dicomTags.put("RTROIRelationship", new DicomTag("30060033", 0x30060033, "RTROIRelationship", "CS"));
        dicomTags.put("ROIGenerationAlgorithm", new DicomTag("30060036", 0x30060036, "ROIGenerationAlgorithm", "CS"));
        dicomTags.put("ROIDerivationAlgorithmIdentificationSequence", new DicomTag("30060037", 0x30060037, "ROIDerivationAlgorithmIdentificationSequence", "SQ"));
        dicomTags.put("ROIGenerationDescription", new DicomTag("30060038", 0x30060038, "ROIGenerationDescription", "LO"));
        dicomTags.put("ROIContourSequence", new DicomTag("30060039", 0x30060039, "ROIContourSequence", "SQ"));
        dicomTags.put("ContourSequence", new DicomTag("30060040", 0x30060040, "ContourSequence", "SQ"));
        dicomTags.put("ContourGeometricType", new DicomTag("30060042", 0x30060042, "ContourGeometricType", "CS"));
        dicomTags.put("NumberOfContourPoints", new DicomTag("30060046", 0x30060046, "NumberOfContourPoints", "IS"));
        dicomTags.put("ContourNumber", new DicomTag("30060048", 0x30060048, "ContourNumber", "IS"));
        dicomTags.put("SourcePixelPlanesCharacteristicsSequence", new DicomTag("3006004A", 0x3006004A, "SourcePixelPlanesCharacteristicsSequence", "SQ"));
        dicomTags.put("ContourData", new DicomTag("30060050", 0x30060050, "ContourData", "DS"));
        dicomTags.put("RTROIObservationsSequence", new DicomTag("30060080", 0x30060080, "RTROIObservationsSequence", "SQ"));
        dicomTags.put("ObservationNumber", new DicomTag("30060082", 0x30060082, "ObservationNumber", "IS"));
        dicomTags.put("ReferencedROINumber", new DicomTag("30060084", 0x30060084, "ReferencedROINumber", "IS"));
        dicomTags.put("ROIObservationLabel", new DicomTag("30060085", 0x30060085, "ROIObservationLabel", "SH"));
        dicomTags.put("RTROIIdentificationCodeSequence", new DicomTag("30060086", 0x30060086, "RTROIIdentificationCodeSequence", "SQ"));
        dicomTags.put("ROIObservationDescription", new DicomTag("30060088", 0x30060088, "ROIObservationDescription", "ST"));
        dicomTags.put("RelatedRTROIObservationsSequence", new DicomTag("300600A0", 0x300600A0, "RelatedRTROIObservationsSequence", "SQ"));
        dicomTags.put("RTROIInterpretedType", new DicomTag("300600A4", 0x300600A4, "RTROIInterpretedType", "CS"));
        dicomTags.put("ROIInterpreter", new DicomTag("300600A6", 0x300600A6, "ROIInterpreter", "PN"));
        dicomTags.put("ROIPhysicalPropertiesSequence", new DicomTag("300600B0", 0x300600B0, "ROIPhysicalPropertiesSequence", "SQ"));
        dicomTags.put("ROIPhysicalProperty", new DicomTag("300600B2", 0x300600B2, "ROIPhysicalProperty", "CS"));
        dicomTags.put("ROIPhysicalPropertyValue", new DicomTag("300600B4", 0x300600B4, "ROIPhysicalPropertyValue", "DS"));
        dicomTags.put("ROIElementalCompositionSequence", new DicomTag("300600B6", 0x300600B6, "ROIElementalCompositionSequence", "SQ"));
        dicomTags.put("ROIElementalCompositionAtomicNumber", new DicomTag("300600B7", 0x300600B7, "ROIElementalCompositionAtomicNumber", "US"));
        dicomTags.put("ROIElementalCompositionAtomicMassFraction", new DicomTag("300600B8", 0x300600B8, "ROIElementalCompositionAtomicMassFraction", "FL"));
        dicomTags.put("FrameOfReferenceTransformationMatrix", new DicomTag("300600C6", 0x300600C6, "FrameOfReferenceTransformationMatrix", "DS"));
        dicomTags.put("FrameOfReferenceTransformationComment", new DicomTag("300600C8", 0x300600C8, "FrameOfReferenceTransformationComment", "LO"));
        dicomTags.put("PatientLocationCoordinatesSequence", new DicomTag("300600C9", 0x300600C9, "PatientLocationCoordinatesSequence", "SQ"));
        dicomTags.put("PatientLocationCoordinatesCodeSequence", new DicomTag("300600CA", 0x300600CA, "PatientLocationCoordinatesCodeSequence", "SQ"));
        dicomTags.put("PatientSupportPositionSequence", new DicomTag("300600CB", 0x300600CB, "PatientSupportPositionSequence", "SQ"));
        dicomTags.put("MeasuredDoseReferenceSequence", new DicomTag("30080010", 0x30080010, "MeasuredDoseReferenceSequence", "SQ"));
        dicomTags.put("MeasuredDoseDescription", new DicomTag("30080012", 0x30080012, "MeasuredDoseDescription", "ST"));
        dicomTags.put("MeasuredDoseType", new DicomTag("30080014", 0x30080014, "MeasuredDoseType", "CS"));
        dicomTags.put("MeasuredDoseValue", new DicomTag("30080016", 0x30080016, "MeasuredDoseValue", "DS"));
        dicomTags.put("TreatmentSessionBeamSequence", new DicomTag("30080020", 0x30080020, "TreatmentSessionBeamSequence", "SQ"));
        dicomTags.put("TreatmentSessionIonBeamSequence", new DicomTag("30080021", 0x30080021, "TreatmentSessionIonBeamSequence", "SQ"));
        dicomTags.put("CurrentFractionNumber", new DicomTag("30080022", 0x30080022, "CurrentFractionNumber", "IS"));
        dicomTags.put("TreatmentControlPointDate", new DicomTag("30080024", 0x30080024, "TreatmentControlPointDate", "DA"));
        dicomTags.put("TreatmentControlPointTime", new DicomTag("30080025", 0x30080025, "TreatmentControlPointTime", "TM"));
        dicomTags.put("TreatmentTerminationStatus", new DicomTag("3008002A", 0x3008002A, "TreatmentTerminationStatus", "CS"));
        dicomTags.put("TreatmentTerminationCode", new DicomTag("3008002B", 0x3008002B, "TreatmentTerminationCode", "SH"));
        dicomTags.put("TreatmentVerificationStatus", new DicomTag("3008002C", 0x3008002C, "TreatmentVerificationStatus", "CS"));
        dicomTags.put("ReferencedTreatmentRecordSequence", new DicomTag("30080030", 0x30080030, "ReferencedTreatmentRecordSequence", "SQ"));
        dicomTags.put("SpecifiedPrimaryMeterset", new DicomTag("30080032", 0x30080032, "SpecifiedPrimaryMeterset", "DS"));
        dicomTags.put("SpecifiedSecondaryMeterset", new DicomTag("30080033", 0x30080033, "SpecifiedSecondaryMeterset", "DS"));
        dicomTags.put("DeliveredPrimaryMeterset", new DicomTag("30080036", 0x30080036, "DeliveredPrimaryMeterset", "DS"));
        dicomTags.put("DeliveredSecondaryMeterset", new DicomTag("30080037", 0x30080037, "DeliveredSecondaryMeterset", "DS"));
        dicomTags.put("SpecifiedTreatmentTime", new DicomTag("3008003A", 0x3008003A, "SpecifiedTreatmentTime", "DS"));
        dicomTags.put("DeliveredTreatmentTime", new DicomTag("3008003B", 0x3008003B, "DeliveredTreatmentTime", "DS"));
        dicomTags.put("ControlPointDeliverySequence", new DicomTag("30080040", 0x30080040, "ControlPointDeliverySequence", "SQ"));
        dicomTags.put("IonControlPointDeliverySequence", new DicomTag("30080041", 0x30080041, "IonControlPointDeliverySequence", "SQ"));
        dicomTags.put("SpecifiedMeterset", new DicomTag("30080042", 0x30080042, "SpecifiedMeterset", "DS"));
        dicomTags.put("DeliveredMeterset", new DicomTag("30080044", 0x30080044, "DeliveredMeterset", "DS"));
        dicomTags.put("MetersetRateSet", new DicomTag("30080045", 0x30080045, "MetersetRateSet", "FL"));
        dicomTags.put("MetersetRateDelivered", new DicomTag("30080046", 0x30080046, "MetersetRateDelivered", "FL"));
        dicomTags.put("ScanSpotMetersetsDelivered", new DicomTag("30080047", 0x30080047, "ScanSpotMetersetsDelivered", "FL"));
        dicomTags.put("DoseRateDelivered", new DicomTag("30080048", 0x30080048, "DoseRateDelivered", "DS"));
        dicomTags.put("TreatmentSummaryCalculatedDoseReferenceSequence", new DicomTag("30080050", 0x30080050, "TreatmentSummaryCalculatedDoseReferenceSequence", "SQ"));
        dicomTags.put("CumulativeDoseToDoseReference", new DicomTag("30080052", 0x30080052, "CumulativeDoseToDoseReference", "DS"));
        dicomTags.put("FirstTreatmentDate", new DicomTag("30080054", 0x30080054, "FirstTreatmentDate", "DA"));
        dicomTags.put("MostRecentTreatmentDate", new DicomTag("30080056", 0x30080056, "MostRecentTreatmentDate", "DA"));
        dicomTags.put("NumberOfFractionsDelivered", new DicomTag("3008005A", 0x3008005A, "NumberOfFractionsDelivered", "IS"));
        dicomTags.put("OverrideSequence", new DicomTag("30080060", 0x30080060, "OverrideSequence", "SQ"));
        dicomTags.put("ParameterSequencePointer", new DicomTag("30080061", 0x30080061, "ParameterSequencePointer", "AT"));
        dicomTags.put("OverrideParameterPointer", new DicomTag("30080062", 0x30080062, "OverrideParameterPointer", "AT"));
        dicomTags.put("ParameterItemIndex", new DicomTag("30080063", 0x30080063, "ParameterItemIndex", "IS"));
        dicomTags.put("MeasuredDoseReferenceNumber", new DicomTag("30080064", 0x30080064, "MeasuredDoseReferenceNumber", "IS"));
        dicomTags.put("ParameterPointer", new DicomTag("30080065", 0x30080065, "ParameterPointer", "AT"));
        dicomTags.put("OverrideReason", new DicomTag("30080066", 0x30080066, "OverrideReason", "ST"));
        dicomTags.put("ParameterValueNumber", new DicomTag("30080067", 0x30080067, "ParameterValueNumber", "US"));
        dicomTags.put("CorrectedParameterSequence", new DicomTag("30080068", 0x30080068, "CorrectedParameterSequence", "SQ"));
        dicomTags.put("CorrectionValue", new DicomTag("3008006A", 0x3008006A, "CorrectionValue", "FL"));
        dicomTags.put("CalculatedDoseReferenceSequence", new DicomTag("30080070", 0x30080070, "CalculatedDoseReferenceSequence", "SQ"));
        dicomTags.put("CalculatedDoseReferenceNumber", new DicomTag("30080072", 0x30080072, "CalculatedDoseReferenceNumber", "IS"));
        dicomTags.put("CalculatedDoseReferenceDescription", new DicomTag("30080074", 0x30080074, "CalculatedDoseReferenceDescription", "ST"));
        dicomTags.put("CalculatedDoseReferenceDoseValue", new DicomTag("30080076", 0x30080076, "CalculatedDoseReferenceDoseValue", "DS"));
        dicomTags.put("StartMeterset", new DicomTag("30080078", 0x30080078, "StartMeterset", "DS"));
        dicomTags.put("EndMeterset", new DicomTag("3008007A", 0x3008007A, "EndMeterset", "DS"));
        dicomTags.put("ReferencedMeasuredDoseReferenceSequence", new DicomTag("30080080", 0x30080080, "ReferencedMeasuredDoseReferenceSequence", "SQ"));
        dicomTags.put("ReferencedMeasuredDoseReferenceNumber", new DicomTag("30080082", 0x30080082, "ReferencedMeasuredDoseReferenceNumber", "IS"));
        dicomTags.put("ReferencedCalculatedDoseReferenceSequence", new DicomTag("30080090", 0x30080090, "ReferencedCalculatedDoseReferenceSequence", "SQ"));
        dicomTags.put("ReferencedCalculatedDoseReferenceNumber", new DicomTag("30080092", 0x30080092, "ReferencedCalculatedDoseReferenceNumber", "IS"));
        dicomTags.put("BeamLimitingDeviceLeafPairsSequence", new DicomTag("300800A0", 0x300800A0, "BeamLimitingDeviceLeafPairsSequence", "SQ"));
        dicomTags.put("RecordedWedgeSequence", new DicomTag("300800B0", 0x300800B0, "RecordedWedgeSequence", "SQ"));
        dicomTags.put("RecordedCompensatorSequence", new DicomTag("300800C0", 0x300800C0, "RecordedCompensatorSequence", "SQ"));
        dicomTags.put("RecordedBlockSequence", new DicomTag("300800D0", 0x300800D0, "RecordedBlockSequence", "SQ"));
        dicomTags.put("RecordedBlockSlabSequence", new DicomTag("300800D1", 0x300800D1, "RecordedBlockSlabSequence", "SQ"));
        dicomTags.put("TreatmentSummaryMeasuredDoseReferenceSequence", new DicomTag("300800E0", 0x300800E0, "TreatmentSummaryMeasuredDoseReferenceSequence", "SQ"));
        dicomTags.put("RecordedSnoutSequence", new DicomTag("300800F0", 0x300800F0, "RecordedSnoutSequence", "SQ"));
        dicomTags.put("RecordedRangeShifterSequence", new DicomTag("300800F2", 0x300800F2, "RecordedRangeShifterSequence", "SQ"));
        dicomTags.put("RecordedLateralSpreadingDeviceSequence", new DicomTag("300800F4", 0x300800F4, "RecordedLateralSpreadingDeviceSequence", "SQ"));
        dicomTags.put("RecordedRangeModulatorSequence", new DicomTag("300800F6", 0x300800F6, "RecordedRangeModulatorSequence", "SQ"));
        dicomTags.put("RecordedSourceSequence", new DicomTag("30080100", 0x30080100, "RecordedSourceSequence", "SQ"));
        dicomTags.put("SourceSerialNumber", new DicomTag("30080105", 0x30080105, "SourceSerialNumber", "LO"));
        dicomTags.put("TreatmentSessionApplicationSetupSequence", new DicomTag("30080110", 0x30080110, "TreatmentSessionApplicationSetupSequence", "SQ"));
        dicomTags.put("ApplicationSetupCheck", new DicomTag("30080116", 0x30080116, "ApplicationSetupCheck", "CS"));
        dicomTags.put("RecordedBrachyAccessoryDeviceSequence", new DicomTag("30080120", 0x30080120, "RecordedBrachyAccessoryDeviceSequence", "SQ"));
        dicomTags.put("ReferencedBrachyAccessoryDeviceNumber", new DicomTag("30080122", 0x30080122, "ReferencedBrachyAccessoryDeviceNumber", "IS"));
        dicomTags.put("RecordedChannelSequence", new DicomTag("30080130", 0x30080130, "RecordedChannelSequence", "SQ"));
        dicomTags.put("SpecifiedChannelTotalTime", new DicomTag("30080132", 0x30080132, "SpecifiedChannelTotalTime", "DS"));
        dicomTags.put("DeliveredChannelTotalTime", new DicomTag("30080134", 0x30080134, "DeliveredChannelTotalTime", "DS"));
        dicomTags.put("SpecifiedNumberOfPulses", new DicomTag("30080136", 0x30080136, "SpecifiedNumberOfPulses", "IS"));
        dicomTags.put("DeliveredNumberOfPulses", new DicomTag("30080138", 0x30080138, "DeliveredNumberOfPulses", "IS"));
        dicomTags.put("SpecifiedPulseRepetitionInterval", new DicomTag("3008013A", 0x3008013A, "SpecifiedPulseRepetitionInterval", "DS"));
        dicomTags.put("DeliveredPulseRepetitionInterval", new DicomTag("3008013C", 0x3008013C, "DeliveredPulseRepetitionInterval", "DS"));
        dicomTags.put("RecordedSourceApplicatorSequence", new DicomTag("30080140", 0x30080140, "RecordedSourceApplicatorSequence", "SQ"));
        dicomTags.put("ReferencedSourceApplicatorNumber", new DicomTag("30080142", 0x30080142, "ReferencedSourceApplicatorNumber", "IS"));
        dicomTags.put("RecordedChannelShieldSequence", new DicomTag("30080150", 0x30080150, "RecordedChannelShieldSequence", "SQ"));
        dicomTags.put("ReferencedChannelShieldNumber", new DicomTag("30080152", 0x30080152, "ReferencedChannelShieldNumber", "IS"));
        dicomTags.put("BrachyControlPointDeliveredSequence", new DicomTag("30080160", 0x30080160, "BrachyControlPointDeliveredSequence", "SQ"));
        dicomTags.put("SafePositionExitDate", new DicomTag("30080162", 0x30080162, "SafePositionExitDate", "DA"));
        dicomTags.put("SafePositionExitTime", new DicomTag("30080164", 0x30080164, "SafePositionExitTime", "TM"));
        dicomTags.put("SafePositionReturnDate", new DicomTag("30080166", 0x30080166, "SafePositionReturnDate", "DA"));
        dicomTags.put("SafePositionReturnTime", new DicomTag("30080168", 0x30080168, "SafePositionReturnTime", "TM"));
        dicomTags.put("PulseSpecificBrachyControlPointDeliveredSequence", new DicomTag("30080171", 0x30080171, "PulseSpecificBrachyControlPointDeliveredSequence", "SQ"));
        dicomTags.put("PulseNumber", new DicomTag("30080172", 0x30080172, "PulseNumber", "US"));
        dicomTags.put("BrachyPulseControlPointDeliveredSequence", new DicomTag("30080173", 0x30080173, "BrachyPulseControlPointDeliveredSequence", "SQ"));
        dicomTags.put("CurrentTreatmentStatus", new DicomTag("30080200", 0x30080200, "CurrentTreatmentStatus", "CS"));
        dicomTags.put("TreatmentStatusComment", new DicomTag("30080202", 0x30080202, "TreatmentStatusComment", "ST"));
        dicomTags.put("FractionGroupSummarySequence", new DicomTag("30080220", 0x30080220, "FractionGroupSummarySequence", "SQ"));
        dicomTags.put("ReferencedFractionNumber", new DicomTag("30080223", 0x30080223, "ReferencedFractionNumber", "IS"));
        dicomTags.put("FractionGroupType", new DicomTag("30080224", 0x30080224, "FractionGroupType", "CS"));
        dicomTags.put("BeamStopperPosition", new DicomTag("30080230", 0x30080230, "BeamStopperPosition", "CS"));
        dicomTags.put("FractionStatusSummarySequence", new DicomTag("30080240", 0x30080240, "FractionStatusSummarySequence", "SQ"));
        dicomTags.put("TreatmentDate", new DicomTag("30080250", 0x30080250, "TreatmentDate", "DA"));
        dicomTags.put("TreatmentTime", new DicomTag("30080251", 0x30080251, "TreatmentTime", "TM"));
        dicomTags.put("RTPlanLabel", new DicomTag("300A0002", 0x300A0002, "RTPlanLabel", "SH"));
        dicomTags.put("RTPlanName", new DicomTag("300A0003", 0x300A0003, "RTPlanName", "LO"));
        dicomTags.put("RTPlanDescription", new DicomTag("300A0004", 0x300A0004, "RTPlanDescription", "ST"));
        dicomTags.put("RTPlanDate", new DicomTag("300A0006", 0x300A0006, "RTPlanDate", "DA"));
        dicomTags.put("RTPlanTime", new DicomTag("300A0007", 0x300A0007, "RTPlanTime", "TM"));
        dicomTags.put("TreatmentProtocols", new DicomTag("300A0009", 0x300A0009, "TreatmentProtocols", "LO"));
        dicomTags.put("PlanIntent", new DicomTag("300A000A", 0x300A000A, "PlanIntent", "CS"));
        dicomTags.put("RTPlanGeometry", new DicomTag("300A000C", 0x300A000C, "RTPlanGeometry", "CS"));
        dicomTags.put("PrescriptionDescription", new DicomTag("300A000E", 0x300A000E, "PrescriptionDescription", "ST"));
        dicomTags.put("DoseReferenceSequence", new DicomTag("300A0010", 0x300A0010, "DoseReferenceSequence", "SQ"));
        dicomTags.put("DoseReferenceNumber", new DicomTag("300A0012", 0x300A0012, "DoseReferenceNumber", "IS"));
        dicomTags.put("DoseReferenceUID", new DicomTag("300A0013", 0x300A0013, "DoseReferenceUID", "UI"));
        dicomTags.put("DoseReferenceStructureType", new DicomTag("300A0014", 0x300A0014, "DoseReferenceStructureType", "CS"));
        dicomTags.put("NominalBeamEnergyUnit", new DicomTag("300A0015", 0x300A0015, "NominalBeamEnergyUnit", "CS"));
        dicomTags.put("DoseReferenceDescription", new DicomTag("300A0016", 0x300A0016, "DoseReferenceDescription", "LO"));
        dicomTags.put("DoseReferencePointCoordinates", new DicomTag("300A0018", 0x300A0018, "DoseReferencePointCoordinates", "DS"));
        dicomTags.put("NominalPriorDose", new DicomTag("300A001A", 0x300A001A, "NominalPriorDose", "DS"));
        dicomTags.put("DoseReferenceType", new DicomTag("300A0020", 0x300A0020, "DoseReferenceType", "CS"));
        dicomTags.put("ConstraintWeight", new DicomTag("300A0021", 0x300A0021, "ConstraintWeight", "DS"));
        dicomTags.put("DeliveryWarningDose", new DicomTag("300A0022", 0x300A0022, "DeliveryWarningDose", "DS"));
        dicomTags.put("DeliveryMaximumDose", new DicomTag("300A0023", 0x300A0023, "DeliveryMaximumDose", "DS"));
        dicomTags.put("TargetMinimumDose", new DicomTag("300A0025", 0x300A0025, "TargetMinimumDose", "DS"));
        dicomTags.put("TargetPrescriptionDose", new DicomTag("300A0026", 0x300A0026, "TargetPrescriptionDose", "DS"));
        dicomTags.put("TargetMaximumDose", new DicomTag("300A0027", 0x300A0027, "TargetMaximumDose", "DS"));
        dicomTags.put("TargetUnderdoseVolumeFraction", new DicomTag("300A0028", 0x300A0028, "TargetUnderdoseVolumeFraction", "DS"));
        dicomTags.put("OrganAtRiskFullVolumeDose", new DicomTag("300A002A", 0x300A002A, "OrganAtRiskFullVolumeDose", "DS"));
        dicomTags.put("OrganAtRiskLimitDose", new DicomTag("300A002B", 0x300A002B, "OrganAtRiskLimitDose", "DS"));
        dicomTags.put("OrganAtRiskMaximumDose", new DicomTag("300A002C", 0x300A002C, "OrganAtRiskMaximumDose", "DS"));
        dicomTags.put("OrganAtRiskOverdoseVolumeFraction", new DicomTag("300A002D", 0x300A002D, "OrganAtRiskOverdoseVolumeFraction", "DS"));
        dicomTags.put("ToleranceTableSequence", new DicomTag("300A0040", 0x300A0040, "ToleranceTableSequence", "SQ"));
        dicomTags.put("ToleranceTableNumber", new DicomTag("300A0042", 0x300A0042, "ToleranceTableNumber", "IS"));
        dicomTags.put("ToleranceTableLabel", new DicomTag("300A0043", 0x300A0043, "ToleranceTableLabel", "SH"));
        dicomTags.put("GantryAngleTolerance", new DicomTag("300A0044", 0x300A0044, "GantryAngleTolerance", "DS"));
        dicomTags.put("BeamLimitingDeviceAngleTolerance", new DicomTag("300A0046", 0x300A0046, "BeamLimitingDeviceAngleTolerance", "DS"));
        dicomTags.put("BeamLimitingDeviceToleranceSequence", new DicomTag("300A0048", 0x300A0048, "BeamLimitingDeviceToleranceSequence", "SQ"));
        dicomTags.put("BeamLimitingDevicePositionTolerance", new DicomTag("300A004A", 0x300A004A, "BeamLimitingDevicePositionTolerance", "DS"));
        dicomTags.put("SnoutPositionTolerance", new DicomTag("300A004B", 0x300A004B, "SnoutPositionTolerance", "FL"));
        dicomTags.put("PatientSupportAngleTolerance", new DicomTag("300A004C", 0x300A004C, "PatientSupportAngleTolerance", "DS"));
        dicomTags.put("TableTopEccentricAngleTolerance", new DicomTag("300A004E", 0x300A004E, "TableTopEccentricAngleTolerance", "DS"));
        dicomTags.put("TableTopPitchAngleTolerance", new DicomTag("300A004F", 0x300A004F, "TableTopPitchAngleTolerance", "FL"));
        dicomTags.put("TableTopRollAngleTolerance", new DicomTag("300A0050", 0x300A0050, "TableTopRollAngleTolerance", "FL"));
        dicomTags.put("TableTopVerticalPositionTolerance", new DicomTag("300A0051", 0x300A0051, "TableTopVerticalPositionTolerance", "DS"));
        dicomTags.put("TableTopLongitudinalPositionTolerance", new DicomTag("300A0052", 0x300A0052, "TableTopLongitudinalPositionTolerance", "DS"));
        dicomTags.put("TableTopLateralPositionTolerance", new DicomTag("300A0053", 0x300A0053, "TableTopLateralPositionTolerance", "DS"));
        dicomTags.put("RTPlanRelationship", new DicomTag("300A0055", 0x300A0055, "RTPlanRelationship", "CS"));
        dicomTags.put("FractionGroupSequence", new DicomTag("300A0070", 0x300A0070, "FractionGroupSequence", "SQ"));
        dicomTags.put("FractionGroupNumber", new DicomTag("300A0071", 0x300A0071, "FractionGroupNumber", "IS"));
        dicomTags.put("FractionGroupDescription", new DicomTag("300A0072", 0x300A0072, "FractionGroupDescription", "LO"));
        dicomTags.put("NumberOfFractionsPlanned", new DicomTag("300A0078", 0x300A0078, "NumberOfFractionsPlanned", "IS"));
        dicomTags.put("NumberOfFractionPatternDigitsPerDay", new DicomTag("300A0079", 0x300A0079, "NumberOfFractionPatternDigitsPerDay", "IS"));
        dicomTags.put("RepeatFractionCycleLength", new DicomTag("300A007A", 0x300A007A, "RepeatFractionCycleLength", "IS"));
        dicomTags.put("FractionPattern", new DicomTag("300A007B", 0x300A007B, "FractionPattern", "LT"));
        dicomTags.put("NumberOfBeams", new DicomTag("300A0080", 0x300A0080, "NumberOfBeams", "IS"));
        dicomTags.put("ReferencedDoseReferenceUID", new DicomTag("300A0083", 0x300A0083, "ReferencedDoseReferenceUID", "UI"));
        dicomTags.put("BeamDose", new DicomTag("300A0084", 0x300A0084, "BeamDose", "DS"));
        dicomTags.put("BeamMeterset", new DicomTag("300A0086", 0x300A0086, "BeamMeterset", "DS"));
        dicomTags.put("BeamDosePointDepth", new DicomTag("300A0088", 0x300A0088, "BeamDosePointDepth", "FL"));
        dicomTags.put("BeamDosePointEquivalentDepth", new DicomTag("300A0089", 0x300A0089, "BeamDosePointEquivalentDepth", "FL"));
        dicomTags.put("BeamDosePointSSD", new DicomTag("300A008A", 0x300A008A, "BeamDosePointSSD", "FL"));
        dicomTags.put("BeamDoseMeaning", new DicomTag("300A008B", 0x300A008B, "BeamDoseMeaning", "CS"));
        dicomTags.put("BeamDoseVerificationControlPointSequence", new DicomTag("300A008C", 0x300A008C, "BeamDoseVerificationControlPointSequence", "SQ"));
        dicomTags.put("BeamDoseType", new DicomTag("300A0090", 0x300A0090, "BeamDoseType", "CS"));
        dicomTags.put("AlternateBeamDose", new DicomTag("300A0091", 0x300A0091, "AlternateBeamDose", "DS"));
        dicomTags.put("AlternateBeamDoseType", new DicomTag("300A0092", 0x300A0092, "AlternateBeamDoseType", "CS"));
        dicomTags.put("DepthValueAveragingFlag", new DicomTag("300A0093", 0x300A0093, "DepthValueAveragingFlag", "CS"));
        dicomTags.put("BeamDosePointSourceToExternalContourDistance", new DicomTag("300A0094", 0x300A0094, "BeamDosePointSourceToExternalContourDistance", "DS"));
        dicomTags.put("NumberOfBrachyApplicationSetups", new DicomTag("300A00A0", 0x300A00A0, "NumberOfBrachyApplicationSetups", "IS"));
        dicomTags.put("BrachyApplicationSetupDoseSpecificationPoint", new DicomTag("300A00A2", 0x300A00A2, "BrachyApplicationSetupDoseSpecificationPoint", "DS"));
        dicomTags.put("BrachyApplicationSetupDose", new DicomTag("300A00A4", 0x300A00A4, "BrachyApplicationSetupDose", "DS"));
        dicomTags.put("BeamSequence", new DicomTag("300A00B0", 0x300A00B0, "BeamSequence", "SQ"));
        dicomTags.put("TreatmentMachineName", new DicomTag("300A00B2", 0x300A00B2, "TreatmentMachineName", "SH"));
        dicomTags.put("PrimaryDosimeterUnit", new DicomTag("300A00B3", 0x300A00B3, "PrimaryDosimeterUnit", "CS"));
        dicomTags.put("SourceAxisDistance", new DicomTag("300A00B4", 0x300A00B4, "SourceAxisDistance", "DS"));
        dicomTags.put("BeamLimitingDeviceSequence", new DicomTag("300A00B6", 0x300A00B6, "BeamLimitingDeviceSequence", "SQ"));
        dicomTags.put("RTBeamLimitingDeviceType", new DicomTag("300A00B8", 0x300A00B8, "RTBeamLimitingDeviceType", "CS"));
        dicomTags.put("SourceToBeamLimitingDeviceDistance", new DicomTag("300A00BA", 0x300A00BA, "SourceToBeamLimitingDeviceDistance", "DS"));
        dicomTags.put("IsocenterToBeamLimitingDeviceDistance", new DicomTag("300A00BB", 0x300A00BB, "IsocenterToBeamLimitingDeviceDistance", "FL"));
        dicomTags.put("NumberOfLeafJawPairs", new DicomTag("300A00BC", 0x300A00BC, "NumberOfLeafJawPairs", "IS"));
        dicomTags.put("LeafPositionBoundaries", new DicomTag("300A00BE", 0x300A00BE, "LeafPositionBoundaries", "DS"));
        dicomTags.put("BeamNumber", new DicomTag("300A00C0", 0x300A00C0, "BeamNumber", "IS"));
        dicomTags.put("BeamName", new DicomTag("300A00C2", 0x300A00C2, "BeamName", "LO"));
        dicomTags.put("BeamDescription", new DicomTag("300A00C3", 0x300A00C3, "BeamDescription", "ST"));
        dicomTags.put("BeamType", new DicomTag("300A00C4", 0x300A00C4, "BeamType", "CS"));
        dicomTags.put("BeamDeliveryDurationLimit", new DicomTag("300A00C5", 0x300A00C5, "BeamDeliveryDurationLimit", "FD"));
        dicomTags.put("RadiationType", new DicomTag("300A00C6", 0x300A00C6, "RadiationType", "CS"));
        dicomTags.put("HighDoseTechniqueType", new DicomTag("300A00C7", 0x300A00C7, "HighDoseTechniqueType", "CS"));
        dicomTags.put("ReferenceImageNumber", new DicomTag("300A00C8", 0x300A00C8, "ReferenceImageNumber", "IS"));
        dicomTags.put("PlannedVerificationImageSequence", new DicomTag("300A00CA", 0x300A00CA, "PlannedVerificationImageSequence", "SQ"));
        dicomTags.put("ImagingDeviceSpecificAcquisitionParameters", new DicomTag("300A00CC", 0x300A00CC, "ImagingDeviceSpecificAcquisitionParameters", "LO"));
        dicomTags.put("TreatmentDeliveryType", new DicomTag("300A00CE", 0x300A00CE, "TreatmentDeliveryType", "CS"));
        dicomTags.put("NumberOfWedges", new DicomTag("300A00D0", 0x300A00D0, "NumberOfWedges", "IS"));
        dicomTags.put("WedgeSequence", new DicomTag("300A00D1", 0x300A00D1, "WedgeSequence", "SQ"));
        dicomTags.put("WedgeNumber", new DicomTag("300A00D2", 0x300A00D2, "WedgeNumber", "IS"));
        dicomTags.put("WedgeType", new DicomTag("300A00D3", 0x300A00D3, "WedgeType", "CS"));
        dicomTags.put("WedgeID", new DicomTag("300A00D4", 0x300A00D4, "WedgeID", "SH"));
        dicomTags.put("WedgeAngle", new DicomTag("300A00D5", 0x300A00D5, "WedgeAngle", "IS"));
        dicomTags.put("WedgeFactor", new DicomTag("300A00D6", 0x300A00D6, "WedgeFactor", "DS"));
        dicomTags.put("TotalWedgeTrayWaterEquivalentThickness", new DicomTag("300A00D7", 0x300A00D7, "TotalWedgeTrayWaterEquivalentThickness", "FL"));
        dicomTags.put("WedgeOrientation", new DicomTag("300A00D8", 0x300A00D8, "WedgeOrientation", "DS"));
        dicomTags.put("IsocenterToWedgeTrayDistance", new DicomTag("300A00D9", 0x300A00D9, "IsocenterToWedgeTrayDistance", "FL"));
        dicomTags.put("SourceToWedgeTrayDistance", new DicomTag("300A00DA", 0x300A00DA, "SourceToWedgeTrayDistance", "DS"));
        dicomTags.put("WedgeThinEdgePosition", new DicomTag("300A00DB", 0x300A00DB, "WedgeThinEdgePosition", "FL"));
        dicomTags.put("BolusID", new DicomTag("300A00DC", 0x300A00DC, "BolusID", "SH"));
        dicomTags.put("BolusDescription", new DicomTag("300A00DD", 0x300A00DD, "BolusDescription", "ST"));
        dicomTags.put("EffectiveWedgeAngle", new DicomTag("300A00DE", 0x300A00DE, "EffectiveWedgeAngle", "DS"));
        dicomTags.put("NumberOfCompensators", new DicomTag("300A00E0", 0x300A00E0, "NumberOfCompensators", "IS"));
        dicomTags.put("MaterialID", new DicomTag("300A00E1", 0x300A00E1, "MaterialID", "SH"));
        dicomTags.put("TotalCompensatorTrayFactor", new DicomTag("300A00E2", 0x300A00E2, "TotalCompensatorTrayFactor", "DS"));
        dicomTags.put("CompensatorSequence", new DicomTag("300A00E3", 0x300A00E3, "CompensatorSequence", "SQ"));
        dicomTags.put("CompensatorNumber", new DicomTag("300A00E4", 0x300A00E4, "CompensatorNumber", "IS"));
        dicomTags.put("CompensatorID", new DicomTag("300A00E5", 0x300A00E5, "CompensatorID", "SH"));
        dicomTags.put("SourceToCompensatorTrayDistance", new DicomTag("300A00E6", 0x300A00E6, "SourceToCompensatorTrayDistance", "DS"));
        dicomTags.put("CompensatorRows", new DicomTag("300A00E7", 0x300A00E7, "CompensatorRows", "IS"));
        dicomTags.put("CompensatorColumns", new DicomTag("300A00E8", 0x300A00E8, "CompensatorColumns", "IS"));
        dicomTags.put("CompensatorPixelSpacing", new DicomTag("300A00E9", 0x300A00E9, "CompensatorPixelSpacing", "DS"));
        dicomTags.put("CompensatorPosition", new DicomTag("300A00EA", 0x300A00EA, "CompensatorPosition", "DS"));
        dicomTags.put("CompensatorTransmissionData", new DicomTag("300A00EB", 0x300A00EB, "CompensatorTransmissionData", "DS"));
        dicomTags.put("CompensatorThicknessData", new DicomTag("300A00EC", 0x300A00EC, "CompensatorThicknessData", "DS"));
        dicomTags.put("NumberOfBoli", new DicomTag("300A00ED", 0x300A00ED, "NumberOfBoli", "IS"));
        dicomTags.put("CompensatorType", new DicomTag("300A00EE", 0x300A00EE, "CompensatorType", "CS"));
        dicomTags.put("CompensatorTrayID", new DicomTag("300A00EF", 0x300A00EF, "CompensatorTrayID", "SH"));
        dicomTags.put("NumberOfBlocks", new DicomTag("300A00F0", 0x300A00F0, "NumberOfBlocks", "IS"));
        dicomTags.put("TotalBlockTrayFactor", new DicomTag("300A00F2", 0x300A00F2, "TotalBlockTrayFactor", "DS"));
        dicomTags.put("TotalBlockTrayWaterEquivalentThickness", new DicomTag("300A00F3", 0x300A00F3, "TotalBlockTrayWaterEquivalentThickness", "FL"));
        dicomTags.put("BlockSequence", new DicomTag("300A00F4", 0x300A00F4, "BlockSequence", "SQ"));
        dicomTags.put("BlockTrayID", new DicomTag("300A00F5", 0x300A00F5, "BlockTrayID", "SH"));
        dicomTags.put("SourceToBlockTrayDistance", new DicomTag("300A00F6", 0x300A00F6, "SourceToBlockTrayDistance", "DS"));
        dicomTags.put("IsocenterToBlockTrayDistance", new DicomTag("300A00F7", 0x300A00F7, "IsocenterToBlockTrayDistance", "FL"));
        dicomTags.put("BlockType", new DicomTag("300A00F8", 0x300A00F8, "BlockType", "CS"));
        dicomTags.put("AccessoryCode", new DicomTag("300A00F9", 0x300A00F9, "AccessoryCode", "LO"));
        dicomTags.put("BlockDivergence", new DicomTag("300A00FA", 0x300A00FA, "BlockDivergence", "CS"));
        dicomTags.put("BlockMountingPosition", new DicomTag("300A00FB", 0x300A00FB, "BlockMountingPosition", "CS"));
        dicomTags.put("BlockNumber", new DicomTag("300A00FC", 0x300A00FC, "BlockNumber", "IS"));
        dicomTags.put("BlockName", new DicomTag("300A00FE", 0x300A00FE, "BlockName", "LO"));
        dicomTags.put("BlockThickness", new DicomTag("300A0100", 0x300A0100, "BlockThickness", "DS"));
        dicomTags.put("BlockTransmission", new DicomTag("300A0102", 0x300A0102, "BlockTransmission", "DS"));
        dicomTags.put("BlockNumberOfPoints", new DicomTag("300A0104", 0x300A0104, "BlockNumberOfPoints", "IS"));
        dicomTags.put("BlockData", new DicomTag("300A0106", 0x300A0106, "BlockData", "DS"));
        dicomTags.put("ApplicatorSequence", new DicomTag("300A0107", 0x300A0107, "ApplicatorSequence", "SQ"));
        dicomTags.put("ApplicatorID", new DicomTag("300A0108", 0x300A0108, "ApplicatorID", "SH"));
        dicomTags.put("ApplicatorType", new DicomTag("300A0109", 0x300A0109, "ApplicatorType", "CS"));
        dicomTags.put("ApplicatorDescription", new DicomTag("300A010A", 0x300A010A, "ApplicatorDescription", "LO"));
        dicomTags.put("CumulativeDoseReferenceCoefficient", new DicomTag("300A010C", 0x300A010C, "CumulativeDoseReferenceCoefficient", "DS"));
        dicomTags.put("FinalCumulativeMetersetWeight", new DicomTag("300A010E", 0x300A010E, "FinalCumulativeMetersetWeight", "DS"));
        dicomTags.put("NumberOfControlPoints", new DicomTag("300A0110", 0x300A0110, "NumberOfControlPoints", "IS"));
        dicomTags.put("ControlPointSequence", new DicomTag("300A0111", 0x300A0111, "ControlPointSequence", "SQ"));
        dicomTags.put("ControlPointIndex", new DicomTag("300A0112", 0x300A0112, "ControlPointIndex", "IS"));
        dicomTags.put("NominalBeamEnergy", new DicomTag("300A0114", 0x300A0114, "NominalBeamEnergy", "DS"));
        dicomTags.put("DoseRateSet", new DicomTag("300A0115", 0x300A0115, "DoseRateSet", "DS"));
        dicomTags.put("WedgePositionSequence", new DicomTag("300A0116", 0x300A0116, "WedgePositionSequence", "SQ"));
        dicomTags.put("WedgePosition", new DicomTag("300A0118", 0x300A0118, "WedgePosition", "CS"));
        dicomTags.put("BeamLimitingDevicePositionSequence", new DicomTag("300A011A", 0x300A011A, "BeamLimitingDevicePositionSequence", "SQ"));
        dicomTags.put("LeafJawPositions", new DicomTag("300A011C", 0x300A011C, "LeafJawPositions", "DS"));
        dicomTags.put("GantryAngle", new DicomTag("300A011E", 0x300A011E, "GantryAngle", "DS"));
        dicomTags.put("GantryRotationDirection", new DicomTag("300A011F", 0x300A011F, "GantryRotationDirection", "CS"));
        dicomTags.put("BeamLimitingDeviceAngle", new DicomTag("300A0120", 0x300A0120, "BeamLimitingDeviceAngle", "DS"));
        dicomTags.put("BeamLimitingDeviceRotationDirection", new DicomTag("300A0121", 0x300A0121, "BeamLimitingDeviceRotationDirection", "CS"));
        dicomTags.put("PatientSupportAngle", new DicomTag("300A0122", 0x300A0122, "PatientSupportAngle", "DS"));
        dicomTags.put("PatientSupportRotationDirection", new DicomTag("300A0123", 0x300A0123, "PatientSupportRotationDirection", "CS"));
        dicomTags.put("TableTopEccentricAxisDistance", new DicomTag("300A0124", 0x300A0124, "TableTopEccentricAxisDistance", "DS"));
        dicomTags.put("TableTopEccentricAngle", new DicomTag("300A0125", 0x300A0125, "TableTopEccentricAngle", "DS"));
        dicomTags.put("TableTopEccentricRotationDirection", new DicomTag("300A0126", 0x300A0126, "TableTopEccentricRotationDirection", "CS"));
        dicomTags.put("TableTopVerticalPosition", new DicomTag("300A0128", 0x300A0128, "TableTopVerticalPosition", "DS"));
        dicomTags.put("TableTopLongitudinalPosition", new DicomTag("300A0129", 0x300A0129, "TableTopLongitudinalPosition", "DS"));
        dicomTags.put("TableTopLateralPosition", new DicomTag("300A012A", 0x300A012A, "TableTopLateralPosition", "DS"));
        dicomTags.put("IsocenterPosition", new DicomTag("300A012C", 0x300A012C, "IsocenterPosition", "DS"));
        dicomTags.put("SurfaceEntryPoint", new DicomTag("300A012E", 0x300A012E, "SurfaceEntryPoint", "DS"));
        dicomTags.put("SourceToSurfaceDistance", new DicomTag("300A0130", 0x300A0130, "SourceToSurfaceDistance", "DS"));
        dicomTags.put("AverageBeamDosePointSourceToExternalContourDistance", new DicomTag("300A0131", 0x300A0131, "AverageBeamDosePointSourceToExternalContourDistance", "FL"));
        dicomTags.put("SourceToExternalContourDistance", new DicomTag("300A0132", 0x300A0132, "SourceToExternalContourDistance", "FL"));
        dicomTags.put("ExternalContourEntryPoint", new DicomTag("300A0133", 0x300A0133, "ExternalContourEntryPoint", "FL"));
        dicomTags.put("CumulativeMetersetWeight", new DicomTag("300A0134", 0x300A0134, "CumulativeMetersetWeight", "DS"));
        dicomTags.put("TableTopPitchAngle", new DicomTag("300A0140", 0x300A0140, "TableTopPitchAngle", "FL"));
        dicomTags.put("TableTopPitchRotationDirection", new DicomTag("300A0142", 0x300A0142, "TableTopPitchRotationDirection", "CS"));
        dicomTags.put("TableTopRollAngle", new DicomTag("300A0144", 0x300A0144, "TableTopRollAngle", "FL"));
        dicomTags.put("TableTopRollRotationDirection", new DicomTag("300A0146", 0x300A0146, "TableTopRollRotationDirection", "CS"));
        dicomTags.put("HeadFixationAngle", new DicomTag("300A0148", 0x300A0148, "HeadFixationAngle", "FL"));
        dicomTags.put("GantryPitchAngle", new DicomTag("300A014A", 0x300A014A, "GantryPitchAngle", "FL"));
        dicomTags.put("GantryPitchRotationDirection", new DicomTag("300A014C", 0x300A014C, "GantryPitchRotationDirection", "CS"));
        dicomTags.put("GantryPitchAngleTolerance", new DicomTag("300A014E", 0x300A014E, "GantryPitchAngleTolerance", "FL"));
        dicomTags.put("FixationEye", new DicomTag("300A0150", 0x300A0150, "FixationEye", "CS"));
        dicomTags.put("ChairHeadFramePosition", new DicomTag("300A0151", 0x300A0151, "ChairHeadFramePosition", "DS"));
        dicomTags.put("HeadFixationAngleTolerance", new DicomTag("300A0152", 0x300A0152, "HeadFixationAngleTolerance", "DS"));
        dicomTags.put("ChairHeadFramePositionTolerance", new DicomTag("300A0153", 0x300A0153, "ChairHeadFramePositionTolerance", "DS"));
        dicomTags.put("FixationLightAzimuthalAngleTolerance", new DicomTag("300A0154", 0x300A0154, "FixationLightAzimuthalAngleTolerance", "DS"));
        dicomTags.put("FixationLightPolarAngleTolerance", new DicomTag("300A0155", 0x300A0155, "FixationLightPolarAngleTolerance", "DS"));
        dicomTags.put("PatientSetupSequence", new DicomTag("300A0180", 0x300A0180, "PatientSetupSequence", "SQ"));
        dicomTags.put("PatientSetupNumber", new DicomTag("300A0182", 0x300A0182, "PatientSetupNumber", "IS"));
        dicomTags.put("PatientSetupLabel", new DicomTag("300A0183", 0x300A0183, "PatientSetupLabel", "LO"));
        dicomTags.put("PatientAdditionalPosition", new DicomTag("300A0184", 0x300A0184, "PatientAdditionalPosition", "LO"));
        dicomTags.put("FixationDeviceSequence", new DicomTag("300A0190", 0x300A0190, "FixationDeviceSequence", "SQ"));
        dicomTags.put("FixationDeviceType", new DicomTag("300A0192", 0x300A0192, "FixationDeviceType", "CS"));
        dicomTags.put("FixationDeviceLabel", new DicomTag("300A0194", 0x300A0194, "FixationDeviceLabel", "SH"));
        dicomTags.put("FixationDeviceDescription", new DicomTag("300A0196", 0x300A0196, "FixationDeviceDescription", "ST"));
        dicomTags.put("FixationDevicePosition", new DicomTag("300A0198", 0x300A0198, "FixationDevicePosition", "SH"));
        dicomTags.put("FixationDevicePitchAngle", new DicomTag("300A0199", 0x300A0199, "FixationDevicePitchAngle", "FL"));
        dicomTags.put("FixationDeviceRollAngle", new DicomTag("300A019A", 0x300A019A, "FixationDeviceRollAngle", "FL"));
        dicomTags.put("ShieldingDeviceSequence", new DicomTag("300A01A0", 0x300A01A0, "ShieldingDeviceSequence", "SQ"));
        dicomTags.put("ShieldingDeviceType", new DicomTag("300A01A2", 0x300A01A2, "ShieldingDeviceType", "CS"));
        dicomTags.put("ShieldingDeviceLabel", new DicomTag("300A01A4", 0x300A01A4, "ShieldingDeviceLabel", "SH"));
        dicomTags.put("ShieldingDeviceDescription", new DicomTag("300A01A6", 0x300A01A6, "ShieldingDeviceDescription", "ST"));
        dicomTags.put("ShieldingDevicePosition", new DicomTag("300A01A8", 0x300A01A8, "ShieldingDevicePosition", "SH"));
        dicomTags.put("SetupTechnique", new DicomTag("300A01B0", 0x300A01B0, "SetupTechnique", "CS"));
        dicomTags.put("SetupTechniqueDescription", new DicomTag("300A01B2", 0x300A01B2, "SetupTechniqueDescription", "ST"));
        dicomTags.put("SetupDeviceSequence", new DicomTag("300A01B4", 0x300A01B4, "SetupDeviceSequence", "SQ"));
        dicomTags.put("SetupDeviceType", new DicomTag("300A01B6", 0x300A01B6, "SetupDeviceType", "CS"));
        dicomTags.put("SetupDeviceLabel", new DicomTag("300A01B8", 0x300A01B8, "SetupDeviceLabel", "SH"));
        dicomTags.put("SetupDeviceDescription", new DicomTag("300A01BA", 0x300A01BA, "SetupDeviceDescription", "ST"));
        dicomTags.put("SetupDeviceParameter", new DicomTag("300A01BC", 0x300A01BC, "SetupDeviceParameter", "DS"));
        dicomTags.put("SetupReferenceDescription", new DicomTag("300A01D0", 0x300A01D0, "SetupReferenceDescription", "ST"));
        dicomTags.put("TableTopVerticalSetupDisplacement", new DicomTag("300A01D2", 0x300A01D2, "TableTopVerticalSetupDisplacement", "DS"));
        dicomTags.put("TableTopLongitudinalSetupDisplacement", new DicomTag("300A01D4", 0x300A01D4, "TableTopLongitudinalSetupDisplacement", "DS"));
        dicomTags.put("TableTopLateralSetupDisplacement", new DicomTag("300A01D6", 0x300A01D6, "TableTopLateralSetupDisplacement", "DS"));
        dicomTags.put("BrachyTreatmentTechnique", new DicomTag("300A0200", 0x300A0200, "BrachyTreatmentTechnique", "CS"));
        dicomTags.put("BrachyTreatmentType", new DicomTag("300A0202", 0x300A0202, "BrachyTreatmentType", "CS"));
        dicomTags.put("TreatmentMachineSequence", new DicomTag("300A0206", 0x300A0206, "TreatmentMachineSequence", "SQ"));
        dicomTags.put("SourceSequence", new DicomTag("300A0210", 0x300A0210, "SourceSequence", "SQ"));
        dicomTags.put("SourceNumber", new DicomTag("300A0212", 0x300A0212, "SourceNumber", "IS"));
        dicomTags.put("SourceType", new DicomTag("300A0214", 0x300A0214, "SourceType", "CS"));
        dicomTags.put("SourceManufacturer", new DicomTag("300A0216", 0x300A0216, "SourceManufacturer", "LO"));
        dicomTags.put("ActiveSourceDiameter", new DicomTag("300A0218", 0x300A0218, "ActiveSourceDiameter", "DS"));
        dicomTags.put("ActiveSourceLength", new DicomTag("300A021A", 0x300A021A, "ActiveSourceLength", "DS"));
        dicomTags.put("SourceModelID", new DicomTag("300A021B", 0x300A021B, "SourceModelID", "SH"));
        dicomTags.put("SourceDescription", new DicomTag("300A021C", 0x300A021C, "SourceDescription", "LO"));
        dicomTags.put("SourceEncapsulationNominalThickness", new DicomTag("300A0222", 0x300A0222, "SourceEncapsulationNominalThickness", "DS"));
        dicomTags.put("SourceEncapsulationNominalTransmission", new DicomTag("300A0224", 0x300A0224, "SourceEncapsulationNominalTransmission", "DS"));
        dicomTags.put("SourceIsotopeName", new DicomTag("300A0226", 0x300A0226, "SourceIsotopeName", "LO"));
        dicomTags.put("SourceIsotopeHalfLife", new DicomTag("300A0228", 0x300A0228, "SourceIsotopeHalfLife", "DS"));
        dicomTags.put("SourceStrengthUnits", new DicomTag("300A0229", 0x300A0229, "SourceStrengthUnits", "CS"));
        dicomTags.put("ReferenceAirKermaRate", new DicomTag("300A022A", 0x300A022A, "ReferenceAirKermaRate", "DS"));
        dicomTags.put("SourceStrength", new DicomTag("300A022B", 0x300A022B, "SourceStrength", "DS"));
        dicomTags.put("SourceStrengthReferenceDate", new DicomTag("300A022C", 0x300A022C, "SourceStrengthReferenceDate", "DA"));
        dicomTags.put("SourceStrengthReferenceTime", new DicomTag("300A022E", 0x300A022E, "SourceStrengthReferenceTime", "TM"));
        dicomTags.put("ApplicationSetupSequence", new DicomTag("300A0230", 0x300A0230, "ApplicationSetupSequence", "SQ"));
        dicomTags.put("ApplicationSetupType", new DicomTag("300A0232", 0x300A0232, "ApplicationSetupType", "CS"));
        dicomTags.put("ApplicationSetupNumber", new DicomTag("300A0234", 0x300A0234, "ApplicationSetupNumber", "IS"));
        dicomTags.put("ApplicationSetupName", new DicomTag("300A0236", 0x300A0236, "ApplicationSetupName", "LO"));
        dicomTags.put("ApplicationSetupManufacturer", new DicomTag("300A0238", 0x300A0238, "ApplicationSetupManufacturer", "LO"));
        dicomTags.put("TemplateNumber", new DicomTag("300A0240", 0x300A0240, "TemplateNumber", "IS"));
        dicomTags.put("TemplateType", new DicomTag("300A0242", 0x300A0242, "TemplateType", "SH"));
        dicomTags.put("TemplateName", new DicomTag("300A0244", 0x300A0244, "TemplateName", "LO"));
        dicomTags.put("TotalReferenceAirKerma", new DicomTag("300A0250", 0x300A0250, "TotalReferenceAirKerma", "DS"));
        dicomTags.put("BrachyAccessoryDeviceSequence", new DicomTag("300A0260", 0x300A0260, "BrachyAccessoryDeviceSequence", "SQ"));
        dicomTags.put("BrachyAccessoryDeviceNumber", new DicomTag("300A0262", 0x300A0262, "BrachyAccessoryDeviceNumber", "IS"));
        dicomTags.put("BrachyAccessoryDeviceID", new DicomTag("300A0263", 0x300A0263, "BrachyAccessoryDeviceID", "SH"));
        dicomTags.put("BrachyAccessoryDeviceType", new DicomTag("300A0264", 0x300A0264, "BrachyAccessoryDeviceType", "CS"));
        dicomTags.put("BrachyAccessoryDeviceName", new DicomTag("300A0266", 0x300A0266, "BrachyAccessoryDeviceName", "LO"));
        dicomTags.put("BrachyAccessoryDeviceNominalThickness", new DicomTag("300A026A", 0x300A026A, "BrachyAccessoryDeviceNominalThickness", "DS"));
        dicomTags.put("BrachyAccessoryDeviceNominalTransmission", new DicomTag("300A026C", 0x300A026C, "BrachyAccessoryDeviceNominalTransmission", "DS"));
        dicomTags.put("ChannelEffectiveLength", new DicomTag("300A0271", 0x300A0271, "ChannelEffectiveLength", "DS"));
        dicomTags.put("ChannelInnerLength", new DicomTag("300A0272", 0x300A0272, "ChannelInnerLength", "DS"));
        dicomTags.put("AfterloaderChannelID", new DicomTag("300A0273", 0x300A0273, "AfterloaderChannelID", "SH"));
        dicomTags.put("SourceApplicatorTipLength", new DicomTag("300A0274", 0x300A0274, "SourceApplicatorTipLength", "DS"));
        dicomTags.put("ChannelSequence", new DicomTag("300A0280", 0x300A0280, "ChannelSequence", "SQ"));
        dicomTags.put("ChannelNumber", new DicomTag("300A0282", 0x300A0282, "ChannelNumber", "IS"));
        dicomTags.put("ChannelLength", new DicomTag("300A0284", 0x300A0284, "ChannelLength", "DS"));
        dicomTags.put("ChannelTotalTime", new DicomTag("300A0286", 0x300A0286, "ChannelTotalTime", "DS"));
        dicomTags.put("SourceMovementType", new DicomTag("300A0288", 0x300A0288, "SourceMovementType", "CS"));
        dicomTags.put("NumberOfPulses", new DicomTag("300A028A", 0x300A028A, "NumberOfPulses", "IS"));
        dicomTags.put("PulseRepetitionInterval", new DicomTag("300A028C", 0x300A028C, "PulseRepetitionInterval", "DS"));
        dicomTags.put("SourceApplicatorNumber", new DicomTag("300A0290", 0x300A0290, "SourceApplicatorNumber", "IS"));
        dicomTags.put("SourceApplicatorID", new DicomTag("300A0291", 0x300A0291, "SourceApplicatorID", "SH"));
        dicomTags.put("SourceApplicatorType", new DicomTag("300A0292", 0x300A0292, "SourceApplicatorType", "CS"));
        dicomTags.put("SourceApplicatorName", new DicomTag("300A0294", 0x300A0294, "SourceApplicatorName", "LO"));
        dicomTags.put("SourceApplicatorLength", new DicomTag("300A0296", 0x300A0296, "SourceApplicatorLength", "DS"));
        dicomTags.put("SourceApplicatorManufacturer", new DicomTag("300A0298", 0x300A0298, "SourceApplicatorManufacturer", "LO"));
        dicomTags.put("SourceApplicatorWallNominalThickness", new DicomTag("300A029C", 0x300A029C, "SourceApplicatorWallNominalThickness", "DS"));
        dicomTags.put("SourceApplicatorWallNominalTransmission", new DicomTag("300A029E", 0x300A029E, "SourceApplicatorWallNominalTransmission", "DS"));
        dicomTags.put("SourceApplicatorStepSize", new DicomTag("300A02A0", 0x300A02A0, "SourceApplicatorStepSize", "DS"));
        dicomTags.put("ApplicatorShapeReferencedROINumber", new DicomTag("300A02A1", 0x300A02A1, "ApplicatorShapeReferencedROINumber", "IS"));
        dicomTags.put("TransferTubeNumber", new DicomTag("300A02A2", 0x300A02A2, "TransferTubeNumber", "IS"));
        dicomTags.put("TransferTubeLength", new DicomTag("300A02A4", 0x300A02A4, "TransferTubeLength", "DS"));
        dicomTags.put("ChannelShieldSequence", new DicomTag("300A02B0", 0x300A02B0, "ChannelShieldSequence", "SQ"));
        dicomTags.put("ChannelShieldNumber", new DicomTag("300A02B2", 0x300A02B2, "ChannelShieldNumber", "IS"));
        dicomTags.put("ChannelShieldID", new DicomTag("300A02B3", 0x300A02B3, "ChannelShieldID", "SH"));
        dicomTags.put("ChannelShieldName", new DicomTag("300A02B4", 0x300A02B4, "ChannelShieldName", "LO"));
        dicomTags.put("ChannelShieldNominalThickness", new DicomTag("300A02B8", 0x300A02B8, "ChannelShieldNominalThickness", "DS"));
        dicomTags.put("ChannelShieldNominalTransmission", new DicomTag("300A02BA", 0x300A02BA, "ChannelShieldNominalTransmission", "DS"));
        dicomTags.put("FinalCumulativeTimeWeight", new DicomTag("300A02C8", 0x300A02C8, "FinalCumulativeTimeWeight", "DS"));
        dicomTags.put("BrachyControlPointSequence", new DicomTag("300A02D0", 0x300A02D0, "BrachyControlPointSequence", "SQ"));
        dicomTags.put("ControlPointRelativePosition", new DicomTag("300A02D2", 0x300A02D2, "ControlPointRelativePosition", "DS"));
        dicomTags.put("ControlPoint3DPosition", new DicomTag("300A02D4", 0x300A02D4, "ControlPoint3DPosition", "DS"));
        dicomTags.put("CumulativeTimeWeight", new DicomTag("300A02D6", 0x300A02D6, "CumulativeTimeWeight", "DS"));
        dicomTags.put("CompensatorDivergence", new DicomTag("300A02E0", 0x300A02E0, "CompensatorDivergence", "CS"));
        dicomTags.put("CompensatorMountingPosition", new DicomTag("300A02E1", 0x300A02E1, "CompensatorMountingPosition", "CS"));
        dicomTags.put("SourceToCompensatorDistance", new DicomTag("300A02E2", 0x300A02E2, "SourceToCompensatorDistance", "DS"));
        dicomTags.put("TotalCompensatorTrayWaterEquivalentThickness", new DicomTag("300A02E3", 0x300A02E3, "TotalCompensatorTrayWaterEquivalentThickness", "FL"));
        dicomTags.put("IsocenterToCompensatorTrayDistance", new DicomTag("300A02E4", 0x300A02E4, "IsocenterToCompensatorTrayDistance", "FL"));
        dicomTags.put("CompensatorColumnOffset", new DicomTag("300A02E5", 0x300A02E5, "CompensatorColumnOffset", "FL"));
        dicomTags.put("IsocenterToCompensatorDistances", new DicomTag("300A02E6", 0x300A02E6, "IsocenterToCompensatorDistances", "FL"));
        dicomTags.put("CompensatorRelativeStoppingPowerRatio", new DicomTag("300A02E7", 0x300A02E7, "CompensatorRelativeStoppingPowerRatio", "FL"));
        dicomTags.put("CompensatorMillingToolDiameter", new DicomTag("300A02E8", 0x300A02E8, "CompensatorMillingToolDiameter", "FL"));
        dicomTags.put("IonRangeCompensatorSequence", new DicomTag("300A02EA", 0x300A02EA, "IonRangeCompensatorSequence", "SQ"));
        dicomTags.put("CompensatorDescription", new DicomTag("300A02EB", 0x300A02EB, "CompensatorDescription", "LT"));
        dicomTags.put("RadiationMassNumber", new DicomTag("300A0302", 0x300A0302, "RadiationMassNumber", "IS"));
        dicomTags.put("RadiationAtomicNumber", new DicomTag("300A0304", 0x300A0304, "RadiationAtomicNumber", "IS"));
        dicomTags.put("RadiationChargeState", new DicomTag("300A0306", 0x300A0306, "RadiationChargeState", "SS"));
        dicomTags.put("ScanMode", new DicomTag("300A0308", 0x300A0308, "ScanMode", "CS"));
        dicomTags.put("ModulatedScanModeType", new DicomTag("300A0309", 0x300A0309, "ModulatedScanModeType", "CS"));
        dicomTags.put("VirtualSourceAxisDistances", new DicomTag("300A030A", 0x300A030A, "VirtualSourceAxisDistances", "FL"));
        dicomTags.put("SnoutSequence", new DicomTag("300A030C", 0x300A030C, "SnoutSequence", "SQ"));
        dicomTags.put("SnoutPosition", new DicomTag("300A030D", 0x300A030D, "SnoutPosition", "FL"));
        dicomTags.put("SnoutID", new DicomTag("300A030F", 0x300A030F, "SnoutID", "SH"));
        dicomTags.put("NumberOfRangeShifters", new DicomTag("300A0312", 0x300A0312, "NumberOfRangeShifters", "IS"));
        dicomTags.put("RangeShifterSequence", new DicomTag("300A0314", 0x300A0314, "RangeShifterSequence", "SQ"));
        dicomTags.put("RangeShifterNumber", new DicomTag("300A0316", 0x300A0316, "RangeShifterNumber", "IS"));
        dicomTags.put("RangeShifterID", new DicomTag("300A0318", 0x300A0318, "RangeShifterID", "SH"));
        dicomTags.put("RangeShifterType", new DicomTag("300A0320", 0x300A0320, "RangeShifterType", "CS"));
        dicomTags.put("RangeShifterDescription", new DicomTag("300A0322", 0x300A0322, "RangeShifterDescription", "LO"));
        dicomTags.put("NumberOfLateralSpreadingDevices", new DicomTag("300A0330", 0x300A0330, "NumberOfLateralSpreadingDevices", "IS"));
        dicomTags.put("LateralSpreadingDeviceSequence", new DicomTag("300A0332", 0x300A0332, "LateralSpreadingDeviceSequence", "SQ"));
        dicomTags.put("LateralSpreadingDeviceNumber", new DicomTag("300A0334", 0x300A0334, "LateralSpreadingDeviceNumber", "IS"));
        dicomTags.put("LateralSpreadingDeviceID", new DicomTag("300A0336", 0x300A0336, "LateralSpreadingDeviceID", "SH"));
        dicomTags.put("LateralSpreadingDeviceType", new DicomTag("300A0338", 0x300A0338, "LateralSpreadingDeviceType", "CS"));
        dicomTags.put("LateralSpreadingDeviceDescription", new DicomTag("300A033A", 0x300A033A, "LateralSpreadingDeviceDescription", "LO"));
        dicomTags.put("LateralSpreadingDeviceWaterEquivalentThickness", new DicomTag("300A033C", 0x300A033C, "LateralSpreadingDeviceWaterEquivalentThickness", "FL"));
        dicomTags.put("NumberOfRangeModulators", new DicomTag("300A0340", 0x300A0340, "NumberOfRangeModulators", "IS"));
        dicomTags.put("RangeModulatorSequence", new DicomTag("300A0342", 0x300A0342, "RangeModulatorSequence", "SQ"));
        dicomTags.put("RangeModulatorNumber", new DicomTag("300A0344", 0x300A0344, "RangeModulatorNumber", "IS"));
        dicomTags.put("RangeModulatorID", new DicomTag("300A0346", 0x300A0346, "RangeModulatorID", "SH"));
        dicomTags.put("RangeModulatorType", new DicomTag("300A0348", 0x300A0348, "RangeModulatorType", "CS"));
        dicomTags.put("RangeModulatorDescription", new DicomTag("300A034A", 0x300A034A, "RangeModulatorDescription", "LO"));
        dicomTags.put("BeamCurrentModulationID", new DicomTag("300A034C", 0x300A034C, "BeamCurrentModulationID", "SH"));
        dicomTags.put("PatientSupportType", new DicomTag("300A0350", 0x300A0350, "PatientSupportType", "CS"));
        dicomTags.put("PatientSupportID", new DicomTag("300A0352", 0x300A0352, "PatientSupportID", "SH"));
        dicomTags.put("PatientSupportAccessoryCode", new DicomTag("300A0354", 0x300A0354, "PatientSupportAccessoryCode", "LO"));
        dicomTags.put("TrayAccessoryCode", new DicomTag("300A0355", 0x300A0355, "TrayAccessoryCode", "LO"));
        dicomTags.put("FixationLightAzimuthalAngle", new DicomTag("300A0356", 0x300A0356, "FixationLightAzimuthalAngle", "FL"));
        dicomTags.put("FixationLightPolarAngle", new DicomTag("300A0358", 0x300A0358, "FixationLightPolarAngle", "FL"));
        dicomTags.put("MetersetRate", new DicomTag("300A035A", 0x300A035A, "MetersetRate", "FL"));
        dicomTags.put("RangeShifterSettingsSequence", new DicomTag("300A0360", 0x300A0360, "RangeShifterSettingsSequence", "SQ"));
        dicomTags.put("RangeShifterSetting", new DicomTag("300A0362", 0x300A0362, "RangeShifterSetting", "LO"));
        dicomTags.put("IsocenterToRangeShifterDistance", new DicomTag("300A0364", 0x300A0364, "IsocenterToRangeShifterDistance", "FL"));
        dicomTags.put("RangeShifterWaterEquivalentThickness", new DicomTag("300A0366", 0x300A0366, "RangeShifterWaterEquivalentThickness", "FL"));
        dicomTags.put("LateralSpreadingDeviceSettingsSequence", new DicomTag("300A0370", 0x300A0370, "LateralSpreadingDeviceSettingsSequence", "SQ"));
        dicomTags.put("LateralSpreadingDeviceSetting", new DicomTag("300A0372", 0x300A0372, "LateralSpreadingDeviceSetting", "LO"));
        dicomTags.put("IsocenterToLateralSpreadingDeviceDistance", new DicomTag("300A0374", 0x300A0374, "IsocenterToLateralSpreadingDeviceDistance", "FL"));
        dicomTags.put("RangeModulatorSettingsSequence", new DicomTag("300A0380", 0x300A0380, "RangeModulatorSettingsSequence", "SQ"));
        dicomTags.put("RangeModulatorGatingStartValue", new DicomTag("300A0382", 0x300A0382, "RangeModulatorGatingStartValue", "FL"));
        dicomTags.put("RangeModulatorGatingStopValue", new DicomTag("300A0384", 0x300A0384, "RangeModulatorGatingStopValue", "FL"));
        dicomTags.put("RangeModulatorGatingStartWaterEquivalentThickness", new DicomTag("300A0386", 0x300A0386, "RangeModulatorGatingStartWaterEquivalentThickness", "FL"));
        dicomTags.put("RangeModulatorGatingStopWaterEquivalentThickness", new DicomTag("300A0388", 0x300A0388, "RangeModulatorGatingStopWaterEquivalentThickness", "FL"));
        dicomTags.put("IsocenterToRangeModulatorDistance", new DicomTag("300A038A", 0x300A038A, "IsocenterToRangeModulatorDistance", "FL"));
        dicomTags.put("ScanSpotTimeOffset", new DicomTag("300A038F", 0x300A038F, "ScanSpotTimeOffset", "FL"));
        dicomTags.put("ScanSpotTuneID", new DicomTag("300A0390", 0x300A0390, "ScanSpotTuneID", "SH"));
        dicomTags.put("ScanSpotPrescribedIndices", new DicomTag("300A0391", 0x300A0391, "ScanSpotPrescribedIndices", "IS"));
        dicomTags.put("NumberOfScanSpotPositions", new DicomTag("300A0392", 0x300A0392, "NumberOfScanSpotPositions", "IS"));
        dicomTags.put("ScanSpotReordered", new DicomTag("300A0393", 0x300A0393, "ScanSpotReordered", "CS"));
        dicomTags.put("ScanSpotPositionMap", new DicomTag("300A0394", 0x300A0394, "ScanSpotPositionMap", "FL"));
        dicomTags.put("ScanSpotReorderingAllowed", new DicomTag("300A0395", 0x300A0395, "ScanSpotReorderingAllowed", "CS"));
        dicomTags.put("ScanSpotMetersetWeights", new DicomTag("300A0396", 0x300A0396, "ScanSpotMetersetWeights", "FL"));
        dicomTags.put("ScanningSpotSize", new DicomTag("300A0398", 0x300A0398, "ScanningSpotSize", "FL"));
        dicomTags.put("ScanSpotSizesDelivered", new DicomTag("300A0399", 0x300A0399, "ScanSpotSizesDelivered", "FL"));
        dicomTags.put("NumberOfPaintings", new DicomTag("300A039A", 0x300A039A, "NumberOfPaintings", "IS"));
        dicomTags.put("IonToleranceTableSequence", new DicomTag("300A03A0", 0x300A03A0, "IonToleranceTableSequence", "SQ"));
        dicomTags.put("IonBeamSequence", new DicomTag("300A03A2", 0x300A03A2, "IonBeamSequence", "SQ"));
        dicomTags.put("IonBeamLimitingDeviceSequence", new DicomTag("300A03A4", 0x300A03A4, "IonBeamLimitingDeviceSequence", "SQ"));
        dicomTags.put("IonBlockSequence", new DicomTag("300A03A6", 0x300A03A6, "IonBlockSequence", "SQ"));
        dicomTags.put("IonControlPointSequence", new DicomTag("300A03A8", 0x300A03A8, "IonControlPointSequence", "SQ"));
        dicomTags.put("IonWedgeSequence", new DicomTag("300A03AA", 0x300A03AA, "IonWedgeSequence", "SQ"));
        dicomTags.put("IonWedgePositionSequence", new DicomTag("300A03AC", 0x300A03AC, "IonWedgePositionSequence", "SQ"));
        dicomTags.put("ReferencedSetupImageSequence", new DicomTag("300A0401", 0x300A0401, "ReferencedSetupImageSequence", "SQ"));
        dicomTags.put("SetupImageComment", new DicomTag("300A0402", 0x300A0402, "SetupImageComment", "ST"));
        dicomTags.put("MotionSynchronizationSequence", new DicomTag("300A0410", 0x300A0410, "MotionSynchronizationSequence", "SQ"));
        dicomTags.put("ControlPointOrientation", new DicomTag("300A0412", 0x300A0412, "ControlPointOrientation", "FL"));
        dicomTags.put("GeneralAccessorySequence", new DicomTag("300A0420", 0x300A0420, "GeneralAccessorySequence", "SQ"));
        dicomTags.put("GeneralAccessoryID", new DicomTag("300A0421", 0x300A0421, "GeneralAccessoryID", "SH"));
        dicomTags.put("GeneralAccessoryDescription", new DicomTag("300A0422", 0x300A0422, "GeneralAccessoryDescription", "ST"));
        dicomTags.put("GeneralAccessoryType", new DicomTag("300A0423", 0x300A0423, "GeneralAccessoryType", "CS"));
        dicomTags.put("GeneralAccessoryNumber", new DicomTag("300A0424", 0x300A0424, "GeneralAccessoryNumber", "IS"));
        dicomTags.put("SourceToGeneralAccessoryDistance", new DicomTag("300A0425", 0x300A0425, "SourceToGeneralAccessoryDistance", "FL"));
        dicomTags.put("IsocenterToGeneralAccessoryDistance", new DicomTag("300A0426", 0x300A0426, "IsocenterToGeneralAccessoryDistance", "DS"));
        dicomTags.put("ApplicatorGeometrySequence", new DicomTag("300A0431", 0x300A0431, "ApplicatorGeometrySequence", "SQ"));
        dicomTags.put("ApplicatorApertureShape", new DicomTag("300A0432", 0x300A0432, "ApplicatorApertureShape", "CS"));
        dicomTags.put("ApplicatorOpening", new DicomTag("300A0433", 0x300A0433, "ApplicatorOpening", "FL"));
        dicomTags.put("ApplicatorOpeningX", new DicomTag("300A0434", 0x300A0434, "ApplicatorOpeningX", "FL"));
        dicomTags.put("ApplicatorOpeningY", new DicomTag("300A0435", 0x300A0435, "ApplicatorOpeningY", "FL"));
        dicomTags.put("SourceToApplicatorMountingPositionDistance", new DicomTag("300A0436", 0x300A0436, "SourceToApplicatorMountingPositionDistance", "FL"));
        dicomTags.put("NumberOfBlockSlabItems", new DicomTag("300A0440", 0x300A0440, "NumberOfBlockSlabItems", "IS"));
        dicomTags.put("BlockSlabSequence", new DicomTag("300A0441", 0x300A0441, "BlockSlabSequence", "SQ"));
        dicomTags.put("BlockSlabThickness", new DicomTag("300A0442", 0x300A0442, "BlockSlabThickness", "DS"));
        dicomTags.put("BlockSlabNumber", new DicomTag("300A0443", 0x300A0443, "BlockSlabNumber", "US"));
        dicomTags.put("DeviceMotionControlSequence", new DicomTag("300A0450", 0x300A0450, "DeviceMotionControlSequence", "SQ"));
        dicomTags.put("DeviceMotionExecutionMode", new DicomTag("300A0451", 0x300A0451, "DeviceMotionExecutionMode", "CS"));
        dicomTags.put("DeviceMotionObservationMode", new DicomTag("300A0452", 0x300A0452, "DeviceMotionObservationMode", "CS"));
        dicomTags.put("DeviceMotionParameterCodeSequence", new DicomTag("300A0453", 0x300A0453, "DeviceMotionParameterCodeSequence", "SQ"));
        dicomTags.put("DistalDepthFraction", new DicomTag("300A0501", 0x300A0501, "DistalDepthFraction", "FL"));
        dicomTags.put("DistalDepth", new DicomTag("300A0502", 0x300A0502, "DistalDepth", "FL"));
        dicomTags.put("NominalRangeModulationFractions", new DicomTag("300A0503", 0x300A0503, "NominalRangeModulationFractions", "FL"));
        dicomTags.put("NominalRangeModulatedRegionDepths", new DicomTag("300A0504", 0x300A0504, "NominalRangeModulatedRegionDepths", "FL"));
        dicomTags.put("DepthDoseParametersSequence", new DicomTag("300A0505", 0x300A0505, "DepthDoseParametersSequence", "SQ"));
        dicomTags.put("DeliveredDepthDoseParametersSequence", new DicomTag("300A0506", 0x300A0506, "DeliveredDepthDoseParametersSequence", "SQ"));
        dicomTags.put("DeliveredDistalDepthFraction", new DicomTag("300A0507", 0x300A0507, "DeliveredDistalDepthFraction", "FL"));
        dicomTags.put("DeliveredDistalDepth", new DicomTag("300A0508", 0x300A0508, "DeliveredDistalDepth", "FL"));
        dicomTags.put("DeliveredNominalRangeModulationFractions", new DicomTag("300A0509", 0x300A0509, "DeliveredNominalRangeModulationFractions", "FL"));
        dicomTags.put("DeliveredNominalRangeModulatedRegionDepths", new DicomTag("300A0510", 0x300A0510, "DeliveredNominalRangeModulatedRegionDepths", "FL"));
        dicomTags.put("DeliveredReferenceDoseDefinition", new DicomTag("300A0511", 0x300A0511, "DeliveredReferenceDoseDefinition", "CS"));
        dicomTags.put("ReferenceDoseDefinition", new DicomTag("300A0512", 0x300A0512, "ReferenceDoseDefinition", "CS"));
        dicomTags.put("RTControlPointIndex", new DicomTag("300A0600", 0x300A0600, "RTControlPointIndex", "US"));
        dicomTags.put("RadiationGenerationModeIndex", new DicomTag("300A0601", 0x300A0601, "RadiationGenerationModeIndex", "US"));
        dicomTags.put("ReferencedDefinedDeviceIndex", new DicomTag("300A0602", 0x300A0602, "ReferencedDefinedDeviceIndex", "US"));
        dicomTags.put("RadiationDoseIdentificationIndex", new DicomTag("300A0603", 0x300A0603, "RadiationDoseIdentificationIndex", "US"));
        dicomTags.put("NumberOfRTControlPoints", new DicomTag("300A0604", 0x300A0604, "NumberOfRTControlPoints", "US"));
        dicomTags.put("ReferencedRadiationGenerationModeIndex", new DicomTag("300A0605", 0x300A0605, "ReferencedRadiationGenerationModeIndex", "US"));
        dicomTags.put("TreatmentPositionIndex", new DicomTag("300A0606", 0x300A0606, "TreatmentPositionIndex", "US"));
        dicomTags.put("ReferencedDeviceIndex", new DicomTag("300A0607", 0x300A0607, "ReferencedDeviceIndex", "US"));
        dicomTags.put("TreatmentPositionGroupLabel", new DicomTag("300A0608", 0x300A0608, "TreatmentPositionGroupLabel", "LO"));
        dicomTags.put("TreatmentPositionGroupUID", new DicomTag("300A0609", 0x300A0609, "TreatmentPositionGroupUID", "UI"));
        dicomTags.put("TreatmentPositionGroupSequence", new DicomTag("300A060A", 0x300A060A, "TreatmentPositionGroupSequence", "SQ"));
        dicomTags.put("ReferencedTreatmentPositionIndex", new DicomTag("300A060B", 0x300A060B, "ReferencedTreatmentPositionIndex", "US"));
        dicomTags.put("ReferencedRadiationDoseIdentificationIndex", new DicomTag("300A060C", 0x300A060C, "ReferencedRadiationDoseIdentificationIndex", "US"));
        dicomTags.put("RTAccessoryHolderWaterEquivalentThickness", new DicomTag("300A060D", 0x300A060D, "RTAccessoryHolderWaterEquivalentThickness", "FD"));
        dicomTags.put("ReferencedRTAccessoryHolderDeviceIndex", new DicomTag("300A060E", 0x300A060E, "ReferencedRTAccessoryHolderDeviceIndex", "US"));
        dicomTags.put("RTAccessoryHolderSlotExistenceFlag", new DicomTag("300A060F", 0x300A060F, "RTAccessoryHolderSlotExistenceFlag", "CS"));
        dicomTags.put("RTAccessoryHolderSlotSequence", new DicomTag("300A0610", 0x300A0610, "RTAccessoryHolderSlotSequence", "SQ"));
        dicomTags.put("RTAccessoryHolderSlotID", new DicomTag("300A0611", 0x300A0611, "RTAccessoryHolderSlotID", "LO"));
        dicomTags.put("RTAccessoryHolderSlotDistance", new DicomTag("300A0612", 0x300A0612, "RTAccessoryHolderSlotDistance", "FD"));
        dicomTags.put("RTAccessorySlotDistance", new DicomTag("300A0613", 0x300A0613, "RTAccessorySlotDistance", "FD"));
        dicomTags.put("RTAccessoryHolderDefinitionSequence", new DicomTag("300A0614", 0x300A0614, "RTAccessoryHolderDefinitionSequence", "SQ"));
        dicomTags.put("RTAccessoryDeviceSlotID", new DicomTag("300A0615", 0x300A0615, "RTAccessoryDeviceSlotID", "LO"));
        dicomTags.put("RTRadiationSequence", new DicomTag("300A0616", 0x300A0616, "RTRadiationSequence", "SQ"));
        dicomTags.put("RadiationDoseSequence", new DicomTag("300A0617", 0x300A0617, "RadiationDoseSequence", "SQ"));
        dicomTags.put("RadiationDoseIdentificationSequence", new DicomTag("300A0618", 0x300A0618, "RadiationDoseIdentificationSequence", "SQ"));
        dicomTags.put("RadiationDoseIdentificationLabel", new DicomTag("300A0619", 0x300A0619, "RadiationDoseIdentificationLabel", "LO"));
        dicomTags.put("ReferenceDoseType", new DicomTag("300A061A", 0x300A061A, "ReferenceDoseType", "CS"));
        dicomTags.put("PrimaryDoseValueIndicator", new DicomTag("300A061B", 0x300A061B, "PrimaryDoseValueIndicator", "CS"));
        dicomTags.put("DoseValuesSequence", new DicomTag("300A061C", 0x300A061C, "DoseValuesSequence", "SQ"));
        dicomTags.put("DoseValuePurpose", new DicomTag("300A061D", 0x300A061D, "DoseValuePurpose", "CS"));
        dicomTags.put("ReferenceDosePointCoordinates", new DicomTag("300A061E", 0x300A061E, "ReferenceDosePointCoordinates", "FD"));
        dicomTags.put("RadiationDoseValuesParametersSequence", new DicomTag("300A061F", 0x300A061F, "RadiationDoseValuesParametersSequence", "SQ"));
        dicomTags.put("MetersetToDoseMappingSequence", new DicomTag("300A0620", 0x300A0620, "MetersetToDoseMappingSequence", "SQ"));
        dicomTags.put("ExpectedInVivoMeasurementValuesSequence", new DicomTag("300A0621", 0x300A0621, "ExpectedInVivoMeasurementValuesSequence", "SQ"));
        dicomTags.put("ExpectedInVivoMeasurementValueIndex", new DicomTag("300A0622", 0x300A0622, "ExpectedInVivoMeasurementValueIndex", "US"));
        dicomTags.put("RadiationDoseInVivoMeasurementLabel", new DicomTag("300A0623", 0x300A0623, "RadiationDoseInVivoMeasurementLabel", "LO"));
        dicomTags.put("RadiationDoseCentralAxisDisplacement", new DicomTag("300A0624", 0x300A0624, "RadiationDoseCentralAxisDisplacement", "FD"));
        dicomTags.put("RadiationDoseValue", new DicomTag("300A0625", 0x300A0625, "RadiationDoseValue", "FD"));
        dicomTags.put("RadiationDoseSourceToSkinDistance", new DicomTag("300A0626", 0x300A0626, "RadiationDoseSourceToSkinDistance", "FD"));
        dicomTags.put("RadiationDoseMeasurementPointCoordinates", new DicomTag("300A0627", 0x300A0627, "RadiationDoseMeasurementPointCoordinates", "FD"));
        dicomTags.put("RadiationDoseSourceToExternalContourDistance", new DicomTag("300A0628", 0x300A0628, "RadiationDoseSourceToExternalContourDistance", "FD"));
        dicomTags.put("RTToleranceSetSequence", new DicomTag("300A0629", 0x300A0629, "RTToleranceSetSequence", "SQ"));
        dicomTags.put("RTToleranceSetLabel", new DicomTag("300A062A", 0x300A062A, "RTToleranceSetLabel", "LO"));
        dicomTags.put("AttributeToleranceValuesSequence", new DicomTag("300A062B", 0x300A062B, "AttributeToleranceValuesSequence", "SQ"));
        dicomTags.put("ToleranceValue", new DicomTag("300A062C", 0x300A062C, "ToleranceValue", "FD"));
        dicomTags.put("PatientSupportPositionToleranceSequence", new DicomTag("300A062D", 0x300A062D, "PatientSupportPositionToleranceSequence", "SQ"));
        dicomTags.put("TreatmentTimeLimit", new DicomTag("300A062E", 0x300A062E, "TreatmentTimeLimit", "FD"));
        dicomTags.put("CArmPhotonElectronControlPointSequence", new DicomTag("300A062F", 0x300A062F, "CArmPhotonElectronControlPointSequence", "SQ"));
        dicomTags.put("ReferencedRTRadiationSequence", new DicomTag("300A0630", 0x300A0630, "ReferencedRTRadiationSequence", "SQ"));
        dicomTags.put("ReferencedRTInstanceSequence", new DicomTag("300A0631", 0x300A0631, "ReferencedRTInstanceSequence", "SQ"));
        dicomTags.put("SourceToPatientSurfaceDistance", new DicomTag("300A0634", 0x300A0634, "SourceToPatientSurfaceDistance", "FD"));
        dicomTags.put("TreatmentMachineSpecialModeCodeSequence", new DicomTag("300A0635", 0x300A0635, "TreatmentMachineSpecialModeCodeSequence", "SQ"));
        dicomTags.put("IntendedNumberOfFractions", new DicomTag("300A0636", 0x300A0636, "IntendedNumberOfFractions", "US"));
        dicomTags.put("RTRadiationSetIntent", new DicomTag("300A0637", 0x300A0637, "RTRadiationSetIntent", "CS"));
        dicomTags.put("RTRadiationPhysicalAndGeometricContentDetailFlag", new DicomTag("300A0638", 0x300A0638, "RTRadiationPhysicalAndGeometricContentDetailFlag", "CS"));
        dicomTags.put("RTRecordFlag", new DicomTag("300A0639", 0x300A0639, "RTRecordFlag", "CS"));
        dicomTags.put("TreatmentDeviceIdentificationSequence", new DicomTag("300A063A", 0x300A063A, "TreatmentDeviceIdentificationSequence", "SQ"));
        dicomTags.put("ReferencedRTPhysicianIntentSequence", new DicomTag("300A063B", 0x300A063B, "ReferencedRTPhysicianIntentSequence", "SQ"));
        dicomTags.put("CumulativeMeterset", new DicomTag("300A063C", 0x300A063C, "CumulativeMeterset", "FD"));
        dicomTags.put("DeliveryRate", new DicomTag("300A063D", 0x300A063D, "DeliveryRate", "FD"));
        dicomTags.put("DeliveryRateUnitSequence", new DicomTag("300A063E", 0x300A063E, "DeliveryRateUnitSequence", "SQ"));
        dicomTags.put("TreatmentPositionSequence", new DicomTag("300A063F", 0x300A063F, "TreatmentPositionSequence", "SQ"));
        dicomTags.put("RadiationSourceAxisDistance", new DicomTag("300A0640", 0x300A0640, "RadiationSourceAxisDistance", "FD"));
        dicomTags.put("NumberOfRTBeamLimitingDevices", new DicomTag("300A0641", 0x300A0641, "NumberOfRTBeamLimitingDevices", "US"));
        dicomTags.put("RTBeamLimitingDeviceProximalDistance", new DicomTag("300A0642", 0x300A0642, "RTBeamLimitingDeviceProximalDistance", "FD"));
        dicomTags.put("RTBeamLimitingDeviceDistalDistance", new DicomTag("300A0643", 0x300A0643, "RTBeamLimitingDeviceDistalDistance", "FD"));
        dicomTags.put("ParallelRTBeamDelimiterDeviceOrientationLabelCodeSequence", new DicomTag("300A0644", 0x300A0644, "ParallelRTBeamDelimiterDeviceOrientationLabelCodeSequence", "SQ"));
        dicomTags.put("BeamModifierOrientationAngle", new DicomTag("300A0645", 0x300A0645, "BeamModifierOrientationAngle", "FD"));
        dicomTags.put("FixedRTBeamDelimiterDeviceSequence", new DicomTag("300A0646", 0x300A0646, "FixedRTBeamDelimiterDeviceSequence", "SQ"));
        dicomTags.put("ParallelRTBeamDelimiterDeviceSequence", new DicomTag("300A0647", 0x300A0647, "ParallelRTBeamDelimiterDeviceSequence", "SQ"));
        dicomTags.put("NumberOfParallelRTBeamDelimiters", new DicomTag("300A0648", 0x300A0648, "NumberOfParallelRTBeamDelimiters", "US"));
        dicomTags.put("ParallelRTBeamDelimiterBoundaries", new DicomTag("300A0649", 0x300A0649, "ParallelRTBeamDelimiterBoundaries", "FD"));
        dicomTags.put("ParallelRTBeamDelimiterPositions", new DicomTag("300A064A", 0x300A064A, "ParallelRTBeamDelimiterPositions", "FD"));
        dicomTags.put("RTBeamLimitingDeviceOffset", new DicomTag("300A064B", 0x300A064B, "RTBeamLimitingDeviceOffset", "FD"));
        dicomTags.put("RTBeamDelimiterGeometrySequence", new DicomTag("300A064C", 0x300A064C, "RTBeamDelimiterGeometrySequence", "SQ"));
        dicomTags.put("RTBeamLimitingDeviceDefinitionSequence", new DicomTag("300A064D", 0x300A064D, "RTBeamLimitingDeviceDefinitionSequence", "SQ"));
        dicomTags.put("ParallelRTBeamDelimiterOpeningMode", new DicomTag("300A064E", 0x300A064E, "ParallelRTBeamDelimiterOpeningMode", "CS"));
        dicomTags.put("ParallelRTBeamDelimiterLeafMountingSide", new DicomTag("300A064F", 0x300A064F, "ParallelRTBeamDelimiterLeafMountingSide", "CS"));
        dicomTags.put("WedgeDefinitionSequence", new DicomTag("300A0651", 0x300A0651, "WedgeDefinitionSequence", "SQ"));
        dicomTags.put("RadiationBeamWedgeAngle", new DicomTag("300A0652", 0x300A0652, "RadiationBeamWedgeAngle", "FD"));
        dicomTags.put("RadiationBeamWedgeThinEdgeDistance", new DicomTag("300A0653", 0x300A0653, "RadiationBeamWedgeThinEdgeDistance", "FD"));
        dicomTags.put("RadiationBeamEffectiveWedgeAngle", new DicomTag("300A0654", 0x300A0654, "RadiationBeamEffectiveWedgeAngle", "FD"));
        dicomTags.put("NumberOfWedgePositions", new DicomTag("300A0655", 0x300A0655, "NumberOfWedgePositions", "US"));
        dicomTags.put("RTBeamLimitingDeviceOpeningSequence", new DicomTag("300A0656", 0x300A0656, "RTBeamLimitingDeviceOpeningSequence", "SQ"));
        dicomTags.put("NumberOfRTBeamLimitingDeviceOpenings", new DicomTag("300A0657", 0x300A0657, "NumberOfRTBeamLimitingDeviceOpenings", "US"));
        dicomTags.put("RadiationDosimeterUnitSequence", new DicomTag("300A0658", 0x300A0658, "RadiationDosimeterUnitSequence", "SQ"));
        dicomTags.put("RTDeviceDistanceReferenceLocationCodeSequence", new DicomTag("300A0659", 0x300A0659, "RTDeviceDistanceReferenceLocationCodeSequence", "SQ"));
        dicomTags.put("RadiationDeviceConfigurationAndCommissioningKeySequence", new DicomTag("300A065A", 0x300A065A, "RadiationDeviceConfigurationAndCommissioningKeySequence", "SQ"));
        dicomTags.put("PatientSupportPositionParameterSequence", new DicomTag("300A065B", 0x300A065B, "PatientSupportPositionParameterSequence", "SQ"));
        dicomTags.put("PatientSupportPositionSpecificationMethod", new DicomTag("300A065C", 0x300A065C, "PatientSupportPositionSpecificationMethod", "CS"));
        dicomTags.put("PatientSupportPositionDeviceParameterSequence", new DicomTag("300A065D", 0x300A065D, "PatientSupportPositionDeviceParameterSequence", "SQ"));
        dicomTags.put("DeviceOrderIndex", new DicomTag("300A065E", 0x300A065E, "DeviceOrderIndex", "US"));
        dicomTags.put("PatientSupportPositionParameterOrderIndex", new DicomTag("300A065F", 0x300A065F, "PatientSupportPositionParameterOrderIndex", "US"));
        dicomTags.put("PatientSupportPositionDeviceToleranceSequence", new DicomTag("300A0660", 0x300A0660, "PatientSupportPositionDeviceToleranceSequence", "SQ"));
        dicomTags.put("PatientSupportPositionToleranceOrderIndex", new DicomTag("300A0661", 0x300A0661, "PatientSupportPositionToleranceOrderIndex", "US"));
        dicomTags.put("CompensatorDefinitionSequence", new DicomTag("300A0662", 0x300A0662, "CompensatorDefinitionSequence", "SQ"));
        dicomTags.put("CompensatorMapOrientation", new DicomTag("300A0663", 0x300A0663, "CompensatorMapOrientation", "CS"));
        dicomTags.put("CompensatorProximalThicknessMap", new DicomTag("300A0664", 0x300A0664, "CompensatorProximalThicknessMap", "OF"));
        dicomTags.put("CompensatorDistalThicknessMap", new DicomTag("300A0665", 0x300A0665, "CompensatorDistalThicknessMap", "OF"));
        dicomTags.put("CompensatorBasePlaneOffset", new DicomTag("300A0666", 0x300A0666, "CompensatorBasePlaneOffset", "FD"));
        dicomTags.put("CompensatorShapeFabricationCodeSequence", new DicomTag("300A0667", 0x300A0667, "CompensatorShapeFabricationCodeSequence", "SQ"));
        dicomTags.put("CompensatorShapeSequence", new DicomTag("300A0668", 0x300A0668, "CompensatorShapeSequence", "SQ"));
        dicomTags.put("RadiationBeamCompensatorMillingToolDiameter", new DicomTag("300A0669", 0x300A0669, "RadiationBeamCompensatorMillingToolDiameter", "FD"));
        dicomTags.put("BlockDefinitionSequence", new DicomTag("300A066A", 0x300A066A, "BlockDefinitionSequence", "SQ"));
        dicomTags.put("BlockEdgeData", new DicomTag("300A066B", 0x300A066B, "BlockEdgeData", "OF"));
        dicomTags.put("BlockOrientation", new DicomTag("300A066C", 0x300A066C, "BlockOrientation", "CS"));
        dicomTags.put("RadiationBeamBlockThickness", new DicomTag("300A066D", 0x300A066D, "RadiationBeamBlockThickness", "FD"));
        dicomTags.put("RadiationBeamBlockSlabThickness", new DicomTag("300A066E", 0x300A066E, "RadiationBeamBlockSlabThickness", "FD"));
        dicomTags.put("BlockEdgeDataSequence", new DicomTag("300A066F", 0x300A066F, "BlockEdgeDataSequence", "SQ"));
        dicomTags.put("NumberOfRTAccessoryHolders", new DicomTag("300A0670", 0x300A0670, "NumberOfRTAccessoryHolders", "US"));
        dicomTags.put("GeneralAccessoryDefinitionSequence", new DicomTag("300A0671", 0x300A0671, "GeneralAccessoryDefinitionSequence", "SQ"));
        dicomTags.put("NumberOfGeneralAccessories", new DicomTag("300A0672", 0x300A0672, "NumberOfGeneralAccessories", "US"));
        dicomTags.put("BolusDefinitionSequence", new DicomTag("300A0673", 0x300A0673, "BolusDefinitionSequence", "SQ"));
        dicomTags.put("NumberOfBoluses", new DicomTag("300A0674", 0x300A0674, "NumberOfBoluses", "US"));
        dicomTags.put("EquipmentFrameOfReferenceUID", new DicomTag("300A0675", 0x300A0675, "EquipmentFrameOfReferenceUID", "UI"));
        dicomTags.put("EquipmentFrameOfReferenceDescription", new DicomTag("300A0676", 0x300A0676, "EquipmentFrameOfReferenceDescription", "ST"));
        dicomTags.put("EquipmentReferencePointCoordinatesSequence", new DicomTag("300A0677", 0x300A0677, "EquipmentReferencePointCoordinatesSequence", "SQ"));
        dicomTags.put("EquipmentReferencePointCodeSequence", new DicomTag("300A0678", 0x300A0678, "EquipmentReferencePointCodeSequence", "SQ"));
        dicomTags.put("RTBeamLimitingDeviceAngle", new DicomTag("300A0679", 0x300A0679, "RTBeamLimitingDeviceAngle", "FD"));
        dicomTags.put("SourceRollAngle", new DicomTag("300A067A", 0x300A067A, "SourceRollAngle", "FD"));
        dicomTags.put("RadiationGenerationModeSequence", new DicomTag("300A067B", 0x300A067B, "RadiationGenerationModeSequence", "SQ"));
        dicomTags.put("RadiationGenerationModeLabel", new DicomTag("300A067C", 0x300A067C, "RadiationGenerationModeLabel", "SH"));
        dicomTags.put("RadiationGenerationModeDescription", new DicomTag("300A067D", 0x300A067D, "RadiationGenerationModeDescription", "ST"));
        dicomTags.put("RadiationGenerationModeMachineCodeSequence", new DicomTag("300A067E", 0x300A067E, "RadiationGenerationModeMachineCodeSequence", "SQ"));
        dicomTags.put("RadiationTypeCodeSequence", new DicomTag("300A067F", 0x300A067F, "RadiationTypeCodeSequence", "SQ"));
        dicomTags.put("NominalEnergy", new DicomTag("300A0680", 0x300A0680, "NominalEnergy", "DS"));
        dicomTags.put("MinimumNominalEnergy", new DicomTag("300A0681", 0x300A0681, "MinimumNominalEnergy", "DS"));
        dicomTags.put("MaximumNominalEnergy", new DicomTag("300A0682", 0x300A0682, "MaximumNominalEnergy", "DS"));
        dicomTags.put("RadiationFluenceModifierCodeSequence", new DicomTag("300A0683", 0x300A0683, "RadiationFluenceModifierCodeSequence", "SQ"));
        dicomTags.put("EnergyUnitCodeSequence", new DicomTag("300A0684", 0x300A0684, "EnergyUnitCodeSequence", "SQ"));
        dicomTags.put("NumberOfRadiationGenerationModes", new DicomTag("300A0685", 0x300A0685, "NumberOfRadiationGenerationModes", "US"));
        dicomTags.put("PatientSupportDevicesSequence", new DicomTag("300A0686", 0x300A0686, "PatientSupportDevicesSequence", "SQ"));
        dicomTags.put("NumberOfPatientSupportDevices", new DicomTag("300A0687", 0x300A0687, "NumberOfPatientSupportDevices", "US"));
        dicomTags.put("RTBeamModifierDefinitionDistance", new DicomTag("300A0688", 0x300A0688, "RTBeamModifierDefinitionDistance", "FD"));
        dicomTags.put("BeamAreaLimitSequence", new DicomTag("300A0689", 0x300A0689, "BeamAreaLimitSequence", "SQ"));
        dicomTags.put("ReferencedRTPrescriptionSequence", new DicomTag("300A068A", 0x300A068A, "ReferencedRTPrescriptionSequence", "SQ"));
        dicomTags.put("TreatmentSessionUID", new DicomTag("300A0700", 0x300A0700, "TreatmentSessionUID", "UI"));
        dicomTags.put("RTRadiationUsage", new DicomTag("300A0701", 0x300A0701, "RTRadiationUsage", "CS"));
        dicomTags.put("ReferencedRTRadiationSetSequence", new DicomTag("300A0702", 0x300A0702, "ReferencedRTRadiationSetSequence", "SQ"));
        dicomTags.put("ReferencedRTRadiationRecordSequence", new DicomTag("300A0703", 0x300A0703, "ReferencedRTRadiationRecordSequence", "SQ"));
        dicomTags.put("RTRadiationSetDeliveryNumber", new DicomTag("300A0704", 0x300A0704, "RTRadiationSetDeliveryNumber", "US"));
        dicomTags.put("ClinicalFractionNumber", new DicomTag("300A0705", 0x300A0705, "ClinicalFractionNumber", "US"));
        dicomTags.put("RTTreatmentFractionCompletionStatus", new DicomTag("300A0706", 0x300A0706, "RTTreatmentFractionCompletionStatus", "CS"));
        dicomTags.put("RTRadiationSetUsage", new DicomTag("300A0707", 0x300A0707, "RTRadiationSetUsage", "CS"));
        dicomTags.put("TreatmentDeliveryContinuationFlag", new DicomTag("300A0708", 0x300A0708, "TreatmentDeliveryContinuationFlag", "CS"));
        dicomTags.put("TreatmentRecordContentOrigin", new DicomTag("300A0709", 0x300A0709, "TreatmentRecordContentOrigin", "CS"));
        dicomTags.put("RTTreatmentTerminationStatus", new DicomTag("300A0714", 0x300A0714, "RTTreatmentTerminationStatus", "CS"));
        dicomTags.put("RTTreatmentTerminationReasonCodeSequence", new DicomTag("300A0715", 0x300A0715, "RTTreatmentTerminationReasonCodeSequence", "SQ"));
        dicomTags.put("MachineSpecificTreatmentTerminationCodeSequence", new DicomTag("300A0716", 0x300A0716, "MachineSpecificTreatmentTerminationCodeSequence", "SQ"));
        dicomTags.put("RTRadiationSalvageRecordControlPointSequence", new DicomTag("300A0722", 0x300A0722, "RTRadiationSalvageRecordControlPointSequence", "SQ"));
        dicomTags.put("StartingMetersetValueKnownFlag", new DicomTag("300A0723", 0x300A0723, "StartingMetersetValueKnownFlag", "CS"));
        dicomTags.put("TreatmentTerminationDescription", new DicomTag("300A0730", 0x300A0730, "TreatmentTerminationDescription", "ST"));
        dicomTags.put("TreatmentToleranceViolationSequence", new DicomTag("300A0731", 0x300A0731, "TreatmentToleranceViolationSequence", "SQ"));
        dicomTags.put("TreatmentToleranceViolationCategory", new DicomTag("300A0732", 0x300A0732, "TreatmentToleranceViolationCategory", "CS"));
        dicomTags.put("TreatmentToleranceViolationAttributeSequence", new DicomTag("300A0733", 0x300A0733, "TreatmentToleranceViolationAttributeSequence", "SQ"));
        dicomTags.put("TreatmentToleranceViolationDescription", new DicomTag("300A0734", 0x300A0734, "TreatmentToleranceViolationDescription", "ST"));
        dicomTags.put("TreatmentToleranceViolationIdentification", new DicomTag("300A0735", 0x300A0735, "TreatmentToleranceViolationIdentification", "ST"));
        dicomTags.put("TreatmentToleranceViolationDateTime", new DicomTag("300A0736", 0x300A0736, "TreatmentToleranceViolationDateTime", "DT"));
        dicomTags.put("RecordedRTControlPointDateTime", new DicomTag("300A073A", 0x300A073A, "RecordedRTControlPointDateTime", "DT"));
        dicomTags.put("ReferencedRadiationRTControlPointIndex", new DicomTag("300A073B", 0x300A073B, "ReferencedRadiationRTControlPointIndex", "US"));
        dicomTags.put("AlternateValueSequence", new DicomTag("300A073E", 0x300A073E, "AlternateValueSequence", "SQ"));
        dicomTags.put("ConfirmationSequence", new DicomTag("300A073F", 0x300A073F, "ConfirmationSequence", "SQ"));
        dicomTags.put("InterlockSequence", new DicomTag("300A0740", 0x300A0740, "InterlockSequence", "SQ"));
        dicomTags.put("InterlockDateTime", new DicomTag("300A0741", 0x300A0741, "InterlockDateTime", "DT"));
        dicomTags.put("InterlockDescription", new DicomTag("300A0742", 0x300A0742, "InterlockDescription", "ST"));
        dicomTags.put("InterlockOriginatingDeviceSequence", new DicomTag("300A0743", 0x300A0743, "InterlockOriginatingDeviceSequence", "SQ"));
        dicomTags.put("InterlockCodeSequence", new DicomTag("300A0744", 0x300A0744, "InterlockCodeSequence", "SQ"));
        dicomTags.put("InterlockResolutionCodeSequence", new DicomTag("300A0745", 0x300A0745, "InterlockResolutionCodeSequence", "SQ"));
        dicomTags.put("InterlockResolutionUserSequence", new DicomTag("300A0746", 0x300A0746, "InterlockResolutionUserSequence", "SQ"));
        dicomTags.put("OverrideDateTime", new DicomTag("300A0760", 0x300A0760, "OverrideDateTime", "DT"));
        dicomTags.put("TreatmentToleranceViolationTypeCodeSequence", new DicomTag("300A0761", 0x300A0761, "TreatmentToleranceViolationTypeCodeSequence", "SQ"));
        dicomTags.put("TreatmentToleranceViolationCauseCodeSequence", new DicomTag("300A0762", 0x300A0762, "TreatmentToleranceViolationCauseCodeSequence", "SQ"));
        dicomTags.put("MeasuredMetersetToDoseMappingSequence", new DicomTag("300A0772", 0x300A0772, "MeasuredMetersetToDoseMappingSequence", "SQ"));
        dicomTags.put("ReferencedExpectedInVivoMeasurementValueIndex", new DicomTag("300A0773", 0x300A0773, "ReferencedExpectedInVivoMeasurementValueIndex", "US"));
        dicomTags.put("DoseMeasurementDeviceCodeSequence", new DicomTag("300A0774", 0x300A0774, "DoseMeasurementDeviceCodeSequence", "SQ"));
        dicomTags.put("AdditionalParameterRecordingInstanceSequence", new DicomTag("300A0780", 0x300A0780, "AdditionalParameterRecordingInstanceSequence", "SQ"));
        dicomTags.put("InterlockOriginDescription", new DicomTag("300A0783", 0x300A0783, "InterlockOriginDescription", "ST"));
        dicomTags.put("RTPatientPositionScopeSequence", new DicomTag("300A0784", 0x300A0784, "RTPatientPositionScopeSequence", "SQ"));
        dicomTags.put("ReferencedTreatmentPositionGroupUID", new DicomTag("300A0785", 0x300A0785, "ReferencedTreatmentPositionGroupUID", "UI"));
        dicomTags.put("RadiationOrderIndex", new DicomTag("300A0786", 0x300A0786, "RadiationOrderIndex", "US"));
        dicomTags.put("OmittedRadiationSequence", new DicomTag("300A0787", 0x300A0787, "OmittedRadiationSequence", "SQ"));
        dicomTags.put("ReasonForOmissionCodeSequence", new DicomTag("300A0788", 0x300A0788, "ReasonForOmissionCodeSequence", "SQ"));
        dicomTags.put("RTDeliveryStartPatientPositionSequence", new DicomTag("300A0789", 0x300A0789, "RTDeliveryStartPatientPositionSequence", "SQ"));
        dicomTags.put("RTTreatmentPreparationPatientPositionSequence", new DicomTag("300A078A", 0x300A078A, "RTTreatmentPreparationPatientPositionSequence", "SQ"));
        dicomTags.put("ReferencedRTTreatmentPreparationSequence", new DicomTag("300A078B", 0x300A078B, "ReferencedRTTreatmentPreparationSequence", "SQ"));
        dicomTags.put("ReferencedPatientSetupPhotoSequence", new DicomTag("300A078C", 0x300A078C, "ReferencedPatientSetupPhotoSequence", "SQ"));
        dicomTags.put("PatientTreatmentPreparationMethodCodeSequence", new DicomTag("300A078D", 0x300A078D, "PatientTreatmentPreparationMethodCodeSequence", "SQ"));
        dicomTags.put("PatientTreatmentPreparationProcedureParameterDescription", new DicomTag("300A078E", 0x300A078E, "PatientTreatmentPreparationProcedureParameterDescription", "LT"));
        dicomTags.put("PatientTreatmentPreparationDeviceSequence", new DicomTag("300A078F", 0x300A078F, "PatientTreatmentPreparationDeviceSequence", "SQ"));
        dicomTags.put("PatientTreatmentPreparationProcedureSequence", new DicomTag("300A0790", 0x300A0790, "PatientTreatmentPreparationProcedureSequence", "SQ"));
        dicomTags.put("PatientTreatmentPreparationProcedureCodeSequence", new DicomTag("300A0791", 0x300A0791, "PatientTreatmentPreparationProcedureCodeSequence", "SQ"));
        dicomTags.put("PatientTreatmentPreparationMethodDescription", new DicomTag("300A0792", 0x300A0792, "PatientTreatmentPreparationMethodDescription", "LT"));
        dicomTags.put("PatientTreatmentPreparationProcedureParameterSequence", new DicomTag("300A0793", 0x300A0793, "PatientTreatmentPreparationProcedureParameterSequence", "SQ"));
        dicomTags.put("PatientSetupPhotoDescription", new DicomTag("300A0794", 0x300A0794, "PatientSetupPhotoDescription", "LT"));
        dicomTags.put("PatientTreatmentPreparationProcedureIndex", new DicomTag("300A0795", 0x300A0795, "PatientTreatmentPreparationProcedureIndex", "US"));
        dicomTags.put("ReferencedPatientSetupProcedureIndex", new DicomTag("300A0796", 0x300A0796, "ReferencedPatientSetupProcedureIndex", "US"));
        dicomTags.put("RTRadiationTaskSequence", new DicomTag("300A0797", 0x300A0797, "RTRadiationTaskSequence", "SQ"));
        dicomTags.put("RTPatientPositionDisplacementSequence", new DicomTag("300A0798", 0x300A0798, "RTPatientPositionDisplacementSequence", "SQ"));
        dicomTags.put("RTPatientPositionSequence", new DicomTag("300A0799", 0x300A0799, "RTPatientPositionSequence", "SQ"));
        dicomTags.put("DisplacementReferenceLabel", new DicomTag("300A079A", 0x300A079A, "DisplacementReferenceLabel", "LO"));
        dicomTags.put("DisplacementMatrix", new DicomTag("300A079B", 0x300A079B, "DisplacementMatrix", "FD"));
        dicomTags.put("PatientSupportDisplacementSequence", new DicomTag("300A079C", 0x300A079C, "PatientSupportDisplacementSequence", "SQ"));
        dicomTags.put("DisplacementReferenceLocationCodeSequence", new DicomTag("300A079D", 0x300A079D, "DisplacementReferenceLocationCodeSequence", "SQ"));
        dicomTags.put("RTRadiationSetDeliveryUsage", new DicomTag("300A079E", 0x300A079E, "RTRadiationSetDeliveryUsage", "CS"));
        dicomTags.put("ReferencedRTPlanSequence", new DicomTag("300C0002", 0x300C0002, "ReferencedRTPlanSequence", "SQ"));
        dicomTags.put("ReferencedBeamSequence", new DicomTag("300C0004", 0x300C0004, "ReferencedBeamSequence", "SQ"));
        dicomTags.put("ReferencedBeamNumber", new DicomTag("300C0006", 0x300C0006, "ReferencedBeamNumber", "IS"));
        dicomTags.put("ReferencedReferenceImageNumber", new DicomTag("300C0007", 0x300C0007, "ReferencedReferenceImageNumber", "IS"));
        dicomTags.put("StartCumulativeMetersetWeight", new DicomTag("300C0008", 0x300C0008, "StartCumulativeMetersetWeight", "DS"));
        dicomTags.put("EndCumulativeMetersetWeight", new DicomTag("300C0009", 0x300C0009, "EndCumulativeMetersetWeight", "DS"));
        dicomTags.put("ReferencedBrachyApplicationSetupSequence", new DicomTag("300C000A", 0x300C000A, "ReferencedBrachyApplicationSetupSequence", "SQ"));
        dicomTags.put("ReferencedBrachyApplicationSetupNumber", new DicomTag("300C000C", 0x300C000C, "ReferencedBrachyApplicationSetupNumber", "IS"));
        dicomTags.put("ReferencedSourceNumber", new DicomTag("300C000E", 0x300C000E, "ReferencedSourceNumber", "IS"));
        dicomTags.put("ReferencedFractionGroupSequence", new DicomTag("300C0020", 0x300C0020, "ReferencedFractionGroupSequence", "SQ"));
        dicomTags.put("ReferencedFractionGroupNumber", new DicomTag("300C0022", 0x300C0022, "ReferencedFractionGroupNumber", "IS"));
        dicomTags.put("ReferencedVerificationImageSequence", new DicomTag("300C0040", 0x300C0040, "ReferencedVerificationImageSequence", "SQ"));
        dicomTags.put("ReferencedReferenceImageSequence", new DicomTag("300C0042", 0x300C0042, "ReferencedReferenceImageSequence", "SQ"));
        dicomTags.put("ReferencedDoseReferenceSequence", new DicomTag("300C0050", 0x300C0050, "ReferencedDoseReferenceSequence", "SQ"));
        dicomTags.put("ReferencedDoseReferenceNumber", new DicomTag("300C0051", 0x300C0051, "ReferencedDoseReferenceNumber", "IS"));
        dicomTags.put("BrachyReferencedDoseReferenceSequence", new DicomTag("300C0055", 0x300C0055, "BrachyReferencedDoseReferenceSequence", "SQ"));
        dicomTags.put("ReferencedStructureSetSequence", new DicomTag("300C0060", 0x300C0060, "ReferencedStructureSetSequence", "SQ"));
        dicomTags.put("ReferencedPatientSetupNumber", new DicomTag("300C006A", 0x300C006A, "ReferencedPatientSetupNumber", "IS"));
        dicomTags.put("ReferencedDoseSequence", new DicomTag("300C0080", 0x300C0080, "ReferencedDoseSequence", "SQ"));
        dicomTags.put("ReferencedToleranceTableNumber", new DicomTag("300C00A0", 0x300C00A0, "ReferencedToleranceTableNumber", "IS"));
        dicomTags.put("ReferencedBolusSequence", new DicomTag("300C00B0", 0x300C00B0, "ReferencedBolusSequence", "SQ"));
        dicomTags.put("ReferencedWedgeNumber", new DicomTag("300C00C0", 0x300C00C0, "ReferencedWedgeNumber", "IS"));
        dicomTags.put("ReferencedCompensatorNumber", new DicomTag("300C00D0", 0x300C00D0, "ReferencedCompensatorNumber", "IS"));
        dicomTags.put("ReferencedBlockNumber", new DicomTag("300C00E0", 0x300C00E0, "ReferencedBlockNumber", "IS"));
        dicomTags.put("ReferencedControlPointIndex", new DicomTag("300C00F0", 0x300C00F0, "ReferencedControlPointIndex", "IS"));
        dicomTags.put("ReferencedControlPointSequence", new DicomTag("300C00F2", 0x300C00F2, "ReferencedControlPointSequence", "SQ"));
        dicomTags.put("ReferencedStartControlPointIndex", new DicomTag("300C00F4", 0x300C00F4, "ReferencedStartControlPointIndex", "IS"));
        dicomTags.put("ReferencedStopControlPointIndex", new DicomTag("300C00F6", 0x300C00F6, "ReferencedStopControlPointIndex", "IS"));
        dicomTags.put("ReferencedRangeShifterNumber", new DicomTag("300C0100", 0x300C0100, "ReferencedRangeShifterNumber", "IS"));
        dicomTags.put("ReferencedLateralSpreadingDeviceNumber", new DicomTag("300C0102", 0x300C0102, "ReferencedLateralSpreadingDeviceNumber", "IS"));
        dicomTags.put("ReferencedRangeModulatorNumber", new DicomTag("300C0104", 0x300C0104, "ReferencedRangeModulatorNumber", "IS"));
        dicomTags.put("OmittedBeamTaskSequence", new DicomTag("300C0111", 0x300C0111, "OmittedBeamTaskSequence", "SQ"));
        dicomTags.put("ReasonForOmission", new DicomTag("300C0112", 0x300C0112, "ReasonForOmission", "CS"));
        dicomTags.put("ReasonForOmissionDescription", new DicomTag("300C0113", 0x300C0113, "ReasonForOmissionDescription", "LO"));
        dicomTags.put("PrescriptionOverviewSequence", new DicomTag("300C0114", 0x300C0114, "PrescriptionOverviewSequence", "SQ"));
        dicomTags.put("TotalPrescriptionDose", new DicomTag("300C0115", 0x300C0115, "TotalPrescriptionDose", "FL"));
        dicomTags.put("PlanOverviewSequence", new DicomTag("300C0116", 0x300C0116, "PlanOverviewSequence", "SQ"));
        dicomTags.put("PlanOverviewIndex", new DicomTag("300C0117", 0x300C0117, "PlanOverviewIndex", "US"));
        dicomTags.put("ReferencedPlanOverviewIndex", new DicomTag("300C0118", 0x300C0118, "ReferencedPlanOverviewIndex", "US"));
        dicomTags.put("NumberOfFractionsIncluded", new DicomTag("300C0119", 0x300C0119, "NumberOfFractionsIncluded", "US"));
        dicomTags.put("DoseCalibrationConditionsSequence", new DicomTag("300C0120", 0x300C0120, "DoseCalibrationConditionsSequence", "SQ"));
        dicomTags.put("AbsorbedDoseToMetersetRatio", new DicomTag("300C0121", 0x300C0121, "AbsorbedDoseToMetersetRatio", "FD"));
        dicomTags.put("DelineatedRadiationFieldSize", new DicomTag("300C0122", 0x300C0122, "DelineatedRadiationFieldSize", "FD"));
        dicomTags.put("DoseCalibrationConditionsVerifiedFlag", new DicomTag("300C0123", 0x300C0123, "DoseCalibrationConditionsVerifiedFlag", "CS"));
        dicomTags.put("CalibrationReferencePointDepth", new DicomTag("300C0124", 0x300C0124, "CalibrationReferencePointDepth", "FD"));
        dicomTags.put("GatingBeamHoldTransitionSequence", new DicomTag("300C0125", 0x300C0125, "GatingBeamHoldTransitionSequence", "SQ"));
        dicomTags.put("BeamHoldTransition", new DicomTag("300C0126", 0x300C0126, "BeamHoldTransition", "CS"));
        dicomTags.put("BeamHoldTransitionDateTime", new DicomTag("300C0127", 0x300C0127, "BeamHoldTransitionDateTime", "DT"));
        dicomTags.put("BeamHoldOriginatingDeviceSequence", new DicomTag("300C0128", 0x300C0128, "BeamHoldOriginatingDeviceSequence", "SQ"));
        dicomTags.put("ApprovalStatus", new DicomTag("300E0002", 0x300E0002, "ApprovalStatus", "CS"));
        dicomTags.put("ReviewDate", new DicomTag("300E0004", 0x300E0004, "ReviewDate", "DA"));
        dicomTags.put("ReviewTime", new DicomTag("300E0005", 0x300E0005, "ReviewTime", "TM"));
        dicomTags.put("ReviewerName", new DicomTag("300E0008", 0x300E0008, "ReviewerName", "PN"));
        dicomTags.put("RadiobiologicalDoseEffectSequence", new DicomTag("30100001", 0x30100001, "RadiobiologicalDoseEffectSequence", "SQ"));
        dicomTags.put("RadiobiologicalDoseEffectFlag", new DicomTag("30100002", 0x30100002, "RadiobiologicalDoseEffectFlag", "CS"));
        dicomTags.put("EffectiveDoseCalculationMethodCategoryCodeSequence", new DicomTag("30100003", 0x30100003, "EffectiveDoseCalculationMethodCategoryCodeSequence", "SQ"));
        dicomTags.put("EffectiveDoseCalculationMethodCodeSequence", new DicomTag("30100004", 0x30100004, "EffectiveDoseCalculationMethodCodeSequence", "SQ"));
        dicomTags.put("EffectiveDoseCalculationMethodDescription", new DicomTag("30100005", 0x30100005, "EffectiveDoseCalculationMethodDescription", "LO"));
        dicomTags.put("ConceptualVolumeUID", new DicomTag("30100006", 0x30100006, "ConceptualVolumeUID", "UI"));
        dicomTags.put("OriginatingSOPInstanceReferenceSequence", new DicomTag("30100007", 0x30100007, "OriginatingSOPInstanceReferenceSequence", "SQ"));
        dicomTags.put("ConceptualVolumeConstituentSequence", new DicomTag("30100008", 0x30100008, "ConceptualVolumeConstituentSequence", "SQ"));
        dicomTags.put("EquivalentConceptualVolumeInstanceReferenceSequence", new DicomTag("30100009", 0x30100009, "EquivalentConceptualVolumeInstanceReferenceSequence", "SQ"));
        dicomTags.put("EquivalentConceptualVolumesSequence", new DicomTag("3010000A", 0x3010000A, "EquivalentConceptualVolumesSequence", "SQ"));
        dicomTags.put("ReferencedConceptualVolumeUID", new DicomTag("3010000B", 0x3010000B, "ReferencedConceptualVolumeUID", "UI"));
        dicomTags.put("ConceptualVolumeCombinationExpression", new DicomTag("3010000C", 0x3010000C, "ConceptualVolumeCombinationExpression", "UT"));
        dicomTags.put("ConceptualVolumeConstituentIndex", new DicomTag("3010000D", 0x3010000D, "ConceptualVolumeConstituentIndex", "US"));
        dicomTags.put("ConceptualVolumeCombinationFlag", new DicomTag("3010000E", 0x3010000E, "ConceptualVolumeCombinationFlag", "CS"));
        dicomTags.put("ConceptualVolumeCombinationDescription", new DicomTag("3010000F", 0x3010000F, "ConceptualVolumeCombinationDescription", "ST"));
        dicomTags.put("ConceptualVolumeSegmentationDefinedFlag", new DicomTag("30100010", 0x30100010, "ConceptualVolumeSegmentationDefinedFlag", "CS"));
        dicomTags.put("ConceptualVolumeSegmentationReferenceSequence", new DicomTag("30100011", 0x30100011, "ConceptualVolumeSegmentationReferenceSequence", "SQ"));
        dicomTags.put("ConceptualVolumeConstituentSegmentationReferenceSequence", new DicomTag("30100012", 0x30100012, "ConceptualVolumeConstituentSegmentationReferenceSequence", "SQ"));
        dicomTags.put("ConstituentConceptualVolumeUID", new DicomTag("30100013", 0x30100013, "ConstituentConceptualVolumeUID", "UI"));
        dicomTags.put("DerivationConceptualVolumeSequence", new DicomTag("30100014", 0x30100014, "DerivationConceptualVolumeSequence", "SQ"));
        dicomTags.put("SourceConceptualVolumeUID", new DicomTag("30100015", 0x30100015, "SourceConceptualVolumeUID", "UI"));
        dicomTags.put("ConceptualVolumeDerivationAlgorithmSequence", new DicomTag("30100016", 0x30100016, "ConceptualVolumeDerivationAlgorithmSequence", "SQ"));
        dicomTags.put("ConceptualVolumeDescription", new DicomTag("30100017", 0x30100017, "ConceptualVolumeDescription", "ST"));
        dicomTags.put("SourceConceptualVolumeSequence", new DicomTag("30100018", 0x30100018, "SourceConceptualVolumeSequence", "SQ"));
        dicomTags.put("AuthorIdentificationSequence", new DicomTag("30100019", 0x30100019, "AuthorIdentificationSequence", "SQ"));
        dicomTags.put("ManufacturerModelVersion", new DicomTag("3010001A", 0x3010001A, "ManufacturerModelVersion", "LO"));
        dicomTags.put("DeviceAlternateIdentifier", new DicomTag("3010001B", 0x3010001B, "DeviceAlternateIdentifier", "UC"));
        dicomTags.put("DeviceAlternateIdentifierType", new DicomTag("3010001C", 0x3010001C, "DeviceAlternateIdentifierType", "CS"));
        dicomTags.put("DeviceAlternateIdentifierFormat", new DicomTag("3010001D", 0x3010001D, "DeviceAlternateIdentifierFormat", "LT"));
        dicomTags.put("SegmentationCreationTemplateLabel", new DicomTag("3010001E", 0x3010001E, "SegmentationCreationTemplateLabel", "LO"));
        dicomTags.put("SegmentationTemplateUID", new DicomTag("3010001F", 0x3010001F, "SegmentationTemplateUID", "UI"));
        dicomTags.put("ReferencedSegmentReferenceIndex", new DicomTag("30100020", 0x30100020, "ReferencedSegmentReferenceIndex", "US"));
        dicomTags.put("SegmentReferenceSequence", new DicomTag("30100021", 0x30100021, "SegmentReferenceSequence", "SQ"));
        dicomTags.put("SegmentReferenceIndex", new DicomTag("30100022", 0x30100022, "SegmentReferenceIndex", "US"));
        dicomTags.put("DirectSegmentReferenceSequence", new DicomTag("30100023", 0x30100023, "DirectSegmentReferenceSequence", "SQ"));
        dicomTags.put("CombinationSegmentReferenceSequence", new DicomTag("30100024", 0x30100024, "CombinationSegmentReferenceSequence", "SQ"));
        dicomTags.put("ConceptualVolumeSequence", new DicomTag("30100025", 0x30100025, "ConceptualVolumeSequence", "SQ"));
        dicomTags.put("SegmentedRTAccessoryDeviceSequence", new DicomTag("30100026", 0x30100026, "SegmentedRTAccessoryDeviceSequence", "SQ"));
        dicomTags.put("SegmentCharacteristicsSequence", new DicomTag("30100027", 0x30100027, "SegmentCharacteristicsSequence", "SQ"));
        dicomTags.put("RelatedSegmentCharacteristicsSequence", new DicomTag("30100028", 0x30100028, "RelatedSegmentCharacteristicsSequence", "SQ"));
        dicomTags.put("SegmentCharacteristicsPrecedence", new DicomTag("30100029", 0x30100029, "SegmentCharacteristicsPrecedence", "US"));
        dicomTags.put("RTSegmentAnnotationSequence", new DicomTag("3010002A", 0x3010002A, "RTSegmentAnnotationSequence", "SQ"));
        dicomTags.put("SegmentAnnotationCategoryCodeSequence", new DicomTag("3010002B", 0x3010002B, "SegmentAnnotationCategoryCodeSequence", "SQ"));
        dicomTags.put("SegmentAnnotationTypeCodeSequence", new DicomTag("3010002C", 0x3010002C, "SegmentAnnotationTypeCodeSequence", "SQ"));
        dicomTags.put("DeviceLabel", new DicomTag("3010002D", 0x3010002D, "DeviceLabel", "LO"));
        dicomTags.put("DeviceTypeCodeSequence", new DicomTag("3010002E", 0x3010002E, "DeviceTypeCodeSequence", "SQ"));
        dicomTags.put("SegmentAnnotationTypeModifierCodeSequence", new DicomTag("3010002F", 0x3010002F, "SegmentAnnotationTypeModifierCodeSequence", "SQ"));
        dicomTags.put("PatientEquipmentRelationshipCodeSequence", new DicomTag("30100030", 0x30100030, "PatientEquipmentRelationshipCodeSequence", "SQ"));
        dicomTags.put("ReferencedFiducialsUID", new DicomTag("30100031", 0x30100031, "ReferencedFiducialsUID", "UI"));
        dicomTags.put("PatientTreatmentOrientationSequence", new DicomTag("30100032", 0x30100032, "PatientTreatmentOrientationSequence", "SQ"));
        dicomTags.put("UserContentLabel", new DicomTag("30100033", 0x30100033, "UserContentLabel", "SH"));
        dicomTags.put("UserContentLongLabel", new DicomTag("30100034", 0x30100034, "UserContentLongLabel", "LO"));
        dicomTags.put("EntityLabel", new DicomTag("30100035", 0x30100035, "EntityLabel", "SH"));
        dicomTags.put("EntityName", new DicomTag("30100036", 0x30100036, "EntityName", "LO"));
        dicomTags.put("EntityDescription", new DicomTag("30100037", 0x30100037, "EntityDescription", "ST"));
        dicomTags.put("EntityLongLabel", new DicomTag("30100038", 0x30100038, "EntityLongLabel", "LO"));
        dicomTags.put("DeviceIndex", new DicomTag("30100039", 0x30100039, "DeviceIndex", "US"));
        dicomTags.put("RTTreatmentPhaseIndex", new DicomTag("3010003A", 0x3010003A, "RTTreatmentPhaseIndex", "US"));
        dicomTags.put("RTTreatmentPhaseUID", new DicomTag("3010003B", 0x3010003B, "RTTreatmentPhaseUID", "UI"));
        dicomTags.put("RTPrescriptionIndex", new DicomTag("3010003C", 0x3010003C, "RTPrescriptionIndex", "US"));
        dicomTags.put("RTSegmentAnnotationIndex", new DicomTag("3010003D", 0x3010003D, "RTSegmentAnnotationIndex", "US"));
        dicomTags.put("BasisRTTreatmentPhaseIndex", new DicomTag("3010003E", 0x3010003E, "BasisRTTreatmentPhaseIndex", "US"));
        dicomTags.put("RelatedRTTreatmentPhaseIndex", new DicomTag("3010003F", 0x3010003F, "RelatedRTTreatmentPhaseIndex", "US"));
        dicomTags.put("ReferencedRTTreatmentPhaseIndex", new DicomTag("30100040", 0x30100040, "ReferencedRTTreatmentPhaseIndex", "US"));
        dicomTags.put("ReferencedRTPrescriptionIndex", new DicomTag("30100041", 0x30100041, "ReferencedRTPrescriptionIndex", "US"));
        dicomTags.put("ReferencedParentRTPrescriptionIndex", new DicomTag("30100042", 0x30100042, "ReferencedParentRTPrescriptionIndex", "US"));
        dicomTags.put("ManufacturerDeviceIdentifier", new DicomTag("30100043", 0x30100043, "ManufacturerDeviceIdentifier", "ST"));
        dicomTags.put("InstanceLevelReferencedPerformedProcedureStepSequence", new DicomTag("30100044", 0x30100044, "InstanceLevelReferencedPerformedProcedureStepSequence", "SQ"));
        dicomTags.put("RTTreatmentPhaseIntentPresenceFlag", new DicomTag("30100045", 0x30100045, "RTTreatmentPhaseIntentPresenceFlag", "CS"));
        dicomTags.put("RadiotherapyTreatmentType", new DicomTag("30100046", 0x30100046, "RadiotherapyTreatmentType", "CS"));
        dicomTags.put("TeletherapyRadiationType", new DicomTag("30100047", 0x30100047, "TeletherapyRadiationType", "CS"));
        dicomTags.put("BrachytherapySourceType", new DicomTag("30100048", 0x30100048, "BrachytherapySourceType", "CS"));
        dicomTags.put("ReferencedRTTreatmentPhaseSequence", new DicomTag("30100049", 0x30100049, "ReferencedRTTreatmentPhaseSequence", "SQ"));
        dicomTags.put("ReferencedDirectSegmentInstanceSequence", new DicomTag("3010004A", 0x3010004A, "ReferencedDirectSegmentInstanceSequence", "SQ"));
        dicomTags.put("IntendedRTTreatmentPhaseSequence", new DicomTag("3010004B", 0x3010004B, "IntendedRTTreatmentPhaseSequence", "SQ"));
        dicomTags.put("IntendedPhaseStartDate", new DicomTag("3010004C", 0x3010004C, "IntendedPhaseStartDate", "DA"));
        dicomTags.put("IntendedPhaseEndDate", new DicomTag("3010004D", 0x3010004D, "IntendedPhaseEndDate", "DA"));
        dicomTags.put("RTTreatmentPhaseIntervalSequence", new DicomTag("3010004E", 0x3010004E, "RTTreatmentPhaseIntervalSequence", "SQ"));
        dicomTags.put("TemporalRelationshipIntervalAnchor", new DicomTag("3010004F", 0x3010004F, "TemporalRelationshipIntervalAnchor", "CS"));
        dicomTags.put("MinimumNumberOfIntervalDays", new DicomTag("30100050", 0x30100050, "MinimumNumberOfIntervalDays", "FD"));
        dicomTags.put("MaximumNumberOfIntervalDays", new DicomTag("30100051", 0x30100051, "MaximumNumberOfIntervalDays", "FD"));
        dicomTags.put("PertinentSOPClassesInStudy", new DicomTag("30100052", 0x30100052, "PertinentSOPClassesInStudy", "UI"));
        dicomTags.put("PertinentSOPClassesInSeries", new DicomTag("30100053", 0x30100053, "PertinentSOPClassesInSeries", "UI"));
        dicomTags.put("RTPrescriptionLabel", new DicomTag("30100054", 0x30100054, "RTPrescriptionLabel", "LO"));
        dicomTags.put("RTPhysicianIntentPredecessorSequence", new DicomTag("30100055", 0x30100055, "RTPhysicianIntentPredecessorSequence", "SQ"));
        dicomTags.put("RTTreatmentApproachLabel", new DicomTag("30100056", 0x30100056, "RTTreatmentApproachLabel", "LO"));
        dicomTags.put("RTPhysicianIntentSequence", new DicomTag("30100057", 0x30100057, "RTPhysicianIntentSequence", "SQ"));
        dicomTags.put("RTPhysicianIntentIndex", new DicomTag("30100058", 0x30100058, "RTPhysicianIntentIndex", "US"));
        dicomTags.put("RTTreatmentIntentType", new DicomTag("30100059", 0x30100059, "RTTreatmentIntentType", "CS"));
        dicomTags.put("RTPhysicianIntentNarrative", new DicomTag("3010005A", 0x3010005A, "RTPhysicianIntentNarrative", "UT"));
        dicomTags.put("RTProtocolCodeSequence", new DicomTag("3010005B", 0x3010005B, "RTProtocolCodeSequence", "SQ"));
        dicomTags.put("ReasonForSuperseding", new DicomTag("3010005C", 0x3010005C, "ReasonForSuperseding", "ST"));
        dicomTags.put("RTDiagnosisCodeSequence", new DicomTag("3010005D", 0x3010005D, "RTDiagnosisCodeSequence", "SQ"));
        dicomTags.put("ReferencedRTPhysicianIntentIndex", new DicomTag("3010005E", 0x3010005E, "ReferencedRTPhysicianIntentIndex", "US"));
        dicomTags.put("RTPhysicianIntentInputInstanceSequence", new DicomTag("3010005F", 0x3010005F, "RTPhysicianIntentInputInstanceSequence", "SQ"));
        dicomTags.put("RTAnatomicPrescriptionSequence", new DicomTag("30100060", 0x30100060, "RTAnatomicPrescriptionSequence", "SQ"));
        dicomTags.put("PriorTreatmentDoseDescription", new DicomTag("30100061", 0x30100061, "PriorTreatmentDoseDescription", "UT"));
        dicomTags.put("PriorTreatmentReferenceSequence", new DicomTag("30100062", 0x30100062, "PriorTreatmentReferenceSequence", "SQ"));
        dicomTags.put("DosimetricObjectiveEvaluationScope", new DicomTag("30100063", 0x30100063, "DosimetricObjectiveEvaluationScope", "CS"));
        dicomTags.put("TherapeuticRoleCategoryCodeSequence", new DicomTag("30100064", 0x30100064, "TherapeuticRoleCategoryCodeSequence", "SQ"));
        dicomTags.put("TherapeuticRoleTypeCodeSequence", new DicomTag("30100065", 0x30100065, "TherapeuticRoleTypeCodeSequence", "SQ"));
        dicomTags.put("ConceptualVolumeOptimizationPrecedence", new DicomTag("30100066", 0x30100066, "ConceptualVolumeOptimizationPrecedence", "US"));
        dicomTags.put("ConceptualVolumeCategoryCodeSequence", new DicomTag("30100067", 0x30100067, "ConceptualVolumeCategoryCodeSequence", "SQ"));
        dicomTags.put("ConceptualVolumeBlockingConstraint", new DicomTag("30100068", 0x30100068, "ConceptualVolumeBlockingConstraint", "CS"));
        dicomTags.put("ConceptualVolumeTypeCodeSequence", new DicomTag("30100069", 0x30100069, "ConceptualVolumeTypeCodeSequence", "SQ"));
        dicomTags.put("ConceptualVolumeTypeModifierCodeSequence", new DicomTag("3010006A", 0x3010006A, "ConceptualVolumeTypeModifierCodeSequence", "SQ"));
        dicomTags.put("RTPrescriptionSequence", new DicomTag("3010006B", 0x3010006B, "RTPrescriptionSequence", "SQ"));
        dicomTags.put("DosimetricObjectiveSequence", new DicomTag("3010006C", 0x3010006C, "DosimetricObjectiveSequence", "SQ"));
        dicomTags.put("DosimetricObjectiveTypeCodeSequence", new DicomTag("3010006D", 0x3010006D, "DosimetricObjectiveTypeCodeSequence", "SQ"));
        dicomTags.put("DosimetricObjectiveUID", new DicomTag("3010006E", 0x3010006E, "DosimetricObjectiveUID", "UI"));
        dicomTags.put("ReferencedDosimetricObjectiveUID", new DicomTag("3010006F", 0x3010006F, "ReferencedDosimetricObjectiveUID", "UI"));
        dicomTags.put("DosimetricObjectiveParameterSequence", new DicomTag("30100070", 0x30100070, "DosimetricObjectiveParameterSequence", "SQ"));
        dicomTags.put("ReferencedDosimetricObjectivesSequence", new DicomTag("30100071", 0x30100071, "ReferencedDosimetricObjectivesSequence", "SQ"));
        dicomTags.put("AbsoluteDosimetricObjectiveFlag", new DicomTag("30100073", 0x30100073, "AbsoluteDosimetricObjectiveFlag", "CS"));
        dicomTags.put("DosimetricObjectiveWeight", new DicomTag("30100074", 0x30100074, "DosimetricObjectiveWeight", "FD"));
        dicomTags.put("DosimetricObjectivePurpose", new DicomTag("30100075", 0x30100075, "DosimetricObjectivePurpose", "CS"));
        dicomTags.put("PlanningInputInformationSequence", new DicomTag("30100076", 0x30100076, "PlanningInputInformationSequence", "SQ"));
        dicomTags.put("TreatmentSite", new DicomTag("30100077", 0x30100077, "TreatmentSite", "LO"));
        dicomTags.put("TreatmentSiteCodeSequence", new DicomTag("30100078", 0x30100078, "TreatmentSiteCodeSequence", "SQ"));
        dicomTags.put("FractionPatternSequence", new DicomTag("30100079", 0x30100079, "FractionPatternSequence", "SQ"));
        dicomTags.put("TreatmentTechniqueNotes", new DicomTag("3010007A", 0x3010007A, "TreatmentTechniqueNotes", "UT"));
        dicomTags.put("PrescriptionNotes", new DicomTag("3010007B", 0x3010007B, "PrescriptionNotes", "UT"));
        dicomTags.put("NumberOfIntervalFractions", new DicomTag("3010007C", 0x3010007C, "NumberOfIntervalFractions", "IS"));
        dicomTags.put("NumberOfFractions", new DicomTag("3010007D", 0x3010007D, "NumberOfFractions", "US"));
        dicomTags.put("IntendedDeliveryDuration", new DicomTag("3010007E", 0x3010007E, "IntendedDeliveryDuration", "US"));
        dicomTags.put("FractionationNotes", new DicomTag("3010007F", 0x3010007F, "FractionationNotes", "UT"));
        dicomTags.put("RTTreatmentTechniqueCodeSequence", new DicomTag("30100080", 0x30100080, "RTTreatmentTechniqueCodeSequence", "SQ"));
        dicomTags.put("PrescriptionNotesSequence", new DicomTag("30100081", 0x30100081, "PrescriptionNotesSequence", "SQ"));
        dicomTags.put("FractionBasedRelationshipSequence", new DicomTag("30100082", 0x30100082, "FractionBasedRelationshipSequence", "SQ"));
        dicomTags.put("FractionBasedRelationshipIntervalAnchor", new DicomTag("30100083", 0x30100083, "FractionBasedRelationshipIntervalAnchor", "CS"));
        dicomTags.put("MinimumHoursBetweenFractions", new DicomTag("30100084", 0x30100084, "MinimumHoursBetweenFractions", "FD"));
        dicomTags.put("IntendedFractionStartTime", new DicomTag("30100085", 0x30100085, "IntendedFractionStartTime", "TM"));
        dicomTags.put("IntendedStartDayOfWeek", new DicomTag("30100086", 0x30100086, "IntendedStartDayOfWeek", "LT"));
        dicomTags.put("WeekdayFractionPatternSequence", new DicomTag("30100087", 0x30100087, "WeekdayFractionPatternSequence", "SQ"));
        dicomTags.put("DeliveryTimeStructureCodeSequence", new DicomTag("30100088", 0x30100088, "DeliveryTimeStructureCodeSequence", "SQ"));
        dicomTags.put("TreatmentSiteModifierCodeSequence", new DicomTag("30100089", 0x30100089, "TreatmentSiteModifierCodeSequence", "SQ"));
        dicomTags.put("RoboticBaseLocationIndicator", new DicomTag("30100090", 0x30100090, "RoboticBaseLocationIndicator", "CS"));
        dicomTags.put("RoboticPathNodeSetCodeSequence", new DicomTag("30100091", 0x30100091, "RoboticPathNodeSetCodeSequence", "SQ"));
        dicomTags.put("RoboticNodeIdentifier", new DicomTag("30100092", 0x30100092, "RoboticNodeIdentifier", "UL"));
        dicomTags.put("RTTreatmentSourceCoordinates", new DicomTag("30100093", 0x30100093, "RTTreatmentSourceCoordinates", "FD"));
        dicomTags.put("RadiationSourceCoordinateSystemYawAngle", new DicomTag("30100094", 0x30100094, "RadiationSourceCoordinateSystemYawAngle", "FD"));
        dicomTags.put("RadiationSourceCoordinateSystemRollAngle", new DicomTag("30100095", 0x30100095, "RadiationSourceCoordinateSystemRollAngle", "FD"));
        dicomTags.put("RadiationSourceCoordinateSystemPitchAngle", new DicomTag("30100096", 0x30100096, "RadiationSourceCoordinateSystemPitchAngle", "FD"));
        dicomTags.put("RoboticPathControlPointSequence", new DicomTag("30100097", 0x30100097, "RoboticPathControlPointSequence", "SQ"));
        dicomTags.put("TomotherapeuticControlPointSequence", new DicomTag("30100098", 0x30100098, "TomotherapeuticControlPointSequence", "SQ"));
        dicomTags.put("TomotherapeuticLeafOpenDurations", new DicomTag("30100099", 0x30100099, "TomotherapeuticLeafOpenDurations", "FD"));
        dicomTags.put("TomotherapeuticLeafInitialClosedDurations", new DicomTag("3010009A", 0x3010009A, "TomotherapeuticLeafInitialClosedDurations", "FD"));
        dicomTags.put("RETIRED_ContourSlabThickness", new DicomTag("30060044", 0x30060044, "RETIRED_ContourSlabThickness", "DS"));
        dicomTags.put("RETIRED_ContourOffsetVector", new DicomTag("30060045", 0x30060045, "RETIRED_ContourOffsetVector", "DS"));
        dicomTags.put("RETIRED_AttachedContours", new DicomTag("30060049", 0x30060049, "RETIRED_AttachedContours", "IS"));
        dicomTags.put("RETIRED_AdditionalRTROIIdentificationCodeSequence", new DicomTag("300600B9", 0x300600B9, "RETIRED_AdditionalRTROIIdentificationCodeSequence", "SQ"));
        dicomTags.put("RETIRED_FrameOfReferenceRelationshipSequence", new DicomTag("300600C0", 0x300600C0, "RETIRED_FrameOfReferenceRelationshipSequence", "SQ"));
        dicomTags.put("RETIRED_RelatedFrameOfReferenceUID", new DicomTag("300600C2", 0x300600C2, "RETIRED_RelatedFrameOfReferenceUID", "UI"));
        dicomTags.put("RETIRED_FrameOfReferenceTransformationType", new DicomTag("300600C4", 0x300600C4, "RETIRED_FrameOfReferenceTransformationType", "CS"));
        dicomTags.put("RETIRED_TreatmentSites", new DicomTag("300A000B", 0x300A000B, "RETIRED_TreatmentSites", "LO"));
        dicomTags.put("RETIRED_BeamDoseSpecificationPoint", new DicomTag("300A0082", 0x300A0082, "RETIRED_BeamDoseSpecificationPoint", "DS"));
        dicomTags.put("RETIRED_AverageBeamDosePointDepth", new DicomTag("300A008D", 0x300A008D, "RETIRED_AverageBeamDosePointDepth", "FL"));
        dicomTags.put("RETIRED_AverageBeamDosePointEquivalentDepth", new DicomTag("300A008E", 0x300A008E, "RETIRED_AverageBeamDosePointEquivalentDepth", "FL"));
        dicomTags.put("RETIRED_AverageBeamDosePointSSD", new DicomTag("300A008F", 0x300A008F, "RETIRED_AverageBeamDosePointSSD", "FL"));
        dicomTags.put("RETIRED_ReferencedRTPatientSetupSequence", new DicomTag("300A0632", 0x300A0632, "RETIRED_ReferencedRTPatientSetupSequence", "SQ"));
        dicomTags.put("RETIRED_PatientSetupUID", new DicomTag("300A0650", 0x300A0650, "RETIRED_PatientSetupUID", "UI"));
    }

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

    // Registers the groups 6000 to 6FFF tags.
    private static void init6xxxTags() {
        dicomTags.put("OverlayRows", new DicomTag("60xx0010", 0x0, "OverlayRows", "US"));
        dicomTags.put("OverlayColumns", new DicomTag("60xx0011", 0x0, "OverlayColumns", "US"));
        dicomTags.put("NumberOfFramesInOverlay", new DicomTag("60xx0015", 0x0, "NumberOfFramesInOverlay", "IS"));
        dicomTags.put("OverlayDescription", new DicomTag("60xx0022", 0x0, "OverlayDescription", "LO"));
        dicomTags.put("OverlayType", new DicomTag("60xx0040", 0x0, "OverlayType", "CS"));
        dicomTags.put("OverlaySubtype", new DicomTag("60xx0045", 0x0, "OverlaySubtype", "LO"));
        dicomTags.put("OverlayOrigin", new DicomTag("60xx0050", 0x0, "OverlayOrigin", "SS"));
        dicomTags.put("ImageFrameOrigin", new DicomTag("60xx0051", 0x0, "ImageFrameOrigin", "US"));
        dicomTags.put("OverlayBitsAllocated", new DicomTag("60xx0100", 0x0, "OverlayBitsAllocated", "US"));
        dicomTags.put("OverlayBitPosition", new DicomTag("60xx0102", 0x0, "OverlayBitPosition", "US"));
        dicomTags.put("OverlayActivationLayer", new DicomTag("60xx1001", 0x0, "OverlayActivationLayer", "CS"));
        dicomTags.put("ROIArea", new DicomTag("60xx1301", 0x0, "ROIArea", "IS"));
        dicomTags.put("ROIMean", new DicomTag("60xx1302", 0x0, "ROIMean", "DS"));
        dicomTags.put("ROIStandardDeviation", new DicomTag("60xx1303", 0x0, "ROIStandardDeviation", "DS"));
        dicomTags.put("OverlayLabel", new DicomTag("60xx1500", 0x0, "OverlayLabel", "LO"));
        dicomTags.put("OverlayData", new DicomTag("60xx3000", 0x0, "OverlayData", OB_OR_OW));
        dicomTags.put("RETIRED_OverlayPlanes", new DicomTag("60xx0012", 0x0, "RETIRED_OverlayPlanes", "US"));
        dicomTags.put("RETIRED_OverlayPlaneOrigin", new DicomTag("60xx0052", 0x0, "RETIRED_OverlayPlaneOrigin", "US"));
        dicomTags.put("RETIRED_OverlayCompressionCode", new DicomTag("60xx0060", 0x0, "RETIRED_OverlayCompressionCode", "CS"));
        dicomTags.put("RETIRED_OverlayCompressionOriginator", new DicomTag("60xx0061", 0x0, "RETIRED_OverlayCompressionOriginator", "SH"));
        dicomTags.put("RETIRED_OverlayCompressionLabel", new DicomTag("60xx0062", 0x0, "RETIRED_OverlayCompressionLabel", "SH"));
        dicomTags.put("RETIRED_OverlayCompressionDescription", new DicomTag("60xx0063", 0x0, "RETIRED_OverlayCompressionDescription", "CS"));
        dicomTags.put("RETIRED_OverlayCompressionStepPointers", new DicomTag("60xx0066", 0x0, "RETIRED_OverlayCompressionStepPointers", "AT"));
        dicomTags.put("RETIRED_OverlayRepeatInterval", new DicomTag("60xx0068", 0x0, "RETIRED_OverlayRepeatInterval", "US"));
        dicomTags.put("RETIRED_OverlayBitsGrouped", new DicomTag("60xx0069", 0x0, "RETIRED_OverlayBitsGrouped", "US"));
        dicomTags.put("RETIRED_OverlayFormat", new DicomTag("60xx0110", 0x0, "RETIRED_OverlayFormat", "CS"));
        dicomTags.put("RETIRED_OverlayLocation", new DicomTag("60xx0200", 0x0, "RETIRED_OverlayLocation", "US"));
        dicomTags.put("RETIRED_OverlayCodeLabel", new DicomTag("60xx0800", 0x0, "RETIRED_OverlayCodeLabel", "CS"));
        dicomTags.put("RETIRED_OverlayNumberOfTables", new DicomTag("60xx0802", 0x0, "RETIRED_OverlayNumberOfTables", "US"));
        dicomTags.put("RETIRED_OverlayCodeTableLocation", new DicomTag("60xx0803", 0x0, "RETIRED_OverlayCodeTableLocation", "AT"));
        dicomTags.put("RETIRED_OverlayBitsForCodeWord", new DicomTag("60xx0804", 0x0, "RETIRED_OverlayBitsForCodeWord", "US"));
        dicomTags.put("RETIRED_OverlayDescriptorGray", new DicomTag("60xx1100", 0x0, "RETIRED_OverlayDescriptorGray", "US"));
        dicomTags.put("RETIRED_OverlayDescriptorRed", new DicomTag("60xx1101", 0x0, "RETIRED_OverlayDescriptorRed", "US"));
        dicomTags.put("RETIRED_OverlayDescriptorGreen", new DicomTag("60xx1102", 0x0, "RETIRED_OverlayDescriptorGreen", "US"));
        dicomTags.put("RETIRED_OverlayDescriptorBlue", new DicomTag("60xx1103", 0x0, "RETIRED_OverlayDescriptorBlue", "US"));
        dicomTags.put("RETIRED_OverlaysGray", new DicomTag("60xx1200", 0x0, "RETIRED_OverlaysGray", "US"));
        dicomTags.put("RETIRED_OverlaysRed", new DicomTag("60xx1201", 0x0, "RETIRED_OverlaysRed", "US"));
        dicomTags.put("RETIRED_OverlaysGreen", new DicomTag("60xx1202", 0x0, "RETIRED_OverlaysGreen", "US"));
        dicomTags.put("RETIRED_OverlaysBlue", new DicomTag("60xx1203", 0x0, "RETIRED_OverlaysBlue", "US"));
        dicomTags.put("RETIRED_OverlayComments", new DicomTag("60xx4000", 0x0, "RETIRED_OverlayComments", "LT"));
    }

    // Registers the groups 7000 to 7FFF tags.
    private static void init7xxxTags() {
        dicomTags.put("ExtendedOffsetTable", new DicomTag("7FE00001", 0x7FE00001, "ExtendedOffsetTable", "OV"));
        dicomTags.put("ExtendedOffsetTableLengths", new DicomTag("7FE00002", 0x7FE00002, "ExtendedOffsetTableLengths", "OV"));
        dicomTags.put("FloatPixelData", new DicomTag("7FE00008", 0x7FE00008, "FloatPixelData", "OF"));
        dicomTags.put("DoubleFloatPixelData", new DicomTag("7FE00009", 0x7FE00009, "DoubleFloatPixelData", "OD"));
        dicomTags.put("PixelData", new DicomTag("7FE00010", 0x7FE00010, "PixelData", OB_OR_OW));
        dicomTags.put("RETIRED_CoefficientsSDVN", new DicomTag("7FE00020", 0x7FE00020, "RETIRED_CoefficientsSDVN", "OW"));
        dicomTags.put("RETIRED_CoefficientsSDHN", new DicomTag("7FE00030", 0x7FE00030, "RETIRED_CoefficientsSDHN", "OW"));
        dicomTags.put("RETIRED_CoefficientsSDDN", new DicomTag("7FE00040", 0x7FE00040, "RETIRED_CoefficientsSDDN", "OW"));
        dicomTags.put("RETIRED_VariablePixelData", new DicomTag("7Fxx0010", 0x0, "RETIRED_VariablePixelData", OB_OR_OW));
        dicomTags.put("RETIRED_VariableNextDataGroup", new DicomTag("7Fxx0011", 0x0, "RETIRED_VariableNextDataGroup", "US"));
        dicomTags.put("RETIRED_VariableCoefficientsSDVN", new DicomTag("7Fxx0020", 0x0, "RETIRED_VariableCoefficientsSDVN", "OW"));
        dicomTags.put("RETIRED_VariableCoefficientsSDHN", new DicomTag("7Fxx0030", 0x0, "RETIRED_VariableCoefficientsSDHN", "OW"));
        dicomTags.put("RETIRED_VariableCoefficientsSDDN", new DicomTag("7Fxx0040", 0x0, "RETIRED_VariableCoefficientsSDDN", "OW"));
    }

    // Registers the groups F000 to FFFF tags.
    private static void initFxxxTags() {
        dicomTags.put("DigitalSignaturesSequence", new DicomTag("FFFAFFFA", 0xFFFAFFFA, "DigitalSignaturesSequence", "SQ"));
        dicomTags.put("DataSetTrailingPadding", new DicomTag("FFFCFFFC", 0xFFFCFFFC, "DataSetTrailingPadding", "OB"));
        dicomTags.put("Item", new DicomTag("FFFEE000", 0xFFFEE000, "Item", SEE_NOTE));
        dicomTags.put("ItemDelimitationItem", new DicomTag("FFFEE00D", 0xFFFEE00D, "ItemDelimitationItem", SEE_NOTE));
        dicomTags.put("SequenceDelimitationItem", new DicomTag("FFFEE0DD", 0xFFFEE0DD, "SequenceDelimitationItem", SEE_NOTE));
    }

	private static void initAdditionalTags(){
		dicomTags.put("FileMetaInformationGroupLength", new DicomTag("00020000",131072,"FileMetaInformationGroupLength","UL"));
		dicomTags.put("MediaStorageSOPClassUID", new DicomTag("00020002",131074,"MediaStorageSOPClassUID","UI"));
		dicomTags.put("ImplementationVersionName", new DicomTag("00020013",131091,"ImplementationVersionName","SH"));
		dicomTags.put("FileMetaInformationVersion", new DicomTag("00020001",131073,"FileMetaInformationVersion","OB"));
		dicomTags.put("ImplementationClassUID", new DicomTag("00020012",131090,"ImplementationClassUID","UI"));
		dicomTags.put("SourceApplicationEntityTitle", new DicomTag("00020016",131094,"SourceApplicationEntityTitle","SH"));
		dicomTags.put("MediaStorageSOPInstanceUID", new DicomTag("00020003",131075,"MediaStorageSOPInstanceUID","UI"));
		dicomTags.put("TransferSyntaxUID", new DicomTag("00020010",131088,"TransferSyntaxUID","UI"));

		// The hex string is upper-cased to match the upper-case hex literals used above. The value
		// representation is left empty for these three entries.
		dicomTags.put("MinPixelValues",
			new DicomTag(Tags.MIN_PIXEL_VALUES.getTagHexString().toUpperCase(),
					Tags.MIN_PIXEL_VALUES.getTag(),
					"MinPixelValues",""));

		dicomTags.put("MaxPixelValues",
				new DicomTag(Tags.MAX_PIXEL_VALUES.getTagHexString().toUpperCase(),
					Tags.MAX_PIXEL_VALUES.getTag(),
					"MaxPixelValues",""));

		dicomTags.put("CheckSumValues",
				new DicomTag(Tags.CHECK_SUM_VALUES.getTagHexString().toUpperCase(),
					Tags.CHECK_SUM_VALUES.getTag(),
					"CheckSumValues",""));
	}
}
