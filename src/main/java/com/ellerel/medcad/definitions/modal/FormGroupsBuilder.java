/*
 * Collects form rows in insertion order through chained add calls.
 */
package com.ellerel.medcad.definitions.modal;

import java.util.LinkedList;
import java.util.List;

import lombok.ToString;

@ToString
public class FormGroupsBuilder {
    private final List<FormGroup> list = new LinkedList<>();

    public FormGroupsBuilder add(String title, BaseInput inputObject) {
        list.add(new FormGroup(title, inputObject));
        return this;
    }

    public List<FormGroup> build() {
        // Returns the internal list itself, so an add after build changes the list already handed
        // out.
        return list;
    }
}
