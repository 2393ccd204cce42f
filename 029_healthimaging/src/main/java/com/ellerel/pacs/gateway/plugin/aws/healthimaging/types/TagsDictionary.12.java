package com.ellerel.pacs.gateway.plugin.aws.healthimaging.types;

import java.util.HashMap;
import java.util.Map;

// DICOM tag definitions, registered into a shared lookup map keyed by keyword.
public class TagsDictionary
{
    /**
     * tagHex and tagInt hold the same tag twice and must be kept in step. tagHex is eight hex
     * digits with no separators, group first and element second, and tagInt is that text read as
     * base-16. For example, "00686210" is 0x00686210: group 0x0068, element 0x6210.
     * valueRepresentation is the two-letter DICOM VR code.
     */
    public record DicomTag(String tagHex, int tagInt, String keyword, String valueRepresentation) {}

    /**
     * HashMap is not synchronized, so all puts must finish before another thread reads the map. A
     * lookup for a keyword that was never registered returns null. Keys are case-sensitive and
     * must match the record's keyword exactly. A second put with the same keyword replaces the
     * earlier entry, so the later call wins.
     */
    private final static Map<String, DicomTag> dicomTags = new HashMap<>();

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
}
