/*
 * Null-tolerant existence check for File objects, returning false when no file is given.
 */
package com.ellerel.meddream.util;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
        // Do not instantiate.
    }

    public static boolean exists(final File file) {
        if (file == null) {
            return false;
        }

        return file.exists();
    }

}
