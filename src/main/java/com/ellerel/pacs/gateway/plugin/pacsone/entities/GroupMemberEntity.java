package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import java.io.Serializable;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.EqualsAndHashCode;

/**
 * A row of the PacsOne group member table: a user belongs to a group.
 */
@EqualsAndHashCode
@Entity
@Table(name = "groupmember")
public class GroupMemberEntity implements Serializable {
    @Id
    @Column(name = "groupname")
    private String groupName;

    @Id
    @Column(name = "username")
    private String userName;
}
