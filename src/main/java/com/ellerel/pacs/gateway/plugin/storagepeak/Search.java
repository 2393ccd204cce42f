/*
 * Answers study searches and single-study lookups against a Hibernate database: QueryBuilder
 * writes the HQL and ResultBuilder turns the rows into Study, Series and Image objects. A search
 * runs one scrolled query and folds rows that share a study UID into one item. A single-study
 * lookup either returns only the two structure counters, or loads the study row, adds the
 * counters, then loads each series and, for each series database id, its instances, all in one
 * session. It then derives study attributes from the series. Change data gathered while reading
 * rows is compared with the saved state for the study and session to decide whether cached files
 * are cleared and the study is moved.
 */
package com.ellerel.pacs.gateway.plugin.storagepeak;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.storagepeak.builder.FieldBuilder;
import com.ellerel.pacs.gateway.plugin.storagepeak.builder.QueryBuilder;
import com.ellerel.pacs.gateway.plugin.storagepeak.builder.ResultBuilder;
import com.ellerel.pacs.gateway.plugin.storagepeak.changes.DbStudyChanges;
import com.ellerel.pacs.gateway.plugin.storagepeak.db.DBConnect;
import com.ellerel.pacs.gateway.plugin.storagepeak.utils.CommonUtil;

import jakarta.persistence.Tuple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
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
 * Search implements gateway search API.
 */
public class Search extends BaseAPI implements SearchAPI {
    private static final Logger LOG = LoggerFactory.getLogger(Search.class);

    /**
     * Package-private; SearchApi.SearchApiFactory creates one instance per configuration id.
     */
    Search(PluginConfiguration cfg) {
        super(cfg);
    }

