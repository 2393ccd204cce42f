/*
 * Holds a value whose length can exceed one Java array by splitting it across several byte[]
 * chunks. Chunks are read in order, so a global position is found by subtracting chunk lengths
 * until the rest falls inside one chunk. getBytes and getStartingArrayOffset both work this way.
 * length sums the chunks on every call rather than caching a total.
 */
package com.garberex.dicom;

import java.io.Serializable;

/**
 * A ByteArray is a wrapper for a data element value for which backing byte[] arrays are used to store the actual value
 * data.
 */
public class ByteArray implements Serializable, DataElementValue {

    /**
     * Largest chunk the capacity constructor allocates; every chunk but the last gets exactly this
     * size.
     */
    public static final int MAXLENGTH_BYTEARRAY = Integer.MAX_VALUE - 9;

    private byte[][] arrays;

    public ByteArray(byte[]... arrays) {
        // disallow null arrays
        for (int i = 0; i < arrays.length; i++) {
            if (arrays[i] == null)
                throw new IllegalArgumentException("specified byte arrays must be non-null");
        }
        // The caller's outer array is kept as is, so later changes to it or its chunks show
        // through this ByteArray.
        this.arrays = arrays;
    }

    public ByteArray(long capacity) {
        // split capacity into full chunks + remaining bytes
        int numBackingArrays = (int) (capacity / MAXLENGTH_BYTEARRAY + 1);
        int lastArrayLength = (int) (capacity % MAXLENGTH_BYTEARRAY);
        this.arrays = new byte[numBackingArrays][];
        for (int i = 0; i < numBackingArrays - 1; i++)
            arrays[i] = new byte[MAXLENGTH_BYTEARRAY];
        arrays[numBackingArrays - 1] = new byte[lastArrayLength];
    }

    public long length() {
        long length = 0;
        for (int i = 0; i < arrays.length; i++)
            length += arrays[i].length;
        return length;
    }

    public int arrays() {
        return arrays.length;
    }

    public byte[] getArray(int index) {
        return arrays[index];
    }

    @Override
    public long getLength() {
        return this.length();
    }

    @Override
    public String getDescription() {
        StringBuilder sb = new StringBuilder();
        // Only the first chunk is read, so at most its first 12 bytes are shown.
        int len = this.getArray(0).length;
        // show at most the first 12 bytes of the ByteArray
        if (len > 12)
            len = 12;
        for (int i = 0; i < len; i++)
            sb.append(DumpUtils.toHexString(this.arrays[0][i]));
        if (len == 12)
            sb.append("...");
        return sb.toString();
    }

    public byte[] getBytes(long offset, int length) {
        if (offset > this.length())
            throw new IllegalArgumentException(String.format("offset %s exceeds total length of ByteArray %s", offset,
                    this.length()));
        if (offset + length > this.length())
            throw new IllegalArgumentException(String.format(
                    "offset %s + length %s exceeds total length of ByteArray %s", offset, length, this.length()));
        byte[] returnArray = new byte[length];
        int currentPos;
        int arrayIndex = 0;
        long pos = offset;
        // Skip whole chunks before the offset; with chunks of 10 and 5 bytes, offset 12 gives
        // arrayIndex 1, pos 2.
        while (pos >= arrays[arrayIndex].length) {
            pos -= arrays[arrayIndex].length;
            arrayIndex++;
        }
        currentPos = (int) pos;
        int destpos = 0;
        int lengthToCopy = 0;
        int copied = 0;
        while (copied < length) {
            // Copy whatever is left in this chunk or still needed, whichever is smaller, then
            // continue from the start of the next chunk.
            lengthToCopy = Math.min(arrays[arrayIndex].length - currentPos, length - copied);
            System.arraycopy(arrays[arrayIndex], currentPos, returnArray, destpos, lengthToCopy);
            copied += lengthToCopy;
            arrayIndex += 1;
            currentPos = 0;
            destpos += lengthToCopy;
        }
        return returnArray;
    }

    public Offset getStartingArrayOffset(long pos) {
        if (pos >= length())
            throw new IllegalArgumentException(String.format("specified position %s exceeds total length of ByteArray %s",
                    pos, this.length()));
        int arrayIndex = 0;
        long posInArray = pos;
        while (posInArray >= arrays[arrayIndex].length) {
            posInArray -= arrays[arrayIndex].length;
            arrayIndex++;
        }

        // The constructor takes the position inside the chunk first, then the chunk index.
        return new Offset((int) posInArray, arrayIndex);
    }

    /**
     * Each chunk is copied into a new array, so the result shares no storage with this one.
     */
    ByteArray copy() {
        byte[][] copy = new byte[this.arrays()][];
        for (int i = 0; i < this.arrays(); i++) {
            copy[i] = new byte[this.getArray(i).length];
            System.arraycopy(this.getArray(i), 0, copy[i], 0, this.getArray(i).length);
        }
        return new ByteArray(copy);
    }

    public static class Offset {

        public final int pos;
        public final int arrayIndex;

        private Offset(int pos, int arrayIndex) {
            this.pos = pos;
            this.arrayIndex = arrayIndex;
        }
    }

}
