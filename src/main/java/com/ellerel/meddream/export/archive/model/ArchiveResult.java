/*
 * Holds an archive export's zip path and file name, and whether everything was exported.
 */
package com.ellerel.meddream.export.archive.model;

import java.nio.file.Path;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ArchiveResult {
    private Path zipPath;
    private String fileName = "";
    private boolean allExported = true;
}
