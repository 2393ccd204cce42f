package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;

/**
 * A row of the PacsOne image table: one SOP instance and the path of its file (on disk or s3://bucket/key).
 */
@Getter
@Entity
@Table(name = "image")
public class InstanceEntity {
    @Id
    @Column(name = "uuid")
    private String sopInstanceUID;

    @Column(name = "seriesuid")
    private String seriesUID;

    @Column(name = "path")
    private String path;

    @Column(name = "sopclass")
    private String sopClassUID;

    @Column(name = "xfersyntax")
    private String transferSyntaxUID;

    @Column(name = "numberofframes")
    private Integer numberOfFrames;
}
