/*
 * Builds one TransferSyntaxUID per known transfer syntax while the class initializes and stores
 * each in the shared entries map under its int key, so callers can find a syntax by UID string or
 * by key. Each constant comes from create, which registers the entry as a side effect, so none of
 * these entries is in the map until this class has been initialized. The lookups get,
 * isEncapsulated and isBigEndian read back from that map. list filters it down to transfer-syntax
 * entries. addTransferSyntax adds entries at runtime, under a key one above the current highest.
 */
package com.garberex.dicom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registry of the known DICOM transfer syntaxes.
 * Each transfer syntax has a <code>public static final int</code> key (usable in APIs requiring an int to identify
 * the transfer syntax) and a matching <code>public static final TransferSyntaxUID</code> entry.
 * TransferSyntax.get("1.2.840.10008.1.2") returns TransferSyntax.ImplicitVRLittleEndianUID.
 * TransferSyntax.get(TransferSyntax.JPEG_3_5) returns TransferSyntax.JPEG_3_5UID.
 */
public class TransferSyntax extends UID {

    /**
     * Private transfer syntax
     */
    public static final int PrivateTransferSyntax = 0x2000;

    /**
     * Key 0x2000 is the lowest key in this class. Among the five flags only explicitVR is true, so
     * this entry reads as explicit VR, little endian, unencapsulated and not retired.
     */
    public static final TransferSyntaxUID PrivateTransferSyntaxUID = create(
            PrivateTransferSyntax,
            "private",
            "Private Transfer Syntax",
            "Private",
            false,
            false,
            false,
            true,
            false
    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2"
     */
    public static final int ImplicitVRLittleEndian = 0x2001;

    /**
     * All five flags are false, so this entry reads as implicit VR, little endian, unencapsulated,
     * unfragmented and not retired. As in every entry here, the long title goes into the name
     * parameter and the short code ("ILE") into description.
     */
    public static final TransferSyntaxUID ImplicitVRLittleEndianUID = create(
            ImplicitVRLittleEndian,
            "1.2.840.10008.1.2",
            "Implicit VR Little Endian Transfer Syntax",
            "ILE",
            false,
            false,
            false,
            false,
            false

    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.1"
     */
    public static final int ExplicitVRLittleEndian = 0x2002;

    /**
     * Differs from the implicit little-endian entry above only in the explicitVR flag, which is
     * the fourth boolean.
     */
    public static final TransferSyntaxUID ExplicitVRLittleEndianUID = create(
            ExplicitVRLittleEndian,
            "1.2.840.10008.1.2.1",
            "Explicit VR Little Endian Transfer Syntax",
            "ELE",
            false,
            false,
            false,
            true,
            false

    );

    /**
     * Key of the only entry in this class created with bigEndian true, so isBigEndian returns true
     * for this key and false for every other built-in key.
     */
    public static final int ExplicitVRBigEndian = 0x2003;

    /**
     * Equivalent to UID "1.2.840.10008.1.2.2"
     */
    public static final TransferSyntaxUID ExplicitVRBigEndianUID = create(
            ExplicitVRBigEndian,
            "1.2.840.10008.1.2.2",
            "Explicit VR Big Endian Transfer Syntax",
            "EBE",
            true,
            false,
            false,
            true,
            true


    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.5"
     */
    public static final int RLELossless = 0x2006;

    /**
     * Key 0x2006 is declared before JPEG_1's 0x2004, so keys do not follow declaration order. A
     * new key must be checked against every existing value, not just the one above it.
     */
    public static final TransferSyntaxUID RLELosslessUID = create(
            RLELossless,
            "1.2.840.10008.1.2.5",
            "RLE Lossless Transfer Syntax",
            "RLE",
            false,
            true,
            false,
            true,
            false

    );

    /**
     * Baseline JPEG (Process 1)
     */
    public static final int JPEG_1 = 0x2004;

    /**
     * Synonym for <code>JPEG_1</code>
     */
    public static final int JPEGBaseline = JPEG_1;

    /**
     * encapsulated and fragmented are both true here, as they are for every JPEG process entry in
     * this class.
     */
    public static final TransferSyntaxUID JPEG_1UID = create(
            JPEG_1,
            "1.2.840.10008.1.2.4.50",
            "JPEG Baseline Transfer Syntax (Process 1)",
            "JPEGBaseline",
            false,
            true,
            true,
            true,
            false

    );

    /**
     * This is an alias of the same object, not a second registration. create runs only once for
     * this syntax, and because JPEGBaseline equals JPEG_1, get(JPEGBaseline) and get(JPEG_1)
     * return this one entry.
     */
    public static final TransferSyntaxUID JPEGBaselineUID = JPEG_1UID;

    /**
     * Lossless JPEG (Process 14), selection value 1
     */
    public static final int JPEG_14_SelectionValue1 = 0x2005;

    /**
     * Synonym for <code>JPEG_14_SelectionValue1</code>
     */
    public static final int JPEGLossless = JPEG_14_SelectionValue1;

    /**
     * Distinct from JPEG_14UID further down: this entry has key 0x2005 and UID ending .4.70, while
     * JPEG_14UID has key 0x200d and UID ending .4.57.
     */
    public static final TransferSyntaxUID JPEG_14_SelectionValue1UID = create(
            JPEG_14_SelectionValue1,
            "1.2.840.10008.1.2.4.70",
            "JPEG Lossless Transfer Syntax (Process 14, Selection Value 1)",
            "JPEGLosslessSV1",
            false,
            true,
            true,
            true,
            false

    );

    /**
     * This is the same object as JPEG_14_SelectionValue1UID, reached through the JPEGLossless int
     * alias.
     */
    public static final TransferSyntaxUID JPEGLosslessUID = JPEG_14_SelectionValue1UID;

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.51"
     */
    public static final int JPEG_2_4 = 0x2007;

    public static final TransferSyntaxUID JPEG_2_4UID = create(
            JPEG_2_4,
            "1.2.840.10008.1.2.4.51",
            "JPEG Extended (Process 2 & 4)",
            "JPEGExtendedP24",
            false,
            true,
            true,
            true,
            false

    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.52"
     */
    public static final int JPEG_3_5 = 0x2008;

    /**
     * The first boolean (retired) is true here but false for JPEG_2_4UID above, so the two entries
     * differ only in that flag and in their strings.
     */
    public static final TransferSyntaxUID JPEG_3_5UID = create(
            JPEG_3_5,
            "1.2.840.10008.1.2.4.52",
            "JPEG Extended (Process 3 & 5)",
            "JPEGExtendedP35",
            true,
            true,
            true,
            true,
            false

    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.53"
     */
    public static final int JPEG_6_8 = 0x2009;

    public static final TransferSyntaxUID JPEG_6_8UID = create(
            JPEG_6_8,
            "1.2.840.10008.1.2.4.53",
            "JPEG Spectral Selection, Non-Hierarchical (Process 6 & 8)",
            "JPEGSpectralP68",
            true,
            true,
            true,
            true,
            false

    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.54"
     */
    public static final int JPEG_7_9 = 0x200a;

    public static final TransferSyntaxUID JPEG_7_9UID = create(
            JPEG_7_9,
            "1.2.840.10008.1.2.4.54",
            "JPEG Spectral Selection, Non-Hierarchical (Process 7 & 9)",
            "JPEGSpectralP79",
            true,
            true,
            true,
            true,
            false

    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.55"
     */
    public static final int JPEG_10_12 = 0x200b;

    public static final TransferSyntaxUID JPEG_10_12UID = create(
            JPEG_10_12,
            "1.2.840.10008.1.2.4.55",
            "JPEG Full Progression, Non-Hierarchical (Process 10 & 12)",
            "JPEGFullPP1012",
            true,
            true,
            true,
            true,
            false

    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.56"
     */
    public static final int JPEG_11_13 = 0x200c;

    public static final TransferSyntaxUID JPEG_11_13UID = create(
            JPEG_11_13,
            "1.2.840.10008.1.2.4.56",
            "JPEG Full Progression, Non-Hierarchical (Process 11 & 13)",
            "JPEGFullPP1113",
            true,
            true,
            true,
            true,
            false

    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.57"
     */
    public static final int JPEG_14 = 0x200d;
    /**
     * The retired flag is false here, while it is true for the neighbouring Process 15 entry and
     * for the hierarchical JPEG entries that follow.
     */
    public static final TransferSyntaxUID JPEG_14UID = create(
            JPEG_14,
            "1.2.840.10008.1.2.4.57",
            "JPEG Lossless, Non-Hierarchical (Process 14)",
            "JPEGLosslessP14",
            false,
            true,
            true,
            true,
            false
    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.58"
     */
    public static final int JPEG_15 = 0x200e;

    public static final TransferSyntaxUID JPEG_15UID = create(
            JPEG_15,
            "1.2.840.10008.1.2.4.58",
            "JPEG Lossless, Non-Hierarchical (Process 15)",
            "JPEGLosslessP15",
            true,
            true,
            true,
            true,
            false
    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.59"
     */
    public static final int JPEG_16_18 = 0x200f;

    public static final TransferSyntaxUID JPEG_16_18UID = create(
            JPEG_16_18,
            "1.2.840.10008.1.2.4.59",
            "JPEG Extended, Hierarchical (Process 16 & 18)",
            "JPEGExtendedP1618",
            true,
            true,
            true,
            true,
            false
    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.60"
     */
    public static final int JPEG_17_19 = 0x2010;

    public static final TransferSyntaxUID JPEG_17_19UID = create(
            JPEG_17_19,
            "1.2.840.10008.1.2.4.60",
            "JPEG Extended, Hierarchical (Process 17 & 19)",
            "JPEGExtendedP1719",
            true,
            true,
            true,
            true,
            false
    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.61"
     */
    public static final int JPEG_20_22 = 0x2011;

    public static final TransferSyntaxUID JPEG_20_22UID = create(
            JPEG_20_22,
            "1.2.840.10008.1.2.4.61",
            "JPEG Spectral Selection, Hierarchical (Process 20 & 22)",
            "JPEGSpectralP2022",
            true,
            true,
            true,
            true,
            false
    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.62"
     */
    public static final int JPEG_21_23 = 0x2012;

    public static final TransferSyntaxUID JPEG_21_23UID = create(
            JPEG_21_23,
            "1.2.840.10008.1.2.4.62",
            "JPEG Spectral Selection, Hierarchical (Process 21 & 23)",
            "JPEGSpectralP2123",
            true,
            true,
            true,
            true,
            false
    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.63"
     */
    public static final int JPEG_24_26 = 0x2013;

    public static final TransferSyntaxUID JPEG_24_26UID = create(
            JPEG_24_26,
            "1.2.840.10008.1.2.4.63",
            "JPEG Full Progression, Hierarchical (Process 24 & 26)",
            "JPEGFullPP24&6",
            true,
            true,
            true,
            true,
            false
    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.64"
     */
    public static final int JPEG_25_27 = 0x2014;

    public static final TransferSyntaxUID JPEG_25_27UID = create(
            JPEG_25_27,
            "1.2.840.10008.1.2.4.64",
            "JPEG Full Progression, Hierarchical (Process 25 & 27)",
            "JPEGFullPP2527",
            true,
            true,
            true,
            true,
            false
    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.65"
     */
    public static final int JPEG_28 = 0x2015;
    /**
     * Retired, like every hierarchical JPEG entry from Process 16 onward.
     */
    public static final TransferSyntaxUID JPEG_28UID = create(
            JPEG_28,
            "1.2.840.10008.1.2.4.65",
            "JPEG Lossless, Hierarchical (Process 28)",
            "JPEGLosslessP28",
            true,
            true,
            true,
            true,
            false
    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.66"
     */
    public static final int JPEG_29 = 0x2016;

    public static final TransferSyntaxUID JPEG_29UID = create(
            JPEG_29,
            "1.2.840.10008.1.2.4.66",
            "JPEG Lossless, Hierarchical (Process 29)",
            "JPEGLosslessP29",
            true,
            true,
            true,
            true,
            false
    );

    /**
     * Has no UID javadoc, unlike most int keys. Its value 0x2017 continues the sequence after
     * JPEG_29. The flags mark it explicit VR but unencapsulated, so isEncapsulated returns false
     * for this key.
     */
    public static final int DeflatedExplicitVRLittleEndian = 0x2017;

    public static final TransferSyntaxUID DeflatedExplicitVRLittleEndianUID = create(
            DeflatedExplicitVRLittleEndian,
            "1.2.840.10008.1.2.1.99",
            "Deflated Explicit VR Little Endian",
            "DeflatedELE",
            false,
            false,
            false,
            true,
            false
    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.80"
     */
    public static final int JPEGLSLossless = 0x2018;

    /**
     * The JPEG-LS entries use the same flag pattern as the JPEG process entries: encapsulated,
     * fragmented and explicit VR, not retired, little endian.
     */
    public static final TransferSyntaxUID JPEGLSLosslessUID = create(
            JPEGLSLossless,
            "1.2.840.10008.1.2.4.80",
            "JPEG-LS Lossless Image Compression",
            "JPEGLS",
            false,
            true,
            true,
            true,
            false
    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.81"
     */
    public static final int JPEGLSLossy = 0x2019;

    public static final TransferSyntaxUID JPEGLSLossyUID = create(
            JPEGLSLossy,
            "1.2.840.10008.1.2.4.81",
            "JPEG-LS Lossy (Near-Lossless) Image Compression",
            "JPEGLSNear",
            false,
            true,
            true,
            true,
            false
    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.90"
     */
    public static final int JPEG2000LosslessOnly = 0x2020;

    /**
     * The key jumps from 0x2019 to 0x2020, so 0x201A through 0x201F are not assigned in this
     * class. addTransferSyntax never fills such gaps, because it only counts upward from the
     * highest key.
     */
    public static final TransferSyntaxUID JPEG2000LosslessOnlyUID = create(
            JPEG2000LosslessOnly,
            "1.2.840.10008.1.2.4.90",
            "JPEG 2000 Image Compression (Lossless Only)",
            "JP2000Lossless",
            false,
            true,
            true,
            true,
            false
    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.91"
     */
    public static final int JPEG2000 = 0x2021;

    public static final TransferSyntaxUID JPEG2000UID = create(
            JPEG2000,
            "1.2.840.10008.1.2.4.91",
            "JPEG 2000 Image Compression",
            "JP2000",
            false,
            true,
            true,
            true,
            false
    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.100"
     */
    public static final int MPEG2MainProfileMainLevel = 0x2022;

    /**
     * Encapsulated but not fragmented. The Fragmentable MPEG2 entry, whose UID adds a trailing .1,
     * has the same flags except that fragmented is true.
     */
    public static final TransferSyntaxUID MPEG2MainProfileMainLevelUID = create(
            MPEG2MainProfileMainLevel,
            "1.2.840.10008.1.2.4.100",
            "MPEG2 Main Profile @ Main Level",
            "MPEG2",
            false,
            true,
            false,
            true,
            false

    );

    public static final int GEPrivate = 0x2023;

    /**
     * Its UID string lies outside the 1.2.840.10008 root that the other numeric entries use. All
     * flags are false, so it reads as implicit VR, little endian and unencapsulated.
     */
    public static final TransferSyntaxUID GEPrivateUID = create(
            GEPrivate,
            "1.2.840.113619.5.2",
            "GE Private Transfer Syntax",
            "GEPrivate",
            false,
            false,
            false,
            false,
            false
    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.92"
     */
    public static final int JPEG2000Part2MultiComponentLosslessOnly = 0x2024;

    public static final TransferSyntaxUID JPEG2000Part2MultiComponentLosslessOnlyUID = create(
            JPEG2000Part2MultiComponentLosslessOnly,
            "1.2.840.10008.1.2.4.92",
            "JPEG 2000 Part 2 Multi-component Image Compression (Lossless Only)",
            "JP2000P2Lossless",
            false,
            true,
            true,
            true,
            false
    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.93"
     */
    public static final int JPEG2000Part2MultiComponent = 0x2025;

    public static final TransferSyntaxUID JPEG2000Part2MultiComponentUID = create(
            JPEG2000Part2MultiComponent,
            "1.2.840.10008.1.2.4.93",
            "JPEG 2000 Part 2 Multi-component Image Compression",
            "JP2000P2",
            false,
            true,
            true,
            true,
            false
    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.94"
     */
    public static final int JPIPReferenced = 0x2026;

    /**
     * The JPIP referenced entries are created with encapsulated false, so isEncapsulated returns
     * false for their keys. The HTJ2K JPIP entries further down have it true.
     */
    public static final TransferSyntaxUID JPIPReferencedUID = create(
            JPIPReferenced,
            "1.2.840.10008.1.2.4.94",
            "JPIP Referenced",
            "JPIPRef",
            false,
            false,
            false,
            true,
            false
    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.95"
     */
    public static final int JPIPReferencedDeflate = 0x2027;

    public static final TransferSyntaxUID JPIPReferencedDeflateUID = create(
            JPIPReferencedDeflate,
            "1.2.840.10008.1.2.4.95",
            "JPIP Referenced Deflate",
            "JPIPRefDeflated",
            false,
            false,
            false,
            true,
            false
    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.6.1"
     */
    public static final int RFC2557MIMEencapsulation = 0x2028;

    /**
     * Uses the same flag pattern as the JPIP referenced entries: explicit VR only.
     */
    public static final TransferSyntaxUID RFC2557MIMEencapsulationUID = create(
            RFC2557MIMEencapsulation,
            "1.2.840.10008.1.2.6.1",
            "RFC 2557 MIME encapsulation",
            "RFC2557MIME",
            false,
            false,
            false,
            true,
            false
    );

    public static final int MPEG2MainProfileHighLevel = 0x2029;

    /**
     * Key 0x2029 resumes the sequence after RFC2557MIMEencapsulation. The MPEG and HEVC video
     * entries that follow all take consecutive keys up to 0x2030.
     */
    public static final TransferSyntaxUID MPEG2MainProfileHighLevelUID = create(
            MPEG2MainProfileHighLevel,
            "1.2.840.10008.1.2.4.101",
            "MPEG2 Main Profile @ HIGH Level",
            "MPEG2HL",
            false,
            true,
            false,
            true,
            false
    );

    public static final int MPEG4AVCH264HighProfile = 0x202A;

    public static final TransferSyntaxUID MPEG4AVCH264HighProfileUID = create(
            MPEG4AVCH264HighProfile,
            "1.2.840.10008.1.2.4.102",
            "MPEG-4 AVC/H.264 High Profile / Level 4.1",
            "MPEG4HP",
            false,
            true,
            false,
            true,
            false
    );

    public static final int MPEG4AVCH264BDCompHighProfile = 0x202B;

    public static final TransferSyntaxUID MPEG4AVCH264BDCompHighProfileUID = create(
            MPEG4AVCH264BDCompHighProfile,
            "1.2.840.10008.1.2.4.103",
            "MPEG-4 AVC/H.264 BD Compatible High Profile / Level 4.1",
            "MPEG4BDCHP",
            false,
            true,
            false,
            true,
            false
    );

    public static final int MPEG4AVCH264HighProfileLevel42For2DVideo = 0x202C;

    public static final TransferSyntaxUID MPEG4AVCH264HighProfileLevel42For2DVideoUID = create(
            MPEG4AVCH264HighProfileLevel42For2DVideo,
            "1.2.840.10008.1.2.4.104",
            "MPEG-4 AVC/H.264 High Profile / Level 4.2 For 2D Video",
            "MPEG4HP2DV",
            false,
            true,
            false,
            true,
            false
    );

    public static final int MPEG4AVCH264HighProfileLevel42For3DVideo = 0x202D;
    public static final TransferSyntaxUID MPEG4AVCH264HighProfileLevel42For3DVideoUID = create(
            MPEG4AVCH264HighProfileLevel42For3DVideo,
            "1.2.840.10008.1.2.4.105",
            "MPEG-4 AVC/H.264 High Profile / Level 4.2 For 3D Video",
            "MPEG4HP3DV",
            false,
            true,
            false,
            true,
            false
    );

    public static final int MPEG4AVCH264StereoHighProfileLevel42 = 0x202E;

    public static final TransferSyntaxUID MPEG4AVCH264StereoHighProfileLevel42UID = create(
            MPEG4AVCH264StereoHighProfileLevel42,
            "1.2.840.10008.1.2.4.106",
            "MPEG-4 AVC/H.264 Stereo High Profile / Level 4.2",
            "MPEG4SHP",
            false,
            true,
            false,
            true,
            false
    );

    public static final int HEVCH265MainProfileLevel51 = 0x202F;

    public static final TransferSyntaxUID HEVCH265MainProfileLevel51UID = create(
            HEVCH265MainProfileLevel51,
            "1.2.840.10008.1.2.4.107",
            "HEVC/H.265 Main Profile / Level 5.1",
            "HEVCMP",
            false,
            true,
            false,
            true,
            false
    );

    public static final int HEVCH265Main10ProfileLevel51 = 0x2030;

    public static final TransferSyntaxUID HEVCH265Main10ProfileLevel51UID = create(
            HEVCH265Main10ProfileLevel51,
            "1.2.840.10008.1.2.4.108",
            "HEVC/H.265 Main 10 Profile / Level 5.1",
            "HEVCM10P",
            false,
            true,
            false,
            true,
            false
    );

    public static final int Papyrus3ImplicitVRLittleEndian = 0x2031;

    /**
     * Retired and fragmented, but neither encapsulated nor explicit VR. It is the only built-in
     * entry that combines fragmented true with encapsulated false.
     */
    public static final TransferSyntaxUID Papyrus3ImplicitVRLittleEndianUID = create(
            Papyrus3ImplicitVRLittleEndian,
            "1.2.840.10008.1.20",
            "Papyrus 3 Implicit VR Little Endian (Retired)",
            "Papyrus",
            true,
            false,
            true,
            false,
            false
    );

    public static final int XMLEncoding = 0x2032;

    /**
     * Explicit VR only, like the RFC 2557 entry, so it is unencapsulated for isEncapsulated.
     */
    public static final TransferSyntaxUID XMLEncodingUID = create(
            XMLEncoding,
            "1.2.840.10008.1.2.6.2",
            "XML Encoding",
            "XMLEncoding",
            false,
            false,
            false,
            true,
            false
    );

    public static final int EncapsulatedUncompressedExplicitVRLittleEndian = 0x2033;

    /**
     * Encapsulated, but fragmented is false. Despite the "Uncompressed" in its name,
     * isEncapsulated returns true for this key.
     */
    public static final TransferSyntaxUID EncapsulatedUncompressedExplicitVRLittleEndianUID = create(
            EncapsulatedUncompressedExplicitVRLittleEndian,
            "1.2.840.10008.1.2.1.98",
            "Encapsulated Uncompressed Explicit VR Little Endian",
            "EncapsulatedUncompressedExplicitVRLittleEndian",
            false,
            true,
            false,
            true,
            false
    );

    public static final int SMPTEST211030PCMDigitalAudio = 0x2034;

    /**
     * The SMPTE ST 2110 entries all share one flag set: encapsulated and explicit VR, not
     * fragmented.
     */
    public static final TransferSyntaxUID SMPTEST211030PCMDigitalAudioUID = create(
            SMPTEST211030PCMDigitalAudio,
            "1.2.840.10008.1.2.7.3",
            "SMPTE ST 2110-30 PCM Digital Audio",
            "SMPTEST2110-30PCMDigitalAudio",
            false,
            true,
            false,
            true,
            false
    );

    public static final int SMPTEST211020UncompressedInterlacedActiveVideo = 0x2035;

    public static final TransferSyntaxUID SMPTEST211020UncompressedInterlacedActiveVideoUID = create(
            SMPTEST211020UncompressedInterlacedActiveVideo,
            "1.2.840.10008.1.2.7.2",
            "SMPTE ST 2110-20 Uncompressed Interlaced Active Video",
            "SMPTEST2110-20UncompressedInterlacedActiveVideo",
            false,
            true,
            false,
            true,
            false
    );

    public static final int SMPTEST211020UncompressedProgressiveActiveVideo = 0x2036;

    public static final TransferSyntaxUID SMPTEST211020UncompressedProgressiveActiveVideoUID = create(
            SMPTEST211020UncompressedProgressiveActiveVideo,
            "1.2.840.10008.1.2.7.1",
            "SMPTE ST 2110-20 Uncompressed Progressive Active Video",
            "SMPTEST2110-20UncompressedProgressiveActiveVideo",
            false,
            true,
            false,
            true,
            false
    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.201"
     */
    public static final int HighThroughputJPEG2000ImageCompressionLosslessOnly = 0x2037;

    /**
     * For the High-Throughput JPEG 2000 entries, the description is the name with spaces removed
     * rather than a short code.
     */
    public static final TransferSyntaxUID HighThroughputJPEG2000ImageCompressionLosslessOnlyUID = create(
            HighThroughputJPEG2000ImageCompressionLosslessOnly,
            "1.2.840.10008.1.2.4.201",
            "High-Throughput JPEG 2000 Image Compression (Lossless Only)",
            "High-ThroughputJPEG2000ImageCompression(LosslessOnly)",
            false,
            true,
            true,
            true,
            false
    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.202"
     */
    public static final int HighThroughputJPEG2000withRPCLOptionsImageCompressionLosslessOnly = 0x2038;

    public static final TransferSyntaxUID HighThroughputJPEG2000withRPCLOptionsImageCompressionLosslessOnlyUID = create(
            HighThroughputJPEG2000withRPCLOptionsImageCompressionLosslessOnly,
            "1.2.840.10008.1.2.4.202",
            "High-Throughput JPEG 2000 with RPCL Options Image Compression (Lossless Only)",
            "High-ThroughputJPEG2000withRPCLOptionsImageCompression(LosslessOnly)",
            false,
            true,
            true,
            true,
            false
    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.203"
     */
    public static final int HighThroughputJPEG2000ImageCompression = 0x2039;

    public static final TransferSyntaxUID HighThroughputJPEG2000ImageCompressionUID = create(
            HighThroughputJPEG2000ImageCompression,
            "1.2.840.10008.1.2.4.203",
            "High-Throughput JPEG 2000 Image Compression",
            "High-ThroughputJPEG2000ImageCompression",
            false,
            true,
            true,
            true,
            false
    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.204"
     */
    public static final int JPIPHTJ2KReferenced = 0x203A;

    public static final TransferSyntaxUID JPIPHTJ2KReferencedUID = create(
            JPIPHTJ2KReferenced,
            "1.2.840.10008.1.2.4.204",
            "JPIP HTJ2K Referenced",
            "JPIPHTJ2KReferenced",
            false,
            true,
            true,
            true,
            false
    );

    /**
     * Equivalent to UID "1.2.840.10008.1.2.4.205"
     */
    public static final int JPIPHTJ2KReferencedDeflate = 0x203B;

    public static final TransferSyntaxUID JPIPHTJ2KReferencedDeflateUID = create(
            JPIPHTJ2KReferencedDeflate,
            "1.2.840.10008.1.2.4.205",
            "JPIP HTJ2K Referenced Deflate",
            "JPIPHTJ2KReferencedDeflate",
            false,
            true,
            true,
            true,
            false
    );

    public static final int FragmentableMPEG2MainProfileMainLevel = 0x203C;

    /**
     * Each Fragmentable entry reuses the UID of a video entry above with ".1" appended, and sets
     * fragmented to true where the base entry has false.
     */
    public static final TransferSyntaxUID FragmentableMPEG2MainProfileMainLevelUID = create(
            FragmentableMPEG2MainProfileMainLevel,
            "1.2.840.10008.1.2.4.100.1",
            "Fragmentable MPEG2 Main Profile / Main Level",
            "FragmentableMPEG2MainProfile/MainLevel",
            false,
            true,
            true,
            true,
            false
    );

    public static final int FragmentableMPEG2MainProfileHighLevel = 0x203D;

    public static final TransferSyntaxUID FragmentableMPEG2MainProfileHighLevelUID = create(
            FragmentableMPEG2MainProfileHighLevel,
            "1.2.840.10008.1.2.4.101.1",
            "Fragmentable MPEG2 Main Profile / High Level",
            "FragmentableMPEG2MainProfile/HighLevel",
            false,
            true,
            true,
            true,
            false
    );

    public static final int FragmentableMPEG4AVCH264HighProfileLevel41 = 0x203E;

    public static final TransferSyntaxUID FragmentableMPEG4AVCH264HighProfileLevel41UID = create(
            FragmentableMPEG4AVCH264HighProfileLevel41,
            "1.2.840.10008.1.2.4.102.1",
            "Fragmentable MPEG-4 AVC/H.264 High Profile / Level 4.1",
            "FragmentableMPEG-4AVC/H.264HighProfile/Level4.1",
            false,
            true,
            true,
            true,
            false
    );

    public static final int FragmentableMPEG4AVCH264BDcompatibleHighProfileLevel41 = 0x203F;

    public static final TransferSyntaxUID FragmentableMPEG4AVCH264BDcompatibleHighProfileLevel41UID = create(
            FragmentableMPEG4AVCH264BDcompatibleHighProfileLevel41,
            "1.2.840.10008.1.2.4.103.1",
            "Fragmentable MPEG-4 AVC/H.264 BD-compatible High Profile / Level 4.1",
            "FragmentableMPEG-4AVC/H.264BD-compatibleHighProfile/Level4.1",
            false,
            true,
            true,
            true,
            false
    );

    public static final int FragmentableMPEG4AVCH264HighProfileLevel42For2DVideo = 0x2040;

    public static final TransferSyntaxUID FragmentableMPEG4AVCH264HighProfileLevel42For2DVideoUID = create(
            FragmentableMPEG4AVCH264HighProfileLevel42For2DVideo,
            "1.2.840.10008.1.2.4.104.1",
            "Fragmentable MPEG-4 AVC/H.264 High Profile / Level 4.2 For 2D Video",
            "FragmentableMPEG-4AVC/H.264HighProfile/Level4.2For2DVideo",
            false,
            true,
            true,
            true,
            false
    );

    public static final int FragmentableMPEG4AVCH264HighProfileLevel42For3DVideo = 0x2041;

    public static final TransferSyntaxUID FragmentableMPEG4AVCH264HighProfileLevel42For3DVideoUID = create(
            FragmentableMPEG4AVCH264HighProfileLevel42For3DVideo,
            "1.2.840.10008.1.2.4.105.1",
            "Fragmentable MPEG-4 AVC/H.264 High Profile / Level 4.2 For 3D Video",
            "FragmentableMPEG-4AVC/H.264HighProfile/Level4.2For3DVideo",
            false,
            true,
            true,
            true,
            false
    );

    public static final int FragmentableMPEG4AVCH264StereoHighProfileLevel42 = 0x2042;

    /**
     * Key 0x2042 is the highest built-in key. It is what addTransferSyntax counts up from, unless
     * some other entry in the shared map has a higher key.
     */
    public static final TransferSyntaxUID FragmentableMPEG4AVCH264StereoHighProfileLevel42UID = create(
            FragmentableMPEG4AVCH264StereoHighProfileLevel42,
            "1.2.840.10008.1.2.4.106.1",
            "Fragmentable MPEG-4 AVC/H.264 Stereo High Profile / Level 4.2",
            "FragmentableMPEG-4AVC/H.264StereoHighProfile/Level4.2",
            false,
            true,
            true,
            true,
            false
    );


    /**
     * Builds and registers one built-in entry. The int parameter named uid is the map key, while
     * value is the dotted UID string. The booleans come in the order retired, encapsulated,
     * fragmented, explicitVR, bigEndian. Keys must be unique, because the map is keyed by this
     * int.
     */
    static private TransferSyntaxUID create(
            int uid,
            String value,
            String name,
            String description,
            boolean retired,
            boolean encapsulated,
            boolean fragmented,
            boolean explicitVR,
            boolean bigEndian
    ) {
        // The final constructor argument is false for every entry made here, while
        // addTransferSyntax passes true. That argument is the one difference between built-in
        // entries and entries added later.
        TransferSyntaxUID ts = new TransferSyntaxUID(uid, value, name, description, retired, encapsulated, fragmented, explicitVR, bigEndian, false);
        // This put is what makes each constant visible to get, list and the helper methods. A
        // TransferSyntaxUID built with its constructor but not put here would stay invisible to
        // them.
        entries.put(uid, ts);
        // The same object is stored in the map and assigned to the constant, so the constants and
        // the map lookups agree on identity.
        return ts;
    }

    /**
     * List the transfer syntaxes registered in the UID dictionary.
     *
     * @return The list of <code>TransferSyntaxUIDs</code> defined in the UID Dictionary
     */
    static public List<TransferSyntaxUID> list() {
        // Walks every entry in the shared map, including non-transfer-syntax UIDs, which is why
        // the type check below is needed.
        Iterator<UIDEntry> itr = entries.values().iterator();
        // The raw list accepts UIDEntry values yet is returned as List<TransferSyntaxUID>. That
        // works only as long as every entry of type 3 is a TransferSyntaxUID.
        List l = new ArrayList<>();
        while (itr.hasNext()) {
            UIDEntry entry = itr.next();
            // entry type 3 marks a transfer syntax
            if (entry.getType() == 3)
                l.add(entry);
        }
        // A new list is built on each call, so callers may modify it without touching the map. It
        // is empty when no type-3 entries exist, and its order follows the map's iteration order.
        return l;
    }

    /**
     * Looks up by dotted UID string and returns null both for an unknown string and for a UID that
     * is registered but is not a transfer syntax. Callers that must tell these cases apart need
     * getUIDEntry directly.
     */
    static public TransferSyntaxUID get(String uidValue) {
        try {
            UIDEntry entry = getUIDEntry(uidValue);
            // A registered entry of any other class falls to the else branch and gives null, even
            // though the string was found.
            if (entry instanceof TransferSyntaxUID ts)
                return ts;
            else
                return null;
        } catch (UnknownUIDException pedone) {
            // The unknown-UID exception is turned into null, so a miss never throws from this
            // method.
            return null;
        }
    }

    /**
     * Looks up by int key. For example, get(0x2004) returns JPEG_1UID, the same object as
     * JPEGBaselineUID. A key with no entry, or one that maps to a non-transfer-syntax entry, gives
     * null.
     */
    static public TransferSyntaxUID get(int uid) {
        try {
            UIDEntry entry = getUIDEntry(uid);
            // The same instanceof filter as the string version keeps non-transfer-syntax entries
            // out of the result.
            if (entry instanceof TransferSyntaxUID ts)
                return ts;
            else
                return null;
        } catch (IllegalValueException pedone) {
            // Here a failed lookup shows up as IllegalValueException rather than the
            // UnknownUIDException caught in the string overload.
            return null;
        }
    }

    /**
     * Reports the encapsulated flag for a key. For example, isEncapsulated(RLELossless) is true
     * and isEncapsulated(ExplicitVRLittleEndian) is false. Unlike get, an unknown key throws
     * instead of returning a default, so it cannot be mistaken for an unencapsulated syntax.
     */
    static public boolean isEncapsulated(int uid) {
        TransferSyntaxUID ts = TransferSyntax.get(uid);
        if (ts != null)
            return ts.isEncapsulated();
        // %s formats the int in decimal, so an unknown key 0x2099 appears in the message as 8345.
        throw new IllegalArgumentException(String.format("Unknown transfer syntax for key %s", uid));

    }

    /**
     * Reports the bigEndian flag for a key. Among the built-in entries only ExplicitVRBigEndian
     * gives true. Added syntaxes report whatever flag they were given, and unknown keys throw as
     * in isEncapsulated.
     */
    static public boolean isBigEndian(int uid) {
        TransferSyntaxUID ts = TransferSyntax.get(uid);
        if (ts != null)
            return ts.isBigEndian();
        // The message matches isEncapsulated, so it does not say which helper was called.
        throw new IllegalArgumentException(String.format("Unknown transfer syntax for key %s", uid));
    }

    /**
     * Registers a new transfer syntax at runtime and returns its new int key. Synchronizing on the
     * class stops two concurrent calls from reading the same highest key and giving two syntaxes
     * one key. A UID string that is already registered, of any entry kind, is rejected.
     */
    synchronized static public int addTransferSyntax(String uidValue, String name, String description, boolean retired, boolean encapsulated, boolean fragmented, boolean explicitVR, boolean bigEndian) throws DicomException {
        try {
            // Used only as an existence test. Getting past this call means the UID string is
            // already present.
            getUIDEntry(uidValue);
            // Thrown from inside try, but the catch below handles only UnknownUIDException, so
            // this reaches the caller and nothing is added.
            throw new DicomException(String.format("Transfer syntax %s already exists in dictionary", uidValue));
        } catch (UnknownUIDException pedone) {
            // new key is one above the highest key in the dictionary
            int uidCode = Integer.MIN_VALUE;
            // Scans every key in the shared map, not only transfer-syntax keys. If 0x2042 is the
            // highest key present, the new syntax gets 0x2043. If the map were empty, the result
            // would be Integer.MIN_VALUE + 1.
            for (int current : entries.keySet()) {
                if (current > uidCode)
                    uidCode = current;
            }
            // The same computed key is used for both the map and the entry. If the highest key
            // were Integer.MAX_VALUE, uidCode + 1 would wrap to Integer.MIN_VALUE.
            entries.put(uidCode + 1, new TransferSyntaxUID(uidCode + 1, uidValue, name, description, retired, encapsulated, fragmented, explicitVR, bigEndian, true));
            // The returned key works with get(int), isEncapsulated and isBigEndian exactly like
            // the built-in constants.
            return uidCode + 1;
        }
    }
}
