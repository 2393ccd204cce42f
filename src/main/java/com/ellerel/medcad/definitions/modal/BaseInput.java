/*
 * Base of the form inputs, with Jackson choosing the concrete subclass from the "type" property:
 * TEXT, NUMBER, SWITCH or FILE map to their classes. EXISTING_PROPERTY makes Jackson write the
 * type field itself rather than add a separate one. So the stored InputType has to match the
 * subtype name.
 */
package com.ellerel.medcad.definitions.modal;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import lombok.Data;

@Data
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value=TextInput.class, name="TEXT"),
        @JsonSubTypes.Type(value=NumberInput.class, name="NUMBER"),
        @JsonSubTypes.Type(value=SwitchInput.class, name="SWITCH"),
        @JsonSubTypes.Type(value=FileInput.class, name="FILE"),
})
public abstract class BaseInput {
    // These constructors are package-private, so only subclasses in this package can call them. A
    // null Boolean argument fails when it is unboxed into the primitive fields.
    BaseInput(InputType type, Boolean required, Boolean disabled) {
        this.type = type;
        this.required = required;
        this.disabled = disabled;
    }

    BaseInput(InputType type) {
        this(type, false, false);
    }

    private InputType type;
    private boolean required;
    private boolean disabled;
}
