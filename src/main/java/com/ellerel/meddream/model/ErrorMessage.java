/*
 * Read-only pair that ties an error message to the PACS id it came from.
 */
package com.ellerel.meddream.model;

public class ErrorMessage {
    String pacsId;
    String message;

    public ErrorMessage(String pacsId, String message) {
        this.pacsId = pacsId;
        this.message = message;
    }

    public String getPacsId() {
        return pacsId;
    }

    public String getMessage() {
        return message;
    }
}
