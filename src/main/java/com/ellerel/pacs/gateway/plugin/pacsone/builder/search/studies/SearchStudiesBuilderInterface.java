package com.ellerel.pacs.gateway.plugin.pacsone.builder.search.studies;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginExtraParameters;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.fields.FieldBuilder;

import java.util.Map;
import java.util.Set;

import org.hibernate.query.Query;

public interface SearchStudiesBuilderInterface {
    /**
     * Returns an empty string when no query must be run.
     */
    String studiesSearch(Map<Tags, Object> filters, Set<Tags> fields, PluginExtraParameters extraParameters);

    /**
     * Binds the values gathered while building the last query string onto the Hibernate query.
     */
    void setParameters(Query<?> result);

    /**
     * The field layout of the last query string, for reading its rows.
     */
    FieldBuilder getFieldBuilder();
}
