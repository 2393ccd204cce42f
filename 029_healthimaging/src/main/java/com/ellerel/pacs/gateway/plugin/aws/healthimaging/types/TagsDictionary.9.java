package com.ellerel.pacs.gateway.plugin.aws.healthimaging.types;

import java.util.HashMap;
import java.util.Map;

/**
 * Dictionary of DICOM tags, keyed by keyword.
 */
public class TagsDictionary {

	/**
	 * One entry per tag. tagHex and tagInt hold the same number, with the group in the upper 16
	 * bits and the element in the lower 16. For example, "0040A730" read in base 16 is 0x0040A730
	 * = 4237104, which is group 0x0040 and element 0xA730. Every put call writes both fields by
	 * hand and nothing here compares them, so a new entry must keep them equal. tagHex is always
	 * eight digits with upper-case letters, so a plain string comparison against a lower-case form
	 * such as "0040a730" does not match. As a record, two entries are equal only when all four
	 * components are equal.
	 */
	public static record DicomTag(String tagHex, int tagInt, String keyword, String valueRepresentation) {}

	/**
	 * Keyed by keyword, so finding an entry by tag number means walking the values. put replaces
	 * an existing key, so a repeated keyword keeps only the last record written. As a HashMap, its
	 * iteration order follows hashing, not the order of the put calls and not the tag numbers.
	 * Every put in this file uses the same string for the key and for the record's keyword field,
	 * so a record fetched by key reports the keyword it was fetched with.
	 */
	private static final Map<String,DicomTag> dicomTags = new HashMap<>();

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

}
