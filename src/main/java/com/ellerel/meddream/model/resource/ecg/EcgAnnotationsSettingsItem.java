/*
 * Holds one annotation setting, either a label and value pair, a diagnosis marker or a group
 * index. Each constructor sets one of these and leaves the rest at their defaults.
 */
package com.ellerel.meddream.model.resource.ecg;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class EcgAnnotationsSettingsItem {
    private String label = "";
    private String value = "";
    private boolean diagnosis = false;
    private int group = -1;

    public EcgAnnotationsSettingsItem() {
    }

    public EcgAnnotationsSettingsItem(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public EcgAnnotationsSettingsItem(boolean diagnosis) {
        this.diagnosis = diagnosis;
    }

    public EcgAnnotationsSettingsItem(int group) {
        this.group = group;
    }

    /**
     * True only when label and value are blank and group still holds the default -1.
     */
    @JsonIgnore
    public boolean isNotLabelNotGroup() {
        return label.isBlank() && value.isBlank() && group == -1;
    }
}
