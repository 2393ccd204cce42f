package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Patient identifier row from PACS version 5.31 on: it points at its patient through patient_fk,
 * so one patient can hold several identifiers.
 */
@Getter
@Setter
@Entity
@Table(name = "patient_id")
public class PatientId531Entity extends BasePatientIdEntity {

    @Column(name = "patient_fk", insertable = false, updatable = false)
    private Long patientFk;
}
