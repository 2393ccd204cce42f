package com.ellerel.pacs.gateway.plugin.storagepeak.db;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A referring physician of the archive.
 */
@Getter
@Setter
@Entity
@Table(name = "physician")
public class PhysicianEntity {
    @Id
    @Column(name = "id")
    private Long id;

    @Column(name = "person_name")
    private String personName;
}
