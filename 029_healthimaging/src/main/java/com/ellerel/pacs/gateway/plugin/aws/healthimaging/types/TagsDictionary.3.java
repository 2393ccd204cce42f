package com.ellerel.pacs.gateway.plugin.aws.healthimaging.types;

import java.util.HashMap;
import java.util.Map;

/**
 * Dictionary of DICOM tags, keyed by tag keyword.
 */
public class TagsDictionary {
    /**
     * One DICOM attribute. tagHex and tagInt hold the same tag twice. tagHex is eight zero-padded
     * uppercase hex digits. tagInt is the same bits as an int, with the group in the upper 16 bits
     * and the element in the lower 16. For PatientName, 0x00100010 splits into group 0x0010 and
     * element 0x0010, and is 1048592 in decimal. Nothing here checks that the two forms agree, so
     * every entry must keep them in step by hand. valueRepresentation is the two-letter DICOM VR
     * code, such as "PN" or "SQ".
     */
    public record DicomTag(String tagHex, int tagInt, String keyword, String valueRepresentation) {
    }

    /**
     * Keyed by keyword, and each key equals the keyword field of its record, so a lookup by name
     * and the record's own keyword match as long as entries are written that way. put replaces
     * silently: a repeated keyword keeps the last record written, with no error. HashMap keeps no
     * insertion order, so the order of the put calls below matters only for such duplicates. The
     * map is static and unsynchronized, so all writes must finish before any concurrent reads.
     */
    private static final Map<String, DicomTag> dicomTags = new HashMap<>();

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
}
