/*
 * Parses a DICOM file into a tree of tag records, changes or drops chosen tags for anonymization,
 * and writes the result to a new file. parse finds the "DICM" marker at offset 0 or 128, then
 * reads tags with readTag. readTag descends through getItems for sequences and items and keeps
 * position and byte order in step with the file; setAttributes records the transfer syntax and SOP
 * UIDs along the way. anonymizeModifyTags and anonymizeRemoveTags edit the tree, re-encode each
 * changed tag into its own buffer, and correct the group-length and sequence-length tags.
 * writeData emits a preamble, a group 2 header when the file had none, and every tag, using either
 * its new bytes or its original bytes copied from the input file, which is still open. close
 * therefore belongs after writeData.
 */
package com.ellerel.dicom.library.manual;

import com.ellerel.dicom.library.AnonymizerException;
import com.ellerel.dicom.library.AnonymizerMessages;
import com.ellerel.uid.UIDGeneratorUtil;
import com.ellerel.uid.UIDLevel;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.BasicBulkDataDescriptor;
import org.dcm4che3.io.DicomInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * parse does not reset dcmList or the state fields, so a second parse on the same instance would
 * append tags and keep values from the first file.
 */
public class DICOM implements AutoCloseable {
    private static final Logger LOG = LoggerFactory.getLogger(DICOM.class);

    /**
     * Both are compared with the transfer syntax read from tag (0002,0010); the field below starts
     * as implicit little endian, which governs reading when no group 2 header supplies one.
     */
    private static final String EXPLICIT_VR_BIG_ENDIAN = "1.2.840.10008.1.2.2";
    private static final String IMPLICIT_VR_LITTLE_ENDIAN = "1.2.840.10008.1.2";

    /**
     * In explicit-VR encoding, these VRs are followed by two reserved bytes and a 4-byte length
     * instead of a 2-byte length; readTag, readSimpleTag and updateTag all branch on this set.
     */
    private static final Set<String> WRITE_VR_SHORT = new HashSet<>(Arrays.asList("OF", "OB", "OW", "SQ", "UN", "UT"));
    /**
     * Names of every dcm4che VR constant; validTag uses them to accept a tag whose length runs
     * past the file end when its raw VR is a known one.
     */
    private static final Set<String> VR_NAMES = Arrays.stream(VR.values()).map(Enum::name).collect(Collectors.toSet());

    public static final String REMOVE_TAG = "Remove tag:{}";


    @Getter
    private final Config config;

    @Getter
    private final List<DicomTag> dcmList = new ArrayList<>(); // List of DICOM tags
    @Getter
    private String transferSyntax = IMPLICIT_VR_LITTLE_ENDIAN; // Default value
    @Getter
    private ByteOrder endian = ByteOrder.LITTLE_ENDIAN; // Switched to big-endian only with Explicit VR Big Endian transfer syntax
    @Getter
    private RandomAccessFile fileToRead = null;
    @Getter
    private Path fileToReadPath = null;
    @Getter
    private long filesize = 0;
    @Getter
    private long position = 0; // Current reading position
    @Getter
    private boolean hasPrefix = true;
    @Getter
    private String sopClassUid = "", sopInstanceUid = "", implementationClassUid = "", implementationVersion = "";
    @Getter
    private String sourceAET = "";

    public DICOM(Config config) {
        this.config = config;
    }

    /**
     * Moves relative to the current position; readers use it to skip a value, and getGroup uses -2
     * to step back over a group number it just read.
     */
    private void setDataPosBySize(int size) {
        position += size;
        setDataPos(position);
    }

    /**
     * position is set before seeking, and the seek repeats until the file pointer matches; an
     * IOException is logged and not rethrown.
     */
    private void setDataPos(long pos) {
        position = pos;
        try {
            do {
                fileToRead.seek(pos);
                if(pos != fileToRead.getFilePointer())
                    LOG.error("Failed to seek:{} = {} {} {}", fileToReadPath, pos, fileToRead.getFilePointer(), fileToRead.length());
            }while(pos != fileToRead.getFilePointer());
        } catch (IOException e) {
            LOG.error("Failed to seek dicom data:{}", fileToReadPath, e);
        }
    }

    /**
     * The returned buffer uses the current byte order, so multi-byte reads from it follow the
     * transfer syntax at that moment; callers add size to position themselves.
     */
    private ByteArray readData(int size) {
        ByteArray bytes = new ByteArray();
        bytes.setEndian(endian);
        try {
            position = fileToRead.getFilePointer();
            var buffer = new byte[size];
            fileToRead.read(buffer);
            bytes.writeBytes(buffer);
            bytes.setPosition(0);
        } catch (IOException e) {
            LOG.error("Failed to read dicom size:{}", size, e);
        }
        return bytes;
    }

