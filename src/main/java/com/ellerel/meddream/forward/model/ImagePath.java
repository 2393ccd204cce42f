/*
 * Holds a file system Path together with a localCreated flag; both are fixed at construction and
 * have getters only.
 */
package com.ellerel.meddream.forward.model;

import java.nio.file.Path;

public class ImagePath {
    Path path;
    boolean localCreated;

    public ImagePath(Path path, boolean localCreated) {
        this.path = path;
        this.localCreated = localCreated;
    }

    public Path getPath() {
        return path;
    }

    public boolean isLocalCreated() {
        return localCreated;
    }
}
