/*
 * Deletes filesystem entries below a root directory whose names match comma-separated patterns and
 * whose last modification time is older than a cutoff, recursing into subdirectories when asked.
 * deleteTree walks one directory level and, for each entry, takes either the wildcard branch or
 * the name-match branch. Both update three counters that accumulate over every call on the same
 * instance and can be read after the walk. Progress is logged as at most one debug line per
 * second.
 */
package com.ellerel.meddream.util;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Traverses a directory tree and deletes matched objects.
 */
public class DirTreeRemover {
    private static final Logger log = LoggerFactory.getLogger(DirTreeRemover.class);

    /**
     * Counts entries considered for removal: every name match in the name branch, but in the
     * wildcard branch only files past the cutoff and directories actually removed.
     */
    private int numFoundObjects;
    private int numDeletedObjects = 0;
    private int numFailures = 0;
    /**
     * Epoch second of the last progress line; starting at 0 lets the first call log.
     */
    private long loggedAtTime;

    public DirTreeRemover() {
        this.numFoundObjects = 0;
        this.loggedAtTime = 0;
    }

    public int getNumFoundObjects() {
        return this.numFoundObjects;
    }

    public int getNumFailures() {
        return this.numFailures;
    }

    public int getNumDeletedObjects() {
        return this.numDeletedObjects;
    }

    /**
     * Delete matched objects below the given directory, collecting statistics on the way.
     *
     * @param directoryRootPath the objects below this directory will be deleted; generally the starting point for traversal
     * @param pattern           the object names to match - uses file name syntax (without slashes), you can have wildcards; separated
     *                          by comma, spaces are not tolerated
     * @param minUnixTimeMs     objects with last modification time before this timestamp will be deleted
     * @param matchAnyDepth     true: also descend into subdirectories; false: match only the direct children
     */
    public void deleteTree(Path directoryRootPath, String pattern, long minUnixTimeMs, boolean matchAnyDepth) {
        if (!PathUtils.directoryPathExist(directoryRootPath)) {
            return;
        }

        // The raw pattern string, not this array, is passed to recursive calls, so each level
        // splits it again.
        String[] patterns = pattern.split(",");

        try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(directoryRootPath)) {
            for (Path item : dirStream) {
                boolean directory = PathUtils.directoryPathExist(item);

                // A bare "*" entry anywhere in the list, e.g. "*.tmp,*", sends every entry to the
                // wildcard branch and skips name matching.
                if (Arrays.asList(patterns).contains("*")) {
                    deleteFileByTimeAndEmptyDirectories(item, directory, pattern, minUnixTimeMs, matchAnyDepth);
                    continue;
                }

                boolean removeByName = PathUtils.matchName(item.getFileName().toString(), patterns);
                if (removeByName) {
                    // The flag stays true only if the entry was really removed, so a matched
                    // directory that is too recent or could not be deleted is still descended into
                    // below.
                    removeByName = deleteFileAndDirectoryByTime(minUnixTimeMs, item, directory);
                }

                // descend into directories that were not removed
                if (!removeByName && directory && matchAnyDepth) {
                    deleteTree(item, pattern, minUnixTimeMs, matchAnyDepth);
                }
            }
        } catch (IOException e) {
            // An unreadable directory counts as one failure and ends only this level; the caller's
            // loop continues with its next entry.
            numFailures++;
            log.error("Failed to enumerate {}", directoryRootPath, e);
        }

    }

    private void deleteFileByTimeAndEmptyDirectories(Path item, boolean directory, String pattern, long minUnixTimeMs, boolean matchAnyDepth) {
        // Children are processed before the directory itself is passed to
        // PathUtils.deleteDirectory.
        if (directory && matchAnyDepth){
            deleteTree(item, pattern, minUnixTimeMs, matchAnyDepth);
        }

        try {
            if (directory) {
                // Directories here are not checked against the cutoff, and a false result changes
                // no counter, not even failures.
                if (PathUtils.deleteDirectory(item, false)) {
                    numFoundObjects++;
                    numDeletedObjects++;

                    logSparselyWithStatistics(item);
                }

            } else if (Files.getLastModifiedTime(item).toMillis() < minUnixTimeMs) {
                numFoundObjects++;
                if (PathUtils.deletePath(item)) {
                    numDeletedObjects++;
                } else {
                    numFailures++;
                }

                logSparselyWithStatistics(item);
            }
            
        } catch (IOException e) {
            numFailures++;
            log.error("Failed to remove {}", item, e);
            logSparselyWithStatistics(item);
        }
    }

    private boolean deleteFileAndDirectoryByTime(long minUnixTimeMs, Path item, boolean directory) {
        boolean deleted = false;
        try {
            // Counted before the time check, so a matched entry newer than the cutoff still raises
            // the found count.
            numFoundObjects++;

            if (Files.getLastModifiedTime(item).toMillis() < minUnixTimeMs) {
                if (directory) {
                    if (PathUtils.deleteDirectory(item,true)) {
                        numDeletedObjects++;
                        deleted = true;
                    } else {
                        numFailures++;
                    }
                } else {
                    if (PathUtils.deletePath(item)) {
                        numDeletedObjects++;
                        deleted = true;
                    } else {
                        numFailures++;
                    }
                }
            }

        } catch (IOException e) {
            numFailures++;
            log.error("Failed to remove {}", item, e);
        }

        logSparselyWithStatistics(item);

        return deleted;
    }

    private void logSparselyWithStatistics(Path p) {
        long secondsNow = System.currentTimeMillis() / 1000;

        // Whole seconds are compared: calls at 5000 ms and 5999 ms share second 5, so only the
        // first logs.
        if (secondsNow != this.loggedAtTime) {
            this.loggedAtTime = secondsNow;

            log.debug("Checking {} ({} name matched, {} removed, {} errors)", p, numFoundObjects, numDeletedObjects, numFailures);
        }
    }
}
