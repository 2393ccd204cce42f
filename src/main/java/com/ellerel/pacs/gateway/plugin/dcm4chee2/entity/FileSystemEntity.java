/*
 * Maps a filesystem table row; FileEntity links to it through filesystem_fk, and findInstances
 * returns its dirPath for each file.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "filesystem")
public class FileSystemEntity
{
    @Id
    @Column(unique = true, name = "pk", insertable = false, updatable = false)
    private Long pk;

    @Column(name = "dirpath", insertable = false, updatable = false)
    private String dirPath;
}
