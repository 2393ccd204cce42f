/*
 * Reads the image-describing attributes of a DicomObject once, in the constructor, checks them,
 * and keeps them in fields that the getters return. The transfer syntax comes from the file meta
 * information and falls back to Implicit VR Little Endian. Required attributes go through
 * checkNull, which throws IllegalValueException when a value is absent. The photometric
 * interpretation is decoded first because it selects the next step: palette color images get three
 * 256-entry byte palettes from initPalette, and monochrome images get their rescale and window
 * values.
 */
package com.garberex.dicom.image;

import com.garberex.dicom.DDict;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.Tag;
import com.garberex.dicom.TransferSyntax;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.data.PaletteColorLUT;
import com.garberex.dicom.data.PixelRepresentation;
import com.garberex.log.JdtLogger;

/**
 * Loads the attributes of the DicomObject needed to operate some
 * DicomImage function and check their integrity
 *    
 */
public class DicomImageInfo
{
    /**
     * Codes that initPhotometricIntepretation assigns to photometricInterpretation, one per
     * accepted Photometric Interpretation string.
     */
    public static final int MONOCHROME1  = 0;
    public static final int MONOCHROME2  = 1;
    public static final int PALETTE_COLOR  = 2;
    public static final int RGB  = 3;
    public static final int HSV = 4;
    public static final int ARGB = 5;
    public static final int CMYK = 6;
    
	public static final int YBR_FULL = 7;
    public static final int YBR_FULL_422 = 8;

	public static final int YBR_PARTIAL_422 = 9;
	public static final int YBR_PARTIAL_420 = 10;
	public static final int YBR_ICT = 11;
     
    /**
     * Only these two Planar Configuration values are accepted, and only when samplesPerPixel is
     * above 1.
     */
    public static final int COLOR_BY_PIXEL = 0;
    public static final int COLOR_BY_PLANE = 1;
    
    public static final int PR_UNSIGNEDINT = 0;
    public static final int PR_TWOSCOMPLEMENT = 1;
    
    protected int photometricInterpretation;
    protected int bitsStored;
    protected int bitsAllocated;
    protected int highBit;
    protected int samplesPerPixel;
    /**
     * Not read when samplesPerPixel is 1, so it keeps its default of 0, which equals
     * COLOR_BY_PIXEL.
     */
    protected int planarConfiguration;
    protected int pixelRepresentation;
    /**
     * Set only for PALETTE_COLOR images and null otherwise.
     */
    protected byte[] palette_red;
    protected byte[] palette_green;
    protected byte[] palette_blue;
    /**
     * Null unless the image is monochrome; monochrome images without both window attributes get
     * empty arrays.
     */
    protected float[] windowWidths;
    protected float[] windowCenters;
    /**
     * Left at 0 for images that are not monochrome, because only the monochrome branch assigns
     * these.
     */
    protected float rescaleSlope;
    protected float rescaleIntercept;
    protected int width, height, frames;
    protected boolean hasRescale=false;
    /**
     * Transfer syntax constant taken from the UID table entry, not the UID string.
     */
    protected int ts;
    
    protected JdtLogger log=Jdt.getJdtLoggerFactory().getJdtLogger(DicomImageInfo.class);
    
