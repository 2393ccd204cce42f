/*
 * Pairs a condition index with a study index, both required and at least 1; Panel uses this type
 * for its prior and other study references.
 */
package com.ellerel.meddream.model.resource.hp.v2.layout;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class StudyConditionProperties {
    @NotNull
    @Min(1)
    private Integer conditionIndex;
    @NotNull
    @Min(1)
    private Integer studyIndex;
}
