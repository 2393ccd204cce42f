/*
 * Maps a row of the files table, linked to its instance and to the file system whose dirPath
 * findInstances returns alongside filePath. Every column is marked insertable and updatable false,
 * so JPA only reads them.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "files")
public class FileEntity
{
    @Id
    @Column(unique = true, name = "pk", insertable = false, updatable = false)
    private Long pk;

    @OneToOne
    @JoinColumn(name = "filesystem_fk")
    private FileSystemEntity fileSystem;

    @ManyToOne
    @JoinColumn(name = "instance_fk")
    private InstanceEntity instance;

    @Column(name = "filepath", insertable = false, updatable = false)
    private String filePath;

    @Column(name = "file_tsuid", insertable = false, updatable = false)
    private String transferSyntaxUID;

    @Column(name = "file_md5", insertable = false, updatable = false)
    private String fileMd5;

    @Column(name = "created_time", insertable = false, updatable = false)
    private LocalDateTime createdDateTime;

    /**
     * Maps the same instance_fk column as the instance relation; the read-only flags let JPA
     * accept this duplicate mapping. InstanceEntity also orders its files by this field.
     */
    @Column(name = "instance_fk", insertable = false, updatable = false)
    private Long instanceFk;
}
