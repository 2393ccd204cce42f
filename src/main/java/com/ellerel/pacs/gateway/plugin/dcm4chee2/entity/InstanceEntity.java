/*
 * Maps an instance row that belongs to one series through series_fk and owns the files whose
 * instance field points back to it. Its scalar columns are read-only to JPA.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;

import java.util.Collections;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "instance")
public class InstanceEntity
{
    @Id
    @Column(unique = true, name = "pk", insertable = false, updatable = false)
    private Long pk;

    @Column(name = "inst_attrs", insertable = false, updatable = false)
    private byte[] instanceAttributes;

    @Column(name = "sop_cuid", insertable = false, updatable = false)
    private String sopClassUID;

    @Column(name = "sop_iuid", insertable = false, updatable = false)
    private String sopInstanceUID;

    @Column(name = "inst_no", insertable = false, updatable = false)
    private String instanceNumber;

    @Column(name = "series_fk", insertable = false, updatable = false)
    private Long seriesFk;

    /**
     * Starts as an immutable empty list that the provider replaces on load, so adding to it on an
     * entity that was not loaded throws UnsupportedOperationException. Loaded files come highest
     * key first.
     */
    @OneToMany(mappedBy = "instance")
    @OrderBy("pk desc, instanceFk desc")
    private List<FileEntity> files = Collections.emptyList();

    @ManyToOne
    @JoinColumn(name = "series_fk")
    private SeriesEntity series;
}
