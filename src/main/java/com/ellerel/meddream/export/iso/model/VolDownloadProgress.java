/*
 * Three download states for a volume: none, in progress, completed.
 */
package com.ellerel.meddream.export.iso.model;

public enum VolDownloadProgress {
    NONE,
    PROGRESS,
    COMPLETED
}
