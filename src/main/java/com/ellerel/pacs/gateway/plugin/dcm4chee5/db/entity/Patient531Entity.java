package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

import java.util.Collections;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

/**
 * Patient row from PACS version 5.31 on: the identifiers point at the patient
 * (patient_id.patient_fk), so a patient has a set of them.
 */
@Getter
@Setter
@Entity
@Table(name = "patient")
public class Patient531Entity extends BasePatientEntity {

    @OneToMany
    @JoinColumn(name = "patient_fk")
    private Set<PatientId531Entity> patientId = Collections.emptySet();

    @NotFound(action = NotFoundAction.IGNORE)
    @OneToOne
    @JoinColumn(name = "pat_name_fk")
    private PersonName523Entity personName;
}
