/*
 * Shared mapping of a series row: its key, owning study key, modality, UID, description and
 * number, plus the series' instances joined through their series_fk column. The two hand-written
 * getters replace null with a fallback: -1 for the key and an empty set for the instances. Callers
 * can therefore use either result without a null check.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.MappedSuperclass;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;

import java.util.Collections;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@MappedSuperclass
public class BaseSeriesEntity {

    @Id
    @Column(name = "pk", unique = true, insertable = false, updatable = false)
    private Long pk;

    @Column(name = "study_fk", insertable = false, updatable = false)
    private Long studyFk;

    @Column(name = "modality", insertable = false, updatable = false)
    private String modality;

    @Column(name = "series_iuid", insertable = false, updatable = false)
    private String seriesInstanceUID;

    @Column(name = "series_desc", insertable = false, updatable = false)
    private String seriesDescription;

    @Column(name = "series_no", insertable = false, updatable = false)
    private Integer seriesNumber;

    /**
     * Loaded in ascending instanceNumber order. Until then the field holds an immutable empty set,
     * so adding to it throws UnsupportedOperationException.
     */
    @OneToMany
    @JoinColumn(name = "series_fk")
    @OrderBy("instanceNumber ASC")
    private Set<InstanceEntity> instance = Collections.emptySet();

    public Long getPk() {
        return pk == null ? -1 : pk;
    }

    public Set<InstanceEntity> getInstance() {
        if(instance == null) {
            instance = Collections.emptySet();
        }
        return instance;
    }
}
