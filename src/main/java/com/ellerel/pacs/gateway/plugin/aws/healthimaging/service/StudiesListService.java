package com.ellerel.pacs.gateway.plugin.aws.healthimaging.service;

import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Study list search contract, implemented here against the HealthImaging image-set search and
 * against QIDO-RS.
 */
public interface StudiesListService {
    /**
     * Performs search on PACS using the specified filters and returns a collection of resolved studies
     * along with the requested tags.
     *
     * @param filters search filters
     * @param tagsSelection requested tags
     * @return collection of resolved studies with requested tags
     */
    Collection<Study> getList(Map<Tags, Object> filters, Set<Tags> tagsSelection);
}
