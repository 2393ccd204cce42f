/*
 * Builds HQL query strings for study search, single-study, series, instance and count lookups.
 * FilterBuilder supplies the WHERE text and its named parameters, and FieldBuilder supplies the
 * select list, group-by columns and the tag-to-column index. QueryBuilder combines their need*
 * flags to decide which joins to emit. Each build method first calls clear() on both builders, so
 * setParameters, getParameters and getFieldIndex belong to the most recent build and should be
 * read before the next one. Positional ?1 and the named :seriesFk are not in the filter
 * parameters, so the caller binds them.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.builder;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.PluginConfiguration;

import java.util.Map;
import java.util.Set;

import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryBuilder {
    private final static Logger LOG = LoggerFactory.getLogger(QueryBuilder.class);
    /**
     * Passed to both sub-builders and read directly for the aggregation switch.
     */
    private final PluginConfiguration cfg;
    private final FilterBuilder filterBuilder;
    private final FieldBuilder fieldBuilder;

    private final static String SELECT = "select ";

    public QueryBuilder(PluginConfiguration cfg) {
        this.cfg = cfg;
        this.filterBuilder = new FilterBuilder(cfg);
        fieldBuilder = new FieldBuilder(cfg);
    }

    public Map<String, Object> getParameters() {
        return filterBuilder.getParameters();
    }

    /**
     * Binds every collected named parameter onto the query; it does nothing when there are no
     * parameters or the query is null, so it is safe to call for queries built without filters.
     */
    public void setParameters(Query<?> query) {
        Map<String, Object> parameters = getParameters();
        if(parameters.isEmpty() || query == null) {
            return;
        }
        for (Map.Entry<String, Object> param : parameters.entrySet()) {
            query.setParameter(param.getKey(), param.getValue());
        }
    }

    public Map<Tags, Index> getFieldIndex(){
        return fieldBuilder.getFieldIndex();
    }

    private void clear(){
        filterBuilder.clear();
        fieldBuilder.clear();
    }

    /**
     * A table is joined when either the filter or the select list touches it; the other need*
     * helpers below follow the same rule.
     */
    private boolean isNeedSeries(){
        return filterBuilder.isNeedSeries() || fieldBuilder.isNeedSeries();
    }

    private boolean isNeedInstance(){
        return filterBuilder.isNeedInstance() || fieldBuilder.isNeedInstance();
    }

    private boolean isNeedLocation(){
        return filterBuilder.isNeedLocation() || fieldBuilder.isNeedLocation();
    }

    private boolean isNeedPatient(){
        return filterBuilder.isNeedPatient() || fieldBuilder.isNeedPatient();
    }

    private boolean isNeedPatientName(){
        return filterBuilder.isNeedPatientName() || fieldBuilder.isNeedPatientName();
    }

    private boolean isNeedPatientID(){
        return filterBuilder.isNeedPatientID() || fieldBuilder.isNeedPatientID();
    }

    private boolean isNeedReferringPhysician(){
        return filterBuilder.isNeedReferringPhysician() || fieldBuilder.isNeedReferringPhysician();
    }

    /**
     * The filter is parsed before the fields are added, but the joins are chosen only after both,
     * so both builders' flags are set when addJoin runs. filters must be non-null because
     * parseSearchFilter calls containsKey on it.
     */
    public String buildSearchQuery(Map<Tags, Object> filters, Set<Tags> fields) {
        clear();
        String filerData = parseSearchFilter(filters);

        fieldBuilder.setFields(fields)
                .addStudyInstanceUID()
                .addStudyDate()
                .addAccessionNumber()
                .addStudyTime()
                .addStudyDescription()
                .addStudyID()
                .addReceivedDate().addPatientName()
                .addPatientID()
                .addPatientBirthDate()
                .addPatientSex()
                .addReferringPhysician()
                .addModalityCombined()
                .addModalityInStudy()
                .addSourceAETCombine().addStudyPk();

        StringBuilder sql = new StringBuilder();
        sql.append(SELECT);
        sql.append(String.join(", ", fieldBuilder.getSelectFields()));

        addFromStudyEntry(sql);
        addJoin(sql);

        // Instance and location are reached through the series alias, so needing either also
        // forces the series join.
        if(isNeedSeries() || isNeedInstance() || isNeedLocation()){
            sql.append("LEFT JOIN study.series as series ");
        }
        if(isNeedInstance() || isNeedLocation()){
            sql.append("LEFT JOIN series.instance as instance ");
            // The location join is nested because it navigates from the instance alias.
            if(isNeedLocation()){
                sql.append("LEFT JOIN instance.location as location ");
            }
        }

        // An empty filter string means no conditions, so the WHERE keyword is left out entirely.
        if(!filerData.isEmpty()){
            sql.append(" WHERE ");
            sql.append(filerData);
        }

        // Boolean.TRUE.equals treats a null setting as false, so grouping only happens when it is
        // explicitly enabled.
        if(Boolean.TRUE.equals(cfg.getAggregateDataByDatabase())) {
            sql.append(getGroup());
        }
        // Newest studies come first, and study.pk breaks ties between studies that share a date
        // and time.
        sql.append(" ORDER BY study.studyDate DESC, study.studyTime DESC, study.pk DESC");
        // Runs after the fixed ORDER BY, so any patient-ID ordering becomes a trailing sort key.
        addOrderBy(sql);
        String collectedSql = sql.toString();
        LOG.debug("Search sql:{}",collectedSql);
        return collectedSql;
    }

    /**
     * Every fragment ends with a space so the next clause can be appended directly. The ID, name
     * and attribute joins use the patients alias, so they are only emitted inside the patient
     * join.
     */
    private void addJoin(StringBuilder sql){
        if(isNeedReferringPhysician()){
            sql.append("LEFT JOIN study.referringPhysician AS refPhysician ");
        }
        //patient
        if(isNeedPatient() || isNeedPatientID() || isNeedPatientName()){
            sql.append("LEFT JOIN study.patient AS patients ");
            if(isNeedPatientID()){
                sql.append("LEFT JOIN patients.patientId as patientIds ");
            }
            if(isNeedPatientName()) {
                sql.append("LEFT JOIN patients.personName as patientName ");
            }
            if(fieldBuilder.isNeedDicomAttribute()){
                sql.append("LEFT JOIN patients.patientAttribute as attribute ");
            }
        }
    }

    /**
     * In a search query "ORDER BY" is already present, so ", patientIds.pk" is appended. In a
     * study query it is not, so " ORDER BY patientIds.pk" is appended.
     */
    private void addOrderBy(StringBuilder sql){
        if(fieldBuilder.isNeedPatientID()){
            if(!sql.toString().contains("ORDER BY")) {
                sql.append(" ORDER BY ");
            }else {
                sql.append(", ");
            }
            sql.append("patientIds.pk");
        }
    }

    /**
     * For example, group-by columns ["a", "b"] give " GROUP BY study.pk, a, b". With none, the
     * result is " GROUP BY study.pk".
     */
    private String getGroup() {
        String result = " GROUP BY study.pk";
        if(!fieldBuilder.getGroupBy().isEmpty()){
            result += ", " + String.join(", ", fieldBuilder.getGroupBy());
        }
        return result;
    }

    /**
     * The add* chain registers the supported filter tags. BITS_STORED and NUMBER_OF_FRAMES are
     * only logged and add no condition.
     */
    private String parseSearchFilter(Map<Tags, Object> filters) {
        filterBuilder.setFilters(filters);
        filterBuilder.addSOPClassUID().addSOPInstanceUID().addTransferSyntaxUID()
                .addStudyUID()
                .addSeriesUID()
                .addPatientID()
                .addAccessionNumber()
                .addStudyID()
                .addStudyReceivedDate()
                .addStudyDate()
                .addStudyTime()
                .addSourceAE()
                .addModality()
                .addPatientName().addPatientBirthDate().addPatientSex()
                .addReferringPhysicianName()
                .addStudyDescription().addSeriesDescription();
        if(filters.containsKey(Tags.BITS_STORED)) {
            LOG.info("BITS_STORED is not supported as a search parameter");
        }
        if(filters.containsKey(Tags.NUMBER_OF_FRAMES)) {
            LOG.info("NUMBER_OF_FRAMES is not supported as a search parameter");
        }
        String sql = filterBuilder.build();
        LOG.debug("Collected filters:{}, parameters:{}", sql, filterBuilder.getParameters());
        return sql;
    }

    /**
     * Grouping is always applied here, unlike in the search query. includePatientAttribute adds
     * the patient pk and the DICOM attribute field, which makes addJoin emit the attribute join
     * when the patient join is also emitted.
     */
    public String buildStudyQuery(Set<Tags> fields, boolean includePatientAttribute) {
        clear();
        fieldBuilder.setFields(fields)
            .addStudyInstanceUID()
            .addStudyDate()
            .addAccessionNumber()
            .addStudyTime()
            .addStudyDescription()
            .addStudyID()
                .addReceivedDate()
            .addPatientName()
            .addPatientID()
            .addPatientBirthDate()
            .addPatientSex()
            .addReferringPhysician()
            .addModalityInStudy()
            .addStudyPk();

        if(includePatientAttribute){
            fieldBuilder.addPatientPk().addDicomAttribute();
        }

        StringBuilder sql = new StringBuilder();
        sql.append(SELECT);
        sql.append(String.join(", ", fieldBuilder.getSelectFields()));
        addFromStudyEntry(sql);
        addJoin(sql);
        // The caller binds the study UID to ?1.
        sql.append("WHERE study.studyUID = ?1");
        sql.append(getGroup());
        addOrderBy(sql);
        String collectedSql = sql.toString();
        LOG.debug("Study sql:{}",collectedSql);
        return collectedSql;
    }

    private void addFromStudyEntry(StringBuilder sql) {
        sql.append(" FROM ").append(getStudyEntry()).append(" AS study ");
    }

    /**
     * The version-31 check runs first, so it wins if both version flags are true.
     */
    private String getStudyEntry(){
        if(fieldBuilder.isPacsVersion31()) {
            return "Study531Entity";
        }
        if(fieldBuilder.isPacsVersion23()) {
            return "Study523Entity";
        }
        return "StudyEntity";
    }

    private String getSeriesEntry(){
        if(fieldBuilder.isPacsVersion23()){
            return "Series523Entity";
        }
        return "SeriesEntity";
    }

    /**
     * Has no filters and no joins. ?1 is the study foreign key, and rows are ordered by series
     * number.
     */
    public String buildSeriesByStudyQuery(Set<Tags> fields) {
        clear();
        fieldBuilder.setFields(fields)
            .addModality()
            .addModalityInStudy()
            .addSeriesDescription()
            .addSeriesNumber()
            .addSourceAET()
            .addSeriesInstanceUID()
            .addSeriesPk();

        String collectedSql = SELECT + String.join(", ", fieldBuilder.getSelectFields()) +
                " FROM " + getSeriesEntry() + " AS series WHERE series.studyFk = ?1 ORDER BY series.seriesNumber";
        LOG.debug("Series sql:{}",collectedSql);
        return collectedSql;
    }

    public String buildInstancesBySeriesQuery(Set<Tags> fields) {
        clear();
        // The object-type condition is added without setting any search filters. Its parameters
        // come back through getParameters alongside :seriesFk.
        filterBuilder.addObjectType();
        fieldBuilder.setFields(fields)
                .addTransferSyntax()
                .addSOPClassUID()
                .addSOPInstanceUID()
                .addNumberOfFrames();
        StringBuilder sql = new StringBuilder();
        sql.append(SELECT);
        sql.append(String.join(", ", fieldBuilder.getSelectFields()));

        sql.append(" FROM InstanceEntity AS instance ");
        if(isNeedLocation()) {
            sql.append("LEFT JOIN instance.location as location ");
        }

        // With an empty filter this yields "WHERE instance.seriesFk = …". Otherwise it yields
        // "WHERE <filter> AND instance.seriesFk = …".
        String filerData = filterBuilder.build();
        sql.append("WHERE ");
        if(!filerData.isEmpty()){
            sql.append(filerData);
            sql.append(" AND ");
        }
        sql.append("instance.seriesFk = :seriesFk ORDER BY instance.instanceNumber");

        String collectedSql = sql.toString();
        LOG.debug("Instances sql:{}",collectedSql);
        return collectedSql;
    }

    /**
     * DISTINCT counts stop the series-by-instance row multiplication of the joins from inflating
     * either total. WHERE is appended unconditionally, so the addStudyUID filter must produce a
     * condition.
     */
    public String buildInstancesSeriesCountQuery(String studyUid) {
        clear();
        filterBuilder.addStudyUID(studyUid);
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT COUNT(DISTINCT instance.sopInstanceUID), COUNT(DISTINCT series.seriesInstanceUID) ");
        addFromStudyEntry(sql);
        sql.append("LEFT JOIN study.series as series ");
        sql.append("LEFT JOIN series.instance as instance ");
        sql.append("WHERE ").append(filterBuilder.build());
        String collectedSql = sql.toString();
        LOG.debug("Instances series counter sql:{}", collectedSql);
        return collectedSql;
    }
}
