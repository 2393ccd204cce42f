/*
 * JPA mapping of the same study table as Study531Entity, adding the patient, referring physician
 * name and series links on top of BaseStudyEntity, but typed with PatientEntity, PersonNameEntity
 * and SeriesEntity.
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
public class StudyEntity extends BaseStudyEntity {

    @ManyToOne
    @JoinColumn(name = "patient_fk")
    private PatientEntity patient = new PatientEntity();

    /**
     * If ref_phys_name_fk refers to a missing row, Hibernate leaves this null instead of throwing.
     */
    @NotFound(action = NotFoundAction.IGNORE)
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ref_phys_name_fk")
    private PersonNameEntity referringPhysician = new PersonNameEntity();

    @OneToMany
    @JoinColumn(name = "study_fk")
    @OrderBy("seriesNumber ASC")
    private Set<SeriesEntity> series = Collections.emptySet();

    /**
     * Turns a null series set into an immutable empty set, so iteration is always possible but
     * additions through the result are not.
     */
    public Set<SeriesEntity> getSeries() {
        if (series == null) {
            series = Collections.emptySet();
        }

        return series;
    }
}
