/*
 * Answers study searches against a PACS One store by building HQL through the builder classes,
 * running it in a Hibernate session and mapping rows into Study, Series and Image models. The list
 * search merges rows by study UID, so repeated rows for one study only add modalities. The
 * single-study lookup reads one row, then optionally adds structure counters and a series/instance
 * tree, each step in its own transaction on the same session. Failures are logged with the storage
 * id and rethrown as PacsOnePluginException.
 */
package com.ellerel.pacs.gateway.plugin.pacsone;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.fields.FieldResult;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.search.studies.SearchStudiesBuilder;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.search.study.SearchStudyBuilder;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.InstanceEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.SeriesEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.HibernateUtil;

import java.util.ArrayList;
import java.util.Collection;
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
 * Search plugin that's able to look up DICOM studies from PACS One.
 */
public class Search implements SearchAPI {

    private static final Logger LOG = LoggerFactory.getLogger(Search.class);

    /**
     * Supplies the storage id for logs, the builders' settings, the structure-counters switch and
     * the text encodings used for series descriptions.
     */
    private final PluginConfiguration pluginConfiguration;

    public Search(PluginConfiguration pluginConfiguration) {
        this.pluginConfiguration = pluginConfiguration;
    }

    @Override
    public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
        // Extra parameters are converted to the plugin's own form before any query is built.
        return findStudiesItems(query, CommonUtil.getParameters(extraParameters));
    }

    @Override
    public Optional<Study> findStudy(String studyUID, Collection<Integer> fields, ExtraParameters extraParameters) {
        // Requested field numbers become a Tags set. A missing study becomes an empty Optional,
        // but a study the caller may not access throws instead.
        return Optional.ofNullable(findStudyItem(studyUID, Query.mapTagsFields(fields),
            CommonUtil.getParameters(extraParameters)));
    }

    @Override
    public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
        // The study UID is read from the query's STUDY_INSTANCE_UID filter rather than passed
        // directly.
        return Optional.ofNullable(findStudyItem(query, CommonUtil.getParameters(extraParameters)));
    }

    /**
     * Called on every search, so each request fetches its factory from HibernateUtil with the
     * current configuration.
     */
    private SessionFactory getSessionFactory() {
        LOG.debug("Loaded config {}", pluginConfiguration);
        return HibernateUtil.getSessionFactory(pluginConfiguration);
    }

    private Collection<Study> findStudiesItems(Query query, PluginExtraParameters extraParameters) {
        Map<Tags, Object> filters = query.getTagsFilters();
        Set<Tags> fields = query.getTagsFields();
        if (LOG.isDebugEnabled()) {
            LOG.debug("Find studies in storageID:{} by filters:{}, fields:{}, extra:{}", pluginConfiguration.getId(), filters, fields, extraParameters);
        }

        SearchStudiesBuilder search = new SearchStudiesBuilder(pluginConfiguration);
        String sql = search.studiesSearch(filters, fields, extraParameters);

        List<Study> results = new ArrayList<>();
        // An empty statement from the builder means there is nothing to run, so an empty list is
        // returned without opening a session.
        if (sql.isEmpty()) {
            return results;
        }

        try (Session session = getSessionFactory().openSession()) {
            session.getTransaction().begin();
            org.hibernate.query.Query<Object[]> requestQuery = session.createQuery(sql, Object[].class);
            search.setParameters(requestQuery);
            // The limit of 1001 applies to rows, not studies. A study spread over several rows
            // uses several of them, so fewer than 1001 studies can come back.
            try (ScrollableResults<Object[]> queryResults = requestQuery
                .setReadOnly(true)
                .setMaxResults(1001)
                .setCacheable(false)
                .scroll(ScrollMode.FORWARD_ONLY)) {

                // Holds the UIDs already turned into studies, in the same order as results, so
                // later rows for a known UID can be merged.
                List<String> studyUIDList = new ArrayList<>();
                while (queryResults.next()) {
                    scrollableResultToStudy(studyUIDList, new FieldResult(queryResults.get(), search.getFieldBuilder()),
                        results);
                }
            }

            // Commit happens only after the scroll is closed. On an exception the transaction is
            // left uncommitted and the session is closed by the outer try.
            session.getTransaction().commit();

            return results;
        } catch (Exception e) {
            LOG.error("Failed to find studies in storageID:{} with filters:{}, fields:{}", pluginConfiguration.getId(), filters, fields);
            throw new PacsOnePluginException("Failed to find studies", e);
        }
    }

    /**
     * The first row for a UID creates the Study with all its fields. Later rows only append their
     * modality. For example, rows (A, CT), (A, MR), (B, US) yield two studies, with A carrying
     * both modalities. Finding the earlier study is a linear scan of results.
     */
    private void scrollableResultToStudy(List<String> studyUIDList, FieldResult fieldResultBuilder, List<Study> results) {
        String studyUID = fieldResultBuilder.getStudyUID();

        if (studyUIDList.contains(studyUID)) {
            for (Study item : results) {
                if (item.getUid().equals(studyUID)) {
                    fieldResultBuilder
                        .withStudy(item)
                        .appendStudyModality();
                    break;
                }
            }
        } else {
            studyUIDList.add(studyUID);
            Study study = new Study(studyUID);
            fieldResultBuilder
                .withStudy(study)
                .withStudyDate()
                .withStudyTime()
                .withStudyDescription()
                .withPatientName()
                .withPatientId()
                .withPatientBirthDate()
                .withAccessionNumber()
                .withReceived()
                .withSourceAE()
                .withStudyId()
                .withModality()
                .withReferringPhysician();
            results.add(study);
        }
    }

    private Study findStudyItem(Query query, PluginExtraParameters extraParameters) {
        // A missing UID filter falls back to an empty string, and the UID check in the next
        // overload decides whether that is rejected.
        String studyUID = query.getFilters()
            .getOrDefault(Tags.STUDY_INSTANCE_UID.getTag(), "")
            .toString();

        return findStudyItem(studyUID, query.getTagsFields(), extraParameters);
    }

    private Study findStudyItem(String studyUID, Set<Tags> fields, PluginExtraParameters extraParameters) {
        // The UID is validated before any session is opened, so a bad UID never reaches the
        // database.
        if (CommonUtil.isBadUid(studyUID)) {
            LOG.error("Invalid study UID:{} for storageID:{}, fields:{}, extra:{}", studyUID, pluginConfiguration.getId(), fields, extraParameters);
            throw new PacsOnePluginException("Invalid study UID");
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Find study in storageID:{} by UID:{}, fields:{}, extra:{}", pluginConfiguration.getId(), studyUID, fields, extraParameters);
        }

        try (Session session = getSessionFactory().openSession()) {
            return findStudyItem(session, studyUID, fields, extraParameters);
        } catch (PacsOnePluginException e) {
            throw e;
        } catch (Exception e) {
            LOG.error("Failed to find study in storageID:{} by UID:{}, fields:{}, extra:{}",
                pluginConfiguration.getId(), studyUID, fields, extraParameters);
            throw new PacsOnePluginException("Failed to find study", e);
        }
    }

    /**
     * Reads the study row first, then counters, then series, all on the caller's session. The
     * series query runs in a new transaction after the first one commits.
     */
    private Study findStudyItem(Session session, String studyUID, Set<Tags> fields, PluginExtraParameters extraParameters) {
        SearchStudyBuilder search = new SearchStudyBuilder(pluginConfiguration);
        String sql = search.studySearch(studyUID, fields, extraParameters);

        session.getTransaction().begin();

        org.hibernate.query.Query<Object[]> requestQuery = session.createQuery(sql, Object[].class);
        search.setParameters(requestQuery);

        Study study = null;
        boolean allowAccessStudy = true;
        try (ScrollableResults<Object[]> results = requestQuery
            .setMaxResults(1)
            .scroll(ScrollMode.FORWARD_ONLY);) {

            if (results.next()) {
                FieldResult fieldResultBuilder = new FieldResult(results.get(), search.getFieldBuilder());
                // A row whose allow flag is false is not mapped at all. It only records the
                // denial, which is raised after the commit.
                if (!fieldResultBuilder.getAllowRecord()) {
                    allowAccessStudy = false;
                } else {
                    study = getStudyData(fieldResultBuilder);
                    addStructureCounters(session, fields, study, search);
                }
            }
        }

        // Committing before the permission check ends the transaction cleanly even when the method
        // then throws.
        session.getTransaction().commit();
        if (!allowAccessStudy) {
            LOG.error("Do not have permissions to access study UID:{} in storageID:{} by extra:{}",
                studyUID, pluginConfiguration.getId(), extraParameters);
            // A denied study is reported with a not-found message. A study that is really absent
            // instead returns null and logs a warning.
            throw new PacsOnePluginException("Study not found");
        }

        if (study != null) {

            // Series are skipped only when counters are enabled, only counts were asked for, and
            // both counter tags are requested.
            if (continueWithSeries(fields, extraParameters)) {
                addSeriesData(session, study, fields, search);
            }

        } else if (LOG.isWarnEnabled()) {
            LOG.warn("Study not found in storageID:{} by UID:{}, extra:{}",
                pluginConfiguration.getId(), studyUID, extraParameters);
        }

        return study;
    }

    /**
     * Returns false only if all four conditions hold. For example, with counters enabled and
     * justCounter set, asking only for NUMBER_OF_STUDY_RELATED_SERIES still loads series, because
     * the instances tag is missing.
     */
    private boolean continueWithSeries(Set<Tags> fields, PluginExtraParameters extraParameters) {
        return !pluginConfiguration.isStudyStructureCountersEnabled()
               || !extraParameters.isJustCounter()
               || !fields.contains(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES)
               || !fields.contains(Tags.NUMBER_OF_STUDY_RELATED_SERIES);
    }

    /**
     * Maps a single-study row, including its UID. Unlike the list search, it sets no study
     * modality here; modality is filled later from the series.
     */
    public Study getStudyData(FieldResult fieldResultBuilder) {
        Study study = new Study();
        fieldResultBuilder
            .withStudy(study)
            .withStudyUID()
            .withStudyDate()
            .withStudyTime()
            .withAccessionNumber()
            .withStudyDescription()
            .withStudyId()
            .withPatientName()
            .withPatientId()
            .withPatientBirthDate()
            .withReferringPhysician()
            .withSourceAE()
            .withReceived();

        return study;
    }

    private void addSeriesData(Session session, Study study, Set<Tags> fields, SearchStudyBuilder search) {
        session.getTransaction().begin();

        // The builder's series statement is bound through its own setParameters, so it must come
        // from the same builder that built the study query.
        String sql = search.seriesSearch(study.getUid());
        org.hibernate.query.Query<SeriesEntity> requestQuery = session.createQuery(sql, SeriesEntity.class);
        search.setParameters(requestQuery);
        List<SeriesEntity> entity = requestQuery.getResultList();
        collectSeries(entity, study, fields);

        session.getTransaction().commit();
    }

    private void collectSeries(List<SeriesEntity> seriesItems, Study study, Set<Tags> fields) {
        // A null or empty list leaves the study without series.
        if (seriesItems == null || seriesItems.isEmpty()) {
            return;
        }

        // The study-level modality list is built from the series whenever either modality tag is
        // requested.
        boolean hasModality = fields.contains(Tags.MODALITY) || fields.contains(Tags.MODALITIES_IN_STUDY);

        for (SeriesEntity seriesItem : seriesItems) {
            // Duplicate series UIDs are ignored, so the first entity with a given UID decides that
            // series' attributes and instances.
            if (!study.hasSeries(seriesItem.getSeriesInstanceUID())) {
                Series series = new Series(seriesItem.getSeriesInstanceUID());

                if (hasModality) {
                    String modality = CommonUtil.getString(seriesItem.getModality()).trim();
                    series.setAttribute(Tags.MODALITY, modality);
                    // Each series modality is merged into the study's MODALITY through
                    // CommonUtil.combineItems. An absent study value is read through getString
                    // before trimming.
                    study.setAttribute(Tags.MODALITY,
                        CommonUtil.combineItems(CommonUtil.getString(study.getAttribute(Tags.MODALITY)).trim(), modality));
                }

                updateData(fields.contains(Tags.SERIES_DESCRIPTION), () ->
                    series.setAttribute(Tags.SERIES_DESCRIPTION,
                        CommonUtil.getEncoded(seriesItem.getSeriesDescription(), pluginConfiguration.getEncoding(), pluginConfiguration.getEncodingTo()).trim()));

                // The study's source AE title is copied to every series whenever the study has
                // one, whether or not it was requested.
                updateData(study.hasAttribute(Tags.SOURCE_AE_TITLE), () ->
                    series.setAttribute(Tags.SOURCE_AE_TITLE, study.getAttribute(Tags.SOURCE_AE_TITLE)));

                updateData(fields.contains(Tags.SERIES_NUMBER), () ->
                    series.setAttribute(Tags.SERIES_NUMBER, CommonUtil.getInt(seriesItem.getSeriesNumber())));

                study.addSeries(series);

                collectInstances(seriesItem, series, fields);
            }
        }
    }

    /**
     * Runs the action only when the flag is true. This keeps the optional attribute assignments in
     * collectSeries to one statement each.
     */
    private void updateData(boolean update, Runnable runnable) {
        if (update) {
            runnable.run();
        }
    }

    /**
     * Adds each instance of a series as an Image, with only the requested SOP class, transfer
     * syntax and frame-count attributes.
     */
    private static void collectInstances(SeriesEntity seriesItem, Series series, Set<Tags> fields) {
        if (seriesItem.getInstances().isEmpty()) {
            return;
        }

        for (InstanceEntity instanceItem : seriesItem.getInstances()) {
            // Repeated SOP instance UIDs within a series are ignored, so the first entity's
            // attributes are kept.
            if (!series.hasImage(instanceItem.getSopInstanceUID())) {
                Image image = new Image(instanceItem.getSopInstanceUID());

                if (fields.contains(Tags.SOP_CLASS_UID)) {
                    image.setAttribute(Tags.SOP_CLASS_UID, CommonUtil.getString(instanceItem.getSopClassUID()));
                }

                if (fields.contains(Tags.TRANSFER_SYNTAX_UID)) {
                    image.setAttribute(Tags.TRANSFER_SYNTAX_UID, CommonUtil.getString(instanceItem.getTransferSyntaxUID()));
                }

                if (fields.contains(Tags.NUMBER_OF_FRAMES)) {
                    image.setAttribute(Tags.NUMBER_OF_FRAMES, CommonUtil.getInt(instanceItem.getNumberOfFrames()));
                }

                series.addImage(image);
            }
        }
    }

    private void addStructureCounters(Session session, Set<Tags> fields, Study study, SearchStudyBuilder search) {
        // Counters are computed only when the configuration enables them and both counter tags are
        // requested. Asking for just one adds neither.
        if (pluginConfiguration.isStudyStructureCountersEnabled() &&
            fields.contains(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES) &&
            fields.contains(Tags.NUMBER_OF_STUDY_RELATED_SERIES)) {

            String hql = search.studyCountersSearch(study.getUid());
            org.hibernate.query.Query<Object[]> query = session.createQuery(hql, Object[].class);

            // The study UID is bound directly here rather than through the builder's
            // setParameters.
            query.setParameter("studyUID", study.getUid());

            Object[] result = query.uniqueResult();

            // The query's first column is read as the image count and the second as the series
            // count. intValue narrows each Long to an int.
            Long imageCount = (Long) result[0];
            Long seriesCount = (Long) result[1];

            study.setAttribute(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES, imageCount.intValue());
            study.setAttribute(Tags.NUMBER_OF_STUDY_RELATED_SERIES, seriesCount.intValue());
        }
    }

}
