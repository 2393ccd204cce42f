package com.ellerel.pacs.gateway.plugin.aws.healthimaging.types;

import java.util.HashMap;
import java.util.Map;

/**
 * Lookup of DICOM tag definitions keyed by keyword.
 */
public class TagsDictionary
{
	/**
	 * One DICOM attribute definition. tagHex and tagInt hold the same tag in two forms: eight
	 * uppercase hex digits, group then element, each zero-padded to four, and the int packed as
	 * (group << 16) | element. For example, group 0x0062 element 0x000A is "0062000A" and
	 * 0x62_000a, which is 6422538. The record does not derive one from the other, so an entry must
	 * keep both in step by hand. Letters in tagHex are uppercase (for example "0066002F"), while
	 * the line comments above each entry use lowercase; a case-sensitive string match against
	 * tagHex has to use uppercase. keyword repeats the map key, so a lookup result carries its own
	 * name. valueRepresentation is normally a two-letter VR code such as "SQ", "US", "FL" or "OL".
	 * A few tags hold the literal text "US or SS" because either VR is allowed, so code that
	 * compares this field against a single two-letter code will not match those entries.
	 */
	public record DicomTag(String tagHex, int tagInt, String keyword, String valueRepresentation)
	{
	}

	/**
	 * Maps the exact, case-sensitive DICOM keyword to its definition, for example "SegmentNumber"
	 * to tag 0x00620004 with VR "US". Each group (0060, 0062, 0064, 0066) is filled by its own
	 * init method, and no two of those methods share a keyword, so the order in which they run
	 * does not change the contents. HashMap.put replaces any earlier value for the same key
	 * without warning. A keyword added twice, in the same method or another, therefore keeps only
	 * the definition written last. A keyword that was never added yields null from get rather than
	 * an exception. The map is a shared static HashMap, which is not thread-safe, so every put
	 * must finish before other threads start reading it. The map keeps no insertion order, so
	 * iterating it does not list tags in tag-number order.
	 */
	private static final Map<String, DicomTag> dicomTags = new HashMap<>();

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

}
