package com.ellerel.pacs.gateway.plugin.storagepeak.db;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

/**
 * A series of the archive. The stored and the current study ids differ once the series was
 * moved to another study.
 */
@Getter
@Setter
@Entity
@Table(name = "series")
public class SeriesEntity {
    @Id
    @Column(name = "id")
    private Long id;

    @Column(name = "series_uid")
    private String seriesUid;

    @Column(name = "study_id")
    private Long studyId;

    @Column(name = "study_id_current")
    private Long studyIdCurrent;

    @Column(name = "modality")
    private String modality;

    @Column(name = "series_description")
    private String seriesDescription;

    @Column(name = "series_date_time")
    private LocalDateTime seriesDateTime;

    @Column(name = "source_ae")
    private String sourceAE;

    @Column(name = "series_number")
    private Integer seriesNumber;

    @Column(name = "deleted")
    private Integer deleted;
}
