package com.garberex.dicom.image;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.Tag;
import com.garberex.log.JdtLogger;

/**
 * The DicomImage class is a subclass of DicomObject with several methods to
 * generate an object suitable for image storage instances. The attributes are
 * arranged in modules as described in the DICOM-Standard. This class is
 * intended to help generate those objects.
 * <p>
 * 
 * The DicomImage class consists of several methods that encapsulate a number of
 * SET methods of its superclass to fill the patient, study, series, equipment,
 * image, pixel data and SOP common modules.
 */

public class DicomImage extends DicomObject {
    protected JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(
            DicomImage.class);

    /**
     * Fills the patient module:
     * 
     * <li>Patient's Name (0010,0010)</li> <li>Patient ID (0010,0020)</li> <li>
     * Patient's Birth Date (0010,0030)</li> <li>Patient's Sex (0010,0040)</li>
     * <p>
     * 
     * Errors while setting name, ID or sex are logged; an invalid birth date
     * throws a DicomException.
     */
    public void patientData(String name, String id, String birthdate, String sex)
            throws DicomException {

        // A failure here is only logged and skips the remaining attributes in this block; for
        // example, a bad name leaves ID and sex unset.
        try {
            set(0x00100010, name); // Patient's Name
            set(0x00100020, id); // Patient ID
            set(0x00100040, sex); // Patient's Sex
        } catch (DicomException e) {
            log.error("", e);

        }

        // A birth date failure is rethrown as a new exception without the original cause.
        try {
            set(0x00100030, birthdate); // Patient's Birth Date
        } catch (DicomException e) {
            throw new DicomException("Invalid Date format");

        }

        return;
    }

    /**
     * Fills the General Study Module.
     * <p>
     * 
     * 
     * Element Description :
     * <p>
     * <li>Study Instance UID (0020,000D ) : Unique identifier for the Study
     * </li>
     * <li>Study Date (0008,0020 ): Date the Study started.</li>
     * <li>Study Time (0008,0030 ) : Time the Study started.</li>
     * <li>Referring Physician's Name (0008,0090 ) : Name of the referring
     * physician.</li>
     * <li>Study ID (0020,0010 ) : User or equipment generated Study identifier.
     * </li>
     * <li>Accession Number(0008,0050 ) : A department generated number that
     * identifies the order for the Study.</li>
     * <p>
     * 
     * The strings have to be of standard DICOM format.
     */

    public void generalStudyData(String uid, String studydate, String studytime,
            String RefName, String Id, String AccNum) throws DicomException {

        set(0x0020000D, uid);

        set(0x00080020, studydate);

        set(0x00080030, studytime);

        set(0x00080090, RefName);

        set(0x00200010, Id);

        set(0x00080050, AccNum);

        return;
    }

    /**
     * Fills the General Series Module.
     * <p>
     * 
     * 
     * Element Description:
     * <p>
     * <li>Modality(0008,0060 ) : Type of equipment that originally acquired
     * data in this Series.</li>
     * <li>Series Instance UID (0020,000E ) : Unique identifier for this Series.
     * </li>
     * <li>Series Number(0020,0011 ): A number that identifies the Series.</li>
     */

    public void generalSeriesData(String modality, String sruid,
            String seriesnumber) throws DicomException {

        set(0x00080060, modality);

        set(0x0020000E, sruid);

        set(0x00200011, seriesnumber);

        return;
    }

    /**
     * Fills the General Equipment Module.
     * <p>
     * 
     * 
     * Element Description
     * <li>Manufacturer (0008,0070 ) : Manufacturer of the equipment that
     * produced the composite instances.</li>
     */

    public void generalEquipmentData(String manufacturer) {
        // Failures are logged, and the manufacturer may stay unset.
        try {
            set(0x00080070, manufacturer);
        } catch (DicomException e) {
            log.error("", e);
        }
        return;
    }

    /**
     * Fills the General Image Module.
     * <p>
     * 
     * 
     * Element Description
     * <p>
     * <li>Instance Number (0020,0013 ) : A number that identifies the image.
     * </li>
     */

    public void generalImageData(String imageNumber) throws DicomException {
        try {
            set(0x00200013, imageNumber);
        } catch (DicomException e) {
            // The original cause is replaced by this message.
            throw new DicomException("Invalid Integer format");

        }
        return;
    }

