package com.garberex.dicom.scu;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dcmtk program run for a test: peers (storescp, dcmqrscp) on a free loopback port, and the
 * tools that make and check files.
 */
public final class DcmtkPeer implements AutoCloseable {

    public static final String STUDY_UID = "1.2.826.0.1.3680043.2.1125.99";

    private final Process process;
    public final int port;

    private DcmtkPeer(Process process, int port) {
        this.process = process;
        this.port = port;
    }

    public static boolean available(String tool) {
        for (String dir : System.getenv().getOrDefault("PATH", "/usr/bin").split(File.pathSeparator)) {
            if (new File(dir, tool).canExecute()) return true;
        }
        return false;
    }

    /**
     * Starts the command with the port as its last argument and waits until it listens.
     */
    public static DcmtkPeer start(File dir, String... command) throws IOException, InterruptedException {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        List<String> cmd = new ArrayList<>(Arrays.asList(command));
        cmd.add(String.valueOf(port));
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, command[0] + "-" + port + ".log")).start();
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", port), 200);
                return new DcmtkPeer(p, port);
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        p.destroy();
        throw new IOException(command[0] + " did not listen on " + port);
    }

    /**
     * Runs a tool in dir and returns its output; a non-zero exit fails.
     */
    public static String run(File dir, String... command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException(String.join(" ", command) + " failed:\n" + out);
        return out;
    }

    /**
     * Writes a small secondary capture image IM&lt;n&gt; (explicit VR little endian) of one
     * study and series.
     */
    public static File makeImage(File dir, int n) throws IOException, InterruptedException {
        String dump = "(0008,0016) UI [1.2.840.10008.5.1.4.1.1.7]\n(0008,0018) UI [" + STUDY_UID + "." + n + "]\n"
                + "(0008,0020) DA [20240102]\n(0008,0030) TM [101500]\n(0008,0050) SH [ACC1]\n"
                + "(0008,0060) CS [OT]\n(0008,0064) CS [WSD]\n(0010,0010) PN [Doe^John]\n(0010,0020) LO [PID1]\n"
                + "(0020,000d) UI [" + STUDY_UID + "]\n(0020,000e) UI [" + STUDY_UID + ".0]\n"
                + "(0020,0010) SH [S1]\n(0020,0011) IS [1]\n(0020,0013) IS [" + n + "]\n"
                + "(0028,0002) US 1\n(0028,0004) CS [MONOCHROME2]\n(0028,0010) US 2\n(0028,0011) US 2\n"
                + "(0028,0100) US 8\n(0028,0101) US 8\n(0028,0102) US 7\n(0028,0103) US 0\n"
                + "(7fe0,0010) OB 00\\01\\02\\0" + n + "\n";
        File txt = new File(dir, "im" + n + ".txt");
        Files.writeString(txt.toPath(), dump);
        run(dir, "dump2dcm", "+te", txt.getName(), "IM" + n);
        return new File(dir, "IM" + n);
    }

    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
