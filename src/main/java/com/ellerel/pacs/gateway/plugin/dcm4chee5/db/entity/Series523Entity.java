package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Series row from PACS version 5.23 on, where the source AE title is the sending AE title.
 */
@Getter
@Setter
@Entity
@Table(name = "series")
public class Series523Entity extends BaseSeriesEntity {

    @Column(name = "sending_aet", insertable = false, updatable = false)
    private String sourceAE;
}
