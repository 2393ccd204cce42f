package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * The PacsOne application entity (AE title) table. The plugin registers it with Hibernate but reads
 * none of its columns.
 */
@Entity
@Table(name = "applentity")
public class ApplicationEntity {
    @Id
    @Column(name = "title")
    private String title;
}