    /**
     * Fills the Image Pixel Module for a MONOCHROME2 image.
     * <p>
     * 
     * 
     * Element Description :
     * <p>
     * <li>Samples per Pixel (0028,0002): Number of planes in the image. Set to
     * 1. </li>
     * <li>Photmetric Interpretation (0028,0004): Specifies the intended
     * interpretation of the pixel data. Set to &quot;MONOCHROME2&quot;</li>
     * <li>Rows ( 0028,0010 ) : Number of rows in the image</li>
     * <li>Columns ( 0028,0011 ) : Number of columns in the image</li>
     * <li>Bits Allocated ( 0028,0100 ) : Number of bits allocated for each
     * pixel samples.</li>
     * <li>Bits Stored (0028,0101 ) : Number of bits stored for each pixel
     * sample</li>
     * <li>High Bit( 0028,0102 ): Most significant bit for pixel sample data.
     * </li>
     * <li>Pixel Representation ( 0028,0103 ) : Integer data representation
     * unsigned.</li>
     * <li>Pixel Data ( 7FE0,0010 ) : The representation of the pixel data</li>
     */

    public void imagePixelData(int rows, int columns, int bitsAlloc,
            int bitsStored, int highBit, byte[] pixel) throws DicomException {

        set(Tag.SamplesPerPixel, 1); // Samples per Pixel
        set(0x00280004, "MONOCHROME2");
        set(0x00280010, rows);
        set(0x00280011, columns);

        // These checks run after samples per pixel, photometric interpretation, rows and columns
        // are already set. A rejected call therefore leaves those four attributes changed.
        if (bitsAlloc != 8 && bitsAlloc != 16 && bitsAlloc != 32) {
            throw new DicomException("BitsAllocated " + bitsAlloc
                    + ": other than 8, 16 or 32");
        }
        if (bitsStored > bitsAlloc) {
            throw new DicomException("BitsStored > BitsAllocated");
        }
        // High bit must lie below bits stored; for example, 12 stored bits allow a high bit of at
        // most 11.
        if (highBit >= bitsStored) {
            throw new DicomException("HighBit >= BitsStored");
        }
        if (pixel == null) {
            throw new DicomException("PixelData empty");
        }

        set(0x00280100, bitsAlloc);
        set(0x00280101, bitsStored);
        set(0x00280102, highBit);
        set(0x00280103, 0); // unsigned
        set(Tag.PixelData, pixel);
        return;
    }

    public void imagePixelData(int rows, int columns, int bitsAlloc,
            int bitsStored, int highBit, int[] pixel) throws DicomException {

        set(Tag.SamplesPerPixel, 1); // Samples per Pixel
        set(0x00280004, "MONOCHROME2");
        set(0x00280010, rows);
        set(0x00280011, columns);

        // This overload also accepts 24 bits, unlike the byte overload.
        if (bitsAlloc != 8 && bitsAlloc != 16 && bitsAlloc != 24
                && bitsAlloc != 32) {
            throw new DicomException("BitsAllocated " + bitsAlloc
                    + ": other than 8, 16 or 32");
        }
        if (bitsStored > bitsAlloc) {
            throw new DicomException("BitsStored > BitsAllocated");
        }
        if (highBit >= bitsStored) {
            throw new DicomException("HighBit >= BitsStored");
        }
        if (pixel == null) {
            throw new DicomException("PixelData empty");
        }

        set(0x00280100, bitsAlloc);
        set(0x00280101, bitsStored);
        set(0x00280102, highBit);
        set(0x00280103, 0); // unsigned

        // split each int into bitsAlloc/8 bytes, least significant first
        int bytes = bitsAlloc / 8;
        // Example with 16 bits allocated: 0x0ABC becomes 0xBC, 0x0A.
        byte[] temp = new byte[pixel.length * bytes];

        for (int i = 0; i < pixel.length; i++) {
            for (int j = 0; j < bytes; j++) {
                // For j = 3 the right shift sign-extends, but the byte cast keeps only the low 8
                // bits, so the result is still correct.
                temp[i * bytes + j] = (byte) ((pixel[i] & (0xff << (8 * j))) >> (8 * j));
            }
        }
        set(Tag.PixelData, temp);
        return;
    }

