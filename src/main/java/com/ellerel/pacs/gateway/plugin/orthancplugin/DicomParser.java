package com.ellerel.pacs.gateway.plugin.orthancplugin;

import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.InstanceSimplify;
import com.ellerel.pacs.gateway.plugin.orthancplugin.exceptions.OrthancPluginException;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds studies from the DICOM files already in the plugin's cache directory, laid out as
 * base/study/series/image.dcm, instead of asking the server.
 */
class DicomParser {
    private static final Logger LOG = LoggerFactory.getLogger(DicomParser.class);

    private static final String IMPLICIT_LITTLE_ENDIAN = "1.2.840.10008.1.2";
    private static final String EXPLICIT_BIG_ENDIAN = "1.2.840.10008.1.2.2";
    private static final int UNDEFINED_LENGTH = 0xFFFFFFFF;
    private static final int ITEM = 0xFFFEE000;
    private static final int ITEM_END = 0xFFFEE00D;
    private static final int SEQUENCE_END = 0xFFFEE0DD;
    private static final int TRANSFER_SYNTAX = 0x00020010;
    /**
     * Reading stops after the last tag of interest.
     */
    private static final int LAST_TAG = 0x00280008;
    /**
     * VRs whose explicit encoding has a 4-byte length.
     */
    private static final Set<String> LONG_VRS = Set.of("OB", "OD", "OF", "OL", "OV", "OW", "SQ", "SV", "UC", "UN", "UR", "UT", "UV");

    private static final Map<Integer, String> KEYWORDS = Map.ofEntries(
            Map.entry(0x00080016, "SOPClassUID"),
            Map.entry(0x00080018, "SOPInstanceUID"),
            Map.entry(0x00080020, "StudyDate"),
            Map.entry(0x00080021, "SeriesDate"),
            Map.entry(0x00080030, "StudyTime"),
            Map.entry(0x00080031, "SeriesTime"),
            Map.entry(0x00080050, "AccessionNumber"),
            Map.entry(0x00080060, "Modality"),
            Map.entry(0x00080090, "ReferringPhysicianName"),
            Map.entry(0x00081030, "StudyDescription"),
            Map.entry(0x0008103E, "SeriesDescription"),
            Map.entry(0x00100010, "PatientName"),
            Map.entry(0x00100020, "PatientID"),
            Map.entry(0x00100030, "PatientBirthDate"),
            Map.entry(0x00100040, "PatientSex"),
            Map.entry(0x0020000D, "StudyInstanceUID"),
            Map.entry(0x0020000E, "SeriesInstanceUID"),
            Map.entry(0x00200010, "StudyID"),
            Map.entry(0x00200011, "SeriesNumber"),
            Map.entry(0x00200013, "InstanceNumber"),
            Map.entry(0x00280008, "NumberOfFrames"));

    /**
     * Studies of the cache whose first instance matches every filter. A filter value may use the
     * wildcards * and ?; its tag is compared by the tag's DICOM keyword.
     */
    Collection<Study> getStudies(Map<Tags, Object> filters, Set<Tags> fields, String dicomCacheDirectory) {
        Path base = getBase(dicomCacheDirectory);
        List<Study> result = new ArrayList<>();
        if (!Files.isDirectory(base)) {
            return result;
        }
        try (Stream<Path> studies = Files.list(base)) {
            for (Path studyDir : studies.filter(Files::isDirectory).sorted().toList()) {
                List<Map<String, String>> instances = readStudy(studyDir);
                if (!instances.isEmpty() && matches(instances.get(0), filters)) {
                    result.add(buildStudy(instances, fields));
                }
            }
        } catch (IOException e) {
            throw new OrthancPluginException("Failed to read DICOM files", e);
        }
        return result;
    }

    /**
     * The study of that UID from the cache, or null when none of its files are there.
     */
    Study getStudy(String studyUid, Collection<Tags> fields, String dicomCacheDirectory) {
        List<Map<String, String>> instances = readStudy(getBase(dicomCacheDirectory).resolve(studyUid));
        return instances.isEmpty() ? null : buildStudy(instances, fields);
    }

    private static Path getBase(String dicomCacheDirectory) {
        return new BaseImp().getCacheDirectory(dicomCacheDirectory, "");
    }

