/*
 * Produces query text for one study's detail row, for its series list and for its instance and
 * series counts. studySearch and seriesSearch both reuse the inherited filter builder, clearing it
 * first so conditions from an earlier call do not carry over. studyCountersSearch uses neither
 * builder and hard-codes its condition.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder.search.study;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginExtraParameters;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.search.SearchBuilder;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchStudyBuilder extends SearchBuilder implements SearchStudyBuilderInterface {

    private static final Logger LOG = LoggerFactory.getLogger(SearchStudyBuilder.class);

    public SearchStudyBuilder(PluginConfiguration cfg) {
        super(cfg);
    }

    @Override
    public String studySearch(String studyUid, Collection<Tags> fields, PluginExtraParameters extraParameters) {
        var filterBuilder = getFilterBuilder();
        filterBuilder.clear();

        filterBuilder.setStudyInstanceUid(studyUid);

        var fieldBuilder = getFieldBuilder();
        fieldBuilder.clear();

        fieldBuilder.setFieldTags(fields);
        fieldBuilder
                .addStudyUID()
                .addStudyDate()
                .addStudyTime()
                .addStudyDescription()
                .addPatientName()
                .addPatientId()
                .addPatientBirthDate()
                .addAccessionNumber()
                .addReceived()
                .addSourceAE()
                .addStudyId()
                .addReferringPhysician();

        addExtraParameters(extraParameters);

        var selectFields = fieldBuilder.getSelectFields();

        var sql = "SELECT " + String.join(", ", selectFields) + " FROM " + addAeAssignedByUser() +
                getConfig().getStudyEntity() + " AS study " + addJoins();

        // WHERE is written unconditionally here, relying on the study UID filter set above to give
        // build() a condition.
        sql += "WHERE " + filterBuilder.build();
        if (!fieldBuilder.getGroupFields().isEmpty())
            sql += " GROUP BY " + String.join(", ", fieldBuilder.getGroupFields());
        LOG.debug("Search study sql {} parameters {}", sql, filterBuilder.getParameters());
        return sql;
    }

    @Override
    public String seriesSearch(String studyUid) {
        var filterBuilder = getFilterBuilder();
        filterBuilder.clear();

        filterBuilder.setSeriesStudyUid(studyUid);

        // With no SELECT clause, the query returns whole SeriesEntity objects, ordered by series
        // number ascending.
        var sql = "FROM SeriesEntity AS series WHERE " + filterBuilder.build() + " ORDER BY seriesNumber ASC";
        LOG.debug("Search series sql {} parameters {}", sql, filterBuilder.getParameters());
        return sql;
    }

    public String studyCountersSearch(String studyUid) {
        // Each series row repeats once per joined instance, so COUNT(i) counts instances and the
        // DISTINCT count gives series. For example, two series of 3 and 4 instances yield 7 and 2.
        // Series without instances drop out of the inner join.
        var hql = "SELECT COUNT(i), COUNT(DISTINCT i.seriesInstanceUID) FROM SeriesEntity i JOIN i.instances s WHERE i.studyUID = :studyUID";
        // The study UID is only logged here; the caller must bind it to :studyUID.
        LOG.debug("Counter search hql {} parameters {}", hql, studyUid);
        return hql;
    }
}
