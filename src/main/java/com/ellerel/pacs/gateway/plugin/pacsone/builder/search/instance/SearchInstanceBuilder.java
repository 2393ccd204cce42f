/*
 * Builds the query text that lists every instance of one study as file path, series UID and SOP
 * instance UID. The filter and field builders are inherited shared state, so the call clears both
 * first. It then sets the study filter and the three base columns, and applies the extra
 * parameters afterwards. The returned text names placeholders such as :studyUID but binds nothing;
 * the filter builder's parameters are only logged alongside it.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder.search.instance;

import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginExtraParameters;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.search.SearchBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchInstanceBuilder extends SearchBuilder {

    private static final Logger LOG = LoggerFactory.getLogger(SearchInstanceBuilder.class);

    public SearchInstanceBuilder(PluginConfiguration cfg) {
        super(cfg);
    }

    public String instanceSearch(String studyUid, PluginExtraParameters extraParameters) {
        var filterBuilder = getFilterBuilder();
        filterBuilder.clear();

        filterBuilder.setStudyInstanceUid(studyUid);

        var fieldBuilder = getFieldBuilder();
        fieldBuilder.clear();

        // one increment for each of the three columns added below
        fieldBuilder.getAndIncrement();
        fieldBuilder.getAndIncrement();
        fieldBuilder.getAndIncrement();

        fieldBuilder.getSelectFields().add("instance.path");
        fieldBuilder.getSelectFields().add("series.seriesInstanceUID");
        fieldBuilder.getSelectFields().add("instance.sopInstanceUID");

        // Runs after the base filter and columns are in place and before the select list is
        // joined, so anything it adds to the shared builders ends up in the query.
        addExtraParameters(extraParameters);

        var sql = "SELECT " + String.join(", ", fieldBuilder.getSelectFields());
        // When neither builder needs the study table, a series-to-instance join is enough and the
        // study UID is matched on the series row. Otherwise the configured study entity is joined
        // in and the filter builder's conditions are ANDed. Grouping on the three base columns
        // then keeps one row per distinct path, series and SOP triple.
        if (!fieldBuilder.isNeedStudy() && !filterBuilder.isNeedStudy())
            sql += " FROM SeriesEntity AS series" +
                    " JOIN InstanceEntity AS instance ON series.seriesInstanceUID = instance.seriesUID " +
                    "WHERE series.studyUID = :studyUID";
        else
            sql += " FROM " + addAeAssignedByUser() + getConfig().getStudyEntity() + " AS study" +
                    " JOIN SeriesEntity AS series ON study.studyUID = series.studyUID" +
                    " JOIN InstanceEntity AS instance ON series.seriesInstanceUID = instance.seriesUID" +
                    " WHERE " + String.join(" AND ", filterBuilder.getFilters()) +
                    " GROUP BY instance.path, series.seriesInstanceUID, instance.sopInstanceUID";

        LOG.debug("Search instance sql {} parameters {}", sql, filterBuilder.getParameters());
        return sql;
    }
}
