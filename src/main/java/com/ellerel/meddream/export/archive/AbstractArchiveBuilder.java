/*
 * Shared base for archive builders: it holds the gateway, cache, task parameters and settings,
 * validates the parameters on construction, and supplies static helpers for per-instance file
 * names, the downloadable archive name and a cancellation check. makeArchiveFileName fills an
 * ArchiveResult with two separate names: a file name for the user and a zip path on disk.
 * TerminationChecker lets a long zip run stop once the task's cached status says TERMINATED.
 */
package com.ellerel.meddream.export.archive;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.api.SystemSettingsService;
import com.ellerel.meddream.export.archive.model.ArchiveResult;
import com.ellerel.meddream.export.archive.model.ArchiveTaskParameters;
import com.ellerel.meddream.export.model.TerminatedException;
import com.ellerel.meddream.model.PreparationMessage;
import com.ellerel.meddream.util.AttributeFormat;
import com.ellerel.meddream.util.PathUtils;
import com.ellerel.meddream.util.ZipUtils;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

public abstract class AbstractArchiveBuilder {

    /**
     * Matches control characters, ASCII punctuation and symbols other than underscore, and a set
     * of characters in the 0x80 to 0xFF and 0xFFE0 to 0xFFFD ranges; letters, digits, space and
     * underscore survive, so spaces can become underscores later.
     */
    private static final Pattern BAD_PATH_SYMBOLS = Pattern.compile("[\\x00-\\x1F\\x21-\\x2f\\x3A-\\x40\\x5B-\\x5E\\x60\\x7B-\\x7F\\x80-\\xBF\\xD7\\xE6\\xFE\\xF7\\uFFE0-\\uFFFD]");

    //archive name used for multi-study exports or when the patient name gives no usable name
    private static final String EXPORTED_FILE_NAME = "Exported";

    protected final GatewayWrapper gatewayWrapper;
    protected final CacheStorage cacheStorage;
    protected final ArchiveTaskParameters archiveTaskParameters;
    protected final SystemSettingsService systemSettingsService;
    protected final Path tmp;
    /**
     * Created per builder, so each builder reports its own zip path and file name.
     */
    protected final ArchiveResult archiveResult = new ArchiveResult();

    /**
     * Validation runs before any field is set, so bad parameters fail with
     * IllegalArgumentException from Spring's Assert and no builder is created.
     */
    protected AbstractArchiveBuilder(GatewayWrapper gatewayWrapper, CacheStorage cacheStorage,
                                     ArchiveTaskParameters archiveTaskParameters, SystemSettingsService systemSettingsService) {
        validate(archiveTaskParameters);
        this.gatewayWrapper = gatewayWrapper;
        this.cacheStorage = cacheStorage;
        this.archiveTaskParameters = archiveTaskParameters;
        this.systemSettingsService = systemSettingsService;
        // Same tmp subdirectory of the task directory that ArchiveBuilder creates and later zips;
        // this constructor only computes the path.
        this.tmp = archiveTaskParameters.getTempDir().resolve("tmp");
    }

    public abstract void build();

    private static void validate(ArchiveTaskParameters archiveTaskParameters) {
        Assert.isTrue(archiveTaskParameters.getFormat() != null, "Format is null");
        Assert.isTrue(!PathUtils.isEmpty(archiveTaskParameters.getTempDir()), "Missing export archive directory");
        Assert.isTrue(PathUtils.existPath(archiveTaskParameters.getTempDir()), "Export archive directory not exists");
    }

    protected static String makeTargetFileName(int instanceCounter, String format, String prefix) {
        // Example: counter 7, format "dcm", prefix "IMG" gives "IMG-00007.dcm"; counters above
        // 99999 simply print more digits.
        return String.format("%s-%05d", prefix, instanceCounter) + "." + format;
    }

    /**
     * Only the single-study case uses the patient name, and only for the file name; the zip path
     * always uses the fixed name, so the patient name never reaches the on-disk path.
     */
    protected static void makeArchiveFileName(String patientName, String suffix,
                                              SystemSettingsService systemSettingsService, ArchiveResult archiveResult,
                                              ArchiveTaskParameters archiveTaskParameters, boolean singleStudyExport) {
        String name;
        if (singleStudyExport) {
            name = patientName;
            if(!StringUtils.isEmpty(name)) {
                // Formatting follows the configured person-name layout before sanitising, so
                // separators it inserts are stripped or turned into underscores below.
                name = AttributeFormat.formatPN(name, systemSettingsService.loadFileSettings().personNameConfiguration);
                // Trimming first stops leading or trailing spaces from becoming underscores;
                // symbol removal runs before accent stripping, so characters in the matched ranges
                // are dropped rather than converted.
                name = BAD_PATH_SYMBOLS.matcher(name.trim()).replaceAll("");
                name = name.replace(" ", "_");
                //Convert letters with diacritics to common letters
                name = StringUtils.stripAccents(name);
            }
            // Catches both a missing name and one that sanitising emptied, e.g. a name made only
            // of punctuation.
            if(StringUtils.isEmpty(name)) {
                name = EXPORTED_FILE_NAME;
            }
        } else {
            name = EXPORTED_FILE_NAME;
        }
        // Shared suffix: underscore, today's date as yyyyMMdd in the default time zone, a dot and
        // the suffix; e.g. formatted name "A B" with suffix "zip" gives file name
        // "A_B_<yyyyMMdd>.zip" and zip path "<tempDir>/Exported_<yyyyMMdd>.zip".
        String namePart = "_" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + "." + suffix;
        archiveResult.setFileName(name + namePart);
        archiveResult.setZipPath(archiveTaskParameters.getTempDir().resolve(EXPORTED_FILE_NAME + namePart));
    }

    /**
     * Cancellation hook for ZipUtils: each checkTerminate call reads the task's message from the
     * cache again, so a status change made elsewhere is seen at the next check.
     */
    protected record TerminationChecker(CacheStorage cacheStorage, String taskId) implements ZipUtils.TerminationCheck {

        @Override
        public void checkTerminate() {
            PreparationMessage preparationMessage = cacheStorage.getFromTaskMessageCache(taskId);
            // A missing message counts as still running; only an explicit TERMINATED status stops
            // the work.
            if (preparationMessage != null && PreparationMessage.Status.TERMINATED == preparationMessage.getStatus()) {
                // Unchecked, so it unwinds out of the zip loop; ArchiveBuilder catches it and
                // deletes the task directory.
                throw new TerminatedException();
            }
        }
    }
}
