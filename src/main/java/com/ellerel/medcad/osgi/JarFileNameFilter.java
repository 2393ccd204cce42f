package com.ellerel.medcad.osgi;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files whose name ends with ".jar".
 */
class JarFileNameFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".jar");
    }
}
