/*
 * Assembles the query strings that search studies, list a study's series or a series' instances,
 * find instance storage locations and count instances and series. Each build method first clears
 * the shared FilterBuilder and FieldBuilder, then has FieldBuilder collect the select and group
 * columns and FilterBuilder collect the conditions and parameters. It then chooses joins from the
 * need flags of both builders. The parameters and the field index describe only the most recent
 * build, so callers pass the returned string to a Query and then call setParameters before the
 * next build.
 */
package com.ellerel.pacs.gateway.plugin.storagepeak.builder;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.storagepeak.PluginConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryBuilder {

  private static final Logger LOG = LoggerFactory.getLogger(QueryBuilder.class);

  private static final String WHERE = " WHERE "; 

  private final FilterBuilder filterBuilder;
  private final FieldBuilder fieldBuilder;
  /**
   * Holds both builders so the isNeed* checks can ask whether either of them needs a table.
   */
  private final List<BaseBuilder> baseBuilders = new ArrayList<>(2);


  public QueryBuilder(PluginConfiguration cfg) {
    filterBuilder = new FilterBuilder(cfg);
    fieldBuilder = new FieldBuilder(cfg);
    baseBuilders.add(filterBuilder);
    baseBuilders.add(fieldBuilder);
  }

  public Map<String, Object> getParameters() {
    return filterBuilder.getParameters();
  }

  /**
   * Binds every collected name and value onto the query; it must be called after the build method
   * whose placeholders the query text contains.
   */
  public void setParameters(Query<?> query) {
    Map<String, Object> parameters = getParameters();
    if (!parameters.isEmpty() && query != null) {
      parameters.forEach(query::setParameter);
    }
  }

  /**
   * Maps each requested tag to a select column position, as reported by FieldBuilder for the last
   * build.
   */
  public Map<Tags, Integer> getFieldIndex() {
    return fieldBuilder.getFieldIndex();
  }

  private void clear() {
    filterBuilder.clear();
    fieldBuilder.clear();
  }

  /**
   * True if either builder set the flag; a flag set by the filter can thus add a join that the
   * selected fields did not ask for.
   */
  private boolean isNeedInstance() {
    return baseBuilders.stream().anyMatch(BaseBuilder::isNeedInstance);
  }

  private boolean isNeedSeries() {
    return baseBuilders.stream().anyMatch(BaseBuilder::isNeedSeries);
  }

  private boolean isNeedSopClass() {
    return baseBuilders.stream().anyMatch(BaseBuilder::isNeedSopClass);
  }

  private boolean isNeedPhysician() {
    return baseBuilders.stream().anyMatch(BaseBuilder::isNeedPhysician);
  }

  private boolean isNeedPatient() {
    return baseBuilders.stream().anyMatch(BaseBuilder::isNeedPatient);
  }
  
  public String buildSearchQuery(Map<Tags, Object> filters, Set<Tags> fields) {
    clear();
    
    // The need-flag arguments of addDeleted are evaluated after the earlier filters in this chain
    // have run and before fieldBuilder's fields are added, so the deleted checks cover the tables
    // that the filters made necessary.
    filterBuilder.setFilters(filters).addInstanceUid().addStudyUid().addSeriesUid()
      .addPatientId().addAccessionNumber().addStudyId().addStudyReceivedDate()
      .addStudyDate().addSourceAE().addModality().addPatientName().addPatientBirthDate()
      .addPatientSex().addReferringPhysicianName().addStudyDescription()
      .addSeriesDescription().addDeleted(true, isNeedSeries(), isNeedPatient(), isNeedInstance());

    String filterData = filterBuilder.build();

    fieldBuilder.setFields(fields).addStudyUid(false).addStudyDateTime().addAccessionNumber()
      .addStudyDescription().addStudyId().addReceivedDate().addPatientName()
      .addPatientId().addPatientBirthDate().addPatientSex().addReferringPhysician()
      .addModalityCombined().addModalityInStudy().addSourceAETCombine();
    
    // ORDER BY also sorts on study.studyDateTime, so it is added to the grouping.
    fieldBuilder.getGroupFields().add("study.studyDateTime");

    StringBuilder sql = new StringBuilder();
    sql.append("select ");
    sql.append(String.join(", ", fieldBuilder.getSelectFields()));
    addFromStudyEntry(sql);
    addJoinStudy(sql);
    // WHERE is written only when a condition exists; addDeleted(true, ...) always adds the study
    // check, so in practice this branch is taken.
    if (!filterData.isEmpty()) {
      sql.append(WHERE);
      sql.append(filterData);
    }
    sql.append(getGroup());
    addOrderStudyEntry(sql);
    String collectedSql = sql.toString();
    LOG.trace("Search sql:{}, parameters:{}", collectedSql, filterBuilder.getParameters());
    return collectedSql;
  }

  private void addJoinStudy(StringBuilder sql) {
    if (isNeedPatient()) {
      sql.append("INNER JOIN PatientEntity AS patient on patient.id=study.patientIdCurrent ");
    }
    // The instance join refers to series.id, so series must be joined whenever instances are.
    if (isNeedSeries() || isNeedInstance()) {
      sql.append("INNER JOIN SeriesEntity AS series on series.studyIdCurrent=study.id ");
    }
    if (isNeedInstance()) {
      sql.append("INNER JOIN InstanceEntity AS instance on instance.seriesId=series.id ");
    }
    // A LEFT JOIN keeps studies that have no referring physician.
    if (isNeedPhysician()) {
      sql.append("LEFT JOIN PhysicianEntity AS physician on physician.id=study.referringPhysicianIdCurrent ");
    }
  }

  /**
   * Each caller adds at least one group field before calling this, so the clause is never empty.
   */
  private String getGroup() {
    return " GROUP BY " + String.join(",", fieldBuilder.getGroupFields());
  }

  public String buildStudyQuery(Set<Tags> fields, String studyUid) {
    clear();

    fieldBuilder.setFields(fields).addStudyUid().addStudyDateTime()
      .addAccessionNumber().addStudyDescription().addStudyId().addReceivedDate()
      .addPatientName().addPatientId().addPatientBirthDate().addPatientSex()
      .addReferringPhysician().addModalityInStudy().addStudyDeleted().addPatientDeleted();
    
    filterBuilder.addStudyUid(studyUid)
      .addDeleted(true, false, true, false);
    
    fieldBuilder.getGroupFields().add("study.studyDateTime");
    
    StringBuilder sql = new StringBuilder();
    sql.append("select ");
    sql.append(String.join(", ", fieldBuilder.getSelectFields()));
    addFromStudyEntry(sql);
    addJoinStudy(sql);
    // WHERE is written unconditionally because addDeleted(true, ...) always adds at least the
    // study condition.
    sql.append(WHERE);
    sql.append(filterBuilder.build());
    sql.append(getGroup());
    addOrderStudyEntry(sql);
    String collectedSql = sql.toString();
    LOG.trace("Study sql:{}, parameters:{}", collectedSql, filterBuilder.getParameters());

    return collectedSql;
  }

  private void addFromStudyEntry(StringBuilder sql) {
    sql.append(" FROM StudyEntity AS study ");
  }

  private void addOrderStudyEntry(StringBuilder sql) {
    sql.append(" ORDER BY study.id DESC, study.studyDateTime DESC");
  }

  public String buildSeriesByStudyQuery(Set<Tags> fields, Long studyDbId) {
    clear();

    fieldBuilder.setFields(fields).addModality().addSeriesDescription()
      .addSeriesDateTime().addSourceAET().addSeriesNumber().addSeriesUid()
      .addSeriesDeleted();
    
    // A null studyDbId adds no study condition, so only the series deleted check then limits the
    // rows.
    filterBuilder.addSeriesStudyDBIdCurrent(studyDbId)
      .addDeleted(false, true, false, false);
    
    fieldBuilder.getGroupFields().add("series.id");
    fieldBuilder.getGroupFields().add("series.seriesNumber");

    String collectedSql = "select " + String.join(", ", fieldBuilder.getSelectFields()) 
       + " FROM SeriesEntity AS series " + " " + WHERE + filterBuilder.build() 
       + getGroup() + " ORDER BY " + "series.seriesNumber";
    LOG.trace("Series sql:{}, parameters:{}", collectedSql, filterBuilder.getParameters());

    return collectedSql;
  }

  public String buildInstancesBySeriesQuery(Set<Tags> fields, Long seriesDbId) {
    clear();
    
    fieldBuilder.setFields(fields).addTransferSyntax()
      .addSOPClassUid().addInstanceUid().addNumberOfFrames()
      .addInstanceNumber().addInstanceDeleted();

    filterBuilder.addInstanceSeriesDBId(seriesDbId).addDeleted(false, false, false, true);
    
    fieldBuilder.getGroupFields().add("instance.id");
    fieldBuilder.getGroupFields().add("instance.instanceNumber");

    StringBuilder sql = new StringBuilder();
    sql.append("select ");
    sql.append(String.join(", ", fieldBuilder.getSelectFields()));
    sql.append(" FROM InstanceEntity AS instance ");
    // FilterBuilder never sets the SOP class flag, so this join depends on the fields selected.
    if (isNeedSopClass()) {
      sql.append("INNER JOIN SopClassEntity AS sopclass on sopclass.id=instance.sopClassId ");
    }
    sql.append(WHERE);
    sql.append(filterBuilder.build());
    sql.append(getGroup());
    sql.append(" ORDER BY instance.instanceNumber, instance.id");

    String collectedSql = sql.toString();
    LOG.trace("Instances sql:{}, parameters:{}", collectedSql, filterBuilder.getParameters());

    return collectedSql;
  }

  public String buildInstancesLocationPathQuery(String studyUidId, String seriesUid, String instanceUid) {
    clear();
    
    fieldBuilder.addLocation().addLocationPath()
      .addStudyUid().addSeriesUid().addInstanceUid()
      .addStudyDeleted().addPatientDeleted().addSeriesDeleted()
      .addInstanceDeleted();

    // Each empty UID argument adds no condition for that level.
    filterBuilder.addStudyUid(studyUidId).addSeriesUid(seriesUid)
      .addInstanceUid(instanceUid).addDeleted(true, true, false, true);
    
    // The joins here are fixed rather than taken from the flags; location and path are LEFT JOINs
    // so instances without a stored location still appear.
    String collectedSql = "select " + String.join(", ", fieldBuilder.getSelectFields())
      + " FROM InstanceEntity AS instance "
      + "INNER JOIN SeriesEntity AS series on series.id=instance.seriesId "
      + "INNER JOIN StudyEntity AS study on series.studyIdCurrent=study.id "
      + "INNER JOIN PatientEntity AS patient on patient.id=study.patientIdCurrent "
      + "LEFT JOIN LocationEntity AS location on location.instanceId=instance.id "
      + "LEFT JOIN PathEntity AS path on path.id=location.pathId "
      + " " + WHERE + filterBuilder.build() 
      + " ORDER BY instance.instanceNumber, instance.id";

    LOG.trace("Instance sql:{}, parameters:{}", collectedSql, filterBuilder.getParameters());

    return collectedSql;
  }

  public String buildInstancesSeriesCountQuery(String studyUidId) {
    clear();
    
    filterBuilder.addStudyUid(studyUidId)
      .addDeleted(true, true, false, true);
    
    // Counts distinct instance and series UIDs per study for one study UID, leaving out deleted
    // rows at study, series and instance level.
    String sql = "SELECT COUNT(DISTINCT instance.instanceUid), COUNT(DISTINCT series.seriesUid), study.id "
      + "FROM InstanceEntity AS instance "
      + "INNER JOIN SeriesEntity AS series on series.id=instance.seriesId "
      + "INNER JOIN StudyEntity AS study on series.studyIdCurrent=study.id "
      + " " + WHERE + filterBuilder.build()
      + " GROUP BY study.id, study.studyDateTime ORDER BY study.id DESC, study.studyDateTime DESC";

    LOG.trace("Instance series count sql:{}, parameters:{}", sql, filterBuilder.getParameters());

    return sql;
  }
  
}
