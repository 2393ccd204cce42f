/*
 * Maps a dicomattrs row, that is, a key and its attrs column as a raw byte array with no decoding
 * here. getPk gives -1 when the key is null.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "dicomattrs")
public class DicomAttrsEntity {

    @Id
    @Column(name = "pk", unique = true, insertable = false, updatable = false)
    private Long pk;

    @Column(name = "attrs", insertable = false, updatable = false)
    private byte[] attrs;

    public Long getPk() {
        return pk == null ? -1 : pk;
    }
}
