package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * The PacsOne config table. The plugin registers it with Hibernate but reads none of its columns.
 */
@Entity
@Table(name = "config")
public class ConfigEntity {
    @Id
    @Column(name = "id")
    private int id;
}
