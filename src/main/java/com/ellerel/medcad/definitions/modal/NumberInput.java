/*
 * Describes a NUMBER form input with a placeholder translation key and a current value, defaulting
 * through constructor chaining.
 */
package com.ellerel.medcad.definitions.modal;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class NumberInput extends BaseInput {

    public NumberInput() {
        // Defaults to a value of 0.0 and, through the next constructor, an empty placeholder.
        this(0.0f);
    }

    public NumberInput(Float value) {
        this("", value);
    }

    public NumberInput(String placeholderTranslation, Float value) {
        super(InputType.NUMBER);
        this.placeholderTranslation = placeholderTranslation;
        this.value = value;
    }

    private String placeholderTranslation;
    private Float value;
}
