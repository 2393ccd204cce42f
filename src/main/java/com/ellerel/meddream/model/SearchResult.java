/*
 * Mutable result holder whose getters return the live lists, which start empty, so callers add
 * study responses and messages directly into them.
 */
package com.ellerel.meddream.model;

import com.ellerel.gateway.model.StudyResponse;
import com.ellerel.meddream.model.resource.MessageResource;

import java.util.ArrayList;
import java.util.List;

public class SearchResult {

    List<StudyResponse> studyResponses = new ArrayList<>();
    List<MessageResource> messages = new ArrayList<>();

    public List<StudyResponse> getStudyResponses() {
        return studyResponses;
    }

    public List<MessageResource> getMessages() {
        return messages;
    }
}
