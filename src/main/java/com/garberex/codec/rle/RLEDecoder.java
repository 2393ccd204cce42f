/*
 * Decodes a run-length-coded frame. It reads a 64-byte header with a little-endian segment count
 * (0..15) and 15 segment offsets. It then decodes each segment into one byte lane of the output,
 * either interleaved per pixel or as whole planes. setDimension must be called before read.
 */
package com.garberex.codec.rle;

import java.io.IOException;
import java.io.InputStream;

public class RLEDecoder {
	private int width = 0;
	private int height = 0;
	/**
	 * Stays 0 until setDimension updates it.
	 */
	private int len = width * height;
	private int nsegs;
	private int[] offsets;
	/**
	 * Bytes consumed so far, used to skip forward to segment offsets.
	 */
	private long streamOffset = 0;
	
	// Whether segments with more than two planes are decoded interleaved per pixel
	// ([r,g,b],[r,g,b]...) or stored plane after plane.
	private boolean colorbypixel = true;
	
	public void setDimension(int width, int height) {
		this.width = width;
		this.height = height;
		len = width * height;
	}
	
	public boolean isColorbypixel() {
		return colorbypixel;
	}
	
	public void setColorbypixel(boolean colorbypixel) {
		this.colorbypixel = colorbypixel;
	}

	public byte[] read(InputStream in) throws IOException {
		processHeader(in);
		byte[] buf = new byte[width*height*nsegs];
		if (nsegs == 1) {
			decodeBytes(0, in, buf, 0, true);
		} else if (nsegs == 2) {
			// The first segment fills the odd bytes and the second the even bytes, so each pair
			// forms a little-endian 16-bit sample.
			decodeBytes(0, in, buf, 1, true);
			decodeBytes(1, in, buf, 0, true);
		} else {
			for (int i = 0; i < nsegs; i++) {
				decodeBytes(i, in, buf, i, colorbypixel);
			}
		}
		return buf;
	}
	
	public void processHeader(InputStream in) throws IOException {
		nsegs = get4bytes(in);
		if (nsegs < 0 || nsegs > 15) {
			throw new IOException("Invalid number of RLE segments: " + nsegs);
		}
		offsets = new int[15];
		for (int i = 0; i < 15; i++) {
			offsets[i] = get4bytes(in);
		}
		streamOffset += 64;
	}
	
	private byte [] decodeBytes (int segment, InputStream in, byte[] buf, int segmentOffset, boolean packed)
		throws IOException
	{
		// Skip forward to the start of the segment if necessary.
		if (streamOffset < offsets[segment]) {
			// skip may skip fewer bytes than asked, so only what was skipped is added.
			long skipped = in.skip((offsets[segment] & 0xffffffffl) - streamOffset);
			streamOffset += skipped;
		}
		
		int count = 0;
		int i = 0;
		byte b, b2;
		int nofpixels = width*height;
		while(count < len) {
			b = readByte(in);
			// 0..127 copies the next b+1 bytes, -1..-127 repeats the next byte 1-b times, and -128
			// is passed over.
			if ((b >= 0) && (b <= 127)) {
				for (i=0;i<b+1;i++) {
					if (count<len) {
						// With nsegs 3, count 2 and segment 1, the packed index is 7 and the
						// planar index is 2+width*height.
						buf[(packed) ? count*nsegs+segmentOffset : count+segmentOffset*nofpixels] = readByte(in);
						count++;
					}
				}
			} else if ((b <= -1) && (b >= -127)) {
				b2 = readByte(in);
				for (i=0;i<-b+1;i++) {
					if (count<len) {
						buf[(packed) ? count*nsegs+segmentOffset : count+segmentOffset*nofpixels] = b2;
						count++;
					}
				}
			}
		}
		
		return (buf);
	}
	
	private byte readByte(InputStream in) throws IOException {
		int v = in.read();
		if (v < 0) {
			throw new IOException("Unexpected end of RLE stream");
		}
		byte b = (byte)v;
		streamOffset++;
		return b;
	}
	
	private static int get4bytes (InputStream in)
			throws IOException 
		{
			int i;
			i = in.read();
			i += in.read() << 8;
			i += in.read() << 16;
			i += in.read() << 24;
			return i;
		}
}
