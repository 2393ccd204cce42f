package com.garberex.dicom;

/**
 * Tags, as (group &lt;&lt; 16) | element, of the attributes the toolkit reads by name.
 */
public final class Tag {

    public static final int MediaStorageSOPClassUID = 0x00020002;

    public static final int MediaStorageSOPInstanceUID = 0x00020003;

    public static final int TransferSyntaxUID = 0x00020010;

    public static final int SpecificCharacterSet = 0x00080005;

    public static final int SOPClassUID = 0x00080016;

    public static final int SOPInstanceUID = 0x00080018;

    public static final int SamplesPerPixel = 0x00280002;

    public static final int PlanarConfiguration = 0x00280006;

    public static final int PixelData = 0x7FE00010;

    private Tag() {
    }
}
