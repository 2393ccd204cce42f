/*
 * Answers SearchAPI queries for one configuration by passing them to a StudyService, turning each
 * form of single-study lookup into a lookup by study instance UID.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.amazon.s3.study.StudyService;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;

@Getter
public class Search implements SearchAPI {
    private final StudyService studyService;

    public Search(StudyService studyService) {
        this.studyService = studyService;
    }

    @Override
    public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
        // A null query is searched with an empty filter map rather than failing.
        Map<Integer, Object> filters = (query == null) ? Collections.emptyMap() : query.getFilters();
        return studyService.getStudyList(filters, extraParameters);
    }

    @Override
    public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
        // Takes the Study Instance UID filter; with no such filter, the empty string is passed on
        // as the UID.
        return findStudy(query.getFilters().getOrDefault(Tags.STUDY_INSTANCE_UID.getTag(), "").toString(), extraParameters);
    }

    @Override
    public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters) {
        // The requested fields are ignored, and the full study is looked up by UID.
        return findStudy(uid, extraParameters);
    }

    public Optional<Study> findStudy(String uid, ExtraParameters extraParameters) {
        return studyService.getStudy(uid, extraParameters);
    }
}
