package com.ellerel.medcad.definitions.modal;

/**
 * Kind of a form input; the names are the JSON "type" values that pick the BaseInput subclass.
 */
public enum InputType {
    TEXT,
    NUMBER,
    SWITCH,
    FILE
}
