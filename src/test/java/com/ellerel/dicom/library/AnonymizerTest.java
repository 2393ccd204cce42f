package com.ellerel.dicom.library;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ellerel.dicom.library.dcm4che.ChangeTag;
import com.ellerel.uid.Product;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.io.DicomInputStream;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/**
 * Both anonymizers on files made by dcmtk's dump2dcm, their output read back by dcmdump.
 */
class AnonymizerTest {

    static final String STUDY = "1.2.826.0.1.3680043.2.1143.9";

    @TempDir
    Path dir;

    /** Runs one anonymizer; the UID map is shared so that both can be compared on one input. */
    enum Kind {
        DCM4CHE, MANUAL;

        void anonymize(Map<String, String> uids, Path in, Path out, boolean uidsOnly, Map<Integer, String> extra) {
            if (this == DCM4CHE) {
                var config = new com.ellerel.dicom.library.dcm4che.Config();
                config.setProduct(Product.MEDDREAM_WEB_DICOM_VIEWER);
                config.setVersion("8.1.0");
                config.setAnonymizedUIDs(uids);
                extra.forEach((tag, value) -> config.getModifyTags().put(tag, new ChangeTag(value)));
                if (uidsOnly) {
                    com.ellerel.dicom.library.dcm4che.Anonymizer.anonymizeUids(config, in, out);
                } else {
                    com.ellerel.dicom.library.dcm4che.Anonymizer.anonymize(config, in, out);
                }
            } else {
                var config = new com.ellerel.dicom.library.manual.Config();
                config.setProduct(Product.MEDDREAM_WEB_DICOM_VIEWER);
                config.setVersion("8.1.0");
                config.setAnonymizedUIDs(uids);
                config.getModifyTags().putAll(extra);
                if (uidsOnly) {
                    com.ellerel.dicom.library.manual.Anonymizer.anonymizeUids(config, in, out);
                } else {
                    com.ellerel.dicom.library.manual.Anonymizer.anonymize(config, in, out);
                }
            }
        }

        void anonymize(Map<String, String> uids, Path in, Path out) {
            anonymize(uids, in, out, false, Map.of());
        }
    }

    @BeforeEach
    void dcmtk() {
        assumeTrue(Arrays.stream(System.getenv("PATH").split(File.pathSeparator))
                .anyMatch(d -> new File(d, "dump2dcm").canExecute()), "dcmtk not installed");
    }

