package com.garberex.codec.jpeg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class HuffmanTableReader { // DHT

	public HuffmanTableReader() {
	}
    private List tables = new ArrayList();
	public HuffmanTable[] getTables() {
		return (HuffmanTable[]) tables.toArray(new HuffmanTable[tables.size()]);
	}

	/**
	 * Find Huffman Tables for Jpeg decoding.
	 * 
	 * @param bytecounter
	 *            indicates position in buffer
	 * @return the new position in buffer
	 */
	public int read(byte[] inbuffer, int bytecounter) throws IOException {
		int seglength = 0;
		int readtablelength = 0;
		int read = 0;

		// msb: most significant byte (= MSB)
		// lsb: least significant byte (= LSB)

		// `Huffman table definition segment'
		// 0xff , 0xc4
		//
		// Lf should be 2 + (17 + Ljt1) + ... + (17 + Ljtm)

		// B.2.4.2 Huffman table-specification syntax

		// high byte = lf : segment length
		seglength = (inbuffer[bytecounter++] & 0xFF) << 8;
		// low byte = lf : segment length
		seglength += inbuffer[bytecounter++] & 0xFF;

		// Keep track of the length of the huffmantable that is to be read
		readtablelength = seglength - 2; // size of field length is 2 char's

		while (readtablelength > 0) { // maybe there are more huffmantables to
									  // be read

			HuffmanTable ht = new HuffmanTable();
			read = ht.read(inbuffer, bytecounter);

			bytecounter += read; // add bytes read to next position
			readtablelength -= read; // subtract number of bytes read to
									  // determine amount of bytes to read

			tables.add(ht);
		}

		return bytecounter;
	} // end of method
	
} // end of class
