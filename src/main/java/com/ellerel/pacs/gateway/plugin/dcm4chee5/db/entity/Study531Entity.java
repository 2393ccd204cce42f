/*
 * JPA mapping of the study table that adds, on top of the columns inherited from BaseStudyEntity,
 * the study's patient, its referring physician name and its series, typed as Patient531Entity,
 * PersonName523Entity and Series523Entity.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;

import java.util.Collections;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

@Getter
@Setter
@Entity
@Table(name = "study")
public class Study531Entity extends BaseStudyEntity {

    @ManyToOne
    @JoinColumn(name = "patient_fk")
    private Patient531Entity patient = new Patient531Entity();

    /**
     * NotFoundAction.IGNORE makes Hibernate set this field to null instead of failing when
     * ref_phys_name_fk points to no row.
     */
    @NotFound(action = NotFoundAction.IGNORE)
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ref_phys_name_fk")
    private PersonName523Entity referringPhysician = new PersonName523Entity();

    /**
     * Series rows are joined through their study_fk column and ordered by seriesNumber ascending.
     */
    @OneToMany
    @JoinColumn(name = "study_fk")
    @OrderBy("seriesNumber ASC")
    private Set<Series523Entity> series = Collections.emptySet();

    /**
     * A null collection, for example one set through the Lombok setter, is replaced by an
     * immutable empty set, so callers can iterate without a null check but must not add to the
     * result.
     */
    public Set<Series523Entity> getSeries() {
        if (series == null) {
            series = Collections.emptySet();
        }

        return series;
    }
}
