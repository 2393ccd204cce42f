/*
 * Shared mapping of a study row with its UID, study ID, description, accession number, and date,
 * time and creation values. All of these are held as strings and excluded from JPA inserts and
 * updates.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@MappedSuperclass
public class BaseStudyEntity {

    /**
     * Starts at -1 so a new object already matches the sentinel that getPk returns. The null check
     * in getPk still covers setPk(null).
     */
    @Id
    @Column(name = "pk", unique = true, insertable = false, updatable = false)
    private Long pk = -1L;

    @Column(name = "study_iuid", insertable = false, updatable = false)
    private String studyUID;

    @Column(name = "study_id", insertable = false, updatable = false)
    private String studyID;

    @Column(name = "study_desc", insertable = false, updatable = false)
    private String studyDescription;

    @Column(name = "study_date", insertable = false, updatable = false)
    private String studyDate;

    @Column(name = "study_time", insertable = false, updatable = false)
    private String studyTime;

    @Column(name = "accession_no", insertable = false, updatable = false)
    private String accessionNumber;

    @Column(name = "created_time", insertable = false, updatable = false)
    private String createdTime;

    public Long getPk() {
        return pk == null ? -1 : pk;
    }
}
