/*
 * Runs one archive task end to end. It marks the task IN_PROGRESS in the shared task message
 * cache, runs the study builder and then the non-DICOM builder, zips the tmp staging directory to
 * the chosen result's zip path, and publishes that result as JSON with status OK. The cache entry
 * keyed by task id carries progress to status polling, and TerminationChecker reads it during
 * zipping to detect cancellation. Each failure path deletes the whole task directory, and tmp is
 * removed after zipping whether or not it succeeds.
 */
package com.ellerel.meddream.export.archive;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.export.archive.model.ArchiveResult;
import com.ellerel.meddream.export.archive.model.ArchiveTaskParameters;
import com.ellerel.meddream.export.model.TerminatedException;
import com.ellerel.meddream.model.PreparationMessage;
import com.ellerel.meddream.util.PathUtils;
import com.ellerel.meddream.util.ZipUtils;
import com.ellerel.trustedmessages.UserFriendlyException;

import java.nio.file.Path;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class ArchiveBuilder {

    private static final Logger log = LoggerFactory.getLogger(ArchiveBuilder.class);
    /**
     * Used only to serialise the ArchiveResult into the OK message.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();
    private final CacheStorage cacheStorage;
    private final StudyArchiveBuilder studyArchiveBuilder;
    private final NonDicomArchiveBuilder nonDicomArchiveBuilder;
    private final ArchiveTaskParameters archiveTaskParameters;
    private final Path tmp;

    public ArchiveBuilder(CacheStorage cacheStorage,
                          ArchiveTaskParameters archiveTaskParameters, StudyArchiveBuilder studyArchiveBuilder, NonDicomArchiveBuilder nonDicomArchiveBuilder) {
        validate(archiveTaskParameters);
        this.studyArchiveBuilder = studyArchiveBuilder;
        this.nonDicomArchiveBuilder = nonDicomArchiveBuilder;
        this.cacheStorage = cacheStorage;
        this.archiveTaskParameters = archiveTaskParameters;
        this.tmp = archiveTaskParameters.getTempDir().resolve("tmp");
        // Creating tmp here means it exists before build runs; if creation fails, Assert throws
        // IllegalArgumentException and no builder is returned.
        Assert.isTrue(PathUtils.createDirectory(tmp), "Failed to create archive-specific directory [" + tmp.getFileName() + "]");
    }

    private static void validate(ArchiveTaskParameters archiveTaskParameters) {
        Assert.isTrue(archiveTaskParameters.getFormat() != null, "Format is null");
        Assert.isTrue(!PathUtils.isEmpty(archiveTaskParameters.getTempDir()), "Missing export archive directory");
        Assert.isTrue(PathUtils.existPath(archiveTaskParameters.getTempDir()), "Export archive directory not exists");
    }

    public void build() {
        try {
            // Written first so a status poll sees IN_PROGRESS while the builders run.
            cacheStorage.addToTaskMessageCache(archiveTaskParameters.getTaskId(), new PreparationMessage(PreparationMessage.Status.IN_PROGRESS));
            studyArchiveBuilder.build();
            nonDicomArchiveBuilder.build();

            ArchiveResult archiveResult;
            // The study builder's result is used whenever it produced a zip path; otherwise the
            // non-DICOM result is taken, so only one result is zipped and published per task.
            if (studyArchiveBuilder.getArchiveResult().getZipPath() != null) {
                archiveResult = studyArchiveBuilder.getArchiveResult();
            } else {
                archiveResult = nonDicomArchiveBuilder.getArchiveResult();
            }

            archive(archiveResult.getZipPath());
            // OK is written only after archive returns, so the published result names a zip that
            // is already fully written.
            cacheStorage.addToTaskMessageCache(archiveTaskParameters.getTaskId(), new PreparationMessage(PreparationMessage.Status.OK, objectMapper.writeValueAsString(archiveResult)));
        } catch (UserFriendlyException e) {
            log.error("An error occurred while running job {}", archiveTaskParameters, e);
            cacheStorage.addToTaskMessageCache(archiveTaskParameters.getTaskId(), new PreparationMessage(PreparationMessage.Status.ERROR,
                    e.getRawMessage(), e.getCode(), e.getMessageParameters()));
            PathUtils.deleteDirectory(this.archiveTaskParameters.getTempDir(), true);
        } catch (TerminatedException e) {
            log.debug("Archive task [{}] has been terminated", archiveTaskParameters.getTaskId());
            PathUtils.deleteDirectory(this.archiveTaskParameters.getTempDir(), true);
        } catch (Exception e) {
            String logRef = UUID.randomUUID().toString();
            log.error("LogRef: {}, archive task parameters [{}] failed with message:{}", logRef, archiveTaskParameters, e.getMessage(), e);
            PreparationMessage msg = new PreparationMessage(PreparationMessage.Status.ERROR, String.format("Archive task has failed. Reason reference: %s", logRef));
            cacheStorage.addToTaskMessageCache(archiveTaskParameters.getTaskId(), msg);
            PathUtils.deleteDirectory(this.archiveTaskParameters.getTempDir(), true);
        }
    }

    private void archive(Path zipFilePath) {
        log.debug("Path to Zip: {}", zipFilePath);
        try {
            // Only a zip path whose name ends in "zip" is zipped; for any other name tmp is just
            // deleted and nothing is written at that path here.
            if (zipFilePath.getFileName().toString().endsWith("zip")) {
                ZipUtils.zip(tmp, zipFilePath, new AbstractArchiveBuilder.TerminationChecker(cacheStorage, archiveTaskParameters.getTaskId()));
            }
        } finally {
            // Runs even when zipping throws or is terminated, so the staging copy never outlives
            // this call.
            PathUtils.deleteDirectory(tmp, true);
        }
    }
}
