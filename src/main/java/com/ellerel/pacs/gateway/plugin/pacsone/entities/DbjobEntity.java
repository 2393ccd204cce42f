package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import java.sql.Timestamp;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A row of the PacsOne dbjob table: a job that PacsOne picks up and runs, such as a forward.
 */
@Getter
@Setter
@Entity
@Table(name = "dbjob")
public class DbjobEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private int id;

    @Column(name = "username")
    private String username;

    @Column(name = "aetitle")
    private String aetitle;

    @Column(name = "type")
    private String type;

    @Column(name = "priority")
    private short priority;

    @Column(name = "class")
    private String clazz;

    @Column(name = "uuid")
    private String uuid;

    @Column(name = "submittime")
    private Timestamp submittime;

    @Column(name = "schedule")
    private short schedule;

    @Column(name = "status")
    private String status;

    @Column(name = "retries")
    private byte retries;

    @Column(name = "retryinterval")
    private byte retryinterval;

    @Column(name = "details")
    private String details;
}
