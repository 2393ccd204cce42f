package org.dcm4che3.data;

/**
 * Stand-in for dcm4che3's org.dcm4che3.data.VR (library not served by any registry): the DICOM
 * value representations with what encoding needs of them (PS3.5 6.2 and 7.1.2).
 */
public enum VR {
    AE(Kind.STRING, ' ', 16), AS(Kind.STRING, ' ', 4), AT(Kind.TAG, 0, 4), CS(Kind.STRING, ' ', 16),
    DA(Kind.STRING, ' ', 8), DS(Kind.STRING, ' ', 16), DT(Kind.STRING, ' ', 26), FD(Kind.DOUBLE, 0, 8),
    FL(Kind.FLOAT, 0, 4), IS(Kind.STRING, ' ', 12), LO(Kind.STRING, ' ', 64), LT(Kind.TEXT, ' ', 10240),
    OB(Kind.BYTES, 0, 1), OD(Kind.DOUBLE, 0, 8), OF(Kind.FLOAT, 0, 4), OL(Kind.INT, 0, 4),
    OV(Kind.LONG, 0, 8), OW(Kind.SHORT, 0, 2), PN(Kind.STRING, ' ', 64), SH(Kind.STRING, ' ', 16),
    SL(Kind.INT, 0, 4), SQ(Kind.SEQUENCE, 0, 0), SS(Kind.SHORT, 0, 2), ST(Kind.TEXT, ' ', 1024),
    SV(Kind.LONG, 0, 8), TM(Kind.STRING, ' ', 16), UC(Kind.STRING, ' ', 0), UI(Kind.STRING, 0, 64),
    UL(Kind.INT, 0, 4), UN(Kind.BYTES, 0, 1), UR(Kind.TEXT, ' ', 0), US(Kind.SHORT, 0, 2),
    UT(Kind.TEXT, ' ', 0), UV(Kind.LONG, 0, 8);

    enum Kind { STRING, TEXT, BYTES, SHORT, INT, LONG, FLOAT, DOUBLE, TAG, SEQUENCE }

    final Kind kind;
    final int paddingByte;
    final int maxLength;

    VR(Kind kind, int paddingByte, int maxLength) {
        this.kind = kind;
        this.paddingByte = paddingByte;
        this.maxLength = maxLength;
    }

    /**
     * The two ASCII letters as a 16-bit code, e.g. 0x4F42 for OB.
     */
    public int code() {
        return (name().charAt(0) << 8) | name().charAt(1);
    }

    public static VR valueOf(int code) {
        for (VR vr : values()) {
            if (vr.code() == code) {
                return vr;
            }
        }
        return null;
    }

    /**
     * 12 for the VRs whose explicit header has two reserved bytes and a 32-bit length, else 8.
     */
    public int headerLength() {
        return switch (this) {
            case OB, OD, OF, OL, OV, OW, SQ, SV, UC, UN, UR, UT, UV -> 12;
            default -> 8;
        };
    }

    public boolean isStringType() {
        return kind == Kind.STRING || kind == Kind.TEXT;
    }

    /**
     * LT, ST, UT and UR hold one value; backslash is no delimiter in them.
     */
    boolean isMultiValued() {
        return kind != Kind.TEXT;
    }

    /**
     * Size in bytes of one binary value, 0 for strings, bulk bytes and sequences.
     */
    int numBytes() {
        return switch (kind) {
            case SHORT -> 2;
            case INT, FLOAT, TAG -> 4;
            case LONG, DOUBLE -> 8;
            default -> 0;
        };
    }

    boolean isSigned() {
        return this == SS || this == SL || this == SV;
    }

    /**
     * Whether the value is a number that a string value can be read as.
     */
    boolean isNumericString() {
        return this == IS || this == DS;
    }
}
