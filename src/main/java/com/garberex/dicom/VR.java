/*
 * Parses one DICOM data element from a stream and writes it back, nesting into sequence items and
 * pixel data fragments. Reading goes readVR → readVRHeader → readVRData. The header step fixes
 * group, element, dcm_type, dataLen and headerLen, and the data step fills val, recursing through
 * readSequence and readSequenceItem into new VR objects for child items. Writing must go
 * writeVRHeader → writeVRData, because the header step resolves bulk data references that the data
 * step writes and then releases. Listener events from DicomReader and DicomWriter can skip an
 * element or stop the whole pass. Those results travel back up as the PUSH/SKIP codes and a shared
 * ReadState.
 */
package com.garberex.dicom;

import com.garberex.dicom.data.BitTools;
import com.garberex.log.JdtLogger;
import com.garberex.tool.LogUtil;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The data element fields group, element, dcm_type, dataLen, val and dcm are not declared here and
 * come from DataElement. Every read and write path below changes them in place, so one instance
 * holds the state of the element most recently read or written.
 */
class VR extends DataElement {
    private static final Logger LOGGER = LoggerFactory.getLogger(VR.class);
    
    private static final long serialVersionUID = 1L;

    /**
     * Values of seqLenState: SEQ_NEW means the element was never read as a sequence, and
     * readSequence sets SEQ_DEFLEN or SEQ_UNDEFLEN from the length found on input.
     */
    static final int SEQ_NEW = 1;

    static final int SEQ_UNDEFLEN = 2;

    static final int SEQ_DEFLEN = 3;

    /**
     * Results of readVR. PUSH means the caller adds the element to its object, SKIP means it drops
     * it, and STOP ends the surrounding read loop.
     */
    static final int PUSH_AND_CONTINUE = 1;

    static final int SKIP_AND_CONTINUE = 2;

    static final int PUSH_AND_STOP = 3;

    static final int SKIP_AND_STOP = 4;

    /**
     * Size of the element's header on input: 8 for implicit VR or a 16-bit length, 12 for the
     * reserved-bytes form; readSequenceItem adds it to item.length.
     */
    protected int headerLen = 0;

    /**
     * Read by mustWriteUndefLenSeq so that the "keep original" write options can reproduce the
     * sequence length form seen on input.
     */
    protected int seqLenState = SEQ_NEW;

    /**
     * Transient, so readResolve rebuilds it after deserialization.
     */
    protected transient JdtLogger log = Jdt.getJdtLoggerFactory()
            .getJdtLogger(VR.class);

    /**
     * Set by readVRHeader when an explicit UN element gets a known type from the dictionary;
     * readVR then parses its value as implicit VR little endian.
     */
    private transient boolean temporarilyILE = false;

    /**
     * Empty element tied to its owning object; readSequenceItem creates these and readVR fills
     * them.
     */
    protected VR(DicomObject dcm) {
        this.dcm = dcm;
        group = 0;
        element = 0;
        val = new ArrayList();
        dcm_type = 0;
        dataLen = 0;
        headerLen = 0;
    }

    /**
     * Does not set val, dataLen or headerLen, which keep whatever the superclass gives them.
     */
    protected VR(DicomObject dcm, int g, int e, int dcm_t) {
        this.dcm = dcm;
        group = g;
        element = e;
        dcm_type = dcm_t;
    }

    /**
     * Holds exactly one value; headerLen is fixed at 8 whatever form the header later takes on
     * output.
     */
    protected VR(DicomObject dcm, int g, int e, int dcm_t, Object data,
            int data_l) {
        this.dcm = dcm;
        group = g;
        element = e;
        val = new ArrayList();
        dcm_type = dcm_t;
        val.add(data);
        dataLen = data_l;
        headerLen = 8;
    }

    /**
     * Java serialization calls this after reading the object, so the transient logger is non-null
     * again; temporarilyILE comes back as false.
     */
    private Object readResolve() throws ObjectStreamException {
        log = Jdt.getJdtLoggerFactory().getJdtLogger(VR.class);
        return this;
    }

    /**
     * Returns true when writing must stop, either because the listener event says so or because a
     * nested sequence item asked to stop.
     */
    boolean writeVR(DicomWriter dicomWriter, MultiVROutputStream os, int seqLengthOpt,
                    int groupLengthOpt) throws IOException, DicomException {
        // The event is fired with the stream offset before any header byte is written, so a
        // listener sees where this element would start.
        TagWriteEvent tagWriteEvent = dicomWriter.fireBeforeWriteHeader(this, os, os.getOffset());
        boolean stopWriting = false;
        // With no event or status 0 the element is written in full; with any other status neither
        // header nor value is written.
        if (tagWriteEvent == null || tagWriteEvent.getDataWriteStatus() == 0) {
            writeVRHeader(os, seqLengthOpt, groupLengthOpt);
            stopWriting = writeVRData(dicomWriter, os, seqLengthOpt, groupLengthOpt);
        } else if (tagWriteEvent.getDataWriteStatus() == 3 && groupLengthOpt == DicomWriter.WITH_GROUP_LENGTHS) {
            // Status 3 is refused in group-length mode, where skipping an element is not allowed.
            throw new DicomException("cannot skip tag when writing grouplengths");
        }
        // The event's stop flag is honoured even when the element itself was skipped.
        return (tagWriteEvent != null && tagWriteEvent.isStopWriting()) || stopWriting;
    }

