/*
 * Turns a map of tag filters and a set of requested tags into a study-list query. The filter
 * builder is loaded with the tag map, and extra parameters and AE-title restrictions are applied.
 * Each set call in the chain then contributes its condition. The field builder likewise takes the
 * requested tags and picks select and group columns for them. Both builders are inherited, and the
 * WHERE text and the logged parameters come from the same filter builder.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder.search.studies;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginExtraParameters;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.search.SearchBuilder;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchStudiesBuilderRegular extends SearchBuilder implements SearchStudiesBuilderInterface {

    private static final Logger LOG = LoggerFactory.getLogger(SearchStudiesBuilderRegular.class);

    public SearchStudiesBuilderRegular(PluginConfiguration cfg) {
        super(cfg);
    }

    @Override
    public String studiesSearch(Map<Tags, Object> filters, Set<Tags> fields, PluginExtraParameters extraParameters) {
        var filterBuilder = getFilterBuilder().setFilterTags(filters);
        // An empty string, not null, is returned when some filter tag cannot be translated, so
        // callers get "" instead of a query.
        if (filterBuilder.hasNotImplemented()) return "";
        filterBuilder.addExtraParameters(extraParameters);
        filterBuilder.addStrictByAets(extraParameters);

        filterBuilder
                .setTransferSyntax()
                .setStudyInstanceUid()
                .setStudyId()
                .setSourceAETitle()
                .setSOPInstanceUid()
                .setSeriesInstanceUid()
                .setModality()
                .setAccessionNumber()
                .setPatientId()
                .setDate()
                .setPatientName()
                .setStudyDescription()
                .setSeriesDescription();

        var fieldBuilder = getFieldBuilder();
        fieldBuilder
                .setFieldTags(fields)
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
                .addModality()
                .addReferringPhysician()
                .noticeNotImplemented();

        var sql = "SELECT " + String.join(", ", fieldBuilder.getSelectFields()) + " FROM " + addAeAssignedByUser() +
                getConfig().getStudyEntity() + " AS study " + addJoins();

        String where = filterBuilder.build();
        // WHERE is added only when at least one filter produced a condition, so an empty filter
        // map lists every study reachable through the joins.
        if (!where.isEmpty()) sql += "WHERE " + where;
        // GROUP BY appears only when the field builder reported group columns for the requested
        // tags.
        if (!fieldBuilder.getGroupFields().isEmpty())
            sql += " GROUP BY " + String.join(", ", fieldBuilder.getGroupFields());
        // Newest studies come first, and studyTime breaks ties between studies on the same date.
        sql += " ORDER BY study.studyDate DESC, study.studyTime DESC";
        LOG.debug("Search studies sql {} parameters {}", sql, filterBuilder.getParameters());
        return sql;
    }
}
