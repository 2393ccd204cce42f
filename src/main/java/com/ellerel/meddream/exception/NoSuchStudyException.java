package com.ellerel.meddream.exception;

import java.util.NoSuchElementException;

/**
 * Indicates an error when the required study UID is not found on any PACS
 */
public class NoSuchStudyException extends MedDreamException {

    /**
     * The PACS id comes first here, unlike the series exception, where storageId is last.
     */
    public NoSuchStudyException(String pacsId, String studyUid) {
        super(new NoSuchElementException("Could not find study with UID " + studyUid + " in PACS " + pacsId));
    }

    /**
     * Used when no single PACS is named; the message says "any PACS".
     */
    public NoSuchStudyException(String studyUid) {
        super(new NoSuchElementException("Could not find study with UID " + studyUid + " in any PACS"));
    }
}
