/*
 * Shared mapping of a patient identifier row, holding only the key and pat_id, both excluded from
 * JPA writes.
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
public class BasePatientIdEntity {

    @Id
    @Column(name = "pk", unique = true, insertable = false, updatable = false)
    private Long pk;

    @Column(name = "pat_id", insertable = false, updatable = false)
    private String patientId;

    /**
     * A missing key is reported as -1 rather than null.
     */
    public Long getPk() {
        return pk == null ? -1 : pk;
    }
}
