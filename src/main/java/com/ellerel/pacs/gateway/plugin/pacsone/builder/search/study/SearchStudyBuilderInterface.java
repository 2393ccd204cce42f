/*
 * Contract for building single-study and series query strings. setParameters takes the Hibernate
 * Query created from one of those strings.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder.search.study;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginExtraParameters;

import java.util.Collection;

import org.hibernate.query.Query;

public interface SearchStudyBuilderInterface {
    String studySearch(String studyUid, Collection<Tags> fields, PluginExtraParameters extraParameters);

    String seriesSearch(String studyUid);

    void setParameters(Query<?> result);
}
