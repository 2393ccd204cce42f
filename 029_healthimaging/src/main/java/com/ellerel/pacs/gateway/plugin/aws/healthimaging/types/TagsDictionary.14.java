package com.ellerel.pacs.gateway.plugin.aws.healthimaging.types;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps DICOM attribute keywords to their tag, written both as hex text and as an int, and to their
 * two-letter value representation.
 */
public class TagsDictionary {

    /**
     * tagInt must equal tagHex read as a base-16 number, and nothing here checks this, so an
     * edited hex string needs its integer recomputed. For example, "2010015E" is 0x20100000 +
     * 0x15E = 537919488 + 350 = 537919838. tagHex is eight hex digits, group then element, with no
     * separator. Every group in this file is below 0x8000, so tagInt stays positive in a signed
     * int.
     */
    public record DicomTag(String tagHex, int tagInt, String keyword, String valueRepresentation) {}

    /**
     * The map is keyed by keyword, not by tag. put replaces silently, so two entries with the same
     * keyword leave only the later one, while a second keyword for the same tag adds a separate
     * entry. HashMap has no locking and keeps no insertion order. All puts must finish before
     * other threads read it, and iteration does not follow the order of the calls below.
     */
    private static final Map<String, DicomTag> dicomTags = new HashMap<String, DicomTag>();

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
}
