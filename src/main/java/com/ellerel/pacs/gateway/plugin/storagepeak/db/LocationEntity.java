package com.ellerel.pacs.gateway.plugin.storagepeak.db;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Where an instance is stored: a file name under one of the storage paths.
 */
@Getter
@Setter
@Entity
@Table(name = "location")
public class LocationEntity {
    @Id
    @Column(name = "id")
    private Long id;

    @Column(name = "instance_id")
    private Long instanceId;

    @Column(name = "path_id")
    private Long pathId;

    @Column(name = "file_name")
    private String fileName;
}
