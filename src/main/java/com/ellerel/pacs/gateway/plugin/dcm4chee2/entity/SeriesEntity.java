/*
 * Maps a series row that sits between StudyEntity, reached through study_fk, and its
 * InstanceEntity children. Its scalar columns, such as modality, description and number, are
 * read-only.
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

import java.util.Collections;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "series")
public class SeriesEntity
{
    @Id
    @Column(unique = true, name = "pk", insertable = false, updatable = false)
    private Long pk;

    @Column(name = "study_fk", insertable = false, updatable = false)
    private Long studyFk;

    @Column(name = "src_aet", insertable = false, updatable = false)
    private String sourceAET;

    @Column(name = "modality", insertable = false, updatable = false)
    private String modality;

    @Column(name = "series_iuid", insertable = false, updatable = false)
    private String uid;

    @Column(name = "series_desc", insertable = false, updatable = false)
    private String description;

    /**
     * Stored as a string; findStudy casts it to int to order series and treats '*' and null
     * specially.
     */
    @Column(name = "series_no", insertable = false, updatable = false)
    private String seriesNumber;

    /**
     * Through this mapping, instances come in instanceNumber string order, so '10' precedes '2',
     * and equal numbers come highest key first. The empty-set default is immutable until the
     * provider replaces it.
     */
    @OneToMany(mappedBy = "series")
    @OrderBy("instanceNumber asc, pk desc")
    private Set<InstanceEntity> instances = Collections.emptySet();

    @ManyToOne
    @JoinColumn(name = "study_fk")
    private StudyEntity study;
}