    private static boolean matches(Map<String, String> instance, Map<Tags, Object> filters) {
        for (Map.Entry<Tags, Object> filter : filters.entrySet()) {
            String value = CommonUtils.getString(filter.getValue());
            if (value.isEmpty()) {
                continue;
            }
            String actual = CommonUtils.getString(instance.get(filter.getKey().getApiName()));
            StringBuilder regex = new StringBuilder();
            for (char c : value.toCharArray()) {
                regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
            }
            if (!Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE).matcher(actual).matches()) {
                return false;
            }
        }
        return true;
    }

    private static List<Map<String, String>> readStudy(Path studyDir) {
        List<Map<String, String>> instances = new ArrayList<>();
        if (!Files.isDirectory(studyDir)) {
            return instances;
        }
        try (Stream<Path> files = Files.walk(studyDir, 2)) {
            for (Path file : files.filter(f -> f.getFileName().toString().endsWith(".dcm")).sorted().toList()) {
                try (InputStream in = Files.newInputStream(file)) {
                    instances.add(readTags(in));
                } catch (IOException e) {
                    LOG.warn("Skipping unreadable DICOM file {}", file, e);
                }
            }
        } catch (IOException e) {
            throw new OrthancPluginException("Failed to read DICOM files", e);
        }
        return instances;
    }

    private static Study buildStudy(List<Map<String, String>> tags, Collection<Tags> fields) {
        List<InstanceSimplify> instances = tags.stream()
                .map(map -> CommonUtils.getMapperToDeserialize().convertValue(map, InstanceSimplify.class))
                .sorted(Comparator.comparing((InstanceSimplify i) -> CommonUtils.getInt(i.getSeriesNumber()))
                        .thenComparing(i -> CommonUtils.getInt(i.getInstanceNumber())))
                .toList();
        Study study = ResultBuilder.formatStudy(instances.get(0), fields);
        ResultBuilder.updatePatientStudy(study, instances.get(0), fields);
        List<String> modalities = new ArrayList<>();
        for (InstanceSimplify instance : instances) {
            if (!study.hasSeries(instance.getSeriesInstanceUID())) {
                study.addSeries(ResultBuilder.formatSeries(instance, fields));
                if (!instance.getModality().isEmpty() && !modalities.contains(instance.getModality())) {
                    modalities.add(instance.getModality());
                }
            }
            Series series = study.getSeries(instance.getSeriesInstanceUID());
            if (!series.hasImage(instance.getSopInstanceUID())) {
                series.addImage(ResultBuilder.formatImage(instance, fields));
            }
        }
        if (!modalities.isEmpty() && (fields.contains(Tags.MODALITY) || fields.contains(Tags.MODALITIES_IN_STUDY))) {
            study.setAttribute(Tags.MODALITY, String.join(", ", modalities));
        }
        return study;
    }

    /**
     * Reads the tags of interest from a DICOM Part 10 stream (implicit or explicit VR, little or
     * big endian), skipping everything else, nested sequences included.
     */
    static Map<String, String> readTags(InputStream stream) throws IOException {
        DicomReader reader = new DicomReader(new DataInputStream(new BufferedInputStream(stream)));
        reader.in.skipNBytes(128);
        byte[] magic = reader.in.readNBytes(4);
        if (!"DICM".equals(new String(magic, StandardCharsets.US_ASCII))) {
            throw new IOException("Not a DICOM file");
        }
        Map<String, String> tags = new HashMap<>();
        String transferSyntax = "";
        // The file meta group is always explicit VR little endian.
        reader.explicit = true;
        reader.in.mark(8);
        while (reader.peekGroup() == 0x0002) {
            Element element = reader.readHeader();
            byte[] value = reader.in.readNBytes(element.length);
            if (element.tag == TRANSFER_SYNTAX) {
                transferSyntax = text(value);
            }
            reader.in.mark(8);
        }
        reader.explicit = !IMPLICIT_LITTLE_ENDIAN.equals(transferSyntax);
        reader.bigEndian = EXPLICIT_BIG_ENDIAN.equals(transferSyntax);
        try {
            while (true) {
                Element element = reader.readHeader();
                if (Integer.compareUnsigned(element.tag, LAST_TAG) > 0) {
                    break;
                }
                if (element.length == UNDEFINED_LENGTH) {
                    reader.skipUndefined();
                } else if (KEYWORDS.containsKey(element.tag)) {
                    tags.put(KEYWORDS.get(element.tag), text(reader.in.readNBytes(element.length)));
                } else {
                    reader.in.skipNBytes(Integer.toUnsignedLong(element.length));
                }
            }
        } catch (EOFException e) {
            // A dataset without pixel data simply ends.
        }
        return tags;
    }

    private static String text(byte[] value) {
        // Values are padded to an even length with a space or a NUL; the first value of a
        // multi-valued one is kept.
        String s = new String(value, StandardCharsets.UTF_8).replace("\0", "").trim();
        int sep = s.indexOf('\\');
        return sep < 0 ? s : s.substring(0, sep);
    }

    private record Element(int tag, int length) {
    }

    private static final class DicomReader {
        final DataInputStream in;
        boolean explicit;
        boolean bigEndian;

        DicomReader(DataInputStream in) {
            this.in = in;
        }

        int readShort() throws IOException {
            int b1 = in.readUnsignedByte();
            int b2 = in.readUnsignedByte();
            return bigEndian ? (b1 << 8) | b2 : (b2 << 8) | b1;
        }

        int readInt() throws IOException {
            int lo = readShort();
            int hi = readShort();
            return bigEndian ? (lo << 16) | hi : (hi << 16) | lo;
        }

        int peekGroup() throws IOException {
            in.mark(2);
            int group = in.readUnsignedByte() | (in.readUnsignedByte() << 8);
            in.reset();
            return group;
        }

        Element readHeader() throws IOException {
            int tag = (readShort() << 16) | readShort();
            // Item and delimiter tags carry a 4-byte length and no VR.
            if (!explicit || (tag >>> 16) == 0xFFFE) {
                return new Element(tag, readInt());
            }
            String vr = new String(in.readNBytes(2), StandardCharsets.US_ASCII);
            if (LONG_VRS.contains(vr)) {
                in.skipNBytes(2);
                return new Element(tag, readInt());
            }
            return new Element(tag, readShort());
        }

        /**
         * Skips a sequence of undefined length, items of undefined length included.
         */
        void skipUndefined() throws IOException {
            while (true) {
                Element element = readHeader();
                if (element.tag == SEQUENCE_END || element.tag == ITEM_END) {
                    return;
                }
                if (element.length == UNDEFINED_LENGTH) {
                    skipUndefined();
                } else if (element.tag != ITEM || element.length != 0) {
                    in.skipNBytes(Integer.toUnsignedLong(element.length));
                }
            }
        }
    }
}
