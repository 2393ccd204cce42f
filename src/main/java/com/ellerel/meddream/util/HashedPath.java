/*
 * Maps a string, or a cache file's identifiers, to a relative directory path derived from its
 * SHA-1 hex digest.
 */
package com.ellerel.meddream.util;

import com.ellerel.meddream.model.CacheFile;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a nested relative path from the SHA-1 hash of a string.
 */
public final class HashedPath {
    private static final Logger log = LoggerFactory.getLogger(HashedPath.class);

    private HashedPath() {
        // Do not instantiate.
    }

    public static Path forCacheFile(CacheFile cacheFile) {
        return fromString(cacheFile.getInstanceUid() + "_" + cacheFile.getSeriesUid() + "_" + cacheFile.getStudyUid());
    }

    public static Path fromString(String aString) {
        String hash = DigestUtils.sha1Hex(aString);
        // The 40 hex digits split 2/2/2/34, so a hash beginning abcdef yields ab/cd/ef/ followed
        // by the remaining 34.
        Path path = Paths.get(hash.substring(0, 2))
                .resolve(hash.substring(2, 4))
                .resolve(hash.substring(4, 6))
                .resolve(hash.substring(6));

        if (log.isTraceEnabled()) {
            // Only the logged copy is altered, since the path was already computed; the
            // substitution keeps the trace entry on one line.
            aString = aString.replaceAll("[\n\r]", "_");
            log.trace("Path for '{}' is '{}'", aString, path);
        }

        return path;
    }
}
