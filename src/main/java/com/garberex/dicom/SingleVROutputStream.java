package com.garberex.dicom;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Writes the single fixed length values of the DICOM value representations (the counterpart of
 * {@link SingleVRInputStream}).
 */
public class SingleVROutputStream extends PrimitiveOutputStream {

    public SingleVROutputStream(OutputStream out) {
        super(out);
    }

    SingleVROutputStream(OutputStream out, long beginoff) {
        super(out, beginoff);
    }

    /**
     * Writes one value of a fixed length type.
     *
     * @return the number of bytes written
     */
    int writeFixed(Object value, int dcm_type) throws IOException {
        switch (dcm_type) {
            case 1:
            case 19:
                writeInt32(((Number) value).intValue());
                return 4;
            case 3:
            case 21:
            case 23:
                writeInt16(((Number) value).intValue());
                return 2;
            case 5: {
                ATValue at = (ATValue) value;
                writeInt16(at.getGroup());
                writeInt16(at.getElement());
                return 4;
            }
            case 20:
                writeInt64(Double.doubleToLongBits(((Number) value).doubleValue()));
                return 8;
            case 26:
                writeInt32(Float.floatToIntBits(((Number) value).floatValue()));
                return 4;
            case 35:
            case 36:
                writeInt64(((BigInteger) value).longValue());
                return 8;
            default:
                throw new IllegalArgumentException("not a fixed length VR type: " + DDictBase.getTypeName(dcm_type));
        }
    }
}
