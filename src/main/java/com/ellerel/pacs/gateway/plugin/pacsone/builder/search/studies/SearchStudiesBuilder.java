package com.ellerel.pacs.gateway.plugin.pacsone.builder.search.studies;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginExtraParameters;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.fields.FieldBuilder;

import java.util.Map;
import java.util.Set;

import org.hibernate.query.Query;

/**
 * Studies search with the builder that the configuration chooses: the optimised one or the
 * regular one. Query string, parameters and field layout all come from that one builder.
 */
public class SearchStudiesBuilder implements SearchStudiesBuilderInterface {
    private final SearchStudiesBuilderInterface builder;

    public SearchStudiesBuilder(PluginConfiguration cfg) {
        if (cfg.isOptimized()) {
            builder = new SearchStudiesBuilderOptimised(cfg);
        } else {
            builder = new SearchStudiesBuilderRegular(cfg);
        }
    }

    @Override
    public String studiesSearch(Map<Tags, Object> filters, Set<Tags> fields, PluginExtraParameters extraParameters) {
        return builder.studiesSearch(filters, fields, extraParameters);
    }

    @Override
    public void setParameters(Query<?> result) {
        builder.setParameters(result);
    }

    @Override
    public FieldBuilder getFieldBuilder() {
        return builder.getFieldBuilder();
    }
}
