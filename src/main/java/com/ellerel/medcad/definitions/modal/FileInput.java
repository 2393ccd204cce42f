/*
 * Describes a FILE form input: a label, a translation key for the browse control, accepted file
 * patterns and whether several files are allowed. Every constructor chains to the four-argument
 * one. Missing values default to an empty label, an empty accept array and single-file mode.
 */
package com.ellerel.medcad.definitions.modal;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class FileInput extends BaseInput {

    public FileInput() {
        this("", "", new String[] {});
    }
    /**
     * A single string is taken as the browse translation, not the label. The two-string
     * constructor below expects the label first.
     */
    public FileInput(String browseFileTranslation) {
        this("", browseFileTranslation, new String[] {});
    }

    public FileInput(String browseFileLabel, String browseFileTranslation) {
        this(browseFileLabel, browseFileTranslation, new String[] {});
    }

    public FileInput(String browseFileTranslation, String[] acceptFiles) {
        this("", browseFileTranslation, acceptFiles);
    }

    public FileInput(String browseFileLabel, String browseFileTranslation, String[] acceptFiles) {
        this(browseFileLabel, browseFileTranslation, acceptFiles, false);
    }

    public FileInput(String browseFileLabel, String browseFileTranslation, String[] acceptFiles, boolean multiFiles) {
        super(InputType.FILE);
        this.browseFileLabel = browseFileLabel;
        this.browseFileTranslation = browseFileTranslation;
        this.acceptFiles = acceptFiles;
        this.multiFiles = multiFiles;
    }

    /**
     * Looks up a file by name in the files map and returns null if the name is absent.
     */
    public File getFilePath(String fileName) {
        return this.files.get(fileName);
    }

    private String browseFileTranslation;
    private String browseFileLabel;
    private String[] acceptFiles;
    /**
     * The map is final, so Lombok generates a getter but no setter. Entries change only through
     * the map returned by getFiles.
     */
    private final Map<String, File> files = new HashMap<>();
    private boolean multiFiles;
}
