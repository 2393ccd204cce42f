package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import java.sql.Date;
import java.sql.Timestamp;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * A row of the PacsOne study table on PostgreSQL, where dates are read and filtered as dates.
 */
@Entity
@Table(name = "study")
public class StudyPostgreSqlEntity {
    @Id
    @Column(name = "uuid")
    private String studyUID;

    @Column(name = "patientid")
    private String patientId;

    @Column(name = "id")
    private String studyID;

    @Column(name = "studydate")
    private Date studyDate;

    @Column(name = "studytime")
    private String studyTime;

    @Column(name = "accessionnum")
    private String accessionNumber;

    @Column(name = "referringphysician")
    private String referringPhysician;

    @Column(name = "readingphysician")
    private String readingPhysician;

    @Column(name = "description")
    private String studyDescription;

    @Column(name = "private")
    private boolean isPrivate;

    @Column(name = "sourceae")
    private String sourceAE;

    @Column(name = "received")
    private Timestamp studyReceivedDate;

    @Column(name = "modalities")
    private String modalityList;
}
