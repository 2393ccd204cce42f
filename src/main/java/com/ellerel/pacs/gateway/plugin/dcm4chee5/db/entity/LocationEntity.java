/*
 * Maps a location row: the storage ID, storage path, transfer syntax UID and object type for one
 * stored instance. getPk reports -1 for a null key.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "location")
public class LocationEntity {

    @Id
    @Column(name = "pk", unique = true, insertable = false, updatable = false)
    private Long pk;

    @Column(name = "storage_id", insertable = false, updatable = false)
    private String storageId;

    /**
     * This side owns the one-to-one with InstanceEntity through the instance_fk column.
     * InstanceEntity.location maps back to it via mappedBy.
     */
    @OneToOne
    @JoinColumn(name = "instance_fk")
    private InstanceEntity instanceFk;

    @Column(name = "storage_path", insertable = false, updatable = false)
    private String path;

    @Column(name = "tsuid", insertable = false, updatable = false)
    private String transferSyntaxUID;

    @Column(name = "object_type", insertable = false, updatable = false)
    private Integer objectType;

    public Long getPk() {
        return pk == null ? -1 : pk;
    }
}
