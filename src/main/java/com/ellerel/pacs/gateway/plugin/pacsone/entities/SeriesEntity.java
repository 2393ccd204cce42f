package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import java.util.ArrayList;
import java.util.List;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import lombok.Getter;

/**
 * A row of the PacsOne series table with the instances of the series.
 */
@Getter
@Entity
@Table(name = "series")
public class SeriesEntity {
    @Id
    @Column(name = "uuid")
    private String seriesInstanceUID;

    @Column(name = "studyuid")
    private String studyUID;

    @Column(name = "modality")
    private String modality;

    @Column(name = "seriesnumber")
    private Integer seriesNumber;

    @Column(name = "description")
    private String seriesDescription;

    @OneToMany
    @JoinColumn(name = "seriesuid", referencedColumnName = "uuid", insertable = false, updatable = false)
    private List<InstanceEntity> instances = new ArrayList<>();
}
