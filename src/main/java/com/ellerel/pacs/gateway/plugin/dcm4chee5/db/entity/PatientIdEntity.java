package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.Table;

/**
 * Patient identifier row before PACS version 5.31: the patient row points at it through
 * patient_id_fk.
 */
@Entity
@Table(name = "patient_id")
public class PatientIdEntity extends BasePatientIdEntity {
}