    /**
     * Construct an DicomImageInfo from an DicomObject
     * @param dcm DicomObject with image attributes
     * @throws IllegalValueException if their is an inconsistency in
     * the attributes.(such as the value for a Value Field is absent)
     */
    public DicomImageInfo( DicomObject dcm ) throws IllegalValueException {
    	/* ts: (0002,0010) Transfer Syntax UID, default Implicit VR Little Endian */
    	DicomObject fmi = dcm.getFileMetaInformation();
    	// The UID is read only when exactly one value is present; otherwise the default below
    	// applies.
    	if( fmi != null && fmi.getSize( Tag.TransferSyntaxUID ) == 1 ) {
    	    try {
				// An unknown UID becomes an IllegalValueException with the original exception kept
				// as its cause.
				ts = UID.getUIDEntry ( (String) fmi.get ( Tag.TransferSyntaxUID ) ).getConstant();
    	    } catch (UnknownUIDException ex) {
				IllegalValueException ivex = new IllegalValueException(""+ex);
				ivex.initCause(ex);
				throw ivex;
	    	}
		} else
    	    ts = TransferSyntax.ImplicitVRLittleEndian;
		/*----------------[ photometric interpretation ]---------------------------------*/
		String pi = (String) checkNull( dcm, 2621444 ); // (0028,0004)
		// Must run before the palette and window section, whose branch depends on the decoded
		// code.
		initPhotometricIntepretation( pi );
		
		/*-----------------[bitsAllocated, bitsStored, samplsPerPixel, rescaleSlope, etc]---------*/
		samplesPerPixel = ((Integer) checkNull( dcm, Tag.SamplesPerPixel )).intValue(); // (0028,0002)
		// Each of these lines throws IllegalValueException when its attribute has no value.
		bitsAllocated = ((Integer) checkNull( dcm, 2621696 )).intValue(); // (0028,0100)
		bitsStored = ((Integer) checkNull( dcm, 2621697 )).intValue(); // (0028,0101)
		highBit = ((Integer) checkNull( dcm, 2621698 )).intValue(); // (0028,0102)
		width = ((Integer) checkNull( dcm, 2621457 )).intValue(); // (0028,0011) Columns
		height = ((Integer) checkNull( dcm, 2621456 )).intValue(); // (0028,0010) Rows
		// (0028,0008) Number of Frames
		if( dcm.getSize(2621448) < 1 ) 
		    frames = 1;
		else frames = ((Integer) dcm.get( 2621448 )).intValue();
		// Read before initPalette, which passes it to PaletteColorLUT when expanding segmented
		// data.
		pixelRepresentation = ((Integer)checkNull( dcm, 2621699 )).intValue(); // (0028,0103)
		if( samplesPerPixel > 1 ) {
		    // A value such as 2 is rejected here rather than left for the pixel code to misread.
		    planarConfiguration = ((Integer)checkNull( dcm, Tag.PlanarConfiguration )).intValue(); // (0028,0006)
		    if( planarConfiguration != COLOR_BY_PIXEL && 
			planarConfiguration != COLOR_BY_PLANE ) 
			throw new IllegalValueException("Illegal Value for Planar Configuration: " + 
							planarConfiguration);
		}
		/*----------------[ grab all palette ]-------------------------*/
		/* (0028,120x) LUT data, (0028,122x) segmented LUT data, (0028,110x) LUT descriptor */
		if( photometricInterpretation == PALETTE_COLOR ) {
		    // Requires bitsAllocated to be set already, because initPalette accepts only 8.
		    palette_red = initPalette( dcm, 2626049, 
					       2626081, 
					       2625793 );
		    palette_green = initPalette( dcm, 2626050, 
						 2626082,
						 2625794 );
		    palette_blue = initPalette( dcm, 2626051, 
						2626083,
						2625795 );
		}
		/*------------------[ Window Width/Center and rescale intercept/slope]---------------*/
		else 
		    if( photometricInterpretation == MONOCHROME1 ||
			photometricInterpretation == MONOCHROME2 ) {
			/* Rescale slope (0028,1053) / intercept (0028,1052) */
			if(dcm.getSize(2625619)>0 && dcm.getSize(2625618)>0) {
			    try {
			    	// If getS throws, any value parsed before the failure is kept and the other
			    	// stays 0.
			    	rescaleSlope = Float.parseFloat(dcm.getS(2625619));
				rescaleIntercept = Float.parseFloat(dcm.getS(2625618));
			    }
                            catch (DicomException ex) {
                                log.warn("DicomException while obtaining rescaleSlope and rescaleIntercept from DicomObject",ex);
			    }
                            // A slope of 0 would map every pixel to the intercept, so it is
                            // replaced by 1; this also covers a slope left at 0 by the failure
                            // above. hasRescale is still set to true in that case.
                            if(rescaleSlope==0) rescaleSlope=1;
                            hasRescale=true;
			}
			else {
			    // With either attribute absent, the identity mapping is used: value * 1 + 0.
			    rescaleSlope = 1;
			    rescaleIntercept = 0;
                            hasRescale=false;
			}
			/*Window Center (0028,1050) / Width (0028,1051)*/
			int size_wc =  dcm.getSize(2625616);
			int size_ww = dcm.getSize(2625617);
			if( size_wc > 0 && size_ww > 0 ) {
			    // Both arrays take the larger count, so 2 centers and 1 width give two entries
			    // each, with windowWidths[1] left at 0.
			    windowWidths  = new float[Math.max(size_wc,size_ww)]; 
			    windowCenters = new float[Math.max(size_wc,size_ww)];
			    for(int i=0;i<size_wc;i++){
				try {
				    // A value that cannot be read is logged and left at 0, so the indexes stay
				    // aligned with the attribute's values.
				    windowCenters[i] = Float.parseFloat(dcm.getS(2625616,i));
				}
				catch(DicomException ex){
				    log.error("", ex);
				}
			    }
			    for(int i=0;i<size_ww;i++){
				try {
				    windowWidths [i] = Float.parseFloat(dcm.getS(2625617,i));
				}
				catch(DicomException ex){
				    log.error("", ex);
				}
			    }
			}
			else  {
			    // Empty arrays rather than null, so callers on monochrome images can test the
			    // length.
			    windowWidths  = new float[0]; 
			    windowCenters = new float[0];
			}
		    }
    }
    
