/*
 * Shared JPA mapping for patient rows. Entity subclasses inherit the key, birth date, sex and
 * name-key columns, plus a one-to-one link to a dicomattrs row. The mapped columns are excluded
 * from JPA inserts and updates, so the fields only carry values read from the database.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.MappedSuperclass;
import jakarta.persistence.OneToOne;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@MappedSuperclass
public class BasePatientEntity {

    @Id
    @Column(name = "pk", unique = true, insertable = false, updatable = false)
    private Long pk;

    @Column(name = "pat_birthdate", insertable = false, updatable = false)
    private String patientBirthDate;

    @Column(name = "pat_sex", insertable = false, updatable = false)
    private String patientSex;

    @Column(name = "pat_name_fk", insertable = false, updatable = false)
    private Long nameFk;

    /**
     * Joined through dicomattrs_fk. A newly constructed object starts with an empty
     * DicomAttrsEntity here rather than null.
     */
    @OneToOne
    @JoinColumn(name = "dicomattrs_fk")
    private DicomAttrsEntity patientAttribute = new DicomAttrsEntity();

    public Long getPk() {
        return pk == null ? -1 : pk;
    }
}
