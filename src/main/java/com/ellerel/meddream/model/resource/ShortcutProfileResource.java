/*
 * Models a shortcut profile as JSON-bound objects checked by Bean Validation: a profile id,
 * derivedFrom, mouse settings nested by modality and button, and a list of keyboard or "none"
 * shortcuts. @Valid on the nested fields carries validation down into mouse shortcuts, modality
 * configs, buttons and each shortcut element. Lombok gives every nested class field-based
 * equality, so two profiles are equal only when all their nested values match. Jackson picks the
 * class of each shortcuts element from its "type" property.
 */
package com.ellerel.meddream.model.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.PositiveOrZero;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public class ShortcutProfileResource {
    @NotNull
    public String profileId;
    @NotNull
    public String derivedFrom;

    @Valid
    @NotNull
    public MouseShortcutsResource mouseShortcuts = new MouseShortcutsResource();

    /**
     * The "type" property picks the subclass ("key" or "none") and, being visible, is also written
     * into ShortcutResource.type. Any other value fails deserialization.
     */
    @NotNull
    @Valid
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", include = JsonTypeInfo.As.EXISTING_PROPERTY, visible = true)
    @JsonSubTypes({
            // A "key" element carries keys and specialKeys besides type and actionId, and a "none"
            // element carries only those two inherited fields.
            @JsonSubTypes.Type(value = KeyboardShortcutResource.class, name = "key"),
            @JsonSubTypes.Type(value = NoneShortcutResource.class, name = "none")

    })
    public List<ShortcutResource> shortcuts = new ArrayList<>();

    @EqualsAndHashCode
    public static class MouseShortcutsResource {
        /**
         * Only 0, 1 or 2 pass validation.
         */
        @Min(0)
        @Max(2)
        public int saveSelectionInLocalStorage;
        /**
         * Only a null list fails validation, since its integers have no constraints of their own.
         */
        @NotNull
        public List<Integer> useOneTime = new ArrayList<>();
        @NotNull
        @Valid
        public List<ModalitiesConfig> modalitiesConfig = new ArrayList<>();
    }

    @EqualsAndHashCode
    public static class ModalitiesConfig {
        /**
         * Both null and an empty string fail validation.
         */
        @NotNull
        @NotEmpty
        public String modality;
        @NotNull
        @Valid
        public List<ButtonsConfig> buttons = new ArrayList<>();
    }

    @EqualsAndHashCode
    public static class ButtonsConfig {
        /**
         * Only 0, 1 or 2 pass validation. The function codes below only need to be non-negative.
         */
        @Min(0)
        @Max(2)
        public int buttonCode;
        @PositiveOrZero
        public int dragFunctionCode;
        @PositiveOrZero
        public int clickFunctionCode;
    }

    public enum ShortcutType {
        @JsonProperty("key")
        KEY, @JsonProperty("none")
        NONE
    }

    public enum SpecialKeys {
        /**
         * Serialized under these JSON names rather than the constant names.
         */
        @JsonProperty("altKey")
        ALT,
        @JsonProperty("ctrlKey")
        CTRL,
        @JsonProperty("shiftKey")
        SHIFT,
        @JsonProperty("metaKey")
        META
    }

    /**
     * Equality includes the inherited type and actionId.
     */
    @EqualsAndHashCode(callSuper = true)
    @JsonTypeName(value = "none")
    public static class NoneShortcutResource extends ShortcutResource {
    }

    /**
     * Equality covers the inherited fields and both lists, and list comparison depends on element
     * order.
     */
    @EqualsAndHashCode(callSuper = true)
    @JsonTypeName(value = "key")
    public static class KeyboardShortcutResource extends ShortcutResource {
        /**
         * This list has no constraint, so it passes validation even when null.
         */
        public List<SpecialKeys> specialKeys = new ArrayList<>();
        /**
         * At least one key is required. specialKeys may be empty.
         */
        @NotEmpty
        public List<String> keys = new ArrayList<>();
    }

    @EqualsAndHashCode
    abstract public static class ShortcutResource {
        /**
         * On deserialization this holds the same value that chose the subclass.
         */
        @NotNull
        public ShortcutType type;
        @NotNull
        public String actionId;
    }

}
