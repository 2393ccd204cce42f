/*
 * Deletes a directory tree, then climbs its parents, removing each one left empty. The climb stops
 * at a directory that still has entries, or at the first removal that fails, which is logged.
 */
package com.ellerel.meddream.preparation.db.service;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class FileDeletionService {

    private static final Logger log = LoggerFactory.getLogger(FileDeletionService.class);

    void delete(File directory) throws IOException {
        File directoryForDelete = directory.getAbsoluteFile();

        // A missing path or a regular file raises IllegalArgumentException before anything is
        // deleted.
        Assert.isTrue(directoryForDelete.isDirectory(), "Path should be directory");

        FileUtils.forceDelete(directoryForDelete);

        // remove parent directories left empty
        directoryForDelete = directoryForDelete.getParentFile();
        // For example, deleting /a/b/c removes /a/b if c was its only entry, then /a if that is
        // empty too.
        while (directoryForDelete.listFiles().length == 0) {
            try {
                Files.delete(directoryForDelete.toPath());
                directoryForDelete = directoryForDelete.getParentFile();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                break;
            }
        }
    }
}
