package com.ellerel.pacs.gateway.plugin.storagepeak.db;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A SOP instance of the archive.
 */
@Getter
@Setter
@Entity
@Table(name = "instance")
public class InstanceEntity {
    @Id
    @Column(name = "id")
    private Long id;

    @Column(name = "instance_uid")
    private String instanceUid;

    @Column(name = "series_id")
    private Long seriesId;

    @Column(name = "sop_class_id")
    private Long sopClassId;

    @Column(name = "number_of_frames")
    private Integer numberOfFrames;

    @Column(name = "instance_number")
    private Integer instanceNumber;

    @Column(name = "deleted")
    private Integer deleted;
}
