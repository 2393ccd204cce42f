/*
 * Immutable details of one cached file, written as a single t_cached row under the header found by
 * key and storage.
 */
package com.ellerel.meddream.preparation.db.model;

public record DetailsData(String key, String path, String seriesInstanceUid, String sopInstanceUid, String sopClassUid,
                          String modality, String transferSyntaxUid, Integer numberOfFrames, Integer imageRows,
                          Long size, String storage) {
}
