/*
 * Pairs a translated label key with one input to form a single row of a form.
 */
package com.ellerel.medcad.definitions.modal;

import lombok.Data;

@Data
public class FormGroup {
    private FormGroup() {

    }

    public FormGroup(String labelTextTranslation, BaseInput input) {
        this.labelTextTranslation = labelTextTranslation;
        this.input = input;
    }

    private String labelTextTranslation;
    private BaseInput input;
}