    static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertThat(p.waitFor()).as(out).isZero();
        return out;
    }

    /** An instance of the study; its ReferencedImageSequence names instance refUid. */
    Path dicom(String name, String sopUid, String seriesUid, String refUid, String... options) throws Exception {
        Path dump = dir.resolve(name + ".dump");
        Files.writeString(dump, String.join("\n",
                "(0002,0010) UI =LittleEndianExplicit",
                "(0008,0016) UI =SecondaryCaptureImageStorage",
                "(0008,0018) UI " + sopUid,
                "(0008,0050) SH ACC42",
                "(0008,0080) LO Saint Hospital",
                "(0008,1140) SQ (Sequence with undefined length)",
                "(fffe,e000) na (Item with undefined length)",
                "(0008,1155) UI " + refUid,
                "(fffe,e00d) na", "(fffe,e0dd) na",
                "(0010,0010) PN Doe^Jane",
                "(0010,0020) LO PID123",
                "(0010,0030) DA 19700101",
                "(0010,1002) SQ (Sequence with undefined length)",
                "(fffe,e000) na (Item with undefined length)",
                "(0010,0020) LO OTHER9",
                "(fffe,e00d) na", "(fffe,e0dd) na",
                "(0020,000d) UI " + STUDY,
                "(0020,000e) UI " + seriesUid,
                "(0020,0010) SH S77",
                "(0028,0002) US 1", "(0028,0004) CS MONOCHROME2", "(0028,0010) US 2", "(0028,0011) US 2",
                "(0028,0100) US 8", "(0028,0101) US 8", "(0028,0102) US 7", "(0028,0103) US 0",
                "(7fe0,0010) OB 01\\02\\03\\04", ""));
        Path dcm = dir.resolve(name + ".dcm");
        String[] cmd = new String[options.length + 3];
        cmd[0] = "dump2dcm";
        System.arraycopy(options, 0, cmd, 1, options.length);
        cmd[options.length + 1] = dump.toString();
        cmd[options.length + 2] = dcm.toString();
        run(cmd);
        return dcm;
    }

    /** The values dcmdump shows for a tag, in order of appearance. */
    static String[] values(String dump, String tag) {
        Matcher m = Pattern.compile("(?m)^\\s*\\(" + Pattern.quote(tag) + "\\) \\S\\S (\\[([^]]*)]|=(\\S+)|(\\(no value available\\))|(\\S+))").matcher(dump);
        return m.results().map(r -> r.group(2) != null ? r.group(2) : r.group(3) != null ? r.group(3)
                : r.group(4) != null ? "" : r.group(5)).toArray(String[]::new);
    }

    static Attributes read(Path file) throws Exception {
        try (DicomInputStream in = new DicomInputStream(file.toFile())) {
            Attributes all = new Attributes();
            in.readAllAttributes(all);
            return all;
        }
    }

    @ParameterizedTest
    @EnumSource(Kind.class)
    void anonymizesAStudyWithConsistentUidsAndKeepsPixelData(Kind kind) throws Exception {
        Path first = dicom("a", "1.2.826.0.1.3680043.2.1143.1.1", STUDY + ".1", "1.2.826.0.1.3680043.2.1143.1.2");
        Path second = dicom("b", "1.2.826.0.1.3680043.2.1143.1.2", STUDY + ".2", "1.2.826.0.1.3680043.2.1143.1.1");
        Map<String, String> uids = new ConcurrentHashMap<>();
        kind.anonymize(uids, first, dir.resolve("a.out"));
        kind.anonymize(uids, second, dir.resolve("b.out"));

        String a = run("dcmdump", dir.resolve("a.out").toString());
        String b = run("dcmdump", dir.resolve("b.out").toString());
        assertThat(values(a, "0010,0010")).containsExactly("Anonymized^^");
        assertThat(values(a, "0010,0020")).containsExactly("0");
        assertThat(values(a, "0020,0010")).containsExactly("1");
        assertThat(values(a, "0010,0030")).containsExactly("");
        assertThat(values(a, "0008,0050")).containsExactly("");
        assertThat(values(a, "0008,0080")).containsExactly("");
        assertThat(values(a, "0010,1002")).isEmpty();
        assertThat(a).doesNotContain("Doe", "PID123", "OTHER9", "ACC42", "Saint", "1.2.826.0.1.3680043");
        assertThat(values(a, "0002,0012")).containsExactly("1.3.6.1.4.1.44316");
        assertThat(values(a, "0002,0013")).containsExactly("DICOMLIBRARY-100");
        assertThat(values(a, "7fe0,0010")).containsExactly("01\\02\\03\\04");

        String newStudy = values(a, "0020,000d")[0];
        assertThat(values(b, "0020,000d")).containsExactly(newStudy);
        assertThat(values(a, "0020,000e")[0]).isNotEqualTo(values(b, "0020,000e")[0]);
        String newFirst = values(a, "0008,0018")[0];
        String newSecond = values(b, "0008,0018")[0];
        assertThat(newFirst).isNotEqualTo(newSecond).startsWith("1.3.6.1.4.1.44316.");
        assertThat(values(a, "0002,0003")).containsExactly(newFirst);
        assertThat(values(a, "0008,1155")).containsExactly(newSecond);
        assertThat(values(b, "0008,1155")).containsExactly(newFirst);
        assertThat(uids).containsKeys(STUDY, STUDY + ".1", STUDY + ".2");
    }

    @Test
    void bothAnonymizersGiveTheSameResult() throws Exception {
        Map<String, String> uids = new ConcurrentHashMap<>();
        // a Part 10 file, and a bare implicit VR data set that gets a meta header
        for (Path in : new Path[] {dicom("f", "1.2.3.1", "1.2.3.2", "1.2.3.3"),
                dicom("d", "1.2.3.1", "1.2.3.2", "1.2.3.3", "-F", "+ti")}) {
            Kind.DCM4CHE.anonymize(uids, in, dir.resolve("dcm4che.out"));
            Kind.MANUAL.anonymize(uids, in, dir.resolve("manual.out"));
            Attributes dcm4che = read(dir.resolve("dcm4che.out"));
            assertThat(read(dir.resolve("manual.out"))).isEqualTo(dcm4che);
            assertThat(dcm4che.getString(0x00020003)).isEqualTo(dcm4che.getString(0x00080018)).isEqualTo(uids.get("1.2.3.1"));
            assertThat(dcm4che.getString(0x00100010)).isEqualTo("Anonymized^^");
        }
    }

    @Test
    void eachKeepsItsOwnRules() throws Exception {
        Path in = dicom("a", "1.2.3.1", "1.2.3.2", "1.2.3.3");
        Map<String, String> uids = new ConcurrentHashMap<>();
        // UIDs only: the dcm4che anonymizer takes the meta values from the Config, the manual one
        // from the defaults
        Map<Integer, String> version = Map.of(0x00020013, "OWN-1");
        Kind.DCM4CHE.anonymize(uids, in, dir.resolve("dcm4che.out"), true, version);
        Kind.MANUAL.anonymize(uids, in, dir.resolve("manual.out"), true, version);
        Attributes dcm4che = read(dir.resolve("dcm4che.out"));
        Attributes manual = read(dir.resolve("manual.out"));
        assertThat(dcm4che.getString(0x00020013)).isEqualTo("OWN-1");
        assertThat(manual.getString(0x00020013)).isEqualTo("DICOMLIBRARY-100");
        for (Attributes out : new Attributes[] {dcm4che, manual}) {
            assertThat(out.getString(0x00100010)).isEqualTo("Doe^Jane");
            assertThat(out.getString(0x0020000D)).isEqualTo(uids.get(STUDY));
            assertThat(out.getString(0x00080018)).isEqualTo(uids.get("1.2.3.1"));
        }

        // the manual anonymizer cuts a PN value to 64 characters, the dcm4che one keeps it whole
        Map<Integer, String> name = Map.of(0x00100010, "X".repeat(70));
        Kind.DCM4CHE.anonymize(uids, in, dir.resolve("dcm4che.out"), false, name);
        Kind.MANUAL.anonymize(uids, in, dir.resolve("manual.out"), false, name);
        assertThat(read(dir.resolve("dcm4che.out")).getString(0x00100010)).hasSize(70);
        assertThat(read(dir.resolve("manual.out")).getString(0x00100010)).hasSize(64);
    }

    @ParameterizedTest
    @EnumSource(Kind.class)
    void failsWithTranslatedMessages(Kind kind) throws Exception {
        Map<String, String> uids = new ConcurrentHashMap<>();
        assertThatThrownBy(() -> kind.anonymize(uids, dir.resolve("missing.dcm"), dir.resolve("x.out")))
                .isInstanceOfSatisfying(AnonymizerException.class, e -> assertThat(e.getTranslationMessage().getTranslationCode())
                        .isEqualTo("messages.anonymizer.failedReadDicom"));
        Path in = dicom("a", "1.2.3.1", "1.2.3.2", "1.2.3.3");
        assertThatThrownBy(() -> kind.anonymize(uids, in, null))
                .isInstanceOfSatisfying(AnonymizerException.class, e -> assertThat(e.getTranslationMessage().getTranslationCode())
                        .isEqualTo("messages.anonymizer.missingOutputFile"));
        Path text = Files.writeString(dir.resolve("text.dcm"), "not a DICOM file at all, just some text\n");
        assertThatThrownBy(() -> kind.anonymize(uids, text, dir.resolve("x.out")))
                .isInstanceOfSatisfying(AnonymizerException.class, e -> assertThat(e.getTranslationMessage().getTranslationCode())
                        .isEqualTo(kind == Kind.DCM4CHE ? "messages.anonymizer.failedAnonymize" : "messages.anonymizer.notDicomFile"));
    }
}
