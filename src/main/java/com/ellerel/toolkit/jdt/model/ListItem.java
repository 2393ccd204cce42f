/*
 * Serializable wrapper around a list of values, which starts as an empty ArrayList; the getter
 * returns that list itself, so callers can change it in place.
 */
package com.ellerel.toolkit.jdt.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListItem implements Serializable {
    private List<?> values;

    public ListItem() {
        values = new ArrayList<>();
    }

    public List getValues() {
        return values;
    }

    public void setValues(List<?> values) {
        this.values = values;
    }
}
