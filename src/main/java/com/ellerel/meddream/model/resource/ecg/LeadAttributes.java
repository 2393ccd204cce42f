package com.ellerel.meddream.model.resource.ecg;

import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Only setters are generated; getLabel below supplies the label with its fallback.
 */
@Setter
@NoArgsConstructor
public class LeadAttributes extends CodeSqItem {
    private String label = "";

    public LeadAttributes(String label, String codeValue, String codingSchema, String codeMeaning) {
        super(codeValue, codingSchema, codeMeaning);
        this.label = label;
    }

    // Falls back to the code value, then to the code meaning, when no label is set
    public String getLabel() {
        return label.isBlank() ? getCodeValue().isBlank() ? getCodeMeaning() : getCodeValue() : label;
    }

    @Override
    public String toString() {
        // Prints the resolved label, so a fallback value appears here too.
        return "LeadAttributes(super=" + super.toString() + ", label=" + getLabel() + ")";
    }
}
