/*
 * Process-wide map from a study/series/image UID triple to the absolute path of that image's file.
 * Paths go in through put, FileSystemImageAPI reads them through getIfPresent, and removeImagesOf
 * drops every image of the given studies; all callers share the one instance from getInstance.
 */
package com.ellerel.pacs.gateway.plugin.filesystem;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.LoadingCache;
import com.ellerel.gateway.sdk.common.model.Study;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

class FilePathByUidCache {

    /**
     * No size or age bound is set, so entries stay until invalidated; getIfPresent does not call
     * the loader.
     */
    private final LoadingCache<ComposedImageUid, String> dicomFilesByStudySeriesUid =
            Caffeine.newBuilder().build(imageUid -> null);

    void put(ComposedImageUid uid, Path image) {
        dicomFilesByStudySeriesUid.put(uid, image.toAbsolutePath().toString());
    }

    Path getIfPresent(ComposedImageUid composedImageUid) {
        String cachedPath = dicomFilesByStudySeriesUid.getIfPresent(composedImageUid);
        if (cachedPath == null) {
            return null;
        }
        return Paths.get(cachedPath);
    }

    void removeImagesOf(List<Study> studiesToRemove) {
        for (var studyToRemove : studiesToRemove) {
            for (var series : studyToRemove.getSeries()) {
                // Keys are rebuilt from the model's UIDs, so removal depends on the value equality
                // of ComposedImageUid.
                series.getImages().forEach(image -> dicomFilesByStudySeriesUid.invalidate(
                        new ComposedImageUid(studyToRemove.getUid(), series.getUid(), image.getUid()))
                );
            }
        }
    }

    static synchronized FilePathByUidCache getInstance() {
        return SingletonInstanceHolder.instance;
    }

    private static class SingletonInstanceHolder {
        private static final FilePathByUidCache instance = new FilePathByUidCache();
    }

}
