package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

/**
 * Patient row from PACS version 5.23 on: one identifier through patient_id_fk and a person name
 * with a column per name group.
 */
@Getter
@Setter
@Entity
@Table(name = "patient")
public class Patient523Entity extends BasePatientEntity {

    @OneToOne
    @JoinColumn(name = "patient_id_fk")
    private PatientIdEntity patientId;

    @NotFound(action = NotFoundAction.IGNORE)
    @OneToOne
    @JoinColumn(name = "pat_name_fk")
    private PersonName523Entity personName;
}
