package com.ellerel.pacs.gateway.plugin.storagepeak.db;

import jakarta.persistence.Column;
import jakarta.persistence.Convert;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

/**
 * A patient of the archive; studies point at it by patient_id and patient_id_current.
 */
@Getter
@Setter
@Entity
@Table(name = "patient")
public class PatientEntity {
    @Id
    @Column(name = "id")
    private Long id;

    @Column(name = "person_name")
    private String personName;

    @Column(name = "patient_id")
    private String patientId;

    @Column(name = "patient_birth_date")
    @Convert(converter = DicomDateConverter.class)
    private LocalDateTime patientBirthDate;

    @Column(name = "patient_sex")
    private String patientSex;

    @Column(name = "deleted")
    private Integer deleted;
}
