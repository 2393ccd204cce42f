package com.ellerel.pacs.gateway.plugin.aws.healthimaging.types;

import java.util.HashMap;
import java.util.Map;

/**
 * Static lookup table of DICOM tags, filled group by group. Every row keeps tagHex and tagInt in
 * step: tagHex is the eight hex digits of tagInt, where the first four are the group and the last
 * four are the element.
 */
public class TagsDictionary {

    /**
     * Record representing a DICOM tag.
     * @param tagHex Tag in hexadecimal format (e.g., "00080020")
     * @param tagInt Tag as integer (e.g., 524320)
     * @param keyword DICOM keyword (e.g., "StudyDate")
     * @param valueRepresentation VR (e.g., "DA")
     */
    public record DicomTag(String tagHex, int tagInt, String keyword, String valueRepresentation) {}

    /**
     * Keyed by the same string as each record's keyword. HashMap.put replaces an earlier entry
     * with an equal key, so a repeated keyword keeps only the last record written. The map does
     * not keep insertion order, so the order of the put calls matters only for such duplicates.
     */
    private static final Map<String, DicomTag> dicomTags = new HashMap<>();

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
}
