/*
 * Answers study searches and single-study lookups against a dcm4chee5 database, running HQL built
 * by QueryBuilder and turning the Tuple rows into Study, Series and Image objects through
 * ResultBuilder. A search scrolls a capped number of rows and folds consecutive rows of the same
 * study together. A single-study lookup validates the UID and then takes one of two paths: a
 * count-only query, or the study row followed by counters, series, instances and derived study
 * attributes, all in one session. Each QueryBuilder keeps the parameters and field index of the
 * query it last built, so a build call must come before getFieldIndex, getParameters or
 * setParameters on that builder.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.builder.FieldBuilder;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.builder.Index;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.builder.QueryBuilder;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.builder.ResultBuilder;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.DBConnect;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;

import jakarta.persistence.Tuple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Relies on the inherited cfg, cMoveConfigured, patientChanges and cache. Each public entry point
 * opens its own Hibernate session, and the private helpers reuse the session they are given.
 */
public class Search extends BaseAPI implements SearchAPI {

    private static final Logger LOG = LoggerFactory.getLogger(Search.class);

    /**
     * Built once from the configuration and shared by every query this instance runs, so it must
     * not depend on per-call state.
     */
    private final ResultBuilder resultBuilder;

    public Search(PluginConfiguration cfg) {
        super(cfg);
        resultBuilder = new ResultBuilder(cfg);
    }


