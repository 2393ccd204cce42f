/*
 * Maps a study row, the root of the patient, series, instance and file graph that findStudy loads
 * in one query. Its uid holds the study UID that findStudy, findInstances and studyCountersSearch
 * all use as the lookup key.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "study")
public class StudyEntity
{
    @Id
    @Column(unique = true, name = "pk", insertable = false, updatable = false)
    private Long pk;

    @Column(name = "study_iuid", insertable = false, updatable = false)
    private String uid;

    @Column(name = "mods_in_study", insertable = false, updatable = false)
    private String modalities;

    @Column(name = "study_desc", insertable = false, updatable = false)
    private String description;

    @Column(name = "study_datetime", insertable = false, updatable = false)
    private LocalDateTime dateTime;

    @Column(name = "accession_no", insertable = false, updatable = false)
    private String accessionNumber;

    @Column(name = "created_time", insertable = false, updatable = false)
    private LocalDateTime createdTime;

    @Column(name = "study_id", insertable = false, updatable = false)
    private String studyId;

    @Column(name = "ref_physician", insertable = false, updatable = false)
    private String referringPhysician;

    @Column(name = "ref_phys_i_name", insertable = false, updatable = false)
    private String ideographicReferringPhysician;

    @Column(name = "ref_phys_p_name", insertable = false, updatable = false)
    private String phoneticReferringPhysician;

    /**
     * Primitive counters read by studyCountersSearch, which returns numInstances first and
     * numSeries second. They hold the stored study totals, not counts of the loaded series set.
     */
    @Column(name = "num_series", insertable = false, updatable = false)
    private int numSeries;

    @Column(name = "num_instances", insertable = false, updatable = false)
    private int numInstances;

    @ManyToOne
    @JoinColumn(name = "patient_fk")
    private PatientEntity patient;

    /**
     * Owned by SeriesEntity.study, and its immutable empty default is replaced on load. The
     * annotation orders series by number as strings, while findStudy's own query orders them
     * numerically.
     */
    @OneToMany(mappedBy = "study")
    @OrderBy("seriesNumber ASC")
    private Set<SeriesEntity> series = Collections.emptySet();
}
