/*
 * Registers a fixed set of DICOM SOP instance UIDs, each with a full name and a short name, into
 * the shared entries table when the class is first initialized. Each UID is keyed by an int
 * constant in the range 0x4001 to 0x4013. The public constants let callers name those keys, but as
 * compile-time constants they are inlined, so reading one does not run the static block; the table
 * is filled only once something else initializes this class.
 */
package com.garberex.dicom;

/**
 * List of DICOM SOP instances.
 * <p>A SOP (<i>Service Object Pair</i>) instance is a real-world
 * object, composed of the information created by an IOD.
 * <p>An IOD (<i>Information Object Description</i>) is a specification
 * for an object. The IOD can be seen as a class with certain
 * properties, operations and relationships. The instances of the
 * classes are called <i>SOP instances</i>.
 */
public class SOPInstance extends UID {
    /**
     * Every constant here is repeated as a literal in one create call below, 19 of each, so
     * renumbering one field means editing its matching create call too.
     */
    public static final int StorageCommitmentPushModel = 0x4001;
    public static final int StorageCommitmentPullModel = 0x4002;
    public static final int Printer = 0x4003;
    public static final int PrintQueue = 0x4004;
    public static final int PrinterConfigurationRetrieval = 0x4005;
    public static final int ProceduralEventLogging = 0x4006;
    public static final int SubstanceAdministrationLogging = 0x4007;
    public static final int SummerColorPalette = 0x4008;
    public static final int FallColorPalette = 0x4009;
    public static final int WinterColorPalette = 0x400a;
    public static final int PETColorPalette = 0x400b;
    public static final int HotMetalBlueColorPalette = 0x400c;
    public static final int PET20StepColorPalette = 0x400d;
    public static final int SpringColorPalette = 0x400e;
    public static final int UPSFilteredGlobalSubscription = 0x400f;
    public static final int DisplaySystem = 0x4010;
    public static final int HotIronColorPalette = 0x4011;
    public static final int UPSGlobalSubscription = 0x4012;
    public static final int StorageManagementSOPInstance = 0x4013;

    static {
        //----------------------------------------------------------------
        //-- DICOM Storage Services --------------------------------------
        //----------------------------------------------------------------
        create(0x4001, "1.2.840.10008.1.20.1.1", "Storage Commitment Push Model SOP Instance", "SP");
        // The create calls repeat the hex literals instead of using the named fields, so the two
        // lists stay tied only by matching numbers.
        create(0x4002, "1.2.840.10008.1.20.2.1", "Storage Commitment Pull Model SOP Instance", "SP");
        //----------------------------------------------------------------
        //-- DICOM Print Management --------------------------------------
        //----------------------------------------------------------------
        create(0x4003, "1.2.840.10008.5.1.1.17", "Printer SOP Instance", "P");
        create(0x4004, "1.2.840.10008.5.1.1.25", "Print Queue SOP Instance", "DP");
        create(0x4005, "1.2.840.10008.5.1.1.17.376", "Printer Configuration Retrieval SOP Instance", "PCR");
        create(0x4006, "1.2.840.10008.1.40.1", "Procedural Event Logging SOP Instance", "PEL");
        create(0x4007, "1.2.840.10008.1.42.1", "Substance Administration Logging SOP Instance", "SAL");
        //----------------------------------------------------------------
        //                      Predefined Color Palette SOP Instances
        //----------------------------------------------------------------
        create(0x4008, "1.2.840.10008.1.5.6", "Summer Color Palette SOP Instance", "SCP");
        // Key order does not follow the UID suffixes: Hot Iron (1.5.1) gets 0x4011 while Summer
        // (1.5.6) gets 0x4008, so neither can be derived from the other.
        create(0x4009, "1.2.840.10008.1.5.7", "Fall Color Palette SOP Instance", "FCP");
        create(0x400a, "1.2.840.10008.1.5.8", "Winter Color Palette SOP Instance", "WCP");
        create(0x400b, "1.2.840.10008.1.5.2", "PET Color Palette SOP Instance", "PCP");
        create(0x400c, "1.2.840.10008.1.5.3", "Hot Metal Blue Color Palette SOP Instance", "HMCP");
        create(0x400d, "1.2.840.10008.1.5.4", "PET 20 Step Color Palette SOP Instance", "P20SCP");
        create(0x400e, "1.2.840.10008.1.5.5", "Spring Color Palette SOP Instance", "SPCP");
        create(0x400f, "1.2.840.10008.5.1.4.34.5.1", "UPS Filtered Global Subscription SOP Instance", "UPSFGS");
        create(0x4010, "1.2.840.10008.5.1.1.40.1", "Display System SOP Instance", "DS");
        create(0x4011, "1.2.840.10008.1.5.1", "Hot Iron Color Palette SOP Instance", "HICP");
        // This UID is a prefix of the filtered subscription UID (…34.5 against …34.5.1), yet the
        // two are separate entries under separate keys.
        create(0x4012, "1.2.840.10008.5.1.4.34.5", "UPS Global Subscription SOP Instance", "UPSGS");
        //----------------------------------------------------------------
        //-- Storage Management Service ----------------------------------
        //----------------------------------------------------------------
        create(0x4013, "1.2.840.10008.5.1.4.1.1.201.1.1", "Storage Management SOP Instance", "StorageManagementSOPInstance");
    }

    /**
     * Stores one UIDEntry under the given key and returns the key unchanged, which the static
     * block ignores.
     */
    private static int create(int constant, String value, String name, String shortname) {
        // The key is passed twice: once as the table key and once inside the entry itself.
        entries.put(constant, new UIDEntry((constant), value, name, shortname, 2));

        return constant;
    }

}
