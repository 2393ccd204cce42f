package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import java.sql.Date;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * A row of the PacsOne patient table on PostgreSQL; the birth date is read as a date.
 */
@Entity
@Table(name = "patient")
public class PatientPostgreSqlEntity {
    @Id
    @Column(name = "origid")
    private String patientId;

    @Column(name = "lastname")
    private String lastName;

    @Column(name = "firstname")
    private String firstName;

    @Column(name = "middlename")
    private String middleName;

    @Column(name = "prefix")
    private String prefix;

    @Column(name = "suffix")
    private String suffix;

    @Column(name = "ideographic")
    private String ideographic;

    @Column(name = "phonetic")
    private String phonetic;

    @Column(name = "birthdate")
    private Date birthDate;
}
