package com.ellerel.pacs.gateway.plugin.storagepeak.db;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A storage root; the file names of locations are appended to it as they are.
 */
@Getter
@Setter
@Entity
@Table(name = "path")
public class PathEntity {
    @Id
    @Column(name = "id")
    private Long id;

    @Column(name = "path")
    private String path;
}
