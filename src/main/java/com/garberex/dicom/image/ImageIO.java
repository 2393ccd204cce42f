package com.garberex.dicom.image;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.Tag;
import com.garberex.dicom.TransferSyntax;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.codec.Compression;
import com.garberex.log.JdtLogger;

import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageIO {

    protected JdtLogger log=Jdt.getJdtLoggerFactory().getJdtLogger(ImageIO.class);
    
    DicomImage dcm;
    int w,h,ba,bs,frames,max,pc,mask,pr;
    String pi;
    boolean decode = false;
    int encoding;

    void setEncoding(int ts) {
	switch( ts ) {
	// uncompressed transfer syntaxes map to encoding 0
	case TransferSyntax.ImplicitVRLittleEndian:
	case TransferSyntax.ExplicitVRLittleEndian:
	case TransferSyntax.ExplicitVRBigEndian:
	    encoding = 0;
	    break;
	default:
	    encoding = ts;
	    break;
	}
    }

    /**
     * Returns a given frame.
     *
     * @param j frame number.
     *
     * @return an <code>Object</code> value.
     * 
     */
    Object getPixels(int j) {
			
	if( encoding != 0 ) {
	    try {
				// (7FE0,0010) Pixel Data, fragment j+1
				return Compression.decompressFrame( encoding, (byte []) dcm.get(Tag.PixelData, j+1), w, h );
			}
			catch( DicomException e ) {
			    log.error("",e);
				return null;
			} catch (IOException io) {
				return null;
			}
		}
		
		/* get bytes from Byte Array*/
		
		byte[] b_pix;
		if( frames == 1 ) 
	    b_pix = (byte[]) dcm.get(Tag.PixelData);
		else if( ba > 8 ) {
	    b_pix = new byte[w*h*ba/8];
	    System.arraycopy( dcm.get(Tag.PixelData), (w*h*j*ba)/8, b_pix, 0, (w*h*ba)/8 );
		}
		else if( pi.equals("RGB")) {
	    b_pix = new byte[w*h*3];
	    System.arraycopy( dcm.get(Tag.PixelData), w*h*j*3, b_pix, 0, w*h*3 );
		}
		else {
	    b_pix = new byte[w*h];
	    System.arraycopy( dcm.get(Tag.PixelData), w*h*j, b_pix, 0, w*h );
		}
		
		if( pi.equals("PALETTE COLOR") )
	    return b_pix;
		else if (pi.startsWith("MONOCHROME")) {
	    if( ba == 8 ) 
				return b_pix;
	    else if( ba==16 ) {
				int i_pix[] = new int[w*h];
				if( pr==1 ) {//two's complement
		    	for( int i=0; i<w*h; ++i ) {
						i_pix[i] = ImageUtils.unsign(b_pix[2*i]);
						i_pix[i] += (b_pix[2*i+1]<<8)+32768;
						i_pix[i] &= mask;
		    	}
				}
				else {
		    	for( int i=0; i<w*h; ++i ) {
						i_pix[i] = ImageUtils.unsign(b_pix[2*i]);
						i_pix[i] += ImageUtils.unsign(b_pix[2*i+1])<<8;
						i_pix[i] &= mask;					
		    	}
				}
				return i_pix;
	    }
	    else if( ba==24 ) {
				int i_pix[] = new int[w*h];
				for( int i=0; i<w*h; ++i ) {
		    	i_pix[i]= ImageUtils.unsign(b_pix[3*i]);
		    	i_pix[i]+= ImageUtils.unsign(b_pix[3*i+1])<<8;
		    	i_pix[i]+= ImageUtils.unsign(b_pix[3*i+2])<<16;
		    	i_pix[i]&= mask;
				}
				return i_pix;
	    }
	    else if( ba==32) {
				int i_pix[] = new int[h*w];
				for( int i=0; i<w*h; ++i ) {
		    	i_pix[i]= ImageUtils.unsign(b_pix[4*i]);
		    	i_pix[i]+= ImageUtils.unsign(b_pix[4*i+1])<<8;
		    	i_pix[i]+= ImageUtils.unsign(b_pix[4*i+2])<<16;
		    	i_pix[i]+= ImageUtils.unsign(b_pix[4*i+3])<<24;
		    	i_pix[i]&= mask;
				}
				return i_pix;	    
	    }
	    else log.error ("unhandled bits allocated: "+ba);
		}
		/*Should add CIelab color model */
		if( pi.equals("RGB")) {
	    int i_pix[] = new int[w*h];
	    if( pc == 0 ) {//colour by pixel
				for(int i=0; i<w*h; ++i ) {
		    	i_pix[i]= ImageUtils.unsign(b_pix[3*i])<<16;   // 0x00ff0000
		    	i_pix[i]+= ImageUtils.unsign(b_pix[3*i+1])<<8; // 0x0000ff00
		    	i_pix[i]+= ImageUtils.unsign(b_pix[3*i+2]);    // 0x000000ff
				}
	    }
	    else {//colour by plane
				for(int i=0; i<w*h; ++i ) {
		    	i_pix[i]= ImageUtils.unsign(b_pix[i])<<16;             // 0x00ff0000
		    	i_pix[i]+= ImageUtils.unsign(b_pix[w*h+i])<<8;         // 0x0000ff00
		    	i_pix[i]+= ImageUtils.unsign(b_pix[2*w*h+i]);          // 0x000000ff
		  	}
	    }
	    return i_pix;
		}
		else return null;
    }
    
    
    byte[] getPalette( int paldata, int paldesc ) throws DicomException{

		int nentries = dcm.getI(paldesc,0);
		int firstpixel = dcm.getI(paldesc,1);
		int i, palentry;
		byte[] pal = new byte[256];
		
		if( firstpixel < 0 || firstpixel > pal.length )
		    throw new DicomException("Illegal palette descriptor first pixel value: "+firstpixel);
		
		if( (i=dcm.getSize(paldata)) == 1 ) {
	    	byte[] dicompal = (byte[])dcm.get(paldata);
	    if( nentries < 0 || nentries > pal.length - firstpixel ||
		dicompal == null || dicompal.length < 2 || 2*nentries > dicompal.length )
		throw new DicomException("Illegal palette descriptor number of entries: "+nentries);
	    palentry = ImageUtils.unsign(dicompal[0]);
	    palentry += ImageUtils.unsign(dicompal[1]) << 8;
	    for( i=0; i<firstpixel; ++i ) 
				pal[i] = (byte)(palentry >> 8); 
	    for( int j=0; j<nentries; ++j ) {
				palentry = ImageUtils.unsign(dicompal[2*j]);
				palentry += ImageUtils.unsign(dicompal[2*j+1]) << 8;
				pal[j+firstpixel]=(byte)(palentry >> 8);
	    }
		}
		else {
	    if( 2*firstpixel > pal.length )
		throw new DicomException("Illegal palette descriptor first pixel value: "+firstpixel);
	    if( nentries < 0 || nentries > pal.length - firstpixel )
		throw new DicomException("Illegal palette descriptor number of entries: "+nentries);
	    palentry=dcm.getI(paldata,0);
	    for( i=0; i<firstpixel; ++i ) 
				pal[i] = (byte)(palentry >> 8); 

	    for( int j=0; j<nentries; ++j ) {
				palentry=dcm.getI(paldata,j);
				pal[j+firstpixel]=(byte)(palentry >> 8);
	    }
		}
		return pal;
    }

    int calcMax(int[] pix) {   
		int m = 0;
		for( int i=0; i < pix.length; ++i )
	    if( (pix[i] & mask) > m )
				m = pix[i] & mask;
		return m;
    }
    /**
     *  The max field in the dicom is considered to be the maximum
     *  expected pixelvalue not the maximum value really occuring
     *  in the file. The latter should be the normal object.  To save time, it
     *  is not calculated by default.
     */
    int calcMax(byte[] pix) { 
	int m = 0;
	if( ba == 8 ) 
	    m += 255;
	else
	    if( ba == 16 ) {
  	    int pixel = 0;
	    for( int i=0; i < pix.length/2; ++i ) {
			pixel =  ImageUtils.unsign(pix[2*i]);
			pixel += ImageUtils.unsign(pix[2*i+1])<<8;
			if( (pixel & mask) > m )
		    	m = pixel & mask;
	    }
	}
	    else 
		if( ba == 32 ) {
	            int pixel = 0;
		    for( int i=0; i < pix.length/4; ++i ) {
			pixel =  ImageUtils.unsign(pix[4*i]);
			pixel += ImageUtils.unsign(pix[4*i+1])<<8;
			pixel += ImageUtils.unsign(pix[4*i+2])<<16;
			pixel += ImageUtils.unsign(pix[4*i+3])<<24;
			if ((pixel & mask) > m)
			    m = pixel & mask;
		    }
		}
		return m;
    }

    /**
     * Creates a new <code>ImageIO</code> instance.
     *
     * @param d a <code>DicomImage</code> value
     */
    public ImageIO(DicomImage d) throws DicomException {
		dcm=d;
	
	w = dcm.getI(2621457);   // (0028,0011) Columns
	h = dcm.getI(2621456);   // (0028,0010) Rows
	ba = dcm.getI(2621696);  // (0028,0100) Bits Allocated
	bs = dcm.getI(2621697);  // (0028,0101) Bits Stored
	pr = dcm.getI(2621699);  // (0028,0103) Pixel Representation
	mask = (1 << bs) -1;
	pc = dcm.getI(Tag.PlanarConfiguration);  // (0028,0006) Planar Configuration
	
	
		// (0028,0004) Photometric Interpretation
		if( (pi = dcm.getS(2621444)) != null )
	    pi=pi.trim();
		
	// (0028,0008) Number of Frames
	if ( (frames = dcm.getI(2621448) ) == Integer.MAX_VALUE )
	    frames = 1;

	// (0028,0107) Largest Image Pixel Value
	if ( (max = dcm.getI(2621703) ) == Integer.MAX_VALUE )
	    max = 0;
	
	try {
	    int ts = 0;
	    String transyn = null;
	    try {
		// (0002,0010) Transfer Syntax UID
		transyn = dcm.getFileMetaInformation().getS(Tag.TransferSyntaxUID);
	    }catch( Exception e ) {
	    	transyn = null;
	    }
	    if( transyn != null )
		ts = UID.getUIDEntry ( transyn ).getConstant();
	    setEncoding ( ts );
	}
	catch( UnknownUIDException e ) {
	    throw new DicomException( "ImageIO not possible: "+e.getMessage());
	}
		
    }

    /**
     * Returns an <code>ImageProducer</code> value for slice 0 of
     * the DICOM image, creating color or grey value model and the
     * data for the producer. The image is not explicitly necessary
     * and can be used for other purposes.
     *
     * @return an <code>ImageProducer</code> value
     */
    public ImageProducer getImageProducer() throws DicomException {
	return getImageProducer(0);
    }

    /**
     * Returns an <code>ImageProducer</code> value for a given slice.
     * Maximum slice number is available by calling <code>size()</code>.
     *
     * @param i a <code>int</code> value
     * @return an <code>ImageProducer</code> value
     * @exception DicomException if an error occurs
     */
    public ImageProducer getImageProducer(int i) throws DicomException {
	ColorModel cm;
	
	if( i >= frames ) throw new DicomException("Index exceeds number of frames");

	// JPEG-encoded frames are decoded by the AWT toolkit
	if( encoding == TransferSyntax.JPEGBaseline ) {
	    return ( Toolkit.getDefaultToolkit().createImage( ( byte [] ) dcm.get( Tag.PixelData, i+1 ) ).getSource() );
	}

	Object pixels = getPixels(i);
	
	if( pixels == null )
	    throw new DicomException("Error ocurred building ImageProducer "+i );

	/*---------[ MONOCHROME 1 ]----------------------------------------------------*/

	if( pi.trim().equals("MONOCHROME1") ) {
	    if(ba == 8) {
		cm = new GrayColorModel ( 8 );		
		return new MemoryImageSource(w, h, cm, (byte[])pixels, 0, w);
	    }
	    else {
		/* check the max field in the file */
		if( max == 0 ) 
		    max = calcMax( (byte[])dcm.get( Tag.PixelData ) );
		cm = new GrayColorModel ( ba, max );
		return new MemoryImageSource(w, h, cm, (int[])pixels, 0, w);
	    }
	}

	/*---------[ MONOCHROME 2 ]----------------------------------------------------*/
	else if( pi.trim().equals("MONOCHROME2") ) {
	    if(ba == 8) {
		byte r[] = new byte[256];
		byte g[] = new byte[256];
		byte b[] = new byte[256];
		
		for( int j=0; j<256; ++j ) {
		    byte gray = (byte)(j);
		    r[j] = gray; g[j] = gray; b[j] = gray; 
		}
		IndexColorModel icm = new IndexColorModel(8, 256, r, g, b,-1); 
		return new MemoryImageSource(w, h, icm, (byte[])pixels, 0, w);
	    }
	    else {
		
		if( max == 0 ) /* check the max field in the file */
		    max = calcMax( (byte[])dcm.get( Tag.PixelData ) );
		cm = new GrayColorModel ( ba, max );
		return new MemoryImageSource(w, h, cm, (int[])pixels, 0, w);
	    }
	}
	
	/*---------[ PALETTE_COLOR ]---------------------------------------------------*/
	
	else if( pi.trim().equals("PALETTE COLOR") ) {
	    // (0028,120x) LUT data, (0028,110x) LUT descriptor
	    byte[] red = getPalette( 2626049, 
				    2625793 );
	    byte[] green = getPalette( 2626050, 
				      2625794 );
	    byte[] blue = getPalette( 2626051, 
				     2625795 );
	    cm = new IndexColorModel(8,256,red,green,blue);
	    return new MemoryImageSource(w, h, cm, (byte[])pixels, 0, w);
	}
	
	/*---------[ RGB ]-------------------------------------------------------------*/

	else if( pi.equals("RGB") ) {
	    cm = new DirectColorModel( 24, 0x00ff0000, 0x0000ff00, 0x000000ff );
	    return new MemoryImageSource(w, h, cm, (int[])pixels, 0, w);
	}
	return null;
    }

    /**
     * Returns a list containing ImageProducers for each
     * slice.
     *
     * @return a <code>List</code> value
     * @see #getImageProducer(int)
     */
    public List<ImageProducer> getImageProducers() throws DicomException {
		List<ImageProducer> ips = new ArrayList<ImageProducer>(frames);

		for( int i=0; i<frames; ++i )
	    	ips.add( getImageProducer( i ) );
		return ips;
    }

    /**
     * Set an <code>ImageProducer</code>.
     *
     * @param ip an <code>ImageProducer</code> value
     */
    public synchronized void setImageProducer(ImageProducer ip) {
	DICOMImageConsumer dic = new DICOMImageConsumer(this);
	ip.startProduction(dic);
	if( !dic.ready ) {
	    try {
		wait();
	    }
	    catch( InterruptedException e ) {			
	        log.error("",e);
	    }
	}
	ip.removeConsumer(dic);
    }

    /**
     * Get number of slices in this image.
     *
     * @return an <code>int</code> value
     */
    public int size() {
	return frames;
    }

    /**
     * Returns source <code>DicomImage</code>.
     *
     * @return a <code>DicomImage</code> value
     */
    public DicomImage getSource() {
	return dcm;
    }

    /** 
     * Returns state of image decoding. 
     */
    boolean isDecoded() {
	return decode;
    }
}
