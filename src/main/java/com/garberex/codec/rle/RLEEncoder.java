package com.garberex.codec.rle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RLEEncoder {
	// Maximum length of a literal sequence or of a run.
	private final static int MAXLEN = 128;
	
	public byte [] write (InputStream in) throws IOException {
		throw new UnsupportedOperationException();
	}
	
	public byte[] encodeBytes (InputStream in) {
		int curbyte = 0;
		int runbyte = 0;
		int seqlen = 0; // length of the pending literal sequence
		int runlen = 0;
		byte[] seq = new byte[MAXLEN];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (true) {
			// Read pixel value.
			try {
				curbyte = in.read();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

			if (curbyte == -1) {
				// End of input: flush the pending sequence and run.
				if (seqlen > 0) {
					out.write(seqlen-1);
					out.write(seq, 0, seqlen);
				}
				if (runlen > 0) {
					out.write(1-runlen);
					out.write(runbyte);
				}
				break;
			}

			// Sequence-based encoding.
			if (seqlen == 0) {
				if (runlen == 0) {
					// Record byte as a potential in-place run start.
					runbyte = curbyte;
					runlen++;
				} else {
					if (runbyte == curbyte) {
						// A continuation of an in-place run.
						runlen++;
						if (runlen == MAXLEN) {
							// End of maximum-size in-place run.
							out.write(1-runlen);
							out.write(runbyte);
							runlen = 0;
						}
					} else {
						if (runlen > 2) {
							// End of in-place run, of a sufficient size to warrant being one.
							out.write(1-runlen);
							out.write(runbyte);
							runlen = 1;
							runbyte = curbyte;
						} else {
							// A short run is moved into the literal sequence.
							for (int i = 0; i < runlen; i++) {
								seq[seqlen++] = (byte)runbyte;
								if (seqlen == MAXLEN) {
									// Sequence is full.
									out.write(seqlen-1);
									out.write(seq, 0, seqlen);
									seqlen = 0;
								}
							}
							// Then continue the literal sequence with the current byte.
							runlen = 0;
							seq[seqlen++] = (byte)curbyte;
							if (seqlen == MAXLEN) {
								// Sequence is full.
								out.write(seqlen-1);
								out.write(seq, 0, seqlen);
								seqlen = 0;
							}
						}
					}
				}
				// RepBytes mode.
			} else {
				if (runlen == 0) {
					if (seq[seqlen-1] == curbyte) {
						// Found start of in-place run.
						runbyte = curbyte;
						runlen = 2;
						seqlen--;
					} else {
						// Continue sequence.
						seq[seqlen++] = (byte)curbyte;
						if (seqlen == MAXLEN) {
							out.write(seqlen-1);
							out.write(seq, 0, seqlen);
							seqlen = 0;
						}
					}
				} else {
					// We are currently part of an in-place run.
					if (curbyte == runbyte) {
						// Extend run.
						runlen++;

						if (runlen == MAXLEN) {
							// Write current sequence and run out.
							out.write(seqlen-1);
							out.write(seq, 0, seqlen);
							out.write(1-runlen);
							out.write(runbyte);
							runlen = 0;
							seqlen = 0;
						}
					} else {
						// End run, and start sequence again.
						out.write(seqlen-1);
						out.write(seq, 0, seqlen);
						out.write(1-runlen);
						out.write(runbyte);
						seqlen = 0;
						runlen = 1;
						runbyte = curbyte;
					}
				}
			}
		}
		return out.toByteArray();
		
	}
}