    /**
     * The input file stays open after parsing, because writeData copies the bytes of unchanged
     * tags straight from it.
     */
    public void parse(Path filePath) {
        LOG.debug("Parse DICOM file:{}", filePath);
        try {
            fileToReadPath = filePath;
            fileToRead = new RandomAccessFile(filePath.toFile(), "r");

            filesize = fileToRead.length();
        } catch (Exception e) {
            LOG.error("Failed to read DICOM file:{}", filePath, e);
            throw new AnonymizerException(AnonymizerMessages.FAILED_READ_DICOM.getTM());
        }
        // First checks for a bare marker at offset 0. A standard file has 128 preamble bytes
        // before "DICM", so that first read fails and the check is repeated at 128; if both fail,
        // reading restarts at 0 as a dataset with no meta header.
        String prefix = readUTFBytes(4);    // DICM prefix
        if(!"DICM".equals(prefix)) {
            setDataPos(128L);
            prefix = readUTFBytes(4);    // DICM prefix
            if(!"DICM".equals(prefix)) {
                setDataPos(0L);
                // Dataset only (No File Meta Information)
                hasPrefix = false;
            }
        }
        try {
            // readTag moves position past each tag's value or through its nested items, so the
            // loop ends once the whole file has been consumed.
            while (position < filesize) {
                var tag = readTag();
                // Runs before the next tag is read, so a transfer syntax found in group 2 already
                // controls how the following dataset tags are decoded.
                setAttributes(tag);
                dcmList.add(tag);
            }
        }catch (Exception e) {
            LOG.error("Failed to parse DICOM:{}", filePath, e);
            throw new AnonymizerException(AnonymizerMessages.FAILED_PARSE.getTM());
        }
        if(!hasPrefix && sopClassUid.isEmpty() && sopInstanceUid.isEmpty()) {
            LOG.error("Not DICOM file:{}", filePath);
            throw new AnonymizerException(AnonymizerMessages.NOT_DICOM_FILE.getTM());
        }
        if(LOG.isTraceEnabled())
            dumpArray(dcmList, "");  // Parsing finished
        // A length field that carried reading past the file end leaves position above filesize,
        // and this is reported as a parse failure.
        if(position != filesize) {
            LOG.error("Failed to parse DICOM:{}", filePath);
            throw new AnonymizerException(AnonymizerMessages.FAILED_PARSE.getTM());
        }
    }

    /**
     * Called only for top-level tags, and only UI tags carry a value buffer from readTag. In hex,
     * 2/16 is (0002,0010), 8/22 is (0008,0016) and 8/24 is (0008,0018); trim drops the padding
     * byte used to make the length even.
     */
    private void setAttributes(DicomTag tag) {
        if(!"UI".equals(tag.getVr()))
            return;
        if(tag.getGroup() == 2 && tag.getElement() == 16) {
            transferSyntax = tag.getValue().trim();
        }
        if(tag.getGroup() == 8 && tag.getElement() == 22) {
            sopClassUid = tag.getValue().trim();
        }
        if(tag.getGroup() == 8 && tag.getElement() == 24) {
            sopInstanceUid = tag.getValue().trim();
        }
    }

    /**
     * Each nesting level adds one ">" to the prefix, so items inside a sequence print as ">" and
     * items inside those as ">>".
     */
    private void dumpArray(List<DicomTag> array, String tab) {
        if(array.isEmpty())
            LOG.trace("[]");
        for(var tag: array) {
            LOG.trace("{}{}", tab, tag);
            if (!tag.getItems().isEmpty())
                dumpArray(tag.getItems(), tab+">");
        }
    }

    /**
     * str must be numeric text, because the NumberFormatException from Double.parseDouble is not
     * caught here. The cast truncates toward zero, so "12.9" gives 12, while "4294967295" is above
     * Integer.MAX_VALUE and gives defaultValue.
     */
    public int parseInteger(String str, int defaultValue) {
        var num = Double.parseDouble(str);
        if(Double.isNaN(num) || num > Integer.MAX_VALUE ||  num < Integer.MIN_VALUE)
            return defaultValue;
        return (int)num;
    }

    private void updateTag(DicomTag tag, TagValue data) {
        updateTag(tag, data, 0);
    }

    private void updateTag(DicomTag tag, String dataStr) {
        updateTag(tag, t -> dataStr, 0);
    }

    /**
     * value must be null, a List or a String; any other type fails the String cast.
     */
    private boolean valueIsEmpty(Object value) {
        if(value == null)
            return true;
        if(value instanceof List)
            return ((List<?>) value).isEmpty();
        return ((String) value).isEmpty();
    }