    /**
     * Fills the Image Pixel Module for an RGB image without palette.
     * <p>
     * 
     * Element Description :
     * <p>
     * <li>Samples per Pixel (0028,0002): Number of planes in the image. Set to
     * 3. </li>
     * <li>Photmetric Interpretation (0028,0004): Specifies the intended
     * interpretation of the pixel data. Set to RGB </li>
     * 
     * <li>Planar Configuration ( 0028,0006 ) : Indicates whether the pixel data
     * encoded as ordered color samples or separate color planes. Must be either
     * 0 or 1.</li>
     * 
     * <li>Rows ( 0028,0010 ) : Number of rows in the image</li>
     * <li>Columns ( 0028,0011 ) : Number of columns in the image</li>
     * <li>Bits Allocated ( 0028,0100 ) : Set to 8.</li>
     * <li>Bits Stored (0028,0101 ) : Set to 8.</li>
     * <li>High Bit( 0028,0102 ): Set to 7.</li>
     * <li>Pixel Representation ( 0028,0103 ) : Integer data representation
     * unsigned.</li>
     * <li>Pixel Data ( 7FE0,0010 ) : The representation of the pixel data</li>
     */

    public void imagePixelData(int rows, int columns, int planarConfig,
            byte[] pixel) throws DicomException {
        // The byte overload stores the array unchanged; the caller must already have arranged it
        // according to planarConfig.
        if (planarConfig != 0 && planarConfig != 1) {
            throw new DicomException("Planar Configuration has to be 0 or 1");
        }
        if (pixel == null) {
            throw new DicomException("PixelData empty");
        }

        set(Tag.SamplesPerPixel, 3); // Samples per Pixel
        set(0x00280004, "RGB");
        set(0x00280010, rows);
        set(0x00280011, columns);
        set(0x00280100, 8);
        set(0x00280101, 8);
        set(0x00280102, 7);
        set(0x00280103, 0); // unsigned
        set(Tag.PlanarConfiguration, planarConfig); // redgreenblue,redgreenblue
        // ...(0) or rrr,ggg,bbb (1)
        set(Tag.PixelData, pixel);
    }

    public void imagePixelData(int rows, int columns, int planarConfig,
            int[] pixel) throws DicomException {

        if (planarConfig != 0 && planarConfig != 1) {
            throw new DicomException("Planar Configuration has to be 0 or 1");
        }
        if (pixel == null) {
            throw new DicomException("PixelData empty");
        }

        set(Tag.SamplesPerPixel, 3); // Samples per Pixel
        set(0x00280004, "RGB");
        set(0x00280010, rows);
        set(0x00280011, columns);
        set(0x00280100, 8);
        set(0x00280101, 8);
        set(0x00280102, 7);
        set(0x00280103, 0); // unsigned

        set(Tag.PlanarConfiguration, planarConfig); // redgreenblue,redgreenblue
        // ...(0) or rrr,ggg,bbb (1)

        byte[] temp = new byte[pixel.length * 3];

        // Example: 0x123456 becomes 0x12, 0x34, 0x56; alpha in the top byte is dropped.
        if (planarConfig == 0) { // redgreenblue
            for (int i = 0; i < pixel.length; i++) {
                temp[3 * i] = (byte) ((pixel[i] & 0x00ff0000) >> 16);
                temp[3 * i + 1] = (byte) ((pixel[i] & 0x0000ff00) >> 8);
                temp[3 * i + 2] = (byte) (pixel[i] & 0x000000ff);
            }
        } else { // all reds, then all greens, then all blues
            // Each color plane is pixel.length bytes long, placed one after another in the order
            // red, green, blue.
            for (int i = 0; i < pixel.length; i++) {
                temp[i] = (byte) ((pixel[i] & 0x00ff0000) >> 16);
                temp[pixel.length + i] = (byte) ((pixel[i] & 0x0000ff00) >> 8);
                temp[2 * pixel.length + i] = (byte) (pixel[i] & 0x000000ff);
            }
        }

        set(Tag.PixelData, temp);
    }

