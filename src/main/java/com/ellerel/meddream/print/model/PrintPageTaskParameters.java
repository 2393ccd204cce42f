/*
 * Describes one page within a task: its film parameters, its image references as strings and its
 * annotation data.
 */
package com.ellerel.meddream.print.model;

import java.util.List;

import org.jspecify.annotations.NonNull;

public record PrintPageTaskParameters(PrintFilmParameters printFilmParameters, List<String> images,
                                      AnnotationData annotation) {
    /**
     * Shows the number of images rather than their values. If images is null, this throws
     * NullPointerException.
     */
    @Override
    public @NonNull String toString() {
        return "PrintPageTaskParameters{" +
                "printFilmParameters=" + printFilmParameters +
                ", images=" + images.size() +
                ", annotation=" + annotation +
                '}';
    }
}
