/*
 * Holds a validated hanging-protocol settings model: one apply configuration plus a list of
 * groups, each group holding match conditions, devices and a list of categories, each category
 * holding study conditions, prior-handling flags and a layout. Lombok generates getters, setters,
 * equals and hashCode for all three classes, so equality compares every field, down through nested
 * lists and conditions. Bean Validation cascades through the @Valid fields into nested objects.
 */
package com.ellerel.meddream.model.resource.hp.v2.legacy;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.ellerel.meddream.model.resource.hp.DeviceType;
import com.ellerel.meddream.model.resource.hp.v2.ApplyConfiguration;
import com.ellerel.meddream.model.resource.hp.v2.condition.Condition;
import com.ellerel.meddream.model.resource.hp.v2.layout.Layout;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * The old v2 version of the HP model, which does not have any panels.
 */
@Getter
@Setter
@EqualsAndHashCode
public class HPSettingsResourceV2WithoutPanels {

    @NotNull
    @Valid
    private ApplyConfiguration applyConfiguration = new ApplyConfiguration();

    @NotNull
    @Valid
    private List<HangingProtocolGroup> hp = new LinkedList<>();

    @Getter
    @Setter
    @EqualsAndHashCode
    public static class HangingProtocolGroup {

        @NotNull
        private String id;

        @NotNull
        private String name;

        /**
         * Defaults to the instant the group is constructed, stored as a Timestamp, and Jackson
         * writes it as a string with milliseconds and a zone offset. Because equals includes this
         * field, two otherwise identical groups built at different moments differ unless it is
         * set.
         */
        @NotNull
        @JsonFormat(shape = JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
        private Date creationDateTime = new Timestamp(System.currentTimeMillis());

        @NotNull
        private String description;

        @NotNull
        private boolean active = false;

        @NotNull
        private Set<DeviceType> devices= EnumSet.noneOf(DeviceType.class);

        @NotNull
        @Valid
        private Condition groupConditions = new Condition();

        @NotNull
        @Valid
        private List<Category> categories = new LinkedList<>();

        private boolean skipIfOtherGroupHasApplicableHp = false;

        @Getter
        @Setter
        @EqualsAndHashCode
        public static class Category {

            @NotNull
            private String id;

            @NotNull
            private String name;

            @NotNull
            private String description;

            @NotNull
            private Boolean isOverview = false;

            @NotNull
            private Boolean openAllPriors = false;

            @NotNull
            private Integer openMaxPriors = 0;

            @NotNull
            private Boolean expandAllPriors = false;

            @NotNull
            private Boolean openNewComparison = false;

            @NotNull
            @Valid
            private Condition studyConditions = new Condition();

            @NotNull
            @Valid
            private List<Condition> priorStudyConditions = new ArrayList<>();

            @NotNull
            @Valid
            private List<Condition> otherStudyConditions = new ArrayList<>();

            @NotNull
            @Valid
            private Layout layout;

            /**
             * The other constructor removes the implicit no-argument one, so this keeps one
             * available.
             */
            public Category() {
            }

            /**
             * Sets only the three text fields; the rest keep their defaults, and layout stays
             * null.
             */
            public Category(String id, String name, String description) {
                this.id = id;
                this.name = name;
                this.description = description;
            }
        }
    }

}