    @Override
    public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
        // Filters and fields come straight from the query, and extraParameters is not used on the
        // search path.
        return findAllStudies(query.getTagsFilters(), query.getTagsFields());
    }

    @Override
    public Optional<Study> findStudy(String studyUid, Collection<Integer> fields, ExtraParameters extraParameters) {
        // Query.mapTagsFields turns the numeric tag codes into Tags, and a null study from
        // getStudy becomes an empty Optional.
        return Optional.ofNullable(getStudy(studyUid, Query.mapTagsFields(fields), extraParameters));
    }

    @Override public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
        // When there is no STUDY_INSTANCE_UID filter, the empty string goes on to the UID check in
        // getStudy.
        String studyUid = query.getFilters().getOrDefault(Tags.STUDY_INSTANCE_UID.getTag(), "").toString();
        return Optional.ofNullable(getStudy(studyUid, query.getTagsFields(), extraParameters));
    }

    private SessionFactory getSessionFactory() {
        // Looks up the session factory for this plugin's configuration through DBConnect on every
        // call.
        return DBConnect.getSessionFactory(cfg);
    }

    /**
     * Returns one Study per distinct study UID among the rows read, or an empty collection when no
     * row matches.
     */
    public Collection<Study> findAllStudies(Map<Tags, Object> filters, Set<Tags> fields) {
        LOG.debug("Find studies in storage:{} by filters:{} and get fields:{}", cfg.getId(), filters, fields);
        QueryBuilder queryBuilder = new QueryBuilder(cfg);
        ResultBuilder resultBuilder = new ResultBuilder(cfg);
        // The builder holds the bound parameters and the column index of the query it just built,
        // so the same instance must be used for setParameters and getFieldIndex below.
        String sql = queryBuilder.buildSearchQuery(filters, fields);
        LOG.debug("Build parameters:{}", queryBuilder.getParameters());
        List<Study> result = new ArrayList<>();
        try (Session session = getSessionFactory().openSession()) {
            org.hibernate.query.Query<Tuple> query = session.createQuery(sql, Tuple.class);
            queryBuilder.setParameters(query);
            // At most 1001 rows are read, forward only; because rows of one study are merged, the
            // result can hold fewer than 1001 studies.
            try (ScrollableResults<Tuple> results = query.setMaxResults(1001).scroll(ScrollMode.FORWARD_ONLY)) {
                while (results.next()) {
                    fillStudySearchData(resultBuilder, results.get(), queryBuilder.getFieldIndex(), result);
                }
            }
        } catch (StoragePeakPluginException e) {
            // Plugin exceptions pass through unchanged, while any other failure is logged and
            // wrapped.
            throw e;
        } catch (Exception e) {
            LOG.error("Failed to find studies in storage:{} with filters:{} fields:{}", cfg.getId(), filters, fields);
            throw new StoragePeakPluginException("Failed to find studies", e);
        }
        LOG.debug("Found studies:{}", result.size());
        return result;
    }

    /**
     * Adds the row as a new study, merges it into the study already in the list, or drops it.
     * Example: rows for study A series 1 and then series 2: the first adds A, and the second is
     * merged into A when aggregation by database is off and ignored when it is on.
     */
    private void fillStudySearchData(ResultBuilder resultBuilder, Tuple dataMap, Map<Tags, Integer> fieldIndex,
            List<Study> result) {
        String uid = resultBuilder.getUIDValue(dataMap, fieldIndex, Tags.STUDY_INSTANCE_UID, FieldBuilder.STUDY_DB_ID);
        // Scans the whole list for each row, so the cost grows with the number of studies already
        // collected.
        boolean uidTheSame = result.stream().anyMatch(item -> item.getUid().equals(uid));
        // try to combine a different series of the same study into one search result item
        if (!cfg.isAggregateDataByDatabase() && !result.isEmpty() && uidTheSame) {
            resultBuilder.combineStudyData(dataMap, fieldIndex, result);
        }
        if (!uidTheSame) {
            Study study = resultBuilder.getStudyData(uid, dataMap, fieldIndex);
            // A row for which ResultBuilder gives no study is skipped.
            if (study != null) {
                result.add(study);
            }
        }
    }

    /**
     * Throws StoragePeakPluginException for a UID that fails the check or for any failure while
     * querying, and returns null when no study row matches.
     */
    public Study getStudy(String studyUid, Set<Tags> fields, ExtraParameters extraParameters) {
        if (CommonUtil.isBadUid(studyUid)) {
            LOG.error("Invalid study:{} for storage:{}, fields:{}", studyUid, cfg.getId(), fields);
            throw new StoragePeakPluginException("Invalid study UID");
        }
        if (getJustCounter(fields, extraParameters)) {
            // Counter-only path: no series, instances or change handling.
            return getStudyCounter(studyUid, fields);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Get study storage:{}, study:{}, fields:{}", cfg.getId(), studyUid, fields);
        }
        DbStudyChanges changes = new DbStudyChanges();
        Study study = null;
        // Stays -1 only when no study row is found, and in that case the series query is never
        // built.
        long dbId = -1L;
        QueryBuilder queryBuilder = new QueryBuilder(cfg);
        ResultBuilder resultBuilder = new ResultBuilder(cfg);
        String sql = queryBuilder.buildStudyQuery(fields, studyUid);
        Map<Tags, Integer> index = queryBuilder.getFieldIndex();
        try (Session session = getSessionFactory().openSession()) {
            org.hibernate.query.Query<Tuple> query = session.createQuery(sql, Tuple.class);
            queryBuilder.setParameters(query);
            // Only the first matching row is used for the study itself.
            try (ScrollableResults<Tuple> results = query.setMaxResults(1).scroll(ScrollMode.FORWARD_ONLY)) {
                if (results.next()) {
                    Tuple data = results.get();
                    study = resultBuilder.getStudyData(data, index);
                    dbId = CommonUtil.getLongVal(resultBuilder.getIndexValue(data, index, FieldBuilder.STUDY_DB_ID));
                    // Records study-level change data in changes, passing whether cMove is
                    // enabled.
                    resultBuilder.setStudyDbChange(cMove.isEnabled(), data, index, changes);
                }
            }
            if (study != null) {
                LOG.debug("Found study:{}, dbId:{}", studyUid, dbId);
                // Counters come first, then series and instances load in the same session;
                // attributes are derived last because they read the loaded series.
                addStructureCounters(session, fields, study, queryBuilder);
                setSeries(queryBuilder, resultBuilder, study, fields, session, changes, dbId);
                updateStudyAttributes(study);
            }
        } catch (Exception e) {
            LOG.error("Failed to find study storage:{}, study:{}, fields:{}", cfg.getId(), studyUid, fields);
            throw new StoragePeakPluginException("Failed to find study", e);
        }
        if (study == null && LOG.isWarnEnabled()) {
            LOG.warn("Study not found for storage:{}, study:{}, fields:{}", cfg.getId(), studyUid, fields);
        }
        // Runs after the session is closed and does nothing for a study that was not found.
        callMove(extraParameters, study, changes);
        return study;
    }

    /**
     * Acts only when the changes just read differ from those stored for this study and session: it
     * stores the new ones, clears cached files, optionally starts a move, and then marks the
     * change active.
     */
    private void callMove(ExtraParameters extraParameters, Study study, DbStudyChanges changes) {
        if (!cMove.isEnabled() || study == null) {
            return;
        }
        String studyUidId = study.getUid();
        String sessionId = getSessionId(cfg, extraParameters);
        if (studyChanges.studyChangesDifferent(studyUidId, sessionId, changes)) {
            studyChanges.saveStudyChanges(studyUidId, sessionId, changes);
            cMove.removeCacheStudyFiles(sessionId, studyUidId, "");
            if (cfg.isFetchStudyAfterStructure()) {
                cMove.moveStudyData(studyUidId, "", sessionId);
            }
            studyChanges.setActiveChange(studyUidId, sessionId);
        }
    }

    /**
     * Loads the study's series by its database id, then loads the instances of each series once
     * for every database id seen for that series UID.
     */
    private void setSeries(QueryBuilder queryBuilder, ResultBuilder resultBuilder, Study study, Set<Tags> fields,
            Session session, DbStudyChanges changes, long dbId) {
        String sql = queryBuilder.buildSeriesByStudyQuery(fields, dbId);
        org.hibernate.query.Query<Tuple> query = session.createQuery(sql, Tuple.class);
        queryBuilder.setParameters(query);
        // Maps each series UID to every series database id seen for it. Example: series S returned
        // with ids 10 and 12 gives {S=[10, 12]}, so its instances are queried twice and merged
        // into one Series.
        Map<String, List<Long>> dbIds = new HashMap<>();
        try (ScrollableResults<Tuple> results = query.scroll(ScrollMode.FORWARD_ONLY)) {
            Map<Tags, Integer> index = queryBuilder.getFieldIndex();
            while (results.next()) {
                Tuple data = results.get();
                Series series = resultBuilder.getSeriesData(data, index);
                if (series != null) {
                    // A repeated series UID keeps the first Series object, and later rows only add
                    // their database id.
                    if (!study.hasSeries(series.getUid())) {
                        study.addSeries(series);
                    }
                    dbIds.compute(series.getUid(), (key, value) -> {
                        List<Long> ids = new ArrayList<>();
                        if (value != null) {
                            ids.addAll(value);
                        }
                        ids.add(CommonUtil.getLongVal(resultBuilder.getIndexValue(data, index, FieldBuilder.SERIES_DB_ID)));
                        return ids;
                    });
                    // Called for every series row, including rows that repeat a UID.
                    resultBuilder.setSeriesDbChange(cMove.isEnabled(), data, index, changes);
                }
            }
        }
        Collection<Series> seriesItems = study.getSeries();
        // With no series there are no instances to load.
        if (seriesItems.isEmpty()) {
            LOG.warn("No series for study {}", study.getUid());
            return;
        }
        seriesItems.forEach(item -> dbIds.get(item.getUid()).
                forEach(id -> addInstances(queryBuilder, resultBuilder, item, fields, session, changes, id)));
    }

    /**
     * Adds the instances for one series database id, skipping instance UIDs already present so
     * that rows from several ids do not duplicate images.
     */
    private void addInstances(QueryBuilder queryBuilder, ResultBuilder resultBuilder, Series series,
            Set<Tags> fields, Session session, DbStudyChanges changes, Long id) {
        String uid = series.getUid();
        String sql = queryBuilder.buildInstancesBySeriesQuery(fields, id);
        org.hibernate.query.Query<Tuple> query = session.createQuery(sql, Tuple.class);
        queryBuilder.setParameters(query);
        try (ScrollableResults<Tuple> results = query.scroll(ScrollMode.FORWARD_ONLY)) {
            Map<Tags, Integer> index = queryBuilder.getFieldIndex();
            while (results.next()) {
                Tuple data = results.get();
                com.ellerel.gateway.sdk.common.model.Image instance = resultBuilder.getInstanceData(data, index);
                // The first row that yields no instance ends reading for this id, and any later
                // rows are left unread.
                if (instance == null) {
                    LOG.warn("No instances for series {}", uid);
                    return;
                }
                if (!series.hasImage(instance.getUid())) {
                    series.addImage(instance);
                    // Change data is recorded only for instances newly added to the series.
                    resultBuilder.setInstanceDbChange(cMove.isEnabled(), data, index, uid, changes);
                }
            }
        }

    }

    /**
     * Copies the source AE title from the first series and rebuilds the study's modality list from
     * all series.
     */
    private static void updateStudyAttributes(Study study) {
        if (study == null) {
            return;
        }
        Collection<Series> seriesItems = study.getSeries();
        if (seriesItems.isEmpty()) {
            return;
        }
        // Takes the first series in the collection's iteration order.
        Series seriesItem = seriesItems.iterator().next();
        if (seriesItem.hasAttribute(Tags.SOURCE_AE_TITLE)) {
            study.setAttribute(Tags.SOURCE_AE_TITLE, seriesItem.getAttribute(Tags.SOURCE_AE_TITLE));
        }
        boolean seriesHasModality = seriesItem.hasAttribute(Tags.MODALITY);
        boolean modalitiesInStudy = study.hasAttribute(Tags.MODALITIES_IN_STUDY);
        if (modalitiesInStudy || seriesHasModality) {
            // Collects distinct non-empty modalities in series order. Example: series with CT, CT
            // and MR give CT and MR, joined as "CT, MR".
            List<String> modalities = new ArrayList<>();
            seriesItems.forEach(item -> {
                String modality = CommonUtil.getStringVal(item.getAttribute(Tags.MODALITY));
                if (!modality.isEmpty() && !modalities.contains(modality)) {
                    modalities.add(modality);
                }
            });
            // The joined list is written only when the study already carries MODALITIES_IN_STUDY,
            // and it then replaces both MODALITY and MODALITIES_IN_STUDY.
            if (modalitiesInStudy) {
                study.setAttribute(Tags.MODALITY, String.join(", ", modalities));
                study.setAttribute(Tags.MODALITIES_IN_STUDY, study.getAttribute(Tags.MODALITY));
            }
        }
    }

    /**
     * True only when structure counters are enabled, extraParameters is non-null, its
     * NUMBER_OF_STUDY_RELATED parameter equals Boolean.TRUE (a string "true" does not count), and
     * both counter tags are requested.
     */
    private boolean getJustCounter(Set<Tags> fields, ExtraParameters extraParameters) {
        return cfg.isStudyStructureCountersEnabled() && extraParameters != null &&
                Boolean.TRUE.equals(extraParameters.getParameter(ExtraParameters.Parameter.NUMBER_OF_STUDY_RELATED)) &&
                (fields.contains(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES) &&
                        fields.contains(Tags.NUMBER_OF_STUDY_RELATED_SERIES));
    }

    /**
     * Builds a Study that holds only the UID and the two counters; there is no try/catch here, so
     * query exceptions reach the caller unwrapped.
     */
    private Study getStudyCounter(String studyUid, Set<Tags> fields) {
        QueryBuilder builder = new QueryBuilder(cfg);
        try (Session session = getSessionFactory().openSession()) {
            String hql = builder.buildInstancesSeriesCountQuery(studyUid);
            org.hibernate.query.Query<Tuple> query = session.createQuery(hql, Tuple.class);
            builder.setParameters(query);
            Tuple result = query.setMaxResults(1).uniqueResult();
            if (result != null) {
                Study study = new Study(studyUid);
                // The first column is the instance count and the second the series count; both
                // arrive as Long and are narrowed to int.
                study.setAttribute(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES, ((Long) result.get(0)).intValue());
                study.setAttribute(Tags.NUMBER_OF_STUDY_RELATED_SERIES, ((Long) result.get(1)).intValue());
                return study;
            }
        }
        if (LOG.isWarnEnabled()) {
            LOG.warn("Study not found for storage:{}, study:{}, fields:{}", cfg.getId(), studyUid, fields);
        }
        return null;
    }

    private void addStructureCounters(Session session, Set<Tags> fields, Study study, QueryBuilder builder) {
        // Same gate as getJustCounter without the extra parameter, so a full lookup still gets
        // counters when both tags are requested.
        if (cfg.isStudyStructureCountersEnabled() &&
                fields.contains(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES) &&
                fields.contains(Tags.NUMBER_OF_STUDY_RELATED_SERIES)) {
            String hql = builder.buildInstancesSeriesCountQuery(study.getUid());
            org.hibernate.query.Query<Tuple> query = session.createQuery(hql, Tuple.class);
            builder.setParameters(query);
            // When there is no row, the counters stay unset.
            Tuple result = query.setMaxResults(1).uniqueResult();
            if (result != null) {
                study.setAttribute(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES, ((Long) result.get(0)).intValue());
                study.setAttribute(Tags.NUMBER_OF_STUDY_RELATED_SERIES, ((Long) result.get(1)).intValue());
            }
        }
    }
}
