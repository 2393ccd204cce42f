/*
 * Identifies one t_cacheh header row by its key and storage id.
 */
package com.ellerel.meddream.preparation.db.model;

public record HeaderData(String key, String storage) {
}
