/*
 * Growable byte buffer that appends primitive values and strings in a chosen byte order and reads
 * them back from a movable position. Every write grows the backing array by exactly the value's
 * size through expandBuffer, which leaves the position at the old end, so writes always append
 * regardless of setPosition. Reads advance the position and return 0 or an empty string when no
 * byte remains; the String variants print the value in decimal. A null buffer stands for the empty
 * state throughout.
 */
package com.ellerel.dicom.library.manual;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteArray {

    /**
     * The buffer that holds the data.
     */
    private ByteBuffer bytesBuffer = null;
    /**
     * Kept separately so that a buffer created later by expandBuffer gets the same order.
     */
    private ByteOrder endian = ByteOrder.LITTLE_ENDIAN;

    private boolean isNull() {
        return this.bytesBuffer == null;
    }

    /**
     * A position beyond length() is ignored; one equal to length() is accepted and leaves nothing
     * to read.
     */
    void setPosition(int position) {
        if (this.isNull()) {
            return;
        }

        if (this.length() >= position) {
            this.bytesBuffer.position(position);
        }
    }

    public int getPosition() {
        if (!this.isNull()) {
            return this.bytesBuffer.position();
        }

        return 0;
    }

    /**
     * Bytes already stored are not rewritten; only later reads and writes use the new order, and
     * buffers created on growth inherit it.
     */
    public void setEndian(ByteOrder endian) {

        if (!this.isNull()) {
            this.bytesBuffer.order(endian);
        }

        this.endian = endian;
    }

    boolean bytesAvailable() {

        if (!this.isNull()) {
            return this.bytesBuffer.hasRemaining();
        }

        return false;
    }

    /**
     * Growth allocates exactly what each write needs, so this equals the total bytes written so
     * far.
     */
    public int length() {
        if (!this.isNull()) {
            return this.getBytes().length;
        }

        return 0;
    }

    /**
     * ByteBuffer.array() hands back the backing array itself, so changes to the result show in
     * later reads; the empty state yields a new zero-length array.
     */
    public byte[] getBytes() {
        if (!this.isNull()) {
            return this.bytesBuffer.array();
        }

        return new byte[0];
    }

    /**
     * Returns to the empty state while keeping the endian setting for the next write.
     */
    public void clear() {
        if (!this.isNull()) {
            bytesBuffer.clear();
            bytesBuffer = null;
        }
    }

    /**
     * Reallocates and copies. For example, holding 6 bytes, expand(2) makes an 8-byte buffer with
     * the 6 old bytes at the front and the position at 6, where the caller's put then writes.
     */
    private void expandBuffer(int expand) {
        if (expand == 0) {
            return;
        }

        if (this.isNull()) {
            bytesBuffer = ByteBuffer.allocate(expand);
            bytesBuffer.order(this.endian);
        } else {
            byte[] oldbytes = bytesBuffer.array();
            int newsize = oldbytes.length + expand;

            bytesBuffer.clear();
            bytesBuffer = null;
            bytesBuffer = ByteBuffer.allocate(newsize);
            // Reapplied because a newly allocated ByteBuffer starts big-endian.
            bytesBuffer.order(endian);

            bytesBuffer.put(oldbytes, 0, oldbytes.length);
        }
    }

    public void writeBytes(byte[] bytes) {
        // Without this return, expandBuffer(0) would leave an empty ByteArray with no buffer for
        // the put.
        if (bytes.length == 0) {
            return;
        }
        expandBuffer(bytes.length);
        this.bytesBuffer.put(bytes);
    }

    private byte readByte() {
        if (this.bytesAvailable()) {
            return this.bytesBuffer.get();
        }
        return 0;
    }

    void writeByte(int value) {
        expandBuffer(1);
        this.bytesBuffer.put((byte) value);
    }

    public String readByteString() {
        return Byte.toString(this.readByte());
    }

    private int readUnsignedByte() {
        if (this.bytesAvailable()) {
            // The mask turns a stored 0xFF, read as -1, into 255.
            return bytesBuffer.get() & 0x00FF;
        }
        return 0;
    }

    public String readUnsignedByteString() {
        return Integer.toString(this.readUnsignedByte());
    }

    public void writeUnsignedByte(int value) {
        expandBuffer(1);
        this.bytesBuffer.put((byte) (value & 0x00FF));
    }

    private int readShort() {
        if (this.bytesAvailable()) {
            return this.bytesBuffer.getShort();

        }
        return 0;
    }

    public String readShortString() {
        return Integer.toString(this.readShort());
    }

    public void writeShort(int value) {
        expandBuffer(2);
        this.bytesBuffer.putShort((short) value);
    }

    public int readUnsignedShort() {

        if (this.bytesAvailable()) {

            // Bytes FF FF come out as 65535 rather than -1.
            return this.bytesBuffer.getShort() & 0x0000FFFF;
        }

        return 0;
    }

    public String readUnsignedShortString() {
        return Integer.toString(this.readUnsignedShort());
    }

    public void writeUnsignedShort(int value) {

        expandBuffer(2);
        this.bytesBuffer.putShort((short) (value & 0x0000FFFF));
    }

    private int readInt() {
        if (this.bytesAvailable()) {
            return bytesBuffer.getInt();
        }
        return 0;
    }

    public String readIntString() {
        return Integer.toString(this.readInt());
    }

    public void writeInt(int value) {
        expandBuffer(4);
        this.bytesBuffer.putInt(value);
    }

    public int readUnsignedInt() {

        if (this.bytesAvailable()) {
            // Cast back to int, so values above 0x7FFFFFFF are returned negative here.
            // readUnsignedIntString masks again into a long, so FF FF FF FF prints as 4294967295.
            return (int) (bytesBuffer.getInt() & 0xFFFFFFFFL);
        }
        return 0;
    }

    public String readUnsignedIntString() {
        return Long.toString(this.readUnsignedInt() & 0xFFFFFFFFL);
    }

    public String readLongString() {
        return Long.toString(this.readLong());
    }

    private long readLong() {
        if (this.bytesAvailable()) {
            return bytesBuffer.getLong();
        }
        return 0;
    }

    public void writeUnsignedInt(long value) {

        expandBuffer(4);
        this.bytesBuffer.putInt((int) (value & 0xFFFFFFFFL));
    }

    /**
     * Appends each byte's signed decimal value with no separator, e.g. bytes 0x01 and 0xFF give
     * "1-1".
     */
    public String byteToDec() {

        if (this.isNull()) {
            return "";
        }

        byte[] bytes = this.getBytes();

        StringBuilder decValue = new StringBuilder(bytes.length * 2);
        for (byte aByte : bytes) {
            decValue.append(aByte);
        }

        return decValue.toString();
    }

    /**
     * Each byte is cast straight to a char instead of being decoded by a charset, so only ASCII
     * bytes come back as the same characters.
     */
    public String readUTFBytes(int length) {

        if (this.isNull()) {
            return "";
        }

        if (!this.bytesAvailable()) {
            return "";
        }
        // Clamped to the bytes left after the position.
        length = Math.min(length, this.bytesBuffer.remaining());
        StringBuilder value = new StringBuilder();

        for (int i = 0; i < length; i++) {
            value.append((char) this.bytesBuffer.get());
        }

        return value.toString();
    }

    public void writeUTFBytes(String value) {
        // Encodes with the platform default charset, so the byte count can exceed value.length()
        // for non-ASCII text.
        byte[] bytes = value.getBytes();

        int len = bytes.length;

        // Needed because expandBuffer(0) allocates nothing, so on an empty ByteArray the put below
        // would hit a null buffer.
        if (len == 0) {
            return;
        }

        expandBuffer(len);
        this.bytesBuffer.put(bytes);
    }

    /**
     * Read bytes and return double value.
     */
    private double readDouble() {
        if (this.bytesAvailable()) {
            return bytesBuffer.getDouble();
        }
        return 0;
    }

    public String readDoubleString() {
        return Double.toString(this.readDouble());
    }

    public void writeDouble(double value) {
        expandBuffer(8);
        this.bytesBuffer.putDouble(value);
    }

    /**
     * Read bytes and return float value.
     */
    private float readFloat() {
        if (this.bytesAvailable()) {
            return bytesBuffer.getFloat();
        }
        return 0;
    }

    public String readFloatString() {
        return Float.toString(this.readFloat());
    }

    public ByteBuffer getByteBuffer() {
        return this.bytesBuffer;
    }

    public ByteOrder getEndian() {
        return this.endian;
    }

}