    /**
     * Get Photometric Interpretation
     */
    public int getPhotometricInterpretation() {
	return photometricInterpretation;
    }
    
    /**
     * Get Planar Configuration
     */
    public int getPlanarConfiguration() {
	return planarConfiguration;
    }

    /**
     * Get Pixel Representation
     */
    public int getPixelRepresentation() {
	return pixelRepresentation;
    }
    
	/**
	 * Get Bits Allocated
	 */
	public int getBitsAllocated() {
		return bitsAllocated;
	}

	/**
	 * Get Bits Stored
	 */
	public int getBitsStored() {
		return bitsStored;
	}

	/**
	 * Get High Bit
	 */
	public int getHighBit() {
		return highBit;
	}
	
	/**
	 * Get Samples Per Pixel
	 */
	public int getSamplesPerPixel() {
		return samplesPerPixel;
	}

	/**
	 * Get palette red
	 */
	public byte[] getPaletteRed() {
		// Null unless the image is PALETTE_COLOR.
		return palette_red;
	}
    /**
     * Get palette green
     */
    public byte[] getPaletteGreen() {
	return palette_green;
    }
    /**
     * Get palette blue
     */
    public byte[] getPaletteBlue() {
	return palette_blue;
    }
    
    /**
     * Get the window center of the image
     */
    public float[] getWindowCenters() {
	// Null for images that are neither monochrome nor palette color, and also for palette color
	// images.
	return windowCenters;
    }
    
    /**
     * Get the window width of the image
     */
    public float[] getWindowWidths() {
	return windowWidths;
    }
    
    /**
     * Get the slope for Rescale Intercept/Slope linear function
     */    
	public float getRescaleSlope() {
		// 0 for images that are not monochrome, since it is assigned only in the monochrome
		// branch.
		return rescaleSlope;
	}
    
    /**
     * Get the intercept for Rescale Intercept/Slope linear function
     */
	public float getRescaleIntercept() {
		return rescaleIntercept;
	}
    
    /**
     * Return true if rescale slope and rescale intercept are present
     */
	public boolean hasRescale() {
		return hasRescale;
	}
    
    /**
     * Get the width of the image (in pixels)
     */
    public int getWidth() {
	return width;
    }
    
    /**
     * Get the height of the image (in pixels)
     */    
    public int getHeight() {
	return height;
    }
    
    /**
     * Get the number of frames of the image
     * (1 for monoframe images)
     */
    public int getFrames() {
	// 1 when Number of Frames is absent.
	return frames;
    }                                            
    
    /**
     * Get the TransferSyntax UID Constant of the image
     * @return Transfer Syntax UID
     */
    public int getTransferSyntax() {
    	return ts;
    }
    
    /*-------------------------------------[ private dynamic methods  ]--------------------------------------------------------------*/
    
    private Object checkNull( DicomObject dcm, int tag ) throws IllegalValueException {
	// Reads the first value of the attribute.
	return checkNull( dcm, tag, 0 );
    }
    
    private Object checkNull( DicomObject dcm, int tag, int idx )throws IllegalValueException {
	// Too few values and a stored null both give the same message; the size test comes first so
	// that get is never asked for an index that does not exist.
	if( dcm.getSize( tag ) <= idx )
	    throw new IllegalValueException( "value for " + DDict.getDescription(tag)
						+ "missing");
	Object obj = dcm.get( tag, idx );
	if( obj == null )
	    throw new IllegalValueException( "value for " + DDict.getDescription(tag)
						+ "missing");
	else return obj;
    }

    /**
     * Matching is exact and case-sensitive, and any other string throws.
     */
    private void initPhotometricIntepretation( String s )throws IllegalValueException {
		if( s.equals("MONOCHROME1") )
		    photometricInterpretation = MONOCHROME1;
		else 
		    if( s.equals("MONOCHROME2") )
			photometricInterpretation = MONOCHROME2;
		    else 
			if( s.equals("PALETTE COLOR") )
			    photometricInterpretation = PALETTE_COLOR;
			else
			    if( s.equals("RGB") )
				photometricInterpretation = RGB;
			    else
				if( s.equals("HSV") )
				photometricInterpretation = HSV;
				    else
					if( s.equals("ARGB") )
					    photometricInterpretation = ARGB;
					else
					    if( s.equals("CMYK") )
						photometricInterpretation = CMYK;
					else
					    if( s.equals("YBR_FULL") )
						photometricInterpretation = YBR_FULL;
					else
					    if( s.equals("YBR_FULL_422") )
						photometricInterpretation = YBR_FULL_422;
					else
					    if( s.equals("YBR_PARTIAL_422") )
						photometricInterpretation = YBR_PARTIAL_422;
					else
					    if( s.equals("YBR_PARTIAL_420") )
						photometricInterpretation = YBR_PARTIAL_420;
					else
					    if( s.equals("YBR_ICT") )
						photometricInterpretation = YBR_ICT;
					else throw new IllegalValueException("Unknown photometric intepretation value: "+ s);
    }
    