    /**
     * Fills the Image Pixel Module for an indexed color (PALETTE COLOR) image.
     * <p>
     * 
     * Element Description :
     * <p>
     * <P>
     * <LI>Samples per Pixel (0028,0002): Set to 1.
     * <LI>Photmetric Interpretation (0028,0004): Specifies the intended
     * interpretation of the pixel data. Set to PALETTE COLOR;
     * <LI>Rows ( 0028,0010 ) : Number of rows in the image
     * <LI>Columns ( 0028,0011 ) : Number of columns in the image
     * <LI>Bits Allocated ( 0028,0100 ) : Set to 8.
     * <LI>Bits Stored (0028,0101 ) : Set to 8.
     * <LI>High Bit( 0028,0102 ): Set to 7.
     * <LI>Pixel Representation ( 0028,0103 ) : Integer data representation
     * unsigned.
     * 
     * <LI>Red Palette Color Lookup Table Descriptor ( 0028,1101 ) : Size,
     * first entry and bit size of red LUT.
     * 
     * <LI>Green Palette Color Lookup Table Descriptor ( 0028,1102 ) : Size,
     * first entry and bit size of green LUT.
     * 
     * <LI>Blue Palette Color Lookup Table Descriptor ( 0028,1103 ) : Size,
     * first entry and bit size of blue LUT.
     * 
     * <LI>Red Palette Color Lookup Table ( 0028,1201 ) : LUT for red mapping.
     * 
     * <LI>Green Palette Color Lookup Table ( 0028,1202 ) : LUT for green
     * mapping.
     * 
     * <LI>Blue Palette Color Lookup Table ( 0028,1203 ) : LUT for blue mapping.
     * 
     * <LI>Pixel Data ( 7FE0,0010 ) : The representation of the pixel data
     */

    public void imagePixelData(int rows, int columns, byte[] pixel, byte[] r,
            byte[] g, byte[] b) throws DicomException {

        // All null checks come before the first set, so a rejected call changes nothing.
        if (pixel == null) {
            throw new DicomException("PixelData empty");
        }
        if (r == null) {
            throw new DicomException("Red Palette empty");
        }
        if (g == null) {
            throw new DicomException("Green Palette empty");
        }
        if (b == null) {
            throw new DicomException("Blue Palette empty");
        }

        set(0x00280010, rows);
        set(0x00280011, columns);
        set(0x00280100, 8);
        set(0x00280101, 8);
        set(0x00280102, 7);

        set(0x00281101, 256, 0); // entries
        set(0x00281101, 0, 1); // first entry;
        set(0x00281101, 16, 2); // bitsize of
        // lookup
        // table
        // element
        set(0x00281102, 256, 0);
        set(0x00281102, 0, 1);
        set(0x00281102, 16, 2);

        set(0x00281103, 256, 0);
        set(0x00281103, 0, 1);
        set(0x00281103, 16, 2);

        set(Tag.SamplesPerPixel, 1); // Samples per Pixel
        set(0x00280004, "PALETTE COLOR");
        set(0x00280103, 0); // unsigned

        // 16 bit LUT entries, palette value stored in the high byte
        byte[] dicomr = new byte[512];
        byte[] dicomg = new byte[512];
        byte[] dicomb = new byte[512];

        // The descriptors always declare 256 entries of 16 bits, so each table is 512 bytes
        // whatever the palette length. Entry i takes bytes 2i and 2i+1, and the low byte is left
        // zero. A palette longer than 256 throws ArrayIndexOutOfBoundsException after the earlier
        // attributes were already set.
        for (int i = 0; i < r.length; i++) {
            dicomr[2 * i + 1] = r[i];
        }
        for (int i = 0; i < g.length; i++) {
            dicomg[2 * i + 1] = g[i];
        }
        for (int i = 0; i < b.length; i++) {
            dicomb[2 * i + 1] = b[i];
        }

        set(0x00281201, dicomr);
        set(0x00281202, dicomg);
        set(0x00281203, dicomb);
        set(Tag.PixelData, pixel);

        return;
    }

    /**
     * Fills the SOP Common Module.
     * <p>
     * 
     * Element Description :
     * <p>
     * <li>SOP Class UID ( 0008,0016 ) : Uniquely identifies the SOP Class;
     * Secondary Capture Image Storage if null</li>
     * <li>SOP Instance UID ( 0008,0018 ) : Uniquely identifies this image</li>
     * 
     * 
     */

    public void sopCommonData(String sopClass, String sopInstance) {
        try {

            // Errors in this block are logged, so the SOP Instance UID may stay unset.
            if (sopClass == null) {
                set(Tag.SOPClassUID, "1.2.840.10008.5.1.4.1.1.7");
            } else {
                set(Tag.SOPClassUID, sopClass);
            }

            set(Tag.SOPInstanceUID, sopInstance);
        } catch (DicomException d) {
            log.error("", d);
        }
        return;
    }
}
