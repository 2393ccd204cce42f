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
 * Patient row before PACS version 5.23: one identifier through patient_id_fk and a person name
 * with a column per name component.
 */
@Getter
@Setter
@Entity
@Table(name = "patient")
public class PatientEntity extends BasePatientEntity {

    @OneToOne
    @JoinColumn(name = "patient_id_fk")
    private PatientIdEntity patientId;

    @NotFound(action = NotFoundAction.IGNORE)
    @OneToOne
    @JoinColumn(name = "pat_name_fk")
    private PersonNameEntity personName;
}
