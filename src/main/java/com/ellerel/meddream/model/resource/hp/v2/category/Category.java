/*
 * Abstract base model for a category, holding its id, name, description, study conditions,
 * scroll-link and sync settings and panel layout. Lombok generates the accessors, field-wise
 * equality and toString, while Jakarta Validation annotations mark every field as required.
 */
package com.ellerel.meddream.model.resource.hp.v2.category;

import com.ellerel.meddream.model.resource.hp.v2.condition.Condition;
import com.ellerel.meddream.model.resource.hp.v2.layout.PanelsLayout;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@ToString
public abstract class Category {

    @NotNull
    private String id;

    @NotNull
    private String name;

    @NotNull
    private String description;

    @NotNull
    @Valid
    private Condition studyConditions = new Condition();

    @NotNull
    private LinkScrollSeries linkScrollSeries = LinkScrollSeries.NONE;

    @NotNull
    private SyncActions syncActions = SyncActions.NONE;

    @NotNull
    @Valid
    private PanelsLayout panelsLayout;

    /**
     * Subclass constructor. It sets only the three text fields and leaves the others at their
     * defaults.
     */
    protected Category(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }
}
