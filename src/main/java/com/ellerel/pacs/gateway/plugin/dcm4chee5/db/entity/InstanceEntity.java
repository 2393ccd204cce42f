/*
 * Maps an instance row with its SOP class and instance UIDs, instance number, series key and frame
 * count, and reaches its storage location through the location table. Getters are generated only
 * for the annotated fields. The key and the location use hand-written getters that never return
 * null.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

@Setter
@Entity
@Table(name = "instance")
public class InstanceEntity {

    @Id
    @Column(name = "pk", unique = true, insertable = false, updatable = false)
    private Long pk;

    @Column(name = "sop_cuid", insertable = false, updatable = false)
    @Getter
    private String sopClassUID;

    @Column(name = "sop_iuid", insertable = false, updatable = false)
    @Getter
    private String sopInstanceUID;

    @Column(name = "inst_no", insertable = false, updatable = false)
    @Getter
    private Integer instanceNumber;

    @Column(name = "series_fk", insertable = false, updatable = false)
    @Getter
    private Long seriesFk;

    @Column(name = "num_frames", insertable = false, updatable = false)
    @Getter
    private Integer numberOfFrames;

    /**
     * The link is owned by LocationEntity.instanceFk. With IGNORE, Hibernate leaves this field
     * null instead of failing when no matching location row exists; getLocation then substitutes
     * an empty LocationEntity whose getPk is -1.
     */
    @NotFound(action = NotFoundAction.IGNORE)
    @OneToOne(mappedBy = "instanceFk")
    private LocationEntity location = new LocationEntity();

    public Long getPk() {
        return pk == null ? -1 : pk;
    }

    public LocationEntity getLocation() {
        if (location == null) {
            location = new LocationEntity();
        }
        return location;
    }
}
