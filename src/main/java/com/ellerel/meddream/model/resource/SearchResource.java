/*
 * Pairs the studies a search found with its messages. The no-arg constructor starts both as empty
 * ArrayLists. The other constructor keeps the given lists as they are, nulls included.
 */
package com.ellerel.meddream.model.resource;

import java.util.ArrayList;
import java.util.List;

public class SearchResource {

    final List<StudyResource> studies;
    final List<MessageResource> messages;

    public SearchResource() {
        this.studies = new ArrayList<>();
        this.messages = new ArrayList<>();
    }

    public SearchResource(List<StudyResource> studies, List<MessageResource> messages) {
        this.studies = studies;
        this.messages = messages;
    }

    /**
     * Returns the held list itself, not a copy, so callers can change its contents.
     */
    public List<StudyResource> getStudies() {
        return studies;
    }

    public List<MessageResource> getMessages() {
        return messages;
    }
}
