/*
 * Reads DICOM streams through the DicomReader base class and post-processes each result: an
 * optional configured character set is applied and a missing PlanarConfiguration is filled in.
 * customRead also registers tag read listeners that skip unwanted private element data and, for
 * transfer syntaxes RawPixelsUtils flags as MPEG, record where the pixel data lies or copy it to a
 * temporary file. That outcome travels through the fields pixelDataOffset, pixelDataLength and
 * tempFile into a CustomDicomObject. readDICOMStream takes the transfer syntax from file meta
 * information, guesses it from the first bytes, or reads a group 0002 header without preamble,
 * then reads the tags and patches element types.
 */
package com.garberex.dicom;

import com.ellerel.toolkit.jdt.configuration.JdtConfig;
import com.ellerel.toolkit.jdt.image.RawPixelsUtils;
import com.ellerel.toolkit.jdt.model.CustomDicomObject;
import com.ellerel.toolkit.jdt.model.PrivateTags;

import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomDicomReader extends DicomReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(CustomDicomReader.class);

    /**
     * Chunk size for copying MPEG pixel data to a temporary file: 1024 * 1024 = 1,048,576 bytes
     * per read.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;
    /**
     * Prefix and suffix passed to Files.createTempFile by saveToFileIfNeed.
     */
    public static final String MPEG_PREFIX = "tmp_mpeg_";
    public static final String MPEG_SUFFIX = ".mpeg";
    static {
        // Runs once when the class is first initialized, before any reader instance is built.
        JdtConfig.setup();
    }

    /**
     * Character set that addMissingTags writes into SpecificCharacterSet; null leaves that tag as
     * it was read.
     */
    private String charset = null;
    /**
     * True makes the configured charset replace any value the dataset defines; false uses it only
     * when the dataset's value is empty or absent.
     */
    private boolean overrideCharset = false;
    /**
     * Set by PixelDataTagListener and reset to -1 at the start of each customRead, where -1 means
     * no MPEG pixel data was located; since each read overwrites these fields, one instance serves
     * one read at a time.
     */
    long pixelDataOffset = -1L;
    long pixelDataLength = -1L;
    /**
     * Temporary file holding copied MPEG pixel data, or null when nothing was copied; it is handed
     * to the CustomDicomObject and not deleted here once the copy succeeds.
     */
    Path tempFile;
    /**
     * True when the current input is a DicomInputStream flagged as file system backed; decides
     * whether pixel data is left in place or copied out.
     */
    boolean fileSystemInputStream = false;

    public CustomDicomReader() {
    }

    /**
     * Example: new CustomDicomReader(cs, false) fills SpecificCharacterSet with cs only when the
     * dataset leaves it empty.
     */
    public CustomDicomReader(String charset, boolean overrideDefinedCharset) {
        this();
        this.charset = charset;
        overrideCharset = overrideDefinedCharset;
    }

    @Override
    public DicomObject read(InputStream in)
            throws IOException, DicomException {
        // The pattern match yields false for any other stream type, so plain streams count as non
        // file system input.
        fileSystemInputStream = in instanceof DicomInputStream dicomInputStream && dicomInputStream.isFileSystemInputStream();
        DicomObject dicomObject = super.read(in);
        // Each read overload runs addMissingTags after the base class has built the object, so
        // callers get the charset and planar configuration defaults.
        addMissingTags(dicomObject);
        return dicomObject;
    }

    @Override
    public DicomObject read(InputStream in, int transfersyntax,
                            boolean readpixels)
            throws IOException, DicomException {
        fileSystemInputStream = in instanceof DicomInputStream dicomInputStream && dicomInputStream.isFileSystemInputStream();
        DicomObject dicomObject = super.read(in, transfersyntax, readpixels);
        addMissingTags(dicomObject);
        return dicomObject;
    }

    @Override
    public DicomObject read(InputStream in, boolean readPixels)
            throws IOException, DicomException {
        fileSystemInputStream = in instanceof DicomInputStream dicomInputStream && dicomInputStream.isFileSystemInputStream();
        DicomObject dicomObject = super.read(in, readPixels);
        addMissingTags(dicomObject);
        return dicomObject;
    }

    @Override
    public DicomObject readSequenceItem(InputStream in, int transferSyntax)
            throws IOException, DicomException {
        fileSystemInputStream = in instanceof DicomInputStream dicomInputStream && dicomInputStream.isFileSystemInputStream();
        DicomObject dicomObject = super.readSequenceItem(in, transferSyntax);
        addMissingTags(dicomObject);
        return dicomObject;
    }

    /**
     * Convenience overloads: no private tag filter, so the data of every element with tag -1 is
     * skipped, and the pixel data listener is enabled.
     */
    public CustomDicomObject customRead(InputStream in, boolean readPixels) throws IOException, DicomException {
        return customRead(in, readPixels, null);
    }

    public CustomDicomObject customRead(InputStream in, boolean readPixels,
                                        PrivateTags desiredPrivateTags) throws IOException, DicomException {
        return customRead(in, readPixels, desiredPrivateTags, true);
    }

    public CustomDicomObject customRead(InputStream in, boolean readPixels,
                                        PrivateTags desiredPrivateTags, boolean withPixelDataTagListener) throws IOException, DicomException {
        fileSystemInputStream = in instanceof DicomInputStream dicomInputStream && dicomInputStream.isFileSystemInputStream();
        // Resetting before reading keeps values from an earlier customRead out of this result when
        // no MPEG pixel data is found.
        pixelDataOffset = -1L;
        pixelDataLength = -1L;
        tempFile = null;
        // With a filter, an element with tag -1 keeps its data only when its slash-joined path
        // from formPrivateTagTree is included in desiredPrivateTags.
        if (desiredPrivateTags != null) {
            addTagReadListener(new PrivateTagFilterListener(desiredPrivateTags));
        } else {
            addTagReadListener(new PrivateTagListener());
        }
        if (withPixelDataTagListener) {
            // Registered only for Tag.PixelData; it fills the three fields passed to
            // CustomDicomObject below.
            addTagReadListener(new PixelDataTagListener(), Tag.PixelData);
        }
        DicomObject dicomObject = super.read(in, readPixels);
        addMissingTags(dicomObject);
        return new CustomDicomObject(dicomObject, pixelDataOffset, pixelDataLength, tempFile);
    }

    /**
     * Adds predefined tags when they are missing
     *
     * @param dicomObject DICOM object
     * @throws DicomException when a tag cannot be set
     */
    private void addMissingTags(DicomObject dicomObject) throws DicomException {
        // StringUtils.isEmpty treats null as empty, so an absent SpecificCharacterSet also
        // receives the configured charset.
        if ((charset != null)
                && (overrideCharset || StringUtils.isEmpty(dicomObject
                .getString(Tag.SpecificCharacterSet, 0)))) {
            dicomObject.setString(Tag.SpecificCharacterSet, charset, 0);
        }

        // Example: SamplesPerPixel 3 with no PlanarConfiguration gets PlanarConfiguration 0;
        // SamplesPerPixel 1, or an absent SamplesPerPixel, leaves it untouched.
        if (!isAttributeMissing(dicomObject, Tag.SamplesPerPixel)) {
            int samplesPerPixel = dicomObject.getInteger(Tag.SamplesPerPixel, 0);
            if (samplesPerPixel > 1 && isAttributeMissing(dicomObject, Tag.PlanarConfiguration)) {
                dicomObject.setInteger(Tag.PlanarConfiguration, 0, 0);
            }
        }
    }

    /**
     * Verifying existing of tag
     *
     * @param dicomObject input DICOM object
     * @param tag         DICOM tag
     * @return true if the tag is absent
     */
    private static boolean isAttributeMissing(DicomObject dicomObject, int tag) {
        return dicomObject.get(tag) == null;
    }

    /**
     * Values stay from the last customRead; the plain read overloads do not change them.
     */
    public long getPixelDataOffset() {
        return pixelDataOffset;
    }

    public long getPixelDataLength() {
        return pixelDataLength;
    }

    /**
     * Private tag listener, skips the data of elements whose tag is -1
     */
    static class PrivateTagListener implements TagReadListener {

        @Override
        public void afterHeader(TagReadEvent tagReadEvent) {
            // Any exception is logged and swallowed so one bad element does not abort the whole
            // read.
            try {
                if (tagReadEvent.getDataElement().getTag() == -1) {
                    tagReadEvent.setDataReadStatus(2);
                }
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Creator filter listener, skips the data of elements whose tag is -1
     * unless their tag tree is accepted
     */
    static class PrivateTagFilterListener implements TagReadListener {

        private final PrivateTags acceptedTags;

        public PrivateTagFilterListener(PrivateTags acceptedTags) {
            this.acceptedTags = acceptedTags;
        }

        @Override
        public void afterHeader(TagReadEvent tagReadEvent) {
            try {
                DataElement el = tagReadEvent.getDataElement();
                // The path is built only for elements with tag -1; e.g. a nested element yielding
                // "00291020/00291010" keeps its data only if acceptedTags includes that path.
                if ((el.getTag() == -1) && !acceptedTags.includesTag(formPrivateTagTree(tagReadEvent.getDicomObject(), el))) {
                    tagReadEvent.setDataReadStatus(2);
                }
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Builds the path of an element from the top-level dataset down, each step as eight uppercase
     * hex digits of group then element, joined by slashes. Example: element (0029,1010) inside an
     * item of top-level sequence (0029,1020) gives "00291020/00291010".
     */
    public static String formPrivateTagTree(DicomObject obj, DataElement el) {
        List<String> items = new ArrayList<>();
        formPrivateTagTreeList(obj, el, items);
        // formPrivateTagTreeList collects innermost first, so reversing puts the top-level element
        // first.
        Collections.reverse(items);
        return String.join("/", items);
    }

    /**
     * Recurses through getParent and getParentDataElement until an object has no parent, adding
     * one entry per nesting level.
     */
    public static void formPrivateTagTreeList(DicomObject obj, DataElement el, List<String> items) {
        items.add(String.format("%04X%04X", el.getGroup(), el.getElement()));
        DicomObject parent = obj.getParent();
        if (parent != null) {
            formPrivateTagTreeList(parent, obj.getParentDataElement(), items);
        }
    }

    /**
     * Process DICOM stream.
     * <p>
     * Determines the transfer syntax (from the file meta information, by
     * guessing, or from a header without preamble) and reads the tags.
     *
     * @param dcm Dicom object where result should be saved
     * @param multiVRIn Stream where DICOM represented
     * @param ts Transfer Syntax UID
     * @throws IOException    Read error
     * @throws DicomException
     */
    void readDICOMStream(DicomObject dcm, MultiVRInputStream multiVRIn, int ts)
            throws IOException, DicomException {
        // set when the transfer syntax has to be guessed from the stream
        boolean guessingTransferSyntax = false;

        log.debug("DicomObject.readDICOMStream.");

        DicomObject filemetainfo;
        filemetainfo = dcm.getFileMetaInformation();

        /*
         * Retrieving the transfer syntax uid, giving a warning if that tag is
         * missing
         */
        if (filemetainfo != null) {
            // A present Transfer Syntax UID is looked up; an unrecognized one falls back to
            // PrivateTransferSyntax rather than failing the read.
            if (filemetainfo.getSize(Tag.TransferSyntaxUID) > 0) {
                try {
                    ts = UID
                            .getUIDEntry(
                                    filemetainfo
                                            .getString(Tag.TransferSyntaxUID, 0)
                                            .trim()).getConstant();
                } catch (UnknownUIDException e) {
                    log.warn(String
                            .format("received unknown transfer syntax %s, continuing with PrivateTransferSyntax",
                                    filemetainfo.getString(
                                            Tag.TransferSyntaxUID, 0)));
                    ts = TransferSyntax.PrivateTransferSyntax;
                }
            } else {
                // An empty or absent value makes the syntax be guessed from the first bytes, and
                // correctFileMetaInformation later writes the guess back.
                log.warn("transfer syntax missing from file meta information (group 0x0002), trying to detect transfer syntax in stream");
                ts = guessTransferSyntax(multiVRIn);
                log.warn(String.format("guessed transfer syntax to be %s", TransferSyntax.get(ts).getValue()));
                guessingTransferSyntax = true;
            }
        } else {
            // Without file meta information, only an incoming ImplicitVRLittleEndian triggers the
            // probe for a group 0002 header; any other ts is used as given.
            if (ts == TransferSyntax.ImplicitVRLittleEndian) {
                ts = readHeaderWithoutPreamble(dcm, multiVRIn, ts);
            }
        }

        // Both helpers leave the stream in explicit little endian, so the final syntax must be set
        // before readTags.
        multiVRIn.setTransferSyntax(ts);

        readTags(dcm, multiVRIn);

        // For these two syntaxes only, adjustTypes rewrites type code 22 of a fixed set of
        // elements once all tags are read.
        if ((ts == TransferSyntax.ImplicitVRLittleEndian)
                || (ts == TransferSyntax.GEPrivate)) {
            adjustTypes(dcm);
        }

        // Done after readTags because it copies SOPClassUID and SOPInstanceUID from the dataset
        // just read.
        if (guessingTransferSyntax) {
            correctFileMetaInformation(dcm, ts);
        }
    }

    /**
     * Reads consecutive group 0002 elements into a new file meta information object attached to
     * dcm and returns the transfer syntax they name, or the incoming ts when none resolves.
     */
    private int readHeaderWithoutPreamble(DicomObject dcm,
                                          MultiVRInputStream multiVRIn, int ts) throws IOException,
            DicomException {
        // Group 0002 is read as explicit little endian whatever the dataset's syntax.
        multiVRIn.setTransferSyntax(TransferSyntax.ExplicitVRLittleEndian);

        int group;

        DicomObject filemetainfo = new DicomObject();

        dcm.setFileMetaInformation(filemetainfo);

        do {
            // NOTE: group 0002 is always little endian:
            VR vr = new VR(filemetainfo);

            group = multiVRIn.readUInt16();

            // Peek only: the group is pushed back so readVR reads the whole element, or readTags
            // finds it once the group is no longer 2.
            multiVRIn.unreadUInt16(group);

            if (group == 2) {
                int readState = vr.readVR(filemetainfo, this, multiVRIn);

                // Short-circuit: an element not in group 2 is never offered to filemetainfo; one
                // in group 2 whose status handleCustomVR reports as failed also ends the header.
                boolean stopElementFileMetaInfo = vr.getGroup() != 2
                        || !handleCustomVR(filemetainfo, vr, readState);

                if (stopElementFileMetaInfo) {
                    // The element that ended the header is offered to the dataset instead, so it
                    // is not lost before readTags continues.
                    handleCustomVR(dcm, vr, readState);
                    break;
                }
            }
        } while (group == 2);

        // A missing or unknown Transfer Syntax UID leaves ts at the incoming
        // ImplicitVRLittleEndian.
        if (filemetainfo.get(Tag.TransferSyntaxUID) != null) {
            try {
                ts = UID.getUIDEntry(
                        filemetainfo.getString(Tag.TransferSyntaxUID, 0).trim())
                        .getConstant();
            } catch (UnknownUIDException e) {
                LOGGER.warn("Failed to read unknown transfer syntax without DICM preamble");
            }
        } else {
            LOGGER.warn("Failed to read unknown transfer syntax without DICM preamble");
        }
        return ts;
    }

    /**
     * Maps a read status to storing and success: 1 stores and succeeds, 2 succeeds without
     * storing, 3 stores but fails, 4 and any other value store nothing and fail.
     */
    private boolean handleCustomVR(DicomObject dcm, VR vr, int tagReadStatus) {
        boolean dataReadSuccessfully;
        switch (tagReadStatus) {
            case 1:
                dcm.push(vr);
                dataReadSuccessfully = true;
                break;
            case 2:
                dataReadSuccessfully = true;
                break;
            case 3:
                dcm.push(vr);
                dataReadSuccessfully = false;
                break;
            case 4:
                dataReadSuccessfully = false;
                break;
            default:
                dataReadSuccessfully = false;
                break;
        }
        return dataReadSuccessfully;
    }

    /**
     * Probes the first tag in explicit little endian and restores the stream afterwards, so
     * readTags starts from the same byte.
     */
    private int guessTransferSyntax(
            MultiVRInputStream multiVRInputStream) throws IOException {
        multiVRInputStream.setTransferSyntax(TransferSyntax.ExplicitVRLittleEndian);
        int group = multiVRInputStream.readUInt16();
        int element = multiVRInputStream.readUInt16();
        String vrType = multiVRInputStream.readString(2);
        // Pushback runs in reverse reading order: VR bytes, element, group; ISO-8859-1 turns each
        // char back into exactly one byte.
        multiVRInputStream.unread(vrType.getBytes(StandardCharsets.ISO_8859_1));
        multiVRInputStream.unreadUInt16(element);
        multiVRInputStream.unreadUInt16(group);
        int ts;
        // Example: big endian group 0x0008 arrives as bytes 00 08, which read as little endian
        // give 0x0800.
        if (group == 0x0800) {
            log.warn("read 00 08 in Big Endian -> guessing EBE");
            ts = TransferSyntax.ExplicitVRBigEndian;
        } else if (group == 0x08) {
            log.warn(String.format(
                    "read %s in Little Endian -> ILE or ELE or encapsulated, checking VR type %s with dictionary ",
                    DumpUtils.tagString(group, element), vrType));
            int dct = DDict.lookupDDict(group, element);
            if (dct == -1) {
                log.warn(String.format(
                        "data element %s not defined in public dictionary, giving up.",
                        DumpUtils.tagString(group, element)));
                ts = TransferSyntax.PrivateTransferSyntax;
            } else if (vrType.equals(DDict.getTypeCodeName(dct))) {
                log.warn(String
                                .format("VR (%s) of data element %s matches VR read (%s), guessing ELE (Might still be encapsulated)",
                                        DDict.getTypeCodeName(dct),
                                        DumpUtils.tagString(group, element), vrType));
                ts = TransferSyntax.ExplicitVRLittleEndian;
            } else {
                log.warn(String
                        .format("VR (%s) of data element %s does not match VR read (%s), guessing ILE",
                                DDict.getTypeCodeName(dct),
                                DumpUtils.tagString(group, element), vrType));
                ts = TransferSyntax.ImplicitVRLittleEndian;
            }
        } else {
            // Only group 0x0008 is recognized at the start; anything else gives
            // PrivateTransferSyntax.
            log.warn("expecting first two bytes of stream either 00 08 or 08 00, giving up");
            ts = TransferSyntax.PrivateTransferSyntax;
        }
        return ts;
    }

    /**
     * Fills gaps after a guessed transfer syntax: element 0x00020001 gets the bytes {0, 1}, the
     * media storage UIDs are copied from the dataset's SOP UIDs when present, and the guessed
     * syntax's UID is written; non-empty existing values are kept.
     */
    private void correctFileMetaInformation(DicomObject dcm, int ts) throws DicomException {
        byte[] metainfo = {0, 1};
        DicomObject filemetainfo = dcm.getFileMetaInformation();
        if (filemetainfo == null) {
            filemetainfo = new DicomObject();
            filemetainfo.setBytes(0x00020001, metainfo, 0);
            dcm.setFileMetaInformation(filemetainfo);
        }

        if (filemetainfo.getSize(0x00020001) <= 0) {
            filemetainfo.setBytes(0x00020001, metainfo, 0);
        }

        if (filemetainfo.getSize(Tag.MediaStorageSOPClassUID) <= 0) {
            if (dcm.getSize(Tag.SOPClassUID) > 0) {
                filemetainfo.set(Tag.MediaStorageSOPClassUID, dcm
                        .getString(Tag.SOPClassUID, 0), 0);
                log.warn(String
                        .format("file meta information Media Storage SOP Class UID added: %s",
                                dcm.getString(Tag.SOPClassUID, 0)));
            }
        }

        if (filemetainfo.getSize(Tag.MediaStorageSOPInstanceUID) <= 0) {
            if (dcm.getSize(Tag.SOPInstanceUID) > 0) {
                filemetainfo.set(Tag.MediaStorageSOPInstanceUID, dcm
                        .getString(Tag.SOPInstanceUID, 0), 0);
                log.warn(String
                        .format("file meta information Media Storage SOP Instance UID added: %s",
                                dcm.getString(Tag.SOPInstanceUID, 0)));
            }
        }

        if (filemetainfo.getSize(Tag.TransferSyntaxUID) <= 0) {
            filemetainfo.set(Tag.TransferSyntaxUID, TransferSyntax.get(ts)
                    .getValue(), 0);
            log.warn(String.format(
                    "file meta information Transfer Syntax added: %s",
                    TransferSyntax.get(ts).getValue()));
        }

        // Only logs: an undefined pixel data length points to an encapsulated syntax, yet the
        // written value stays.
        DataElement topLevelPixelData = dcm.getDataElement(Tag.PixelData);
        if (topLevelPixelData != null && topLevelPixelData.getValueLengthAsLong() == DataElement.UNDEFINED_LENGTH_LONG) {
            log.warn("Corrected transfer syntax propably incorrect: length of pixeldata is undefined indicating an encapsulated transfer syntax");
        }
    }

    /**
     * Rewrites code 22 to 24 for pixel data and seven fixed tags, then for the 16 groups 0x5000 to
     * 0x501E and 0x6000 to 0x601E in steps of 2.
     */
    private void adjustTypes(DicomObject dcm) {
        adjustToOW(dcm, Tag.PixelData);
        adjustToOW(dcm, 0x54001010);

        adjustToOW(dcm, 0x00281201);
        adjustToOW(dcm, 0x00281202);
        adjustToOW(dcm, 0x00281203);
        adjustToOW(dcm, 0x00281221);
        adjustToOW(dcm, 0x00281222);
        adjustToOW(dcm, 0x00281223);

        for (int g = 0; g <= 0x1E; g += 2) {
            adjustType(dcm, 0x6000 + g, 0x3000, 24);
            adjustType(dcm, 0x5000 + g, 0x3000, 8);

            // Element 0x2002 of the same group picks the code for 0x200C: 24 only when it exists
            // with size of at least 2 and Integer value 0, otherwise 8; e.g. value 1 or absence
            // gives 8.
            VR vr = dcm.getVR(0x5000 + g, 0x2002);

            if ((vr == null) || (vr.size() < 2) || (vr.getValue() == null) || (((Integer) vr.getValue()).intValue() != 0)) {
                adjustType(dcm, 0x5000 + g, 0x200C, 8);
            } else {
                adjustType(dcm, 0x5000 + g, 0x200C, 24);
            }
        }
    }

    /**
     * Splits the packed tag through DDict and applies adjustType with target code 24.
     */
    private void adjustToOW(DicomObject dcm, int dct) {
        int group = DDict.getGroup(dct);
        int element = DDict.getElement(dct);
        adjustType(dcm, group, element, 24);
    }

    /**
     * Only an existing element whose dcm_type is 22 is changed, so a second call on the same
     * element changes nothing.
     */
    private void adjustType(DicomObject dcm, int group, int element, int vrtype) {
        VR vr = dcm.getVR(group, element);
        if ((vr != null) && (vr.dcm_type == 22)) {
            vr.dcm_type = vrtype;
        }
    }

    /**
     * Inner class so it can write the reader's fields; it does nothing unless file meta
     * information exists and containsMpeg accepts its transfer syntax.
     */
    class PixelDataTagListener implements TagReadListener {

        @Override
        public void afterHeader(TagReadEvent tagReadEvent) {
            try {
                DicomObject fileMetaInformation =
                        tagReadEvent.getDicomObject().getFileMetaInformation();

                if (fileMetaInformation == null) {
                    return;
                }

                String transferSyntaxUID =
                        fileMetaInformation.getString(Tag.TransferSyntaxUID, 0);
                if (RawPixelsUtils.containsMpeg(transferSyntaxUID)) {
                    Path tempDir = Paths.get(System.getProperty("java.io.tmpdir"));
                    MultiVRInputStream multiVRInputStream =
                            (MultiVRInputStream) tagReadEvent.getInputStream();
                    // Length -1 marks encapsulated pixel data: the first 32-bit pair is an item
                    // tag and offset table length, whose bytes are skipped; the next pair is the
                    // first fragment's tag and length. An empty offset table reads 0 and skips
                    // nothing.
                    if (tagReadEvent.getLength() == -1) {
                        multiVRInputStream.readUInt32();
                        long unexpectedLength = multiVRInputStream.readUInt32();
                        if (unexpectedLength > 0) {
                            multiVRInputStream.skipBytes(unexpectedLength);
                        }
                        multiVRInputStream.readUInt32();
                        pixelDataLength = multiVRInputStream.readUInt32();
                        // The stream position right after the fragment length, the first byte of
                        // MPEG data.
                        pixelDataOffset = multiVRInputStream.getOffset();
                        tempFile = saveToFileIfNeed(fileSystemInputStream, tagReadEvent, tempDir, multiVRInputStream, pixelDataLength);
                    } else {
                        pixelDataLength = tagReadEvent.getLength();
                        // Example: a header reported at offset 1000 gives pixel data at offset
                        // 1012.
                        pixelDataOffset = tagReadEvent.getOffset() + 12;
                        tempFile = saveToFileIfNeed(fileSystemInputStream, tagReadEvent, tempDir, multiVRInputStream, pixelDataLength);
                    }

                }
            } catch (Exception e) {
                // Logged and not rethrown, so reading continues and the fields keep whatever was
                // assigned before the failure.
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    /**
     * For file system input, status 3 and stopReading end parsing at the pixel data so the caller
     * can use offset and length against the file, and null is returned. Otherwise status 2 is set
     * and pixelDataLength bytes are copied into a new temporary file, deleted again if the copy
     * fails.
     */
    private static Path saveToFileIfNeed(boolean fileSystemInputStream, TagReadEvent tagReadEvent, Path tempDir, MultiVRInputStream multiVRInputStream, long pixelDataLength) throws IOException {
        Path tempFile = null;
        if (fileSystemInputStream) {
            tagReadEvent.setDataReadStatus(3);
            tagReadEvent.setStopReading(true);
        } else {
            tagReadEvent.setDataReadStatus(2);
            tempFile = Files.createTempFile(tempDir, MPEG_PREFIX, MPEG_SUFFIX);
            byte[] buffer = new byte[BUFFER_SIZE];
            try (FileOutputStream outputStream = new FileOutputStream(tempFile.toFile())) {
                // Offset 0 means copying starts at the current stream position, right after the
                // header or fragment length.
                IOUtils.copyLarge(multiVRInputStream, outputStream, 0, pixelDataLength, buffer);
            } catch (IOException e) {
                Files.deleteIfExists(tempFile);
                throw e;
            }
        }
        return tempFile;
    }

    /**
     * Wraps a stream only to carry the file system flag the read methods check; reads pass
     * straight to the wrapped stream.
     */
    public static class DicomInputStream extends FilterInputStream {
        final boolean fileSystemInputStream;

        public DicomInputStream(InputStream in, boolean fileSystemInputStream) {
            super(in);
            this.fileSystemInputStream = fileSystemInputStream;
        }

        public boolean isFileSystemInputStream() {
            return fileSystemInputStream;
        }
    }
}
