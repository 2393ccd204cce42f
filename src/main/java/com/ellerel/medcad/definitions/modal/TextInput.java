package com.ellerel.medcad.definitions.modal;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TextInput extends BaseInput {

    public TextInput() {
        this("");
    }

    public TextInput(String value) {
        this("", value);
    }

    public TextInput(String placeholderTranslation, String value) {
        super(InputType.TEXT);
        this.placeholderTranslation = placeholderTranslation;
        this.value = value;
    }

    private String placeholderTranslation;
    private String value;
}