    @Override
    public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
        // The extra parameters are not passed on; only the query's tag filters and requested
        // fields reach the search.
        return findAllStudies(query.getTagsFilters(), query.getTagsFields());
    }

    @Override
    public Optional<Study> findStudy(String studyUID, Collection<Integer> fields, ExtraParameters extraParameters) {
        // The numeric field list is mapped to a set of Tags first. A null study from getStudy
        // becomes an empty Optional.
        return Optional.ofNullable(getStudy(studyUID, Query.mapTagsFields(fields), extraParameters));
    }

    @Override
    public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
        // If the filters lack a study UID, an empty string is passed to getStudy's UID check.
        final String studyUID = query.getFilters().getOrDefault(Tags.STUDY_INSTANCE_UID.getTag(), "").toString();
        return Optional.ofNullable(getStudy(studyUID, query.getTagsFields(), extraParameters));
    }

    private SessionFactory getSessionFactory() {
        return DBConnect.getSessionFactory(cfg);
    }

    /**
     * Find study information without other entities (series, instances). Return only information from a table study
     */
    public Collection<Study> findAllStudies(Map<Tags, Object> filters, Set<Tags> fields) {
        LOG.debug("Find studies in storage:{} by filters:{} and get fields:{}", cfg.getId(), filters, fields);

        QueryBuilder builder = new QueryBuilder(cfg);
        String sql = builder.buildSearchQuery(filters, fields);
        LOG.debug("Build parameters:{}", builder.getParameters());
        List<Study> result = new ArrayList<>();
        String lastStudyPk = "";

        try (Session session = getSessionFactory().openSession();) {
            org.hibernate.query.Query<Tuple> query = session.createQuery(sql, Tuple.class);
            builder.setParameters(query);
            // The cap of 1001 applies to rows, not studies, so folded rows can yield fewer
            // studies. A forward-only scroll streams the rows instead of loading the whole list.
            try (ScrollableResults<Tuple> results = query.setMaxResults(1001)
                    .scroll(ScrollMode.FORWARD_ONLY)) {
                while (results.next()) {
                    lastStudyPk = fillStudySearchData(results.get(), builder.getFieldIndex(), result, lastStudyPk);
                }
            }
        } catch (Dcm4chee5PluginException e) {
            // Plugin exceptions pass through unchanged, and any other failure is wrapped once with
            // a message.
            throw e;
        } catch (Exception e) {
            LOG.error("Failed to find studies in storage:{} with filters:{} fields:{}", cfg.getId(), filters, fields);
            throw new Dcm4chee5PluginException("Failed to find studies", e);
        }

        LOG.debug("Found studies:{}", result.size());
        return result;
    }

    /**
     * Rows are grouped by comparing each study pk with the previous row's pk, so only adjacent
     * rows merge. For pks 7, 7, 9, the first row creates study 7 and the second is merged into it
     * when database aggregation is explicitly FALSE, or dropped otherwise; the third creates study
     * 9. For pks 7, 9, 7 the result is three studies. The returned pk becomes lastStudyPk for the
     * next row.
     */
    private String fillStudySearchData(Tuple dataMap, Map<Tags, Index> fieldIndex, List<Study> result,
            String lastStudyPk) {
        String studyPk = CommonUtil.getData(dataMap, getIndex(fieldIndex, FieldBuilder.STUDY_PK)).trim();
        final boolean pkTheSame = lastStudyPk.equals(studyPk);
        if (Boolean.FALSE.equals(cfg.getAggregateDataByDatabase()) && !result.isEmpty() && pkTheSame) {
            ResultBuilder.combineStudyData(dataMap, fieldIndex, result);
        }
        if (!pkTheSame) {
            Study study = resultBuilder.getStudyData(dataMap, fieldIndex);
            if (study != null) {
                result.add(study);
            }
        }
        return studyPk;
    }

    public Study getStudy(String studyUID, Set<Tags> fields, ExtraParameters extraParameters) {
        if (CommonUtil.isBadUid(studyUID)) {
            LOG.error("Invalid study:{} for storage:{}, fields:{}", studyUID, cfg.getId(), fields);
            throw new Dcm4chee5PluginException("Invalid study UID");
        }

        // On the count-only path the returned Study holds just the two related counts and no
        // series.
        if (getJustCounter(fields, extraParameters)) {
            return getStudyCounter(studyUID, fields);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Get study storage:{}, study:{}, fields:{}", cfg.getId(), studyUID, fields);
        }

        // A value of zero means no update time was parsed, and only a positive value is recorded
        // after the query.
        long patientUpdateTime = 0;
        Study study = null;

        QueryBuilder builder = new QueryBuilder(cfg);
        String sql = builder.buildStudyQuery(fields, cMoveConfigured);
        Map<Tags, Index> index = builder.getFieldIndex();

        try (Session session = getSessionFactory().openSession();) {
            Object studyPK = null;
            // The UID is bound to positional parameter 1, and at most one study row is read.
            try (ScrollableResults<Tuple> results = session.createQuery(sql, Tuple.class).setParameter(1, studyUID)
                    .setMaxResults(1).scroll(ScrollMode.FORWARD_ONLY)) {
                if (results.next()) {
                    Tuple data = results.get();
                    study = resultBuilder.getStudyData(data, index);
                    studyPK = CommonUtil.getData(data, getIndex(index, FieldBuilder.STUDY_PK));
                    // The DICOM_ATTR column is read only when C-MOVE is configured, the same flag
                    // the study query was built with.
                    if (cMoveConfigured) {
                        patientUpdateTime = ResultBuilder.getAttributeModificationTime(
                                CommonUtil.getDataBinary(data, getIndex(index, FieldBuilder.DICOM_ATTR)));
                        LOG.trace("Parsed patient update time:{} for study:{}", patientUpdateTime, studyUID);
                    }
                }
            }
            if (study != null) {
                LOG.debug("Found study:{}", studyUID);
                // The order matters: counters and series with their instances are loaded first,
                // because updateStudyAttributes derives values from the loaded series.
                addStructureCounters(session, fields, study, builder);
                setSeries(study, CommonUtil.getLongVal(studyPK.toString()), builder, fields, session);
                updateStudyAttributes(study);
            }
        } catch (Exception e) {
            LOG.error("Failed to find study storage:{}, study:{}, fields:{}", cfg.getId(), studyUID, fields);
            throw new Dcm4chee5PluginException("Failed to find study", e);
        }

        if (study == null && LOG.isWarnEnabled()) {
            LOG.warn("Study not found for storage:{}, study:{}, fields:{}", cfg.getId(), studyUID, fields);
        }

        // This runs after the session closes. The update time is saved under the study UID and the
        // caller's session id. The cache move runs only when the fetch-after-structure flag is
        // exactly TRUE, so a null flag skips it.
        if (cMoveConfigured && study != null && patientUpdateTime > 0) {
            String sessionId = getSessionId(extraParameters);
            patientChanges.saveUpdateTime(study.getUid(), sessionId, patientUpdateTime);
            if (Boolean.TRUE.equals(cfg.getFetchStudyAfterStructure())) {
                cache.moveStudyData(study.getUid(), sessionId, patientUpdateTime);
            }
        }

        return study;
    }

    /**
     * There are two phases: series rows are read while a map from series UID to pk is filled in
     * row order, then one instance query runs for each series that has a pk. A series is added to
     * the study only when the SERIES_PK column is in the field index.
     */
    private void setSeries(Study study, long studyPk, QueryBuilder builder, Set<Tags> fields, Session session) {
        Map<String, Long> seriesPks = new LinkedHashMap<>();

        String sql = builder.buildSeriesByStudyQuery(fields);

        try (ScrollableResults<Tuple> results = session.createQuery(sql, Tuple.class).setParameter(1, studyPk)
                .scroll(ScrollMode.FORWARD_ONLY)) {
            Map<Tags, Index> indexs = builder.getFieldIndex();
            while (results.next()) {
                Tuple data = results.get();

                Series series = resultBuilder.getSeriesData(data, indexs);
                if (series == null) {
                    continue;
                }

                String seriesUID = series.getUid();
                Index item = indexs.get(FieldBuilder.SERIES_PK);
                if (item != null) {
                    seriesPks.put(seriesUID, CommonUtil.getLongVal(CommonUtil.getData(data, item.getIndex())));
                    study.addSeries(series);
                } else {
                    LOG.error("Series not found:{}", seriesUID);
                }
            }
        }

        Collection<Series> seriesItems = study.getSeries();
        if (seriesItems.isEmpty()) {
            LOG.warn("No series for study {}", study.getAttribute(Tags.STUDY_INSTANCE_UID));
            return;
        }

        // The instance query is built once and reused. addInstances reads builder.getFieldIndex()
        // after this build call, so this call must come before it.
        sql = builder.buildInstancesBySeriesQuery(fields);
        Map<String, Object> params = builder.getParameters();
        for (Series series : seriesItems) {
            Long pk = seriesPks.get(series.getUid());
            if (pk != null) {
                // The same parameter map is reused, and only seriesFk changes from one series to
                // the next.
                params.put("seriesFk", pk);
                addInstances(builder, session, sql, params, series);
            }
        }
    }

    /**
     * Every entry in params is bound as a named parameter. Instances are deduplicated by UID
     * within the series. A null instance stops the scan, so for rows A, A, null, B, image A is
     * added once and B is never read.
     */
    private void addInstances(QueryBuilder builder, Session session, String sql, Map<String, Object> params,
            Series series) {
        org.hibernate.query.Query<Tuple> query = session.createQuery(sql, Tuple.class);
        params.forEach(query::setParameter);
        Set<String> instancesUid = new HashSet<>();
        try (ScrollableResults<Tuple> results = query.scroll(ScrollMode.FORWARD_ONLY)) {
            while (results.next()) {
                Image instance = resultBuilder.getInstanceData(results.get(), builder.getFieldIndex());
                if (instance == null) {
                    LOG.warn("No instances for series {}", series.getUid());
                    return;
                }
                if (!instancesUid.contains(instance.getUid())) {
                    series.addImage(instance);
                    instancesUid.add(instance.getUid());
                }
            }
        }

    }

    /**
     * The source AE title comes from the first series only. Modalities are collected only if the
     * first series has a modality or the study asks for modalities in study. They are written to
     * MODALITY and MODALITIES_IN_STUDY only in the second case.
     */
    private static void updateStudyAttributes(Study study) {
        if (study == null) {
            return;
        }
        final Collection<Series> seriesItems = study.getSeries();
        if (seriesItems.isEmpty()) {
            return;
        }
        // The first series is whichever the study's collection yields first.
        final Series seriesItem = seriesItems.iterator().next();
        if (seriesItem.hasAttribute(Tags.SOURCE_AE_TITLE)) {
            study.setAttribute(Tags.SOURCE_AE_TITLE, seriesItem.getAttribute(Tags.SOURCE_AE_TITLE));
        }
        final boolean modalities = seriesItem.hasAttribute(Tags.MODALITY);
        final boolean modalitiesInStudy = study.hasAttribute(Tags.MODALITIES_IN_STUDY);
        if (modalitiesInStudy || modalities) {
            List<String> modalityList = new ArrayList<>();
            for (Series item : seriesItems) {
                final String modality = CommonUtil.getStringVal(item.getAttribute(Tags.MODALITY));
                // Blank modalities are skipped and repeats are kept once, in first-seen order. For
                // series with CT, MR, CT and a blank modality, both attributes become "CT, MR".
                if (!modality.isEmpty() && !modalityList.contains(modality)) {
                    modalityList.add(modality);
                }
            }
            if (modalitiesInStudy) {
                study.setAttribute(Tags.MODALITY, String.join(", ", modalityList));
                study.setAttribute(Tags.MODALITIES_IN_STUDY, String.join(", ", modalityList));
            }
        }
    }


    /**
     * Returns -1 when the tag has no column in this query's field index.
     */
    public static int getIndex(Map<Tags, Index> indexList, Tags tag) {
        if (indexList.containsKey(tag)) {
            return indexList.get(tag).getIndex();
        }
        return -1;
    }

    /**
     * All four conditions must hold: counters enabled, non-null extra parameters, the
     * NUMBER_OF_STUDY_RELATED parameter exactly TRUE, and both count tags requested.
     */
    private boolean getJustCounter(Set<Tags> fields, ExtraParameters extraParameters) {
        return cfg
                .isStudyStructureCountersEnabled()
                && extraParameters != null && Boolean.TRUE
                        .equals(extraParameters.getParameter(ExtraParameters.Parameter.NUMBER_OF_STUDY_RELATED))
                && fields.contains(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES)
                && fields.contains(Tags.NUMBER_OF_STUDY_RELATED_SERIES);
    }

    /**
     * Column 0 holds the instance count and column 1 the series count; both are Longs narrowed to
     * int. A null result is logged and returned as null, and exceptions from this query are not
     * wrapped.
     */
    private Study getStudyCounter(String studyUID, Set<Tags> fields) {
        QueryBuilder builder = new QueryBuilder(cfg);
        try (Session session = getSessionFactory().openSession();) {
            String hql = builder.buildInstancesSeriesCountQuery(studyUID);
            org.hibernate.query.Query<Tuple> query = session.createQuery(hql, Tuple.class);
            builder.setParameters(query);
            final Tuple result = query.uniqueResult();
            if (result != null) {
                final Study study = new Study(studyUID);
                study.setAttribute(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES, ((Long) result.get(0)).intValue());
                study.setAttribute(Tags.NUMBER_OF_STUDY_RELATED_SERIES, ((Long) result.get(1)).intValue());
                return study;
            }
        }
        if (LOG.isWarnEnabled()) {
            LOG.warn("Study not found for storage:{}, study:{}, fields:{}", cfg.getId(), studyUID, fields);
        }
        return null;
    }

    /**
     * Runs the same count query as the count-only path inside the caller's session, but without
     * needing the extra parameter. If the query returns no row, the study's attributes are left as
     * they are.
     */
    private void addStructureCounters(Session session, Set<Tags> fields, Study study, QueryBuilder builder) {
        if (cfg
                .isStudyStructureCountersEnabled() && fields.contains(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES)
                && fields.contains(Tags.NUMBER_OF_STUDY_RELATED_SERIES)) {
            String hql = builder.buildInstancesSeriesCountQuery(study.getUid());
            org.hibernate.query.Query<Tuple> query = session.createQuery(hql, Tuple.class);
            builder.setParameters(query);
            final Tuple result = query.uniqueResult();
            if (result != null) {
                study.setAttribute(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES, ((Long) result.get(0)).intValue());
                study.setAttribute(Tags.NUMBER_OF_STUDY_RELATED_SERIES, ((Long) result.get(1)).intValue());
            }
        }
    }

}
