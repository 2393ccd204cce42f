/*
 * Builds the parts of a study search query from configuration. It creates a matching filter
 * builder and field builder, both optimised or both regular, with the PostgreSQL flag passed to
 * each. addJoins and addAeAssignedByUser turn the builders' need flags into join and entity text.
 * setParameters binds the filter builder's values to a Hibernate query. These read state set by
 * the filter setters and addExtraParameters, so those must run first.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder.search;

import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginExtraParameters;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.fields.FieldBuilder;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.fields.FieldBuilderOptimised;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.fields.FieldBuilderRegular;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.filter.FilterBuilder;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.filter.FilterBuilderOptimised;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.filter.FilterBuilderRegular;

import java.util.Map;

import lombok.Getter;

import org.hibernate.query.Query;

@Getter
public class SearchBuilder {
    public static final String WHERE = "WHERE ";

    private final PluginConfiguration config;
    private final FilterBuilder filterBuilder;
    private final FieldBuilder fieldBuilder;

    public SearchBuilder(final PluginConfiguration cfg) {
        this.config = cfg;
        filterBuilder = getFilter(cfg);
        fieldBuilder = getField(cfg);
    }

    private FilterBuilder getFilter(final PluginConfiguration cfg) {
        // Both factory methods make the same optimised/regular choice, so the filter and field
        // builders always agree.
        final boolean isPostgreSql = cfg.isPostgreSql();

        if (cfg.isOptimized()) {
            return new FilterBuilderOptimised(cfg, isPostgreSql);
        }

        return new FilterBuilderRegular(cfg, isPostgreSql);
    }

    private FieldBuilder getField(final PluginConfiguration cfg) {
        final boolean isPostgreSql = cfg.isPostgreSql();

        if (cfg.isOptimized()) {
            return new FieldBuilderOptimised(cfg, isPostgreSql);
        }

        return new FieldBuilderRegular(cfg, isPostgreSql);
    }

    public String addJoins() {
        String sql = "";

        if (filterBuilder.isNeedPatient() || fieldBuilder.isNeedPatient()) {
            // Each join is emitted when either builder needs it. The instance join's ON clause
            // refers to the series alias, which is why the filter setters that need instance also
            // set needSeries.
            sql += "LEFT JOIN " + config.getPatientEntity() + " AS patient on study.patientId=patient.patientId ";
        }

        if (filterBuilder.isNeedSeries() || fieldBuilder.isNeedSeries()) {
            sql += "LEFT JOIN SeriesEntity AS series on series.studyUID=study.studyUID ";
        }

        if (filterBuilder.isNeedInstance() || fieldBuilder.isNeedInstance()) {
            sql += "LEFT JOIN InstanceEntity AS instance on instance.seriesUID=series.seriesInstanceUID ";
        }

        return sql;
    }

    /**
     * Every entity ends with a comma, e.g. both flags give "AeAssignedUserEntity AS
     * aeAssignedUser,GroupMemberEntity AS groupMember,", so the text must be placed before another
     * entity in the FROM list.
     */
    public String addAeAssignedByUser() {
        String result = "";

        if (filterBuilder.isNeedAeAssignedUser()) {
            result = "AeAssignedUserEntity AS aeAssignedUser,";
        }

        if (filterBuilder.isNeedAeGroupUser()) {
            result += "GroupMemberEntity AS groupMember,";
        }

        return result;
    }

    public void setParameters(final Query<?> requestQuery) {
        final Map<String, Object> parameters = getFilterBuilder().getParameters();

        // Nothing is bound for a null query or when there are no parameters; otherwise every
        // stored key must appear as a placeholder in the query.
        if (parameters.isEmpty() || requestQuery == null) {
            return;
        }

        for (final Map.Entry<String, Object> item : parameters.entrySet()) {
            requestQuery.setParameter(item.getKey(), item.getValue());
        }
    }

    public void addExtraParameters(final PluginExtraParameters extraParameters) {
        // A fresh filter builder keeps the user restriction out of the main filter list. Its
        // condition goes to fieldBuilder.addAllow, while its flags and bind values are merged into
        // the main builder. Merged keys overwrite any equal names already stored.
        final FilterBuilder filterBuilderInternal = this.getFilter(config);

        filterBuilderInternal.addExtraParameters(extraParameters);

        final String filterResult = filterBuilderInternal.build();

        if (!filterResult.isBlank()) {
            filterBuilder.setNeedAeAssignedUser(filterBuilderInternal.isNeedAeAssignedUser());
            filterBuilder.setNeedAeGroupUser(filterBuilderInternal.isNeedAeGroupUser());
            filterBuilder.getParameters().putAll(filterBuilderInternal.getParameters());

            fieldBuilder.addAllow(filterResult);
            filterBuilder.setNeedStudy(true);
        } else {
            // With no user restriction, the configured AE whitelist is applied to the main filters
            // instead.
            filterBuilder.addStrictByAets(extraParameters);
        }
    }
}
