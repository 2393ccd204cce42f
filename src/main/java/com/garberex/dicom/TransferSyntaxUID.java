package com.garberex.dicom;

/**
 * A TransferSyntax DICOM-UID.
 */

public class TransferSyntaxUID extends UIDEntry {

    private boolean encapsulated;

    private boolean fragmentedFrames;

    private boolean explicit;

    private boolean bigEndian;

    /**
     * Create a new TransferSyntax entry. Initializes explicit to true, bigEndian to false and retired to false.
     *
     * @param c    The unique constant
     * @param v    DICOM-UID value
     * @param n    The name of the UID
     * @param sn   The alternative name
     * @param e    True if this transfer syntax encapsulates pixel data
     * @param f    True if individual frames of pixel data can be extracted
     */
    public TransferSyntaxUID(int c, String v, String n, String sn, boolean e, boolean f) {
        // Passes retired false, explicit VR true, big endian false and private true. Entries made
        // this way are therefore removed by UID.clear.
        this(c, v, n, sn, false, e, f, true, false, true);
    }

    /**
     * Create a new TransferSyntax entry. Initializes retired to false.
     *
     * @param c    The unique constant
     * @param v    DICOM-UID value
     * @param n    The name of the UID
     * @param sn   The alternative name
     * @param e    True if this transfer syntax encapsulates pixel data
     * @param f    True if individual frames of pixel data can be extracted
     * @param x    True if this transfer syntax uses explicit value representation
     * @param b    True if the Pixel Data elements in this transfer syntax are encoded in bigendian byte ordering
     */
    public TransferSyntaxUID(int c, String v, String n, String sn, boolean e, boolean f, boolean x, boolean b) {
        // Explicit VR and byte order are given here, but the entry is still marked private.
        this(c, v, n, sn, false, e, f, x, b, true);
    }

    /**
     * Create a new TransferSyntax entry.
     */
    TransferSyntaxUID(int c, String v, String n, String sn, boolean retr, boolean e, boolean f, boolean x, boolean b,
            boolean priv) {
        // The type is always TransferSyntax and the storage flag always false. Only this package
        // constructor can create an entry that is not private.
        super(c, v, n, sn, TransferSyntax, retr, false, priv);

        this.encapsulated = e;
        this.fragmentedFrames = f;
        this.explicit = x;
        this.bigEndian = b;
    }

    public boolean isEncapsulated() {
        return encapsulated;
    }

    public boolean isFragmentedFrames() {
        return fragmentedFrames;
    }

    public boolean isExplicit() {
        return explicit;
    }

    public boolean isBigEndian() {
        return bigEndian;
    }
}