    /**
     * Writes tag, optional VR code and length. The length is chosen first because the form
     * (undefined, from values, or resolved bulk data) depends on the element kind and the write
     * options.
     */
    void writeVRHeader(PrimitiveOutputStream os, int seqLengthOpt, int groupLengthOpt) throws IOException, DicomException {
        printDebugMessage("VR.writeVRHeader", group, element);
        int transferSyntax = os.getTransferSyntax();
        boolean isEncapsulated = TransferSyntax.isEncapsulated(transferSyntax);

        int dlen = 0;
        byte[] reserved = { 0x00, 0x00 };

        // The tag is written in the stream's current syntax, before the group 2 override below
        // takes effect.
        os.writeInt16(group);
        os.writeInt16(element);

        if (group == 2) {
            // meta information is always written as explicit VR little endian
            transferSyntax = TransferSyntax.ExplicitVRLittleEndian;
            isEncapsulated = false;
        }

        // Sequences get the undefined-length marker when the options ask for it; encapsulated
        // top-level pixel data and icon pixel data with more than one value always do, because
        // their fragments end with a delimiter.
        if (dcm_type == 10 && mustWriteUndefLenSeq(seqLengthOpt)) {
            dlen = UNDEFINED_LENGTH_INT;
        } else if ((isTopLevelPixelData() && isEncapsulated) || (isIconPixelData() && size() > 1)) {
            // in icon, if there is one frame write it uncompressed
            dlen = UNDEFINED_LENGTH_INT; // will always be an undefined length seq
        } else if ((isTopLevelPixelData() && !isEncapsulated && size() > 0) || (isIconPixelData() && size() == 1)) {

            // resolve any bulkdata referencing object for getting data len
            if (val.get(0) instanceof BulkDataReference) {
                // always resolve bulk reference element to get length
                BulkDataReference bulkDataReference = (BulkDataReference) val.get(0);
                // Only index 0 is resolved here, since its length is needed now;
                // writeNativePixeldata resolves the others and skips index 0.
                LogUtil.debug(log, group, element, "resolving (early) bulk data reference [index: 0, description: ", bulkDataReference.getDescription(), "]");
                bulkDataReference.resolve();
            }

            // Assumes every value has the same length as the first. For example, 3 frames of 1001
            // bytes give 3003 before BitTools.makeEven; writeNativePixeldata pads an odd total
            // with one zero byte.
            dataLen = BitTools.makeEven(((DataElementValue) val.get(0)).getLength() * val.size());
            dlen = (int) dataLen;
        } else if (size() == 0) {
            // An element with no values gets a zero length and, in writeVRData, no value bytes.
            dlen = 0;
        } else {

            // Other elements keep their stored dataLen unless they hold bulk data references,
            // whose length is known only after resolving.
            boolean hasBulkDataReferences = resolveBulkDataReferences();
            if (hasBulkDataReferences) {
                // when data contains BulkDataReferencing objects, special
                // conditions

                if (seqLengthOpt != DicomWriter.UNDEFINED_LENGTH_SEQUENCES || groupLengthOpt != DicomWriter.WITHOUT_GROUP_LENGTHS) {
                    // References resolved just above are released before throwing, so none stay
                    // open when this element is refused.
                    releaseBulkDataReferences();
                    throw new DicomException("Usage of BulkDataReferences only supported in combination with undefined sequence length writing and no group lengths");
                }
                // calculate data length without creating the array
                dataLen = LengthUtils.calculateDataLength(this, dcm_type, transferSyntax, seqLengthOpt, groupLengthOpt);
            }

            dlen = (int) dataLen;
        }

        // implicit VR transfer syntaxes write no type code
        if (transferSyntax == TransferSyntax.ImplicitVRLittleEndian || transferSyntax == TransferSyntax.GEPrivate) {
            // Implicit VR headers are tag plus a 32-bit length, with no type code.
            os.writeInt32(dlen);
        } else {
            if (dcm_type == 22) {
                // The generic type 22 is replaced for good: selectOBOW gives 8 only for top-level
                // pixel data under an encapsulated syntax, and 24 otherwise.
                dcm_type = selectOBOW(dcm, group, element, isEncapsulated);
            }
            // Only logs a warning; dcm_type is left unchanged.
            checkOBOW(dcm, group, element, isEncapsulated);
            String typeDesc = DDictBase.getTypeName(dcm_type);
            // The first two characters of the dictionary type name are the VR code on the wire.
            os.writeString(typeDesc.substring(0, 2));
            // The listed types use two zero bytes and a 32-bit length (12-byte header); all others
            // use a 16-bit length (8-byte header). This list mirrors the one in readVRHeader.
            switch (dcm_type) {
            case 0:
            case 8:
            case 10:
            case 22:
            case 24:
            case 27:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                os.write(reserved);
                os.writeInt32(dlen);
                break;
            default:
                os.writeInt16(dlen);
            }
        }
    }

