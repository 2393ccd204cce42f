/*
 * Top-level hanging protocol settings checked by Jakarta Bean Validation: every field must be
 * non-null, and @Valid cascades the checks into the nested configuration and group lists. Lombok
 * supplies accessors and field-based equality.
 */
package com.ellerel.meddream.model.resource.hp.v2;

import com.ellerel.meddream.model.resource.hp.v2.group.HPComparisonGroup;
import com.ellerel.meddream.model.resource.hp.v2.group.HPDragGroup;
import com.ellerel.meddream.model.resource.hp.v2.group.HPGroup;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.LinkedList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class HangingProtocolSettingsResourceV2 {

    @NotNull
    @Valid
    private ApplyConfiguration applyConfiguration = new ApplyConfiguration();

    @NotNull
    @Valid
    private List<HPGroup> hp = new LinkedList<>();

    @NotNull
    @Valid
    @Size(max = 1)
    private List<HPDragGroup> hpDrag = new LinkedList<>();

    @NotNull
    @Valid
    private List<HPComparisonGroup> hpComparison = new LinkedList<>();
}
