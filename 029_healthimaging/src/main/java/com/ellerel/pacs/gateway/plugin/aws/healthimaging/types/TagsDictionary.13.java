package com.ellerel.pacs.gateway.plugin.aws.healthimaging.types;

import java.util.HashMap;
import java.util.Map;

/**
 * Static lookup table from a DICOM keyword to its tag number and value representation. The table
 * is a plain HashMap in a static field and has no locking of its own, so filling it must finish
 * before other threads read from it.
 */
public class TagsDictionary {
    /**
     * The two tag fields hold one number in two forms and must agree. tagHex is eight upper-case
     * hex digits, group first and then element, and tagInt is the same value as an int. For
     * "0070005A" the int is 0x0070005A = 7340032 + 90 = 7340122. valueRepresentation is the
     * two-letter DICOM VR code, such as "SQ" for a sequence or "US" for an unsigned short.
     */
    public record DicomTag(String tagHex, int tagInt, String keyword, String valueRepresentation) {}

    // DICOM tag entries keyed by keyword
    private static final Map<String, DicomTag> dicomTags = new HashMap<>();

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
}
