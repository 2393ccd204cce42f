package com.ellerel.pacs.gateway.plugin.storagepeak.db;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A SOP class UID that instances point at.
 */
@Getter
@Setter
@Entity
@Table(name = "sop_class")
public class SopClassEntity {
    @Id
    @Column(name = "id")
    private Long id;

    @Column(name = "sop_class_uid")
    private String sopClassUid;
}
