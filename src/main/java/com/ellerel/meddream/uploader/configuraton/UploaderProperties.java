package com.ellerel.meddream.uploader.configuraton;

import com.ellerel.meddream.uploader.model.Device;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Contains uploader properties.
 */
@Configuration
@ConfigurationProperties("com.ellerel.meddream.uploader")
@Getter
@Setter
@ToString
public class UploaderProperties implements InitializingBean {

    public static final Set<String> SKIP_SOP_CLASS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("1.2.840.10008.1.3.10")));
    //file extensions which are always skipped
    public static final Set<String> SKIP_EXT = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("TXT", "XML", "LOG", "CSV", "DOC", "DOCX", "ODS", "ODT",
            "PPT", "PPTX", "XLS", "XLSX", "RTF", "MD", "EPUB", "XPS", "BIN", "DAT", "EXE", "MSI", "JAR",
            "CLASS", "BAT", "SH", "PS1", "VBS", "CGI", "WSF", "SCR", "FNT", "FON", "TTF", "OFT", "INI", "CFG",
            "CAB", "CPL", "TMP", "SYS", "DLL", "DS_STORE", "EML", "EMLX", "MSG", "OST", "VCF", "ICS",
            "PL", "PY", "JSON", "YAML", "YML", "HTML", "JSP", "PHP", "XHTML", "CSS", "ASP", "C", "CPP",
            "H", "JAVA", "VB", "CS", "JPG", "JPEG", "BMP", "PNG", "TIF", "TIFF", "WEBP", "HEIC", "HEIF",
            "RAW", "CR2", "NEF", "ARW", "SVG", "PSD", "ICO", "AVI", "MPG", "MPEG", "WMV", "MOV", "MP4",
            "H264", "MKV", "FLV", "TS", "MTS", "WEBM", "3GP", "AAC", "MP3", "WAV", "RAR", "7Z", "GZ",
            "BZ2", "TAR", "SQL", "DBF", "DB", "MDB", "ACCDB", "SQLITE", "PARQUET", "HDF5", "PDF",
            "APK", "THUMB", "THUMBDATA", "CRDOWNLOAD")));
    //exact file names which are always skipped
    public static final Set<String> SKIP_FILE_NAMES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("DICOMDIR", ":zone.identifier", ":encryptable", ".DS_Store", "README", "LICENSE",
            "Makefile", "Dockerfile", "entrypoint", "start", "run", "config", "metadata", "manifest", "setup", "index")));
    /**
     * These built-in sets are unmodifiable and are merged into the configured sets at startup.
     */
    public static final Set<String> ARCHIVE_FILE_EXT = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("ZIP", "ISO")));

    // temporary uploaded directory path
    private Path tempDir;
    // extensions of files which will be skipped
    private Set<String> skipFileExt = new HashSet<>();
    // names of files which will be skipped while processing
    private Set<String> skipFileNames = new HashSet<>();
    // extensions of files treated as archives
    private Set<String> supportArchiveFileExt = new HashSet<>();
    // uploaded directories older than this time are removed by the cleaner
    private long fileAliveTimeInMillis = TimeUnit.HOURS.toMillis(5);
    // aet to be used in c-store scu requests
    private String storeScuAet;
    // host to be used in proxy settings
    private String proxyHost;
    // port to be used in proxy settings
    private Integer proxyPort;
    // configured devices
    private List<Device> devices = new ArrayList<>();
    // number of threads used for processing tasks
    private Integer taskThreadCount = 5;
    // number of threads used for files send
    private Integer sendThreadCount = 1;
    // number of threads responsible for upload files
    private Integer uploadThreadCount = 10;

    /**
     * Runs after property binding, and the order matters. Configured values are upper-cased first
     * so they match the upper-case defaults. The archive set is filtered last, so an extension
     * configured as skipped, such as ZIP, is never treated as an archive.
     */
    @Override
    public void afterPropertiesSet() {
        // normalise configured extensions to upper case in place
        this.skipFileExt.addAll(updateCase(this.skipFileExt));
        // updateCase has already emptied the set before addAll runs, so only the upper-cased
        // values remain: {"zip"} becomes {"ZIP"}. File names are not upper-cased and keep their
        // case.
        this.supportArchiveFileExt.addAll(updateCase(this.supportArchiveFileExt));
        this.skipFileExt.addAll(SKIP_EXT);
        this.skipFileNames.addAll(SKIP_FILE_NAMES);
        this.supportArchiveFileExt.addAll(ARCHIVE_FILE_EXT);
        // skipped extensions are never treated as archives
        this.supportArchiveFileExt.removeIf(item -> skipFileExt.contains(item));

        // A relative path is resolved against the working directory at startup.
        if (this.tempDir != null) {
            this.tempDir = this.tempDir.toAbsolutePath();
        }
        // Counts below 1 are raised to 1, so every pool has at least one thread.
        if (this.taskThreadCount < 1) {
            this.taskThreadCount = 1;
        }
        if (this.sendThreadCount < 1) {
            this.sendThreadCount = 1;
        }
        // A non-positive alive time falls back to 1 hour, not the 5-hour default.
        if (this.fileAliveTimeInMillis < 1) {
            this.fileAliveTimeInMillis = TimeUnit.HOURS.toMillis(1);
        }
        if (this.uploadThreadCount < 1) {
            this.uploadThreadCount = 1;
        }
        // Each device only clamps its own batch size here, and invalid devices stay in the list.
        devices.forEach(item -> item.validate());
    }

    /**
     * Returns an upper-cased copy and empties the input set. Upper-casing uses the default locale,
     * so the result can differ between locales.
     */
    private Set<String> updateCase(Set<String> data) {
        Set<String> result = new HashSet<>(data.size());
        data.forEach(item -> {
            result.add(item.toUpperCase(Locale.getDefault()));
        });
        data.clear();
        return result;
    }
}
