/*
 * Maps a patient row with its id, name variants, sex and birth date, each read-only to JPA;
 * StudyEntity reaches it through patient_fk.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "patient")
public class PatientEntity
{
    @Id
    @Column(unique = true, name = "pk", insertable = false, updatable = false)
    private Long pk;

    @Column(name = "pat_id", insertable = false, updatable = false)
    private String id;

    @Column(name = "pat_name", insertable = false, updatable = false)
    private String name;

    @Column(name = "pat_i_name", insertable = false, updatable = false)
    private String ideographicName;

    @Column(name = "pat_p_name", insertable = false, updatable = false)
    private String phoneticName;

    /**
     * Held as the raw column string rather than a date type, so any parsing or format check is
     * left to callers.
     */
    @Column(name = "pat_birthdate", insertable = false, updatable = false)
    private String birthdate;

    @Column(name = "pat_sex", insertable = false, updatable = false)
    private String sex;

    /**
     * Both timestamps map to LocalDateTime, which carries no time zone.
     */
    @Column(name = "updated_time", insertable = false, updatable = false)
    private LocalDateTime updateTime;

    @Column(name = "created_time", insertable = false, updatable = false)
    private LocalDateTime createTime;
}
