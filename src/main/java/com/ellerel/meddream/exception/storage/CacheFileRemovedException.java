/*
 * Storage error whose message holds only the file's base name, not its full path.
 */
package com.ellerel.meddream.exception.storage;

import java.io.File;

public class CacheFileRemovedException extends BaseStorageException {

    public CacheFileRemovedException(File file) {
        super("Cache file '" + file.getName() + "' was removed.");
    }
}
