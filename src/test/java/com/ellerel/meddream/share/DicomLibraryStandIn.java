package com.ellerel.meddream.share;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Runs the DICOM Library stand-in (stubs/dicom-library) on a free loopback port, keeping what it receives in a folder.
 */
final class DicomLibraryStandIn implements AutoCloseable {

    final Path folder;
    final String url;
    final List<String> output = new CopyOnWriteArrayList<>();
    private final Process process;

    DicomLibraryStandIn(Path folder) throws Exception {
        Path source = Paths.get("").toAbsolutePath();
        while (source != null && !Files.exists(source.resolve("stubs/dicom-library/DicomLibrary.java"))) {
            source = source.getParent();
        }
        assertThat(source).as("stubs/dicom-library above the working folder").isNotNull();
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        this.folder = folder;
        this.url = "http://127.0.0.1:" + port + "/acceptMDMultipleFiles.php";
        process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                source.resolve("stubs/dicom-library/DicomLibrary.java").toString(), Integer.toString(port), folder.toString())
                .redirectErrorStream(true).start();
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))
                .lines().forEach(output::add));
        reader.setDaemon(true);
        reader.start();
        for (int i = 0; i < 300 && output.stream().noneMatch(line -> line.contains("listening")); i++) {
            Thread.sleep(100);
        }
        assertThat(output).anyMatch(line -> line.contains("listening"));
    }

    /** Makes the stand-in answer every upload with this JSON (null: accept and store again). */
    void answer(String json) throws Exception {
        Path file = folder.resolve("answer.json");
        if (json == null) {
            Files.deleteIfExists(file);
        } else {
            Files.writeString(file, json);
        }
    }

    /** The files stored under each upload folder (one folder per study sent). */
    List<Path> uploads() throws Exception {
        try (Stream<Path> files = Files.walk(folder)) {
            return files.filter(p -> p.toString().endsWith(".dcm")).sorted().toList();
        }
    }

    static boolean dcmtk() {
        return Stream.of(System.getenv("PATH").split(File.pathSeparator)).anyMatch(d -> new File(d, "dump2dcm").canExecute());
    }

    static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertThat(p.waitFor()).as(out).isZero();
        return out;
    }

    /** An instance of a study, made by dcmtk's dump2dcm in the FileSystem storage's folder. */
    static void dicom(Path file, String patient, String study, String series, String sop) throws Exception {
        Files.createDirectories(file.getParent());
        Path dump = Files.createTempFile("share", ".dump");
        Files.writeString(dump, String.join("\n", "(0002,0010) UI =LittleEndianExplicit",
                "(0008,0016) UI =SecondaryCaptureImageStorage", "(0008,0018) UI " + sop, "(0008,0020) DA 20240105",
                "(0008,0050) SH ACC-" + patient, "(0008,0060) CS OT", "(0010,0010) PN DOE^" + patient, "(0010,0020) LO " + patient,
                "(0010,0030) DA 19700101", "(0020,000d) UI " + study, "(0020,000e) UI " + series, "(0020,0011) IS 1",
                "(0020,0013) IS 1", "(0028,0002) US 1", "(0028,0004) CS MONOCHROME2", "(0028,0010) US 2", "(0028,0011) US 2",
                "(0028,0100) US 8", "(0028,0101) US 8", "(0028,0102) US 7", "(0028,0103) US 0", "(7fe0,0010) OB 01\\02\\03\\04", ""));
        run("dump2dcm", dump.toString(), file.toString());
        Files.delete(dump);
    }

    @Override
    public void close() {
        process.destroy();
    }
}