    /**
     * Builds the value and even-length VL for the tag's VR. An empty value keeps the caller's vl,
     * which is 0 for ordinary updates or the item byte count passed by updateSqSize. Example: CS
     * "ABC" gives VL 3 + 3 % 2 = 4, and a 70-character LO is cut to 64 characters, giving VL 64.
     */
    private TagData getDataByVr(String vr, int vl, Object value) {
        var data = new TagData();
        data.setVl(vl);
        if(!valueIsEmpty(value)) {
            switch (vr) {
                case "AE", "SH", "CS" -> {
                    var val = (String) value;
                    if (val.length() > 16)
                        val = val.substring(0, 16);
                    data.setVl(val.length() + val.length() % 2);
                    data.setValue(val);
                }
                case "LO", "PN", "UI" -> {
                    var val = (String) value;
                    if (val.length() > 64)
                        val = val.substring(0, 64);
                    data.setVl(val.length() + val.length() % 2);
                    data.setValue(val);
                }
                // The list is written one byte per element, so its size is the VL; addGroup2
                // passes [0, 1], which gives a 2-byte value.
                case "OF", "OB" -> {
                    data.setVl(((List<?>) value).size());
                    data.setValue(value);
                }
                // UL is stored as a 4-byte integer, so a numeric string such as a group length
                // becomes binary rather than text.
                case "UL" -> {
                    data.setValue(parseInteger((String) value, 0));
                    data.setVl(4);
                }
                default -> {
                    var val = (String) value;
                    data.setVl(val.length() + val.length() % 2);
                    data.setValue(val);
                }
            }
        }
        return data;
    }

    /**
     * When the string length is odd, vl is one larger and a single pad byte is appended: updateTag
     * passes 0 for UI and a space (0x20) for other text VRs.
     */
    private void writeUtfBytes(ByteArray byteArray, int vl, String value, int pad) {
        byteArray.writeUTFBytes(value);
        if (vl > value.length())
            byteArray.writeByte(pad);
    }

