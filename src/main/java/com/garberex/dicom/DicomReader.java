package com.garberex.dicom;

import com.garberex.log.JdtLogger;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Reads DICOM data sets from streams: Part 10 files (preamble, "DICM", file meta information and
 * data set) and bare data sets in a given transfer syntax.
 * <p>
 * Listeners registered with {@link #addTagReadListener(TagReadListener)} (for every element) or
 * {@link #addTagReadListener(TagReadListener, int)} (for one tag) are called after the header of
 * each data element, at every nesting level, and decide how its value is read.
 */
public class DicomReader {

    private static final int PREAMBLE_LENGTH = 128;

    protected JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(DicomReader.class);

    private final List<Registration> listeners = new ArrayList<>();

    /** Whether the value of the top level pixel data is read by the current read. */
    private boolean readPixels = true;

    private static final class Registration {
        final TagReadListener listener;

        /** the tag listened to, or null for all tags */
        final Integer tag;

        Registration(TagReadListener listener, Integer tag) {
            this.listener = listener;
            this.tag = tag;
        }
    }

    public DicomReader() {
    }

    /**
     * Registers a listener for the headers of all data elements.
     */
    public void addTagReadListener(TagReadListener listener) {
        listeners.add(new Registration(listener, null));
    }

    /**
     * Registers a listener for the headers of the data elements of one tag.
     */
    public void addTagReadListener(TagReadListener listener, int tag) {
        listeners.add(new Registration(listener, tag));
    }

    // ------------------------------------------------------------------ reading

    /**
     * Reads a Part 10 file, or a bare data set in implicit VR little endian, with pixel data.
     */
    public DicomObject read(InputStream in) throws IOException, DicomException {
        return read(in, TransferSyntax.ImplicitVRLittleEndian, true);
    }

    /**
     * Reads a Part 10 file, or a bare data set in the given transfer syntax, with pixel data.
     */
    public DicomObject read(InputStream in, int transferSyntax) throws IOException, DicomException {
        return read(in, transferSyntax, true);
    }

    /**
     * Reads a Part 10 file, or a bare data set in implicit VR little endian.
     *
     * @param readPixels false to skip the value of the top level pixel data (the element is kept
     *                   without values)
     */
    public DicomObject read(InputStream in, boolean readPixels) throws IOException, DicomException {
        return read(in, TransferSyntax.ImplicitVRLittleEndian, readPixels);
    }

    /**
     * Reads a Part 10 file (its file meta information gives the transfer syntax) or else a bare
     * data set in the given transfer syntax.
     *
     * @param readPixels false to skip the value of the top level pixel data (the element is kept
     *                   without values)
     */
    public DicomObject read(InputStream in, int transferSyntax, boolean readPixels) throws IOException, DicomException {
        this.readPixels = readPixels;
        MultiVRInputStream is = in instanceof MultiVRInputStream ? (MultiVRInputStream) in : new MultiVRInputStream(in);
        DicomObject dcm = new DicomObject();
        if (!(in instanceof MultiVRInputStream)) {
            // a stream that is already a MultiVRInputStream is positioned inside a data set
            DicomObject fmi = readPart10Header(dcm, is);
            if (fmi != null) {
                dcm.setFileMetaInformation(fmi);
                if (isDeflated(fmi)) {
                    Inflater inflater = new Inflater(true);
                    try {
                        MultiVRInputStream inflated = new MultiVRInputStream(
                                new InflaterInputStream(is, inflater));
                        readDICOMStream(dcm, inflated, transferSyntax);
                    } finally {
                        inflater.end();
                    }
                    return dcm;
                }
            }
        }
        readDICOMStream(dcm, is, transferSyntax);
        return dcm;
    }

    /**
     * Reads one sequence item: the stream starts at its item tag (FFFE,E000).
     *
     * @return the item's data set, without parent
     */
    public DicomObject readSequenceItem(InputStream in, int transferSyntax) throws IOException, DicomException {
        this.readPixels = true;
        MultiVRInputStream is = new MultiVRInputStream(in);
        is.setTransferSyntax(transferSyntax);
        int group = is.readUInt16();
        int element = is.readUInt16();
        if (group != DataElement.ITEM_TAG_GROUP || element != DataElement.ITEM_TAG_ELEMENT) {
            throw new DicomException("expected item tag (FFFE,E000) but read " + DumpUtils.tagString(group, element));
        }
        DicomObject holder = new DicomObject();
        VR sequence = new VR(holder, DataElement.ITEM_TAG_GROUP, DataElement.ITEM_TAG_ELEMENT, 10);
        DicomObject item = sequence.readOrphanedSequenceItem(holder, this, is, 0);
        item.setParentDataElement(null);
        return item;
    }

    /**
     * Reads the 128 byte preamble and the "DICM" prefix of a Part 10 file.
     *
     * @throws DicomException if the prefix is not there
     */
    public static void readPreamble(InputStream in) throws IOException, DicomException {
        byte[] header = new byte[PREAMBLE_LENGTH + 4];
        int n = 0;
        while (n < header.length) {
            int r = in.read(header, n, header.length - n);
            if (r < 0) {
                throw new DicomException("stream ends within the DICOM file preamble");
            }
            n += r;
        }
        if (!isDicmPrefix(header, PREAMBLE_LENGTH)) {
            throw new DicomException("DICM prefix missing after the file preamble");
        }
    }

    /**
     * Reads the file meta information (group 0002, explicit VR little endian) that follows the
     * preamble, and nothing after it: the group length (0002,0000) tells where it ends, or, if
     * it is missing and the stream supports mark/reset, the first element of another group.
     */
    public static DicomObject readFileMetaInformation(InputStream in) throws IOException, DicomException {
        DicomReader reader = new DicomReader();
        DicomObject fmi = new DicomObject();
        MultiVRInputStream is = new MultiVRInputStream(in);
        is.setTransferSyntax(TransferSyntax.ExplicitVRLittleEndian);
        VR first = new VR(fmi);
        first.readVR(fmi, reader, is);
        if (first.group != 2) {
            throw new DicomException("file meta information missing, read " + DumpUtils.tagString(first.group, first.element));
        }
        if (first.element == 0 && first.size() == 1) {
            long end = is.getOffset() + ((Number) first.getValue()).longValue();
            while (is.getOffset() < end) {
                VR vr = new VR(fmi);
                vr.readVR(fmi, reader, is);
                fmi.push(vr);
            }
        } else {
            fmi.push(first);
            if (!in.markSupported()) {
                throw new DicomException("file meta information without group length");
            }
            while (true) {
                in.mark(8);
                byte[] g = new byte[2];
                int r = in.read(g);
                in.reset();
                if (r < 2 || ((g[0] & 0xFF) | (g[1] & 0xFF) << 8) != 2) {
                    break;
                }
                MultiVRInputStream one = new MultiVRInputStream(in);
                one.setTransferSyntax(TransferSyntax.ExplicitVRLittleEndian);
                VR vr = new VR(fmi);
                vr.readVR(fmi, reader, one);
                fmi.push(vr);
            }
        }
        return fmi;
    }

    private static boolean isDicmPrefix(byte[] b, int off) {
        return b[off] == 'D' && b[off + 1] == 'I' && b[off + 2] == 'C' && b[off + 3] == 'M';
    }

    private static boolean isDeflated(DicomObject fmi) {
        String ts = fmi.getString_ge(0x0002, 0x0010, 0);
        return ts != null && ts.trim().equals(TransferSyntax.DeflatedExplicitVRLittleEndianUID.getValue());
    }

    /**
     * Reads the preamble and file meta information if the stream starts with them, else pushes
     * back what was read.
     *
     * @return the file meta information, or null for a bare data set
     */
    private DicomObject readPart10Header(DicomObject dcm, MultiVRInputStream is) throws IOException, DicomException {
        byte[] header = new byte[PREAMBLE_LENGTH + 4];
        int n = 0;
        while (n < header.length) {
            int r = is.read(header, n, header.length - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        if (n == header.length && isDicmPrefix(header, PREAMBLE_LENGTH)) {
            return readFileMetaGroup(is);
        }
        if (n >= 4 && isDicmPrefix(header, 0)) {
            // prefix without preamble
            is.unread(header, 4, n - 4);
            return readFileMetaGroup(is);
        }
        is.unread(header, 0, n);
        return null;
    }

    private DicomObject readFileMetaGroup(MultiVRInputStream is) throws IOException, DicomException {
        DicomObject fmi = new DicomObject();
        is.setTransferSyntax(TransferSyntax.ExplicitVRLittleEndian);
        while (true) {
            int r = is.read();
            if (r < 0) {
                break;
            }
            is.unread(new byte[]{(byte) r});
            int group = is.readUInt16();
            is.unreadUInt16(group);
            if (group != 2) {
                break;
            }
            VR vr = new VR(fmi);
            int rs = vr.readVR(fmi, this, is);
            if (rs == VR.PUSH_AND_CONTINUE || rs == VR.PUSH_AND_STOP) {
                fmi.push(vr);
            }
        }
        return fmi;
    }

    /**
     * Reads the data set: its transfer syntax is the one of the file meta information, else the
     * given one.
     */
    void readDICOMStream(DicomObject dcm, MultiVRInputStream multiVRIn, int ts) throws IOException, DicomException {
        DicomObject fmi = dcm.getFileMetaInformation();
        if (fmi != null) {
            String tsuid = fmi.getString_ge(0x0002, 0x0010, 0);
            if (tsuid == null) {
                throw new DicomException("transfer syntax missing from the file meta information");
            }
            try {
                ts = UID.getUIDEntry(tsuid.trim()).getConstant();
            } catch (UnknownUIDException ex) {
                throw new DicomException("unknown transfer syntax " + tsuid, ex);
            }
            if (TransferSyntax.get(ts) == null) {
                throw new DicomException("not a transfer syntax: " + tsuid);
            }
        }
        multiVRIn.setTransferSyntax(ts);
        readTags(dcm, multiVRIn);
    }

    /**
     * Reads data elements into dcm up to the end of the stream or until a listener stops.
     */
    void readTags(DicomObject dcm, MultiVRInputStream is) throws IOException, DicomException {
        int orphanedItems = 0;
        while (true) {
            int b = is.read();
            if (b < 0) {
                return;
            }
            is.unread(new byte[]{(byte) b});
            int group = is.readUInt16();
            int element = is.readUInt16();
            if (group == 0xFFFE) {
                // items and delimiters outside of a sequence carry no attribute
                VR holder = new VR(dcm, group, element, 10);
                if (element == 0xE000) {
                    log.warn("skipping item outside of a sequence at offset " + (is.getOffset() - 4));
                    holder.readOrphanedSequenceItem(dcm, this, is, orphanedItems++);
                } else {
                    is.skipBytes(4);
                }
                continue;
            }
            is.unreadUInt16(element);
            is.unreadUInt16(group);
            VR vr = new VR(dcm);
            int rs;
            try {
                rs = vr.readVR(dcm, this, is);
            } catch (EOFException eof) {
                if (Jdt.isReadIncompleteTag() && vr.size() > 0) {
                    dcm.push(vr);
                    return;
                }
                throw eof;
            }
            switch (rs) {
                case VR.PUSH_AND_CONTINUE:
                    dcm.push(vr);
                    break;
                case VR.PUSH_AND_STOP:
                    dcm.push(vr);
                    return;
                case VR.SKIP_AND_STOP:
                    return;
                default:
                    break;
            }
        }
    }

    // ------------------------------------------------------------------ events

    /**
     * Tells the listeners of the element that its header was read.
     *
     * @return the event the listeners answered, or null if none listens and the value is read
     */
    TagReadEvent fireAfterReadHeader(VR vr, MultiVRInputStream is, long offset) {
        boolean skipPixels = !readPixels && vr.isTopLevelPixelData();
        TagReadEvent event = null;
        if (skipPixels) {
            event = new TagReadEvent(vr, is, offset);
            event.setDataReadStatus(1);
        }
        int tag = (vr.group << 16) | vr.element;
        for (Registration r : listeners) {
            if (r.tag == null || r.tag == tag) {
                if (event == null) {
                    event = new TagReadEvent(vr, is, offset);
                }
                r.listener.afterHeader(event);
            }
        }
        return event;
    }

    /**
     * Tells the listeners that want to know that the value of the element was read.
     */
    TagReadEvent fireAfterReadData(TagReadEvent event) {
        DataElement de = event.getDataElement();
        int tag = (de.getGroup() << 16) | de.getElement();
        for (Registration r : listeners) {
            if ((r.tag == null || r.tag == tag) && r.listener instanceof TagRead2Listener) {
                ((TagRead2Listener) r.listener).afterData(event);
            }
        }
        return event;
    }

    /**
     * Called before the elements of a sequence item are read.
     */
    void fireBeforeReadSequenceItem(VR sequence, DicomObject item, MultiVRInputStream is, int itemIndex) {
        if (log.isDebugEnabled()) {
            log.debug("reading item " + itemIndex + " of " + DumpUtils.tagString(sequence.group, sequence.element)
                    + " at offset " + item.offset);
        }
    }

    /**
     * Called after the elements of a sequence item were read.
     */
    void fireAfterReadSequenceItem(VR sequence, DicomObject item, MultiVRInputStream is, int itemIndex) {
        if (log.isDebugEnabled()) {
            log.debug("read item " + itemIndex + " of " + DumpUtils.tagString(sequence.group, sequence.element)
                   );
        }
    }
}