    /**
     * Builds one 256-entry channel. Descriptor value 0 is the entry count, value 1 is the first
     * pixel value mapped, and the LUT data comes either from the plain data attribute or from
     * expanding the segmented one.
     */
    private byte[] initPalette( DicomObject dcm, int lutDataTag, int segmentedLutDataTag, int lutDescriptorTag ) throws IllegalValueException {
	int firstvalue = -1;
	int lastvalue = -1;
	byte[] lutData = null;
	// Descriptor values 0 and 1 are used below, and value 2 must exist but is ignored.
	int entries = ((Integer)checkNull( dcm, lutDescriptorTag, 0 )).intValue();
	int firstpixel = ((Integer)checkNull( dcm, lutDescriptorTag, 1 )).intValue();
	// the third descriptor value is only required to be present
	((Integer)checkNull( dcm, lutDescriptorTag, 2 )).intValue();
	byte[] palette;

	/*---------------[ find the lutdata ]-------------------------*/
	if( dcm.getSize( lutDataTag ) > 0 ) 
	    try {
		// Plain LUT data is taken as raw bytes and read below as little-endian 16-bit words.
		lutData = dcm.getBytes( lutDataTag, 0 );
	    }
	    catch( DicomException ex ) {
		throw new IllegalValueException(""+ex);
	    }
	else 
	    if ( dcm.getSize( segmentedLutDataTag ) > 0 )
		try {
		    /* expand the segments to plain entries, stored as the little endian words read below */
		    int[] entryValues = new PaletteColorLUT( PixelRepresentation.get( pixelRepresentation ), dcm,
							      lutDescriptorTag, lutDataTag, segmentedLutDataTag ).getData();
		    // Each expanded entry is packed low byte first, so both sources are decoded by the
		    // same loop; bits above 16 are dropped.
		    lutData = new byte[2*entryValues.length];
		    for( int j=0; j < entryValues.length; ++j ) {
			lutData[2*j] = (byte) entryValues[j];
			lutData[2*j+1] = (byte) (entryValues[j] >> 8);
		    }
		}
		catch( DicomException ex ) {
		    throw new IllegalValueException(""+ex);
		}
	    else  throw new IllegalValueException("value for " + DDict.getDescription(lutDataTag) + " or " +
						  DDict.getDescription(segmentedLutDataTag) + " missing");
	
	/*---------------[ build the palette ]-------------------------*/
	firstvalue = (lutData[0]&0xFF) + ((lutData[1]&0xFF) << 8);
	// The last 16-bit word fills the palette entries above the mapped range.
	lastvalue = (lutData[lutData.length-2]&0xFF) + ((lutData[lutData.length-1]&0xFF) << 8);
	// Only 8-bit pixels are supported, which is why the palette has 256 entries.
	if( bitsAllocated == 8 ) {
	    palette = new byte[256];
	    // The mapped range must fit in 256 entries and in the data: with firstpixel 100 and 200
	    // entries, 200 > 256 - 100 = 156, so it throws.
	    if( firstpixel < 0 || firstpixel > palette.length || entries < 0 ||
		entries > palette.length - firstpixel || lutData.length < 2 ||
		2*entries > lutData.length )
		throw new IllegalValueException("Illegal value for " + DDict.getDescription(lutDescriptorTag)
						+ ": " + entries + ", " + firstpixel);
	    // Entries below firstpixel take the high byte of the first LUT word.
	    for( int j=0; j < firstpixel; ++j ) 
		palette[j] = (byte)(firstvalue >> 8); 
	    for( int j=0; j < entries; ++j ) {
		// Keeping only the high byte scales 16 bits to 8, so the word 0xABCD becomes 0xAB.
		int palentry = (lutData[2*j]&0xFF) + ((lutData[2*j+1]&0xFF) << 8);
		palette[firstpixel+j] = (byte) (palentry >> 8);
	    }
	    // With firstpixel 16 and 224 entries, indexes 16 to 239 come from the data and indexes 240
	    // to 255 come from lastvalue.
	    for( int j = firstpixel + entries; j < palette.length; ++j )
		palette[j] = (byte) (lastvalue >> 8);
	    return palette;
	}
	else 
	    throw new IllegalValueException("Unsupported Bits Allocated value for palette color image: " + bitsAllocated );
		
    }

}
