package com.ellerel.pacs.gateway.plugin.storagepeak.db;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

/**
 * A study of the archive. The stored and the current patient and physician ids differ once the
 * study was moved to another patient or physician.
 */
@Getter
@Setter
@Entity
@Table(name = "study")
public class StudyEntity {
    @Id
    @Column(name = "id")
    private Long id;

    @Column(name = "study_uid")
    private String studyUid;

    @Column(name = "study_date_time")
    private LocalDateTime studyDateTime;

    @Column(name = "accession_number")
    private String accessionNumber;

    @Column(name = "study_description")
    private String studyDescription;

    @Column(name = "study_id")
    private String studyId;

    @Column(name = "created_time")
    private LocalDateTime createdTime;

    @Column(name = "patient_id")
    private Long patientId;

    @Column(name = "patient_id_current")
    private Long patientIdCurrent;

    @Column(name = "referring_physician_id")
    private Long referringPhysicianId;

    @Column(name = "referring_physician_id_current")
    private Long referringPhysicianIdCurrent;

    @Column(name = "deleted")
    private Integer deleted;
}
