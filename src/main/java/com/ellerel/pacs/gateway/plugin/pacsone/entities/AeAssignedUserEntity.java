package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import java.io.Serializable;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.EqualsAndHashCode;

/**
 * A row of the PacsOne table that assigns a source AE title to a user or a group; only assigned
 * rows grant access to the studies of that AE.
 */
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "aeassigneduser")
public class AeAssignedUserEntity implements Serializable {
    @Id
    @EqualsAndHashCode.Include
    @Column(name = "aetitle")
    private String aetitle;

    @Id
    @EqualsAndHashCode.Include
    @Column(name = "username")
    private String username;

    @Column(name = "assigned")
    private boolean assigned;
}
