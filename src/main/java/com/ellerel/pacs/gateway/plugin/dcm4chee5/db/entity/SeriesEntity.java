package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Series row before PACS version 5.23, where the source AE title is in src_aet.
 */
@Getter
@Setter
@Entity
@Table(name = "series")
public class SeriesEntity extends BaseSeriesEntity {

    @Column(name = "src_aet", insertable = false, updatable = false)
    private String sourceAE;
}