    /**
     * Writes an item's elements in the order enumerateVRs gives for the current syntax and
     * options, and stops at the first element that reports stop; later elements are not written.
     */
    private boolean writeSequenceItem(DicomWriter dicomWriter, MultiVROutputStream os, DicomObject seq_item, int seqLengthOpt, int groupLengthOpt) throws IOException, DicomException {
        Enumeration e = seq_item.enumerateVRs(os.getTransferSyntax(), seqLengthOpt, groupLengthOpt);
        while (e.hasMoreElements()) {
            VR vr = (VR) e.nextElement();
            boolean stopWriting = vr.writeVR(dicomWriter, os, seqLengthOpt, groupLengthOpt);
            if (stopWriting) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the sequence length option to a yes/no. Option 8208 writes defined length only for
     * sequences read as defined, so new sequences get undefined length. Option 8209 writes
     * undefined length only for sequences read as undefined, so new ones get defined length. Any
     * other value throws.
     */
    private boolean mustWriteUndefLenSeq(int seqLengthOpt) {
        if (seqLengthOpt == DicomWriter.UNDEFINED_LENGTH_SEQUENCES) {
            return true; // if called with write_undefseq
        } else if (seqLengthOpt == DicomWriter.DEFINED_LENGTH_SEQUENCES) {
            return false; // if called with write_defseq
        } else if (seqLengthOpt == 8208) {
            return (seqLenState != SEQ_DEFLEN); // if called with write_original
        } else if (seqLengthOpt == 8209) {
            // pass on undefined length sequences only
            return (seqLenState == SEQ_UNDEFLEN);
        } else { // safety
            throw new IllegalArgumentException("unknown seqLengthOpt");
        }
    }

    /**
     * Pixel data counts as top level when its owning object has no parent; inside a sequence item
     * it is treated as icon pixel data.
     */
    boolean isTopLevelPixelData() {
        return group == 0x7FE0 && element == 0x0010 && dcm.getParent() == null;
    }

    private boolean isIconPixelData() {
        return group == 0x7FE0 && element == 0x0010 && dcm.getParent() != null;
    }

    /**
     * The length form chosen here must match the one writeVRHeader wrote, which is why both call
     * mustWriteUndefLenSeq with the same option.
     */
    private boolean writeSequence(DicomWriter dicomWriter, MultiVROutputStream os, int seqLengthOpt, int grouplengthOpt) throws DicomException, IOException {
        DicomObject si;
        boolean stopWriting = false;

        // Undefined form: each item is framed by an item tag with the undefined length marker and
        // an item delimiter, and a sequence delimiter closes the whole sequence.
        if (mustWriteUndefLenSeq(seqLengthOpt)) {
            for (int i = 0; i < val.size(); i++) {
                si = (DicomObject) val.get(i);
                os.writeInt16(ITEM_TAG_GROUP);
                os.writeInt16(ITEM_TAG_ELEMENT);
                os.writeInt32(UNDEFINED_LENGTH_INT);

                stopWriting = writeSequenceItem(dicomWriter, os, si, seqLengthOpt, grouplengthOpt);

                // The item delimiter is written even when the item asked to stop, so the item in
                // progress is closed before the loop breaks.
                os.writeInt16(ITEMDELIM_TAG_GROUP);
                os.writeInt16(ITEMDELIM_TAG_ELEMENT);
                os.writeInt32(0x00000000);
                if (stopWriting) {
                    break;
                }
            }
            // Also reached after a stop, so a stopped sequence is still terminated.
            os.writeInt16(SEQDELIM_TAG_GROUP);
            os.writeInt16(SEQDELIM_TAG_ELEMENT);
            os.writeInt32(0x00000000);
        } else {
            for (int i = 0; i < val.size(); i++) {
                si = (DicomObject) val.get(i);
                os.writeInt16(ITEM_TAG_GROUP);
                os.writeInt16(ITEM_TAG_ELEMENT);
                // Defined form has no delimiters; each item header carries the LengthUtils value
                // reduced by 8, e.g. 58 becomes 50, the 8 being the item tag and this length
                // field.
                os.writeInt32((int) (LengthUtils.sequenceItemLength(si, os.getTransferSyntax(), seqLengthOpt, grouplengthOpt) - 8));

                stopWriting = writeSequenceItem(dicomWriter, os, si, seqLengthOpt, grouplengthOpt);
                if (stopWriting) {
                    break;
                }
            }
        }
        // The loop ends at the first item that asks to stop, and that result is returned.
        return stopWriting;
    }

    /**
     * Writes all values back to back with no item framing, as one contiguous value. totalLength
     * counts only the bytes written and decides the final padding.
     */
    private void writeNativePixeldata(MultiVROutputStream os) throws IOException, DicomException {
        DataElementValue dataElementValue;

        long totalLength = 0;

        for (int i = 0; i < val.size(); i++) {
            dataElementValue = (DataElementValue) val.get(i);

            // Empty byte arrays are skipped and add nothing to the total.
            if (dataElementValue instanceof ByteArray) {
                ByteArray byteArrayFragment = (ByteArray) dataElementValue;
                if (byteArrayFragment.length() != 0) {
                    os.writeByteArray(byteArrayFragment, dcm_type);
                    totalLength += byteArrayFragment.length();
                }
            } else if (dataElementValue instanceof BulkDataReference) {
                BulkDataReference bulkDataReferenceFragment = (BulkDataReference) dataElementValue;

                // Index 0 was already resolved by writeVRHeader, so this method must run only
                // after the header has been written.
                if (i > 0) {
                    // first element has already been resolved when calculating
                    // length
                    LogUtil.debug(log, group, element, "resolving bulk data reference [index: ", i + ", description: ", bulkDataReferenceFragment.getDescription(), "]");
                    try {
                        bulkDataReferenceFragment.resolve();
                    } catch (Throwable resolveError) {
                        // Failures are logged with the fragment index and then rethrown unchanged.
                        log.warn(String.format("Exception when resolving bulk data reference (%s", i),
                                resolveError);
                        throw resolveError;
                    }
                }

                long length = bulkDataReferenceFragment.getLength();

                // A negative length from a resolved reference stops the write before any of its
                // bytes are written.
                if (length < 0) {
                    throw new DicomException(String.format("Illegal length %s for resolved bulk data reference", length));
                }
                // Each reference is released after use, including one of length zero that wrote
                // nothing.
                if (length != 0) {
                    os.writeBulkDataReference(bulkDataReferenceFragment, dcm_type);
                    totalLength += length;
                }
                LogUtil.debug(log, group, element, "releasing bulk data reference [index: ", i + ", description: ", bulkDataReferenceFragment.getDescription() + "]");
                try {
                    bulkDataReferenceFragment.release();
                } catch (Throwable releaseError) {
                    log.warn(String.format("Exception when releasing bulk data reference (%s)", i),
                            releaseError);
                    throw releaseError;
                }
            }
        }
        
        // Example: fragments of 1001 and 1000 bytes give 2001, so one zero byte is appended to
        // make the value even.
        if (totalLength % 2 > 0) {
            // pad if uneven
            os.write(0);
        }
    }

    /**
     * Writes each value as its own item: item tag, even length, bytes and a pad byte if needed,
     * then a sequence delimiter. There is no separate handling of the first item, so val must
     * already hold the fragments in output order.
     */
    private void writeEncapsulatedPixeldata(MultiVROutputStream os) throws IOException, DicomException {
        DataElementValue dataElementValue;

        long length;

        for (int i = 0; i < val.size(); i++) {
            // The item tag goes out before the value's type is checked, so any value that is
            // neither a ByteArray nor a BulkDataReference would leave a tag with no length.
            os.writeInt16(ITEM_TAG_GROUP);
            os.writeInt16(ITEM_TAG_ELEMENT);

            dataElementValue = (DataElementValue) val.get(i);

            if (dataElementValue instanceof ByteArray) {
                ByteArray byteArrayFragment = (ByteArray) dataElementValue;

                // The item length is rounded up to even, e.g. 1001 becomes 1002, and the single
                // pad byte below fills the gap.
                length = byteArrayFragment.length() % 2 > 0 ? byteArrayFragment.length() + 1 : byteArrayFragment.length();

                os.writeInt32((int) length);
                if (byteArrayFragment.length() != 0) {
                    os.write(byteArrayFragment);
                    if (byteArrayFragment.length() % 2 > 0) {
                        os.write(0x00); // pad if uneven
                    }
                }
            } else if (dataElementValue instanceof BulkDataReference) {
                BulkDataReference bulkDataReferenceFragment = (BulkDataReference) dataElementValue;

                // Unlike the native path, every index is resolved here, because writeVRHeader does
                // not resolve references for encapsulated data.
                LogUtil.debug(log, group, element, "resolving bulk data reference [index: ", i + ", description: ", bulkDataReferenceFragment.getDescription(), "]");
                try {
                    bulkDataReferenceFragment.resolve();
                } catch (Throwable resolveError) {
                    log.warn(String.format("Exception when resolving bulk data reference (%s", i),
                            resolveError);
                    throw resolveError;
                }
                length = bulkDataReferenceFragment.getLength();

                if (length < 0) {
                    throw new DicomException(String.format("Illegal length %s for resolved bulk data reference", length));
                }
                // The even length is written before the data, so it is fixed from the resolved
                // length and not from what the stream actually copies.
                os.writeInt32((int) (length % 2 > 0 ? length + 1 : length));
                if (length != 0) {
                    // Fragments are always written as type 8, whatever dcm_type holds.
                    os.writeBulkDataReference(bulkDataReferenceFragment, 8);
                    if (length % 2 > 0) {
                        os.write(0x00); // pad if uneven
                    }
                }
                LogUtil.debug(log, group, element, "releasing bulk data reference [index: ", i + ", description: ", bulkDataReferenceFragment.getDescription() + "]");
                try {
                    bulkDataReferenceFragment.release();
                } catch (Throwable releaseError) {
                    log.warn(String.format("Exception when releasing bulk data reference (%s)", i),
                            releaseError);
                    throw releaseError;
                }
            }
        }
        // Closes the fragment sequence opened by the undefined length in writeVRHeader.
        os.writeInt16(SEQDELIM_TAG_GROUP);
        os.writeInt16(SEQDELIM_TAG_ELEMENT);
        os.writeInt32(0x00000000);
    }


    
    /**
     * Writes the value bytes after writeVRHeader. Returns true only when a sequence item asked to
     * stop. The pixel data and sequence branches return early and release their own references, so
     * the release at the end covers only the other cases.
     */
    boolean writeVRData(DicomWriter dicomWriter, MultiVROutputStream os, int seqLengthOpt, int groupLengthOpt)
            throws IOException, DicomException {
        // The encapsulation test must agree with writeVRHeader, or the length in the header would
        // not match the value form written here.
        boolean isEncapsulated = TransferSyntax.isEncapsulated(os.getTransferSyntax());
        switch (dcm_type) {
        case 8:
        case 22:
        case 24:
            // Non-pixel-data elements of these types write their values here only when they hold
            // exactly one value.
            if ((isTopLevelPixelData() && isEncapsulated) || 
                    (isIconPixelData() && size() > 1)) { // in icon, if there is one frame write it uncompressed
                printDebugMessage("VR.writeVRData <encapsulated pixel data (top level or icon)>", group, element);
                writeEncapsulatedPixeldata(os);
                return false;
            } else if ((isTopLevelPixelData() && !isEncapsulated) ||
                    (isIconPixelData() && size() <= 1)) {
                printDebugMessage("VR.writeVRData <native pixel data (top level or icon)>", group, element);
                // The original syntax is saved so it can be restored after the temporary switch
                // below.
                int ts = os.getTransferSyntax();
                // switch to OW for correct byte swapping
                if (os.getTransferSyntax() == TransferSyntax.GEPrivate) {
                    // Under the GE syntax, pixel data is written as type 24 in explicit big
                    // endian, and dcm_type stays 24 afterwards.
                    printDebugMessage("GEPrivate syntax: setting pixeldata to OW and temporarely switching to ExplicitVRBigEndian to write big endian OW pixel data", group, element);
                    dcm_type = 24;
                    os.setTransferSyntax(TransferSyntax.ExplicitVRBigEndian);
                }
                writeNativePixeldata(os);
                if (ts == TransferSyntax.GEPrivate) {
                    printDebugMessage("switching back to GEPrivate", group, element);
                    os.setTransferSyntax(TransferSyntax.GEPrivate);
                }
                return false;
            } else if (size() == 1) {
                // Single-valued elements of these types write through writeVRValues, then fall
                // through to release references.
                printDebugMessage("VR.writeVRData <single valued OB,OW or OL>", group, element);
                os.writeVRValues(val, dcm_type);
            }
            break;
        case 10:
            printDebugMessage("VR.writeVRData <sequence>", group, element);
            // The sequence's stop result is passed straight back to the caller.
            return writeSequence(dicomWriter, os, seqLengthOpt, groupLengthOpt);
        default:
            // An element whose dataLen is 0 writes no value even if val is not empty, matching the
            // zero length a header can carry.
            if (dataLen != 0 && size() != 0) {
                printDebugMessage("VR.writeVRData <normal>", group, element);
                os.writeVRValues(val, dcm_type);
            } else {
                printDebugMessage("VR.writeVRData <empty>", group, element);
            }
        }
        // Releases references resolved by resolveBulkDataReferences during writeVRHeader.
        releaseBulkDataReferences();
        return false;
    }

    /**
     * Reads one element and returns a PUSH/SKIP code. Group length elements (element 0) are never
     * pushed. The before-data event lets a listener read, skip, drop after reading, or leave the
     * value untouched.
     */
    int readVR(DicomObject dcm, DicomReader dicomReader, MultiVRInputStream is) throws IOException, DicomException {
        long offset = is.getOffset();
        // Saved so the stream can go back to it after a temporary implicit-VR parse.
        int original_ts = is.getTransferSyntax();
        readVRHeader(is);

        // The undefined length marker is exempt because it is not a real size.
        if (dataLen > Jdt.getMaxDataElementLength() && dataLen != UNDEFINED_LENGTH_LONG) {
            String s = String.format("value length of tag %s exceeds specified limit of %s, file probably corrupt", DumpUtils.tagDescriptionString(group, element), Jdt.getMaxDataElementLength());
            log.fatal(s);
            throw new DicomException(s);
        }
        
        // Returns before any event fires. The value 2 equals SKIP_AND_CONTINUE, so a caller that
        // does not check for the delimiter tag treats it as a skip.
        if (group == ITEMDELIM_TAG_GROUP && element == ITEMDELIM_TAG_ELEMENT) {
            return SEQ_UNDEFLEN; // item has length 0, so don't call
            // readSequenceItem
        }
        // Fired with the offset of the tag, after the header has been consumed.
        TagReadEvent tre = dicomReader.fireAfterReadHeader(this, is, offset);
        // Only with no event or status 0 is the value actually parsed into val.
        if (tre == null || tre.getDataReadStatus() == 0) {
            ReadState readState = new ReadState();
            try {
                // The switch happens only if both the header flag and the global option are set,
                // and the same test in finally undoes it.
                if (temporarilyILE && Jdt.isParseUNAsILE()) {
                    // switch to ILE when parsing UN (for which we now know
                    // DDict.getTypeCode() maps to some other type)
                    log.debug(String.format("switching temporarily to ILE to parse UN data element value for which VR type was determined from dictionary (%s)", DDictBase.getTypeName(dcm_type)));
                    is.setTransferSyntax(TransferSyntax.ImplicitVRLittleEndian);
                }
                // A maxReadLength of 0 is passed when no listener asked for a limit.
                readVRData(dcm, dicomReader, is, readState, null == tre ? 0 : tre.getMaxReadLength());
            } finally {
                // Restored in finally, so an exception during parsing does not leave the stream in
                // implicit mode.
                if (temporarilyILE && Jdt.isParseUNAsILE()) {
                    log.debug("switching back to original transfer syntax");
                    is.setTransferSyntax(original_ts);
                }
            }
            if (tre != null) {
                // The after-read event sees how many bytes were skipped, and the event it returns
                // replaces tre, so its status decides the result below.
                tre.setBytesSkipped(readState.getBytesSkipped());
                tre = dicomReader.fireAfterReadData(tre);
            }

            // A stop raised inside a nested sequence item wins over any listener status, and the
            // element is still pushed.
            if (readState.isStopped()) {
                return PUSH_AND_STOP;
            } else if (element != 0) {
                if (tre == null) {
                    return PUSH_AND_CONTINUE;
                } else if (tre.getDataReadStatus() == 0) {
                    // Status 0 after reading keeps the value.
                    return tre.isStopReading() ? PUSH_AND_STOP : PUSH_AND_CONTINUE;
                } else if (tre.getDataReadStatus() == 2) {
                    // Status 2 after reading drops the element but leaves val intact.
                    return tre.isStopReading() ? SKIP_AND_STOP : SKIP_AND_CONTINUE;
                } else if (tre.getDataReadStatus() == 1) {
                    // value was read but must not be kept
                    val.clear();
                    // Status 1 after reading drops the element and empties its values.
                    return tre.isStopReading() ? SKIP_AND_STOP : SKIP_AND_CONTINUE;
                } else {
                    // Any other status keeps the element.
                    return tre.isStopReading() ? PUSH_AND_STOP : PUSH_AND_CONTINUE;
                }
            } else {
                // Group length elements are recomputed on output, so only the stop flag matters
                // for them.
                if (tre != null && tre.isStopReading()) {
                    return SKIP_AND_STOP;
                } else {
                    // in the case of group length tags just continue anyway
                    return SKIP_AND_CONTINUE;
                }
            }
        } else if (tre.getDataReadStatus() == 1) {
            // Status 1 before reading: the value is skipped unread and the element is pushed with
            // dataLen 0.
            if (dataLen == UNDEFINED_LENGTH_LONG) {
                // skip sequence
                skipUndefinedLengthTag(dcm, dicomReader, is, new ReadState());

            } else {
                // skip bytes of known length
                is.skipBytes(dataLen);
            }
            // Reset after skipping, so item lengths summed by readSequenceItem count no value
            // bytes for this element.
            dataLen = 0;
            if (element != 0) {
                return tre.isStopReading() ? PUSH_AND_STOP : PUSH_AND_CONTINUE;
            } else {
                return tre.isStopReading() ? SKIP_AND_STOP : SKIP_AND_CONTINUE;
            }
        } else if (tre.getDataReadStatus() == 2) {
            // Status 2 with stop returns at once without skipping the value bytes.
            if (tre.isStopReading()) {
                return SKIP_AND_STOP;
            } else {
                if (dataLen == UNDEFINED_LENGTH_LONG) {
                    skipUndefinedLengthTag(dcm, dicomReader, is, new ReadState());
                } else {
                    is.skipBytes(dataLen);
                }
                return SKIP_AND_CONTINUE;
            }
        } else if (tre.getDataReadStatus() == 3) {
            // Status 3 leaves the stream right after the header; the value bytes are not consumed
            // here.
            return tre.isStopReading() ? SKIP_AND_STOP : SKIP_AND_CONTINUE;
        } else {
            return tre.isStopReading() ? SKIP_AND_STOP : SKIP_AND_CONTINUE;
        }

    }

    /*
     * skipUndefinedLengthTag() skips past a tag of undefined length
     */
    private void skipUndefinedLengthTag(DicomObject dcm, DicomReader dicomReader, MultiVRInputStream is, ReadState readState) throws DicomException,
            IOException {
        // An undefined length has no byte count to skip, so the value must be parsed to find its
        // end. The parsed results are dropped, but nested item events still fire and dataLen,
        // dcm_type and seqLenState are changed by the readers called.
        switch (dcm_type) {
        case 0:
            readUNVRUndefinedLength(dcm, dicomReader, is);
            break;
        case 8:
        case 22:
        case 24:
            readCompressedPixelData(is, true, 0, readState);
            break;
        case 10:
            readSequence(dcm, dicomReader, is, new ReadState());
            break;
        default:
            throw new DicomException("encountered illegal undefined length for VR: " + DDict.getTypeCodeName(dcm_type));
        }
    }

    /**
     * Reads tag, VR code and length, and sets dcm_type, dataLen and headerLen; the value bytes are
     * left for readVRData. Always returns true; errors surface as exceptions.
     */
    private boolean readVRHeader(PrimitiveInputStream is) throws IOException, DicomException {
        String tc = null;
        long offset = is.getOffset();
        int ts = is.getTransferSyntax();

        // The tag is read in the stream's syntax before the group 2 override applies.
        group = is.readUInt16();
        element = is.readUInt16();

        // Meta Information tags of the top level Data Set are always
        // treated as explicit VR little endian
        if (group == 0x0002 && dcm.getParent() == null) {
            ts = TransferSyntax.ExplicitVRLittleEndian;
        }

        // The dictionary type found here is the starting value; an explicit VR code may replace it
        // below.
        if (element == 0x0000) {
            // GROUP_LENGTH:
            dcm_type = 1;
        } else {
            // private data element type is determined as a combination of
            // group, element and private creator
            if (DDictBase.isPrivateTag(group, element)) {
                try {
                    // element >> 8 gives the private creator slot, e.g. element 0x1010 looks up
                    // the creator string at (group, 0x0010).
                    String creator = dcm.getString_ge(group, element >> 8, 0);
                    dcm_type = DDict.getTypeCode(group, element, creator);
                } catch (Throwable t) {
                    // Any failure in the creator lookup, including a missing creator, falls back
                    // to a lookup by group and element only.
                    log.warn("Exception while getting private creator for private data element: "  + t);
                    // ignore, just pick up VR based on group/element
                    dcm_type = DDict.getTypeCode(group, element);
                }
            } else if (DDictBase.isPrivateCreatorTag(group, element)) {
                // private creator
                dcm_type = 6;
            } else {  // now, all public tags
                // Public tags take their type straight from the dictionary.
                dcm_type = DDict.getTypeCode(group, element);
            }
        }
        
        // Kept so that an explicit VR code can be compared against the dictionary later.
        int dcm_type_dictionary = dcm_type;
        // Implicit syntaxes carry no VR code, so the header is always 8 bytes and the type stays
        // as found in the dictionary.
        if (ts == TransferSyntax.ImplicitVRLittleEndian || ts == TransferSyntax.GEPrivate) {
            dataLen = is.readUInt32AsLong();
            headerLen = 8;
            
            // Only the implicit path adjusts types, since explicit headers already name a type.
            adjustTypes();

        } else {
            // The labeled block lets the implicit fallback leave before the length switch, because
            // it has already read the length. An unknown VR goes on to the switch with the
            // dictionary's type.
            explicitHeader: {
                // Read even for item delimiters, whose next bytes are consumed the same way.
                tc = is.readString(2);
                if (group == ITEMDELIM_TAG_GROUP && element == ITEMDELIM_TAG_ELEMENT) {
                    // if it's an item delimiter, don't waste further time on parsing type code
                } else {
                    try {
                        // An unknown code throws DicomException, which is handled just below.
                        dcm_type = DDict.getTypeCode(tc);
                    } catch (DicomException de) {
                        // unknown type codes for group 0x0002 are accepted, assuming
                        // Implicit VRs
                        if (group == 0x0002 && Jdt.isReadFileMetaImplicit()) {
                            // The two bytes are pushed back so they become the low half of the
                            // 32-bit implicit length; ISO_8859_1 maps each char back to one byte.
                            is.unread(tc.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
                            dataLen = is.readUInt32AsLong();
                            headerLen = 8;
                            // Skips the length switch and mismatch check, since the length has
                            // already been read in implicit form.
                            break explicitHeader;
                        } else {
                            // look up in dictionary and log rather than throwing exception
                            dcm_type = DDict.getTypeCode(group, element);
                            // The dictionary type then chooses the length format in the switch
                            // below, and the raw code bytes are logged in hex.
                            LOGGER.info("Unrecognized VR {} for ({},{}) at offset {}, assuming {}", String.format("%02X %02X", (byte)tc.charAt(0), (byte)tc.charAt(1)), String.format("%04X", group), String.format("%04X", element), String.format("%08X", offset), DDict.getTypeName(dcm_type));
                        }
                    }
                }

                // These types use two reserved bytes and a 32-bit length; the list must stay in
                // step with writeVRHeader.
                switch (dcm_type) {
                case 0:
                case 8:
                case 10:
                case 24:
                case 27:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                    // these VRs have 2 reserved bytes + UInt32 length
                    is.skipBytes(2);
                    dataLen = is.readUInt32AsLong();
                    // 2 tag + 2 tag + 2 VR + 2 reserved + 4 length.
                    headerLen = 12;
                    break;
                default:
                    // default: UInt16
                    dataLen = is.readUInt16();
                    // 2 tag + 2 tag + 2 VR + 2 length.
                    headerLen = 8;
                }

                // For UN the dictionary type is used, but the length has already been read in the
                // UN form.
                if (Jdt.isLookupDDict() && dcm_type == 0) {
                    dcm_type = DDict.getTypeCode(group, element);
                    // Set only when the dictionary gives a real type; readVR uses it to parse the
                    // value in implicit form.
                    temporarilyILE = dcm_type != 0 && Jdt.isParseUNAsILE();
                }

                // Public tags only, and dictionary types 22 and 21 are exempt. After the UN lookup
                // above, dcm_type equals the dictionary type for public tags, so no warning is
                // logged for them.
                if (!DDictBase.isPrivateTag(group, element) && dcm_type != dcm_type_dictionary && dcm_type_dictionary != 22 && dcm_type_dictionary != 21) {
                    log.warn(String.format("VR type mismatch between dictionary type %s and specified type %s for public data element %s, using %s", DDictBase.getTypeName(dcm_type_dictionary), DDictBase.getTypeName(dcm_type), DumpUtils.tagDescriptionString(group, element), Jdt.isAlwaysUseDDict() ? DDictBase.getTypeName(dcm_type_dictionary) : DDictBase.getTypeName(dcm_type)));
                    // With this option the dictionary type wins over the VR code in the file.
                    if (Jdt.isAlwaysUseDDict()) {
                        dcm_type = dcm_type_dictionary;
                    }
                }
            }
        }

        // The message is built even when debug is off; a failed UID lookup is swallowed so logging
        // cannot fail the read.
        try {
        StringBuffer sb = new StringBuffer();
        sb.append("VR.readVRHeader (ts: ");
        sb.append(UID.getUIDEntry(is.getTransferSyntax()).getValue());
        sb.append(") offset: "); sb.append(offset);
        sb.append(" length: "); sb.append(dataLen);
        if (tc != null) { sb.append(" VR: "); sb.append(tc);}
        printDebugMessage(sb.toString(), group, element);
        } catch (IllegalValueException e) {}
        return true;
    }

	// with implicit VR, these data elements are read as OW
	private void adjustTypes() {
        // Only the generic type 22 changes: the dictionary key is checked against pixel data and a
        // fixed list of other keys, which become type 24.
        if (dcm_type == 22) {
            int dct = DDict.lookupDDict(group, element);
            if (dct == Tag.PixelData || dct == 1409290256 || dct == 2626049 || dct == 2626050 || dct == 2626051
                    || dct == 2626081 || dct == 2626082 || dct == 2626083) {
                dcm_type = 24;
            }
        }
	}

	/**
	 * Entry point for an item whose item tag the caller has already read outside any sequence. The
	 * fresh ReadState means a stop inside the item is not reported back.
	 */
	DicomObject readOrphanedSequenceItem(DicomObject dcm, DicomReader dicomReader, MultiVRInputStream multiVRin, int itemIndex) throws IOException, DicomException {
	   ReadState readState = new ReadState();
	   return readSequenceItem(dcm, dicomReader, multiVRin, readState, itemIndex);
	}

    /**
     * Precondition: the 4-byte item tag has just been read. item.length sums each child's header
     * and value lengths, including skipped elements, plus 16 at the end. An early stop returns the
     * partial item without the 16 and without the after-read event.
     */
    private DicomObject readSequenceItem(DicomObject dcm, DicomReader dicomReader, MultiVRInputStream is, ReadState readState, int itemIndex) throws IOException,
            DicomException {

        // The item's parent is this sequence element, which makes getParent() non-null for
        // elements inside it.
        DicomObject item = new DicomObject(this);
        // The item offset points at its tag, 4 bytes back.
        item.offset = is.getOffset() - 4; // item tag has already been read

        long len = is.readUInt32AsLong();
        // Fired after the length is read, before any child element.
        dicomReader.fireBeforeReadSequenceItem(this, item, is, itemIndex);

        // 4294967295 is the undefined length marker read as unsigned.
        if (len == UNDEFINED_LENGTH_LONG) { // 4294967295L undefined length of item

            // Recorded so writing with the "keep original" options can reproduce the length form.
            item.setSeqItemLenState(SEQ_UNDEFLEN);

            // the length of the item is only known after parsing, so it
            // is summed up while reading the data elements
            boolean item_end = false;
            item.length = 0L;
            while (!item_end) {
                VR vr = new VR(item);
                int rs = vr.readVR(item, dicomReader, is);
                // The delimiter adds nothing to item.length here; the trailing +16 accounts for
                // it.
                if (vr.group == ITEMDELIM_TAG_GROUP && vr.element == ITEMDELIM_TAG_ELEMENT) {
                    // break on item delimiters
                    break;
                }

                // Example: an element with an 8-byte header and 10 data bytes adds 18.
                item.length += vr.headerLen;
                item.length += vr.dataLen;

                // SKIP_AND_CONTINUE falls through with nothing pushed, but its bytes were already
                // counted above.
                if (rs == PUSH_AND_CONTINUE) {
                    item.push(vr);
                } else if (rs == PUSH_AND_STOP) {
                    item.push(vr);
                    // The stop is passed up through readState, which readSequence and readVR
                    // check.
                    readState.setStopped(true); 
                    return item;
                } else if (rs == SKIP_AND_CONTINUE) {
                    // just skip to next VR
                } else if (rs == SKIP_AND_STOP) {
                    readState.setStopped(true); 
                    return item;
                }

            }

        } else { // defined length of item
            // The defined length form is recorded for writing, like the undefined case.
            item.setSeqItemLenState(SEQ_DEFLEN);
            item.length = 0L;
            // end is computed after the length field, so it marks the end of the item's data set.
            long end = is.getOffset() + len;
            // Elements that run past end still finish reading; the loop only tests the offset
            // before each element.
            while (is.getOffset() < end) {
                VR vr = new VR(item);
                int rs = vr.readVR(item, dicomReader, is);

                item.length += vr.headerLen;
                item.length += vr.dataLen;

                if (rs == PUSH_AND_CONTINUE) {
                    item.push(vr);
                } else if (rs == PUSH_AND_STOP) {
                    item.push(vr);
                    readState.setStopped(true); 
                    return item;
                } else if (rs == SKIP_AND_CONTINUE) {
                    // just skip to next VR
                } else if (rs == SKIP_AND_STOP) {
                    readState.setStopped(true); 
                    return item;
                }

            }
        }
        item.length += 16L; // item tag + item delimiter if present

        // Reached only when the item ended normally.
        dicomReader.fireAfterReadSequenceItem(this, item, is, itemIndex);

        return item;
    }

    /**
     * Precondition: the header was read and dataLen holds the length from input. Returns the items
     * and replaces dataLen with the recomputed size. Example: items of 40 and 24 bytes give 64,
     * plus 8, for 72.
     */
    private List readSequence(DicomObject dcm, DicomReader dicomReader, MultiVRInputStream is, ReadState readState) throws DicomException, IOException {
        List seq = new ArrayList();

        DicomObject seq_item;
        int itemIndex = 0;
        // seqLenState records the input form for mustWriteUndefLenSeq.
        if (dataLen != UNDEFINED_LENGTH_LONG) {
            seqLenState = SEQ_DEFLEN;
            // This section handles defined length sequence according to the
            // length specified in the length attribute

            long end = is.getOffset() + dataLen;
            dataLen = 0L; // recomputed from the items read

            // Within a defined-length sequence, a tag other than an item tag consumes only its 4
            // tag bytes and the loop goes on.
            while (is.getOffset() < end) {
                int tagg = is.readUInt16();
                int tage = is.readUInt16();

                if (tagg == ITEM_TAG_GROUP && tage == ITEM_TAG_ELEMENT) { // item tag
                    // itemIndex counts only item tags, starting at 0, and is passed to the
                    // listener events.
                    seq_item = readSequenceItem(dcm, dicomReader, is, readState, itemIndex++);
                    if (seq_item != null) {
                        dataLen += seq_item.length; // all item headers +
                        // dataset length
                        seq.add(seq_item);
                        // A stop inside an item ends the sequence at once; the remaining bytes are
                        // not read.
                        if (readState.isStopped()) {
                            break;
                        }
                    }
                }
            }
        } else { // Read undefined length sequence...
            // Undefined length form: the loop runs until a sequence delimiter, an unexpected tag,
            // or a stop.
            seqLenState = SEQ_UNDEFLEN;
            boolean seq_end = false;
            dataLen = 0L; // recomputed from the items read
            while (!seq_end) {
                int tagg = is.readUInt16();
                int tage = is.readUInt16();

                if (tagg == ITEM_TAG_GROUP && tage == ITEM_TAG_ELEMENT) {
                    seq_item = readSequenceItem(dcm, dicomReader, is, readState, itemIndex++);
                    if (seq_item != null) {
                        dataLen += seq_item.length; // all item headers +
                        // dataset length
                        seq.add(seq_item);
                        if (readState.isStopped()) {
                            break;
                        }

                    }
                } else if (tagg == SEQDELIM_TAG_GROUP && tage == SEQDELIM_TAG_ELEMENT) {
                    is.skipBytes(4); // skip length attribute
                    seq_end = true;
                } else {
                    // Whether a missing sequence delimiter is fatal depends on the global
                    // noSeqDelim option.
                    if (!Jdt.isNoSeqDelim()) {
                        log.error("unexpected tag read in private sequence of undefined length and seqdelim=false: throwing exception");
                        throw new DicomException("Unexpected tag read: (" + tagg + "," + tage + ") at offset " + is.getOffset()); // sq
                    } else {
                        log.warn("unexpected tag read in private sequence of undefined length and seqdelim=true: unreading 4bytes and treating this as end of sequence");
                        // sequence deli is absent.
                        is.unreadUInt16(tage);
                        // With the option set, the 4 tag bytes are pushed back in reverse order so
                        // the outer reader sees the foreign tag as its next element.
                        is.unreadUInt16(tagg);
                        seq_end = true;
                    }
                }
            }
        }
        // The 8 is added in both length forms, including defined-length sequences that have no
        // delimiter on input.
        dataLen += 8L; // sequence delimiter tags
        return seq;

    }

    /*
     * Reads type UN of undefined length: it is read as implicit VR little
     * endian, and if items are found it is treated as VR=SQ.
     */

    private List readUNVRUndefinedLength(DicomObject dcm, DicomReader dicomReader, MultiVRInputStream is) throws DicomException, IOException {

        // Precondition: the UN header with undefined length has just been read.
        List seq = new ArrayList();
        int orgts = is.getTransferSyntax();
        // Every nested element is read in implicit form, whatever the file uses.
        is.setTransferSyntax(TransferSyntax.ImplicitVRLittleEndian);

        DicomObject seq_item;
        boolean firstTime = true;
        boolean seq_end = false;

        dataLen = 0L; // recomputed from the items read
        int itemIndex = 0;
        while (!seq_end) {
            int tagg = is.readUInt16();
            int tage = is.readUInt16();

            // A UN element with no items before the delimiter keeps type 0 and returns an empty
            // list.
            if (tagg == ITEM_TAG_GROUP && tage == ITEM_TAG_ELEMENT) {
                // The first item turns the element into type 10, so it is then written as a
                // sequence.
                if (firstTime) {
                    dcm_type = 10;
                    firstTime = false;
                }
                // Each item gets its own ReadState, so a stop inside an item does not end this
                // loop.
                seq_item = readSequenceItem(dcm, dicomReader, is, new ReadState(), itemIndex++);
                if (seq_item != null) {
                    dataLen += seq_item.length; // all item headers +
                    // dataset length
                    seq.add(seq_item);
                }
            } else if (tagg == SEQDELIM_TAG_GROUP && tage == SEQDELIM_TAG_ELEMENT) {
                // Consumes the delimiter's 4-byte length.
                is.skipBytes(4);
                seq_end = true;
            }

            else {
                // Same handling of a missing delimiter as in readSequence.
                if (!Jdt.isNoSeqDelim()) {
                    log.error("unexpected tag read in private sequence of undefined length and seqdelim=false: throwing exception");
                    throw new DicomException("Unexpected tag read: (" + tagg + "," + tage + ") at offset " + is.getOffset()); // sq
                } else {
                    log.warn("unexpected tag read in private sequence of undefined length and seqdelim=true: unreading 4bytes and treating this as end of sequence");
                    // sequence deli is absent.
                    is.unreadUInt16(tage);
                    is.unreadUInt16(tagg);
                    seq_end = true;
                }
            }
        }
        // dataLen becomes the sum of item lengths plus 8, as in readSequence.
        dataLen += 8L; // sequence delimiter tags

        // restore as found on disk
        is.setTransferSyntax(orgts);

        return seq;

    }

    /**
     * Reads the fragments of encapsulated pixel data and computes the data length.
     */
    private List readCompressedPixelData(MultiVRInputStream is, boolean skip, long maxReadLength, ReadState readState) throws DicomException, IOException {
        // readFragments does the stream work; this method only turns its result into dataLen.
        List fragments = is.readFragments(skip, maxReadLength, readState);
        long fragmentsLength = 0L;
        ByteArray byteArray;
        for (Iterator fragmentIterator = fragments.iterator(); fragmentIterator.hasNext();) {
            byteArray = (ByteArray) fragmentIterator.next();
            // Each fragment counts its data plus an 8-byte item header, e.g. a 1000-byte fragment
            // adds 1008.
            fragmentsLength += byteArray.length() + 8L; // 4 bytes tag + 4 bytes length
            // + data
        }

        // Example: fragments of 0 and 1000 bytes give 8 + 1008 + 8 = 1024, before adding the bytes
        // skipped.
        fragmentsLength += 8; // items' sequence delimitation tag and its following 4
        // zero bytes
        dataLen = fragmentsLength + readState.getBytesSkipped();
        // With skip set, the caller only needs the stream position and dataLen, and ignores the
        // list.
        return fragments;

    }

	/**
	 * For type 11 with length 8, decides whether the 8 bytes are really the value or the start of
	 * the next element; if they look like the next element, dataLen becomes 0 so readVRData reads
	 * nothing.
	 */
	private void checkCorruptDAs(MultiVRInputStream is) throws IOException {
		if (dcm_type == 11 && dataLen == 8) {
		    printDebugMessage("Checking DA corruption for:", getGroup(),
		    		getElement());

		    // An empty stream means no value bytes, so the length becomes 0 at once.
		    if (is.available() == 0) {
		    	log.debug("0 bytes available in stream: -> resetting tag length to 0");
		        // for identifying end condition...
		        dataLen = 0;
		        return;
		    }

		    // The mark must survive two resets: one after the 4-byte tag peek and one after the
		    // 8-byte read, both within the read limit of 8.
		    is.mark(8);

		    boolean knownTag = false;
		    // Peeks the next 4 bytes as a tag and checks it against the dictionary.
		    int nextGroup = is.readUInt16();
		    int nextElem = is.readUInt16();
		    if (DDict.lookupDDict(nextGroup, nextElem) != -1) {
		        printDebugMessage("\t8 next bytes can be interpreted as a known tag", nextGroup, nextElem);
		        knownTag = true;
		    } else {
		        printDebugMessage("\t8 next bytes can NOT be interpreted as a known tag", nextGroup, nextElem);
		    }

		    is.reset();

		    boolean illegalChar = false;
		    // The same bytes are read again as characters; any non-digit marks them as not a date
		    // value.
		    byte[] buf = new byte[8];
		    is.read(buf);
		    for (int i = 0; i < buf.length; i++) {
		        if (buf[i] < '0' || buf[i] > '9') {
		            printDebugMessage("\tfound non-numerical char for", getGroup(), getElement());
		            illegalChar = true;
		            break;
		        }
		    }
		    if (!illegalChar) {
		        printDebugMessage("\tall chars numerical for", getGroup(), getElement());
		    }
		    // The stream is always rewound, so the value or the next tag is read normally
		    // afterwards.
		    is.reset();

		    // Both tests must agree before the value is dropped; digits alone, or an unknown tag
		    // alone, keep the length.
		    if (knownTag && illegalChar) {
		        // the value is taken to be absent in this case
		    	log.debug("\t-> RESETTING length to 0");
		        dataLen = 0;
		    } else {
		        log.debug("\t-> keeping tag as is");
		    }
		}
	}

	/**
	 * Fills val from the stream using dataLen and dcm_type from readVRHeader. The order of tests
	 * matters: empty values first, then sequences of either length form, then undefined lengths,
	 * then fixed-length values.
	 */
	private void readVRData(DicomObject dcm, DicomReader dicomReader, MultiVRInputStream is, ReadState readState, long maxReadLength) throws IOException,
            DicomException {

		// The DA check may set dataLen to 0, so it must come before the branch on dataLen.
		if (Jdt.isFixDA()) {
			checkCorruptDAs(is);
		}

        if (dataLen == 0L) {
            printDebugMessage("VR.readVRData <empty>", group, element);
            val = new ArrayList();
        } else if (dcm_type == 10) {
            printDebugMessage("VR.readVRData <sequence>", group, element);
            val = readSequence(dcm, dicomReader, is, readState);
        } else if (dataLen == UNDEFINED_LENGTH_LONG) { // 4294967295L

            // UN with undefined length is parsed as an implicit sequence and may become type 10.
            if (dcm_type == 0) {
                printDebugMessage("VR.readVRData <type unknown and undefined length>", group, element);
                val = readUNVRUndefinedLength(dcm, dicomReader, is);

            } else if (dcm_type == 8 || dcm_type == 24 || dcm_type == 22) {
                // Pixel types with undefined length are read as fragments and may stop through
                // readState.
                printDebugMessage("VR.readVRData <type OB or OW and undefined length>", group, element);
                val = readCompressedPixelData(is, false, maxReadLength, readState);
            }

            else {
                // Other types cannot have an undefined length on input.
                throw new DicomException("illegal type with undefined length: " + DDict.getTypeCode(dcm_type));
            }
        } else {
            printDebugMessage("VR.readVRData <normal>", group, element);
            // Saved so the GE switch below can be undone after reading.
            int ts = is.getTransferSyntax();

        	// same switch as in writeVRData
            if (group == 0x7FE0 && element == 0x0010 && ts == TransferSyntax.GEPrivate) {
                // Mirrors the write side: pixel data under the GE syntax is read as big endian
                // type 24.
                printDebugMessage("GEPrivate syntax: setting pixeldata to OW and temporarely switching to ExplicitVRBigEndian to read big endian OW pixel data", group, element);
                // switch to OW for correct byte swapping
                dcm_type = 24;
                is.setTransferSyntax(TransferSyntax.ExplicitVRBigEndian);
            }

            try {
            	// Example: a value size of 4 with dataLen 10 leaves 2 over, so all 10 bytes are
            	// skipped and val is left as it was.
            	int valueLength = DDictBase.getValueLength(dcm_type);
            	if (dataLen % valueLength > 0) {
            		is.skipBytes(dataLen);
            		log.warn(String.format("specified length (%s) for data element %s is not a multiple of %s according to VR %s. Skipped reading value of data element", dataLen, DumpUtils.tagString(group, element), valueLength, DDictBase.getTypeName(dcm_type)));
            	} else {
                    // The owning object's character sets are passed so text values decode with
                    // them.
                    val = is.readVRValues(dcm_type, dataLen, dcm.dicomCharsets(), maxReadLength, readState);
            	}
            } catch (EOFException eof) {
            	// log the tag together with the error
                String s = "Encountered EOFException while reading data part of data element ";
                s += DumpUtils.tagString(group, element) + " with specified length: " + dataLen;
                s += ". Data Element will be added or not depending on value of Jdt property 'readincompletetag'";
                log.error(s);
                // Rethrown after logging; the message says the tag's inclusion depends on the
                // 'readincompletetag' setting.
                throw eof;
            }

            // Restores the GE syntax after a successful read.
            if (group == 0x7FE0 && element == 0x0010 && ts == TransferSyntax.GEPrivate) {
                printDebugMessage("switching back to GEPrivate", group, element);
                is.setTransferSyntax(TransferSyntax.GEPrivate);
            }
        }

    }

    /**
     * Chooses a concrete type for generic type 22 when writing. The PixelData case has no break,
     * so anything other than top-level encapsulated pixel data falls through to 24.
     */
    private int selectOBOW(DicomObject dcm, int group, int element,
            boolean encapsulated) {
        int tag = DDict.lookupDDict(group, element);
        boolean topLevel = dcm.getParent() == null;
        switch (tag) {
        case Tag.PixelData: // pixel data
            if (topLevel && encapsulated) {
                return 8;
            }
        default:
            return 24;
        }
    }

    /**
     * Warns when top-level encapsulated pixel data still carries type 24; it does not change the
     * type.
     */
    private void checkOBOW(DicomObject dcm, int group, int element,
            boolean encapsulated) {
        int tag = DDict.lookupDDict(group, element);
        boolean topLevel = dcm.getParent() == null;
        if (tag == Tag.PixelData && topLevel && encapsulated && dcm_type == 24) {
            log
                    .warn("Pixeldata in top-level Data Set must have VR OB when transfer syntax is encapsulated");
        }
    }

    /**
     * Resolves every reference among the values and reports whether any were found. Each must be
     * paired with releaseBulkDataReferences, which writeVRHeader and writeVRData do.
     */
    private boolean resolveBulkDataReferences() throws IOException {
        boolean hasBulkDataReferences = false;
        for (int i = 0; i < size(); i++) {
            if (val.get(i) instanceof BulkDataReference) {
                BulkDataReference bulkDataReference = (BulkDataReference) val.get(i);
                bulkDataReference.resolve();
                hasBulkDataReferences = true;
            }
        }
        return hasBulkDataReferences;
    }

    /**
     * Releases every reference among the values, whether or not it was resolved.
     */
    private void releaseBulkDataReferences() throws IOException {
        for (int i = 0; i < size(); i++) {
            if (val.get(i) instanceof BulkDataReference) {
                BulkDataReference bulkDataReference = (BulkDataReference) val.get(i);
                bulkDataReference.release();
            }
        }
    }

    /**
     * The check skips building the tag description string when debug logging is off.
     */
    private void printDebugMessage(String msg, int g, int e) {
    	if(log.isDebugEnabled()) {
            log.debug(msg + " " + DumpUtils.tagDescriptionString(g, e));
    	}
    }
    
    /**
     * Inner class shared down one readVR call: nested sequence and item reads set stopped to halt
     * every enclosing loop, and the stream readers record the bytes skipped under a read limit.
     */
    class ReadState {
        
        boolean stopped = false;
        
        /**
         * Reported to the after-read event by readVR and added to dataLen for fragment pixel data.
         */
        long bytesSkipped = 0;

        public void setStopped(boolean b) {
            stopped = b;
        }
        
        public boolean isStopped() {
            return stopped;
        }
        
        public long getBytesSkipped() {
            return bytesSkipped;
        }
        
        public void setBytesSkipped(long bytesSkipped) {
            this.bytesSkipped = bytesSkipped;
        }
        
    }
    
}
