/*
 * Models one ECG annotation: a coded name and unit, a raw value string, a group number defaulting
 * to -1, and a list of leads. Its methods turn these into display text.
 */
package com.ellerel.meddream.model.resource.ecg;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class Annotations {
    private CodeSqItem name;
    private CodeSqItem unit;
    private String value;
    private int group = -1;
    private List<LeadAttributes> leads = new ArrayList<>();

    /**
     * An entry with neither a name nor a unit counts as a diagnosis.
     */
    public boolean isDiagnosis() {
        return unit == null && name == null;
    }

    public String getLabel() {
        return name != null ? name.getCodeMeaning() : "";
    }

    public boolean valueCanBeIncorrect() {
        return name != null && name.isCodeDoNotMatch();
    }

    public String getValue() {
        return unit != null ? value + " " + getUnitValue() : value;
    }

    /**
     * Maps the unit code value "deg" to "°" and "{H.B.}/min" to "bpm", so value "72" reads "72
     * bpm". Any other non-blank code is kept as it is, and a blank code falls back to the unit's
     * code meaning.
     */
    private String getUnitValue() {
        if (!unit.getCodeValue().isBlank()) {
            return switch (unit.getCodeValue()) {
                case "deg" -> "°";
                case "{H.B.}/min" -> "bpm";
                default -> unit.getCodeValue();
            };
        }
        return unit.getCodeMeaning();
    }

    /**
     * Labels go into a set, so a lead listed twice appears once.
     */
    public Set<String> getLeads() {
        return leads.stream().map(LeadAttributes::getLabel).collect(Collectors.toSet());
    }

    @Override
    public String toString() {
        return "Annotations{" +
                "name=" + name +
                ", unit=" + unit +
                ", value='" + value + '\'' +
                ", group=" + group +
                '}';
    }
}