    /**
     * The group 2 header is encoded little-endian under every transfer syntax, and only other
     * groups follow big-endian when explicit big endian is in use.
     */
    private void setEndian(int group, ByteArray byteArray) {
        if(EXPLICIT_VR_BIG_ENDIAN.equals(transferSyntax) && group != 2)
            byteArray.setEndian(ByteOrder.BIG_ENDIAN);
        else
            byteArray.setEndian(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Rebuilds the tag's complete encoding, header and value, in its own buffer and marks it
     * updated, so writeTagData writes that buffer instead of copying the original bytes. Example:
     * explicit LO "ABC" becomes 4 bytes of group and element, 2 of VR, 2 of VL and 4 of value, so
     * len is 12.
     */
    private void updateTag(DicomTag tag, TagValue tagValue, int vl) {
        var value = tagValue.getValue(tag);
        var group = tag.getGroup();
        var vr = tag.getVr();
        var data = getDataByVr(vr, vl, value);
        vl = data.getVl();

        var byteArray = tag.getArray();
        byteArray.clear();
        setEndian(tag.getGroup(), byteArray);
        byteArray.writeShort(tag.getGroup());
        byteArray.writeShort(tag.getElement());
        // Item and delimiter tags in group 0xFFFE, and all non-group-2 tags under implicit VR, use
        // a header of group, element and a 4-byte VL with no VR.
        if(group == 0xFFFE ||
                (IMPLICIT_VR_LITTLE_ENDIAN.equals(transferSyntax) && group != 2)) {
            byteArray.writeUnsignedInt(vl);
        }else {
            byteArray.writeUTFBytes(vr);
            if (WRITE_VR_SHORT.contains(vr)) {
                byteArray.writeShort(0);
                byteArray.writeUnsignedInt(vl);
            } else {
                byteArray.writeShort(vl);
            }
        }
        // data
        if(!data.isEmpty() && vl > 0) {
            switch (vr) {
                case "OF", "OB" -> data.getArray().forEach(byteArray::writeByte);
                case "UI" -> writeUtfBytes(byteArray, vl, data.getString(), 0);
                case "UL" -> byteArray.writeUnsignedInt(data.getInt());
                default -> writeUtfBytes(byteArray, vl, data.getString(), 0x20);
            }
        }
        tag.setVl(vl); // Even if no value - VL is updated
        tag.setLen(byteArray.getPosition());
        tag.setUpdated(true);
        if (LOG.isDebugEnabled())
            LOG.debug("Updated tag:{}", tag.toStringShort());
    }

    /**
     * Totals the encoded bytes of a tag list. A start-item tag with a defined length contributes
     * its header plus its VL; other tags contribute their own length plus their nested items,
     * counted recursively. An empty list gives 0.
     */
    private int getSeqLen(List<DicomTag> tagList) {
        if(tagList.isEmpty())
            return 0;
        int len = 0;
        for(var tag: tagList) {
            len += tag.getLen();
            if(tag.isStartItemTag() && tag.vlHasLength())
                len += tag.getVl();
            else if(!tag.getItems().isEmpty())
                len += getSeqLen(tag.getItems());
        }
        return len;
    }

    /**
     * Replaces the tags whose key is in tagListFind at any depth, and returns true if anything
     * changed. A TagValue entry computes the new value from the tag itself, while any other entry
     * is used through toString. Group 0xFFFE tags are never replaced and are only searched for
     * children.
     */
    public boolean dcmListUpdateTags(List<DicomTag> tagList, Map<Integer, ?> tagListFind) {
        boolean updated = false;
        for (var it = tagList.iterator(); it.hasNext();) {
            var tag = it.next();
            var tagGroup = tag.getGroup();
            var tagElement = tag.getElement();
            var value = tagListFind.getOrDefault(Config.toTag(tagGroup, tagElement), null);
            if(value != null && tagGroup != 0xFFFE) {
                if(value instanceof TagValue tagValue) {
                    updateTag(tag, tagValue);
                }else
                    updateTag(tag, item -> value.toString());
                // The group-length tag of the changed group is recalculated. If it was removed
                // from the list, the iterator is restarted, because the list was changed outside
                // it.
                if (updateGroupSize(tagGroup, tagList)) {
                    it = tagList.iterator(); // Modified list
                }
                updated = true;
            }else if(dcmListUpdateTags(tag.getItems(), tagListFind)) {
                // A change below this tag alters its content size, so its length or presence is
                // corrected through the same iterator.
                updateSqSize(tag, it);
                updated = true;
            }
        }
        return updated;
    }

    /**
     * Sums the lengths of every non-zero element of the group in this list, nested items included,
     * and rewrites element 0 with that total. Example: group 2 tags of 12, 14 and 26 bytes give
     * the value "52". If no other element remains, the length tag is removed and true is returned;
     * false means the list was not changed.
     */
    private boolean updateGroupSize(int group, List<DicomTag> tagList) {
        DicomTag groupTag = null;
        long len = 0;
        for(var tag: tagList) {
            if(tag.getGroup() == group) {
                if (tag.getElement() == 0)
                    groupTag = tag;
                else {
                    len += tag.getLen();
                    if(!tag.getItems().isEmpty())
                        len += getSeqLen(tag.getItems());
                }
            }
        }
        if(groupTag == null)
            return false;
        if(len > 0){
            updateTag(groupTag, Long.toString(len));
            return false;
        }
        if (LOG.isDebugEnabled())
            LOG.debug(REMOVE_TAG, groupTag.toStringShort());
        tagList.remove(groupTag);
        return true;
    }

    /**
     * Mirrors dcmListUpdateTags for deletion: it drops matching tags at any depth, fixes group and
     * sequence lengths, and returns true if anything was removed.
     */
    public boolean dcmListRemoveTags(List<DicomTag> tagList, Set<Integer> tagListFind) {
        boolean removed = false;
        for (var it = tagList.iterator(); it.hasNext();) {
            var tag = it.next();
            var tagGroup = tag.getGroup();
            var tagElement = tag.getElement();
            var tagKey = Config.toTag(tagGroup, tagElement);
            if(tagListFind.contains(tagKey) && tagGroup != 0xFFFE) {
                if (LOG.isDebugEnabled())
                    LOG.debug(REMOVE_TAG, tag.toStringShort());
                // The tag is removed before updateGroupSize runs, so the group total no longer
                // counts it.
                it.remove();
                if (updateGroupSize(tagGroup, tagList)) {
                    it = tagList.iterator(); // Modified list
                }
                removed = true;
            }else if(dcmListRemoveTags(tag.getItems(), tagListFind)) {
                updateSqSize(tag, it);
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Runs after a tag's children changed. With an undefined length, the tag is dropped when only
     * end delimiters remain; with a defined length, it is dropped when the items total 0 bytes, or
     * otherwise has its header rewritten with the new total. A tag whose VR reads SQ is never
     * dropped here.
     */
    private void updateSqSize(DicomTag tag, Iterator<DicomTag> it) {
        boolean remove;
        var isNotSq = !"SQ".equals(tag.getVr());
        if (!tag.vlHasLength()) {
            boolean hasItems = false;
            for(var dicomTag: tag.getItems()){
                if(!dicomTag.isEndTag()) {
                    hasItems = true;
                    break;
                }
            }
            remove = !hasItems && isNotSq;
        } else {
            var len = getSeqLen(tag.getItems());
            remove = len == 0 && isNotSq;
            if (!remove && tag.getVl() != len) {
                // Example: a sequence with VL 120 that lost a 20-byte child gets len 100 and a new
                // header with VL 100 and no value bytes.
                updateTag(tag, t -> "", len);
            }
        }
        if (remove) {
            if (LOG.isDebugEnabled())
                LOG.debug(REMOVE_TAG, tag.toStringShort());
            it.remove();
        }
    }

    /**
     * The new tag has no source position, so its bytes come only from updateTag and it is written
     * from its own buffer.
     */
    public DicomTag createTag(int group, int element, String vr, Object value) {
        var tag = new DicomTag();
        tag.setGroup(group);
        tag.setElement(element);
        tag.setVr(vr);
        updateTag(tag, item->value);
        return tag;
    }

    /**
     * Runs only when the parsed file had no group 2 tags. The generated header is written straight
     * to the output file and is not added to dcmList.
     */
    private void addGroup2(RandomAccessFile fileToWrite) {
        for(var tag: dcmList) {
            if(tag.getGroup() == 2)
                return;
        }
        List<DicomTag> tags = new ArrayList<>();
        // "0" is a placeholder, and updateGroupSize replaces it with the real total after the
        // other group 2 tags exist.
        tags.add(createTag(2, 0, VR.UL.name(), "0"));   // UL - 4
        tags.add(createTag(2, 1, VR.OB.name(), Arrays.asList(0, 1))); // Meta Information Version
        tags.add(createTag(2, 2, VR.UI.name(), sopClassUid)); // SOP Class UID
        tags.add(createTag(2, 3, VR.UI.name(), sopInstanceUid)); // SOP Instance UID
        tags.add(createTag(2, 16, VR.UI.name(), transferSyntax));
        if(!implementationClassUid.isEmpty())
            tags.add(createTag(2, 18, VR.UI.name(), implementationClassUid));
        if(!implementationVersion.isEmpty())
            tags.add(createTag(2, 19, VR.SH.name(), implementationVersion));
        if(!sourceAET.isEmpty())
            tags.add(createTag(2, 22, VR.AE.name(), sourceAET));
        updateGroupSize(2, tags);
        writeCollectionData(fileToWrite, tags);
    }

    public void writeData(Path filePath) {
        if(filePath == null || filePath.toString().trim().isEmpty()) {
            LOG.error("Missing file to save DICOM data:{}", filePath);
            throw new AnonymizerException(AnonymizerMessages.MISSING_OUTPUT_FILE.getTM());
        }
        if(filePath.toFile().exists()) {
            try {
                Files.delete(filePath);
            }catch(IOException e) {
                LOG.error("Failed to remove existing:{}", filePath);
            }
        }
        // Any existing file was deleted above and setLength(0) empties the file again, so no bytes
        // from an earlier file survive past the new content.
        try(var fileToWrite = new RandomAccessFile(filePath.toFile(), "rw")) {
            fileToWrite.setLength(0);
            // 128 zero bytes followed by "DICM" is the layout that parse looks for at offset 128.
            ByteArray preamble = new ByteArray();
            for (int i = 0; i < 128; i++)
                preamble.writeByte(0);
            preamble.writeUTFBytes("DICM");
            preamble.setPosition(0);
            fileToWrite.write(preamble.getBytes());
            preamble.clear();

            // Group 2 must come right after the marker and before the dataset tags.
            addGroup2(fileToWrite);

            writeCollectionData(fileToWrite, dcmList);

        } catch (Exception e) {
            LOG.error("Failed to save DICOM data:{}", filePath, e);
            throw new AnonymizerException(AnonymizerMessages.FAILED_SAVE_DICOM_FILE.getTM());
        }
        LOG.debug("Anonymized DICOM file saved:{}", filePath);
    }

    /**
     * Copies the tag's original bytes, starting at pos and running for len bytes, from the input
     * file. Chunks are 1 KiB, or 1 MiB for tags over 1 MiB, and never larger than the tag.
     * Example: for len 2500, the reads are 1024, 1024 and then 2500 - 2048 = 452 bytes. For a tag
     * with nested items, len covers only its header; the items are copied separately.
     */
    private void moveTagBytes(RandomAccessFile fileToWrite, DicomTag tag) {
        setDataPos(tag.getPos());
        int chunkSize = 1024;
        long tagLen = tag.getLen();
        if(tagLen > 1048576)
            chunkSize = 1048576;
        if(tagLen < chunkSize)
            chunkSize = (int)tagLen;
        long readLen = 0;
        do {
            try {
                // read the data from the file
                byte[] buffer = new byte[chunkSize];
                fileToRead.read(buffer);
                // write data to the other file
                fileToWrite.write(buffer);
                readLen += chunkSize;
                if(tag.getLen() < readLen + chunkSize)
                    chunkSize = (int)(tagLen - readLen);
            } catch (IOException e) {
                LOG.error("Failed to move bytes for tag:{}", tag, e);
                throw new AnonymizerException(AnonymizerMessages.FAILED_MOVE_BYTES.getTM());
            }
            // Stops once more bytes than the whole input file have been copied.
            if(readLen > filesize) // endless loop protect
                return;
            // Pauses 50 ms between 1 MiB chunks. An interrupt restores the thread's interrupt flag
            // before failing.
            if(chunkSize == 1048576) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    LOG.error("Interrupted moveTagBytes", e);
                    Thread.currentThread().interrupt();
                    throw new AnonymizerException(AnonymizerMessages.FAILED_MOVE_BYTES.getTM());
                }
            }
        } while(tagLen > readLen);
    }

    private void writeCollectionData(RandomAccessFile fileToWrite, List<DicomTag> tagList) {
        for(var tag: tagList)
            writeTagData(fileToWrite, tag);
    }

    /**
     * Writes the tag itself first and then its items in order, so a sequence header is followed by
     * its contents, just as in the input.
     */
    private void writeTagData(RandomAccessFile fileToWrite, DicomTag tag) {
        if(tag.isUpdated()) {
            tag.getArray().setPosition(0);
            try {
                fileToWrite.write(tag.getArray().getBytes());
            } catch (IOException e) {
                LOG.error("Failed to write bytes for tag:{}", tag, e);
                throw new AnonymizerException(AnonymizerMessages.FAILED_WRITE_BYTES.getTM());
            }
        }else {
            moveTagBytes(fileToWrite, tag);
        }
        if(!tag.getItems().isEmpty()){
            writeCollectionData(fileToWrite, tag.getItems());
        }
    }

    /**
     * Clears every tag and closes the input file; writeData reads from that file, so it must run
     * before close.
     */
    @Override
    public void close() {
        if(!dcmList.isEmpty()) {
            for(var item: dcmList)
                item.clear();
            dcmList.clear();
        }
        closeReadFile();
    }

    private void closeReadFile() {
        try {
            if(fileToRead != null)
                fileToRead.close();
        }catch(Exception e) {
            LOG.error("Failed to close files", e);
        }
    }

    /**
     * Study UIDs come from generateStudyUID and every other level from generateUID with a count of
     * 1; both use the configured product and version.
     */
    private String generateUid(UIDLevel level) {
        if(level == UIDLevel.STUDY)
            return UIDGeneratorUtil.generateStudyUID(config.getProduct(), config.getVersion());
        return UIDGeneratorUtil.generateUID(config.getProduct(), config.getVersion(), level, 1);
    }

    private synchronized String generateUid(DicomTag tag, UIDLevel level, boolean mustGenerate){
        return generateUid(tag.getValue().trim(), level, mustGenerate);
    }

    /**
     * Each original value maps to one new UID through the config's map, so the same UID found in
     * several tags gets the same replacement. An empty value returns "" unless mustGenerate is
     * set; in that case it uses the key "<level>_unknown", so all empty tags of that level share
     * one UID.
     */
    private synchronized String generateUid(String value, UIDLevel level, boolean mustGenerate){
        if(value == null || value.isEmpty()) {
            // missing value: a UID is generated only when required
            if(!mustGenerate)
                return "";
            value = level+"_unknown";
        }
        return config.getAnonymizedUIDs().computeIfAbsent(value, k->generateUid(level));
    }

    /**
     * The sopInstanceUid field is mapped first for addGroup2; since the cache is keyed by the
     * original value, tag (0008,0018) later receives the same new UID. In hex, the keys are
     * (0002,0003), (0008,0018), (0008,1155), (0004,1511), study (0020,000D) and series
     * (0020,000E). putAll overrides any caller entries for them.
     */
    public void setModifyTagsWithUids(Map<Integer, Object> tags) {
        if(!sopInstanceUid.isEmpty())
            sopInstanceUid = generateUid(sopInstanceUid, UIDLevel.IMAGE, true);
        Map<Integer, TagValue> uidTags = new HashMap<>();
        uidTags.put(Config.toTag(2, 3), tag -> generateUid(tag, UIDLevel.IMAGE, true));
        uidTags.put(Config.toTag(8, 24), tag -> generateUid(tag, UIDLevel.IMAGE, true));
        uidTags.put(Config.toTag(8, 4437), tag -> generateUid(tag, UIDLevel.IMAGE, false));
        uidTags.put(Config.toTag(4, 5393), tag -> generateUid(tag, UIDLevel.IMAGE, false));
        uidTags.put(Config.toTag(32, 13), tag -> generateUid(tag, UIDLevel.STUDY, true));
        uidTags.put(Config.toTag(32, 14), tag -> generateUid(tag, UIDLevel.SERIES, true));
        tags.putAll(uidTags);
    }

    public void anonymizeModifyTags(Map<Integer, Object> tags) {
        // These are read before the update so addGroup2 can write them when the file had no group
        // 2. An absent key gives an empty string, and addGroup2 then skips that tag.
        implementationClassUid = tags.getOrDefault(Config.toTag(2, 18), "").toString();
        implementationVersion = tags.getOrDefault(Config.toTag(2, 19), "").toString();
        sourceAET = tags.getOrDefault(Config.toTag(2, 22), "").toString();
        dcmListUpdateTags(dcmList, tags);
    }

    public void anonymizeRemoveTags(Set<Integer> tags) {
        dcmListRemoveTags(dcmList, tags);
    }

    /**
     * The read helpers add their byte width to position after readData has synced it with the file
     * pointer, so position ends just past the bytes read.
     */
    private int readUnsignedShort() {
        ByteArray bytes = readData(2);
        int value = bytes.readUnsignedShort();
        position += 2;
        bytes.clear();
        return value;
    }

    private int readUnsignedInt() {
        ByteArray bytes = readData(4);
        int value = bytes.readUnsignedInt();
        position += 4;
        bytes.clear();
        return value;
    }

    private String readUTFBytes(int len) {
        ByteArray bytes = readData(len);
        String value = bytes.readUTFBytes(len);
        position += len;
        bytes.clear();
        return value;
    }

    /**
     * Under explicit big endian, the first non-group-2 tag is read little-endian before the byte
     * order switches. Example: group 0x0008 stored as bytes 00 08 first reads as 0x0800, which is
     * not 2, so the order becomes big-endian, reading steps back 2 bytes, and the reread gives
     * 0x0008.
     */
    private int getGroup() {
        var group = readUnsignedShort();
        if(EXPLICIT_VR_BIG_ENDIAN.equals(transferSyntax) && group != 2 &&
                !endian.equals(ByteOrder.BIG_ENDIAN)) {
            endian = ByteOrder.BIG_ENDIAN;
            // repeat read
            setDataPosBySize(-2);
            group = readUnsignedShort();
        }
        return group;
    }

    /**
     * Decides whether a tag's value holds nested items. The next tag must be a start-item or
     * sequence delimiter; then the tags are walked to a sequence delimiter or the end. A defined
     * length must equal the sum of the walked lengths, and an undefined length must end on the
     * delimiter. Every path resets position to where it started.
     */
    private boolean isSQ(DicomTag sqTag) { // simple check to validate SQ tag
        if(sqTag == null || sqTag.getGroup() == 2 || sqTag.getVl() == 0)
            return false;
        if("SQ".equals(sqTag.getVr()))
            return true;
        var oldPosition = position;
        var hasVl = sqTag.vlHasLength();
        var tag = readSimpleTag();
        if(!tag.isStartItemTag() && !tag.isEndSqTag()) { // Check if contains SQ tag
            setDataPos(oldPosition);
            return false;
        }
        setDataPos(oldPosition);
        var endPosition = getEndPos(sqTag);
        long sum = 0;
        do {
            tag = readSimpleTag();
            if(!validTag(tag)) {
                //malformed tag
                setDataPos(oldPosition);
                return false;
            }
            if (hasVl)
                sum += tag.getLen();
        } while(!tag.isEndSqTag() && position < endPosition);
        setDataPos(oldPosition);
        if(hasVl)
            return sum == sqTag.getVl();
        return tag.isEndSqTag();
    }

    /**
     * Checks an item the same way as isSQ checks a sequence. The walk stops at any end tag, and an
     * undefined-length item must end on an item delimiter.
     */
    private boolean hasItems(DicomTag startTag) {
        if(startTag == null || startTag.getVl() == 0) // tag size is 0
            return false;
        var hasVl = startTag.vlHasLength();
        var oldPosition = position;
        var endPosition = getEndPos(startTag);
        long sum = 0;
        DicomTag tag;
        do {
            tag = readSimpleTag();
            if(!validTag(tag)) {
                // malformed tag
                setDataPos(oldPosition);
                return false;
            }
            if (hasVl)
                sum += tag.getLen();
        } while(!tag.isEndTag() && position < endPosition);
        setDataPos(oldPosition);
        if(hasVl)
            return sum == startTag.getVl();
        return tag.isEndItemTag();
    }

    /**
     * A tag with group 0 is rejected, which ends probe loops over zero-filled data.
     */
    private boolean validTag(DicomTag tag) {
        if(tag.getGroup() == 0)
            return false; // endless loop protect
        if(tag.isEndTag() || tag.isStartItemTag()) // Empty OK
            return true;
        long size = tag.getPos() + tag.getLen();
        if(tag.vlHasLength())
            size += tag.getVl();
        // Accepted when the tag ends within the file, or when it overruns the file but carries a
        // known VR name.
        return size <= filesize || (!tag.getRawVr().isEmpty() && VR_NAMES.contains(tag.getRawVr()));
    }

    /**
     * Reads one header and skips its value without descending into items, so the probes in isSQ
     * and hasItems can walk a sequence quickly.
     */
    private DicomTag readSimpleTag() {
        var tag = new DicomTag();
        tag.setPos(position);
        tag.setGroup(getGroup());
        tag.setElement(readUnsignedShort());
        tag.setEndian(endian);
        tag.addLen(4);
        if((IMPLICIT_VR_LITTLE_ENDIAN.equals(transferSyntax) && tag.getGroup() != 2) || tag.getGroup() == 0xFFFE) {
            tag.setVl(readUnsignedInt()); // implicit VR little endian
            tag.addLen(4);
        }else {
            tag.setVr(readUTFBytes(2));
            tag.addLen(2);
            tag.setVl(readUnsignedShort());
            tag.addLen(2);
            if(WRITE_VR_SHORT.contains(tag.getVr())) { // additional 4 bytes
                tag.setVl(readUnsignedInt());
                tag.addLen(4);
            }
        }
        if(tag.vlHasLength()) {
            var vl = tag.getVl();
            tag.setLen(tag.getLen() + vl);
            setDataPosBySize(vl);
        }
        return tag;
    }

    /**
     * Reads one tag and, when probing finds nested content, reads its children recursively through
     * getItems. A start item ends at its item delimiter, 0xE00D, and a sequence ends at its
     * sequence delimiter, 0xE0DD.
     */
    private DicomTag readTag() {
        var tag = new DicomTag();
        tag.setPos(position);
        tag.setGroup(getGroup());
        tag.setElement(readUnsignedShort());
        tag.setEndian(endian);
        tag.addLen(4);
        if(tag.getGroup() == 0xFFFE) {
            tag.setVl(readUnsignedInt());
            tag.addLen(4);
            if(tag.isStartItemTag() && hasItems(tag))
                tag.setItems(getItems(tag, 0xe00d));
        } else if(IMPLICIT_VR_LITTLE_ENDIAN.equals(transferSyntax) && tag.getGroup() != 2) {
            tag.setVl(readUnsignedInt()); // implicit VR little endian
            tag.addLen(4);
            // Implicit VR stores no VR in the file, so the isSQ probe alone decides whether to
            // read nested items.
            if(isSQ(tag))
                tag.setItems(getItems(tag, 0xe0dd));
        } else {
            tag.setVr(readUTFBytes(2));
            tag.addLen(2);
            tag.setVl(readUnsignedShort());
            tag.addLen(2);
            if (WRITE_VR_SHORT.contains(tag.getVr())) { // additional 4 bytes for size
                tag.setVl(readUnsignedInt());
                tag.addLen(4);
            }
            if(isSQ(tag))
                tag.setItems(getItems(tag, 0xe0dd)); // delimiter
        }
        // Runs after the items were read, so the value skip in updateTagVlLen applies only to tags
        // without children.
        updateTagVlLen(tag);
        // The whole encoded UI tag is loaded into its buffer so its value can be read later. The
        // bounds check keeps readData inside the file, and position is restored so parsing
        // continues after the tag.
        if("UI".equals(tag.getVr())){ // read UI data
            if(tag.getLen() < 0 || tag.getPos() + tag.getLen() > filesize) {
                LOG.error("Invalid tag length:{} {}", fileToReadPath, tag.getLen());
                throw new AnonymizerException(AnonymizerMessages.FAILED_PARSE.getTM());
            }
            long pos = position;
            setDataPos(tag.getPos());
            tag.setArray(readData(tag.getLen()));
            setDataPos(pos);
        }
        return tag;
    }

    /**
     * A 2-byte VL of 0xffff is treated as 0, and a VR read as two 0xff bytes is cleared. The value
     * is skipped only when there are no items, because getItems has already moved past the
     * contents.
     */
    private void updateTagVlLen(DicomTag tag) {
        if (tag.getVl() == 0xffff)
            tag.setVl(0); // wrong length
        if (tag.getVr().equals("\uFFFF\uFFFF")) // VR with two 0xff bytes (malformed vr)
            tag.setVr("");
        if(tag.vlHasLength() && tag.getItems().isEmpty()) {
            var vl = tag.getVl();
            tag.setLen(tag.getLen() + vl);
            setDataPosBySize(vl);
        }
    }

    /**
     * Reads child tags until the end position or until a group 0xFFFE tag with endElement. The
     * delimiter itself is kept in the list and written back. A parent with VL 0 gets an end
     * position of 0 and an empty list.
     */
    public List<DicomTag> getItems(DicomTag parentTag, int endElement) {
        boolean startingTag = false;
        if(parentTag != null)
            startingTag = parentTag.isStartItemTag();
        List<DicomTag> items = new ArrayList<>();
        var endPosition = getEndPos(parentTag);
        var breakLoop = false;
        while(!breakLoop && endPosition != 0) {
            long oldPosition = position;
            var tag = readTag();
            // Inside an item with no delimiter, meeting the next start item means the current item
            // has ended. Reading rewinds so that the enclosing sequence reads the start item.
            if(tag.isStartItemTag() && startingTag) {
                setDataPos(oldPosition);
                breakLoop = true;
            }else
                items.add(tag);
            if(position < endPosition && (tag.getGroup() != 0xFFFE || tag.getElement() != endElement))
                continue;
            breakLoop = true;
        }
        return items;
    }

    /**
     * Called right after the header is read, while position is at the start of the value; for
     * example, position 300 with VL 50 gives 350. A null parent or an undefined length reads up to
     * the file end.
     */
    private long getEndPos(DicomTag parentTag) {
        if(parentTag == null || !parentTag.vlHasLength())
            return filesize;
        if(parentTag.getVl() == 0)
            return 0;
        return position + parentTag.getVl();
    }

    /**
     * Checks the file with dcm4che, independently of parse. Bulk data is referenced by URI rather
     * than loaded, and a missing meta header is treated as implicit little endian. Any exception
     * is logged and gives false.
     */
    public static boolean valid(Path filePath) {
        if(!filePath.toFile().exists())
            return false;
        try(var dis = new DicomInputStream(filePath.toFile())){
            // read all attributes excluding large binary data
            dis.setIncludeBulkData(DicomInputStream.IncludeBulkData.URI);
            dis.setBulkDataDescriptor(new BasicBulkDataDescriptor());
            // read DICOM file metadata
            var info = dis.readFileMetaInformation();
            if(info == null) {
                info = new Attributes();
                info.setString(Tag.TransferSyntaxUID, VR.UI, IMPLICIT_VR_LITTLE_ENDIAN);
            }
            dis.readAllAttributes(info);
            info.clear();
            return true;
        } catch (Exception e) {
            LOG.error("File is not valid:{}", filePath, e);
        }
        return false;
    }

    /**
     * Computes a replacement value from the tag being updated, so a UID rule can map each tag's
     * current value.
     */
    interface TagValue {
        Object getValue(DicomTag tag);
    }
}
