package com.ellerel.gateway.model;

import com.ellerel.gateway.sdk.common.model.Study;

import java.io.Serializable;

/**
 * Response model for find Study operations
 */
public class StudyResponse implements Serializable {

    /**
     * Pairs a study with the PACS it came from, so results merged across PACS storages still say
     * which pacsId holds them.
     */
    private String pacsId;
    private Study study;

    /**
     * for serialization, deserialization
     */
    public StudyResponse() {
    }

    public StudyResponse(String pacsId, Study study) {
        this.pacsId = pacsId;
        this.study = study;
    }

   /**
     * This method returns PACS ID.
     *
     * @return PACS ID.
     */
    public String getPacsId() {
        return pacsId;
    }

    /**
     * This method returns Study.
     *
     * @return Study.
     */
    public Study getStudy() {
        return study;
    }
}
