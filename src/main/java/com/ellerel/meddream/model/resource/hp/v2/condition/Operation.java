/*
 * Comparison operations that Jackson reads and writes through the listed JSON strings, plus three
 * static helpers that group them by input kind. Each helper builds a fresh LinkedHashSet, so
 * callers may add or remove entries without affecting later calls, and iteration follows the order
 * listed.
 */
package com.ellerel.meddream.model.resource.hp.v2.condition;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public enum Operation {
    @JsonProperty("match")
    MATCH,
    @JsonProperty("not_match")
    NOT_MATCH,
    @JsonProperty("begins_with")
    BEGINS_WITH,
    @JsonProperty("end_with")
    END_WITH,
    @JsonProperty("contain")
    CONTAIN,
    @JsonProperty("not_contain")
    NOT_CONTAIN,
    //numeric
    @JsonProperty("=")
    EQUAL,
    @JsonProperty(">")
    GREATER,
    @JsonProperty("<")
    LESS,
    @JsonProperty(">=")
    GREATER_OR_EQUAL,
    @JsonProperty("<=")
    LESS_OR_EQUAL,
    @JsonProperty("!=")
    NOT_EQUAL,
    @JsonProperty("exist")
    EXIST,
    @JsonProperty("not_exist")
    NOT_EXIST,
    /**
     * EXIST, NOT_EXIST and this constant appear in none of the three helper sets.
     */
    @JsonProperty("title_contain")
    TITLE_CONTAIN;

    public static Set<Operation> getStringOperations() {
        return new LinkedHashSet<>(List.of(MATCH, NOT_MATCH, BEGINS_WITH, END_WITH, CONTAIN, NOT_CONTAIN));
    }

    public static Set<Operation> getNumericOperations() {
        return new LinkedHashSet<>(List.of(EQUAL, GREATER, LESS, GREATER_OR_EQUAL, LESS_OR_EQUAL, NOT_EQUAL));
    }

    /**
     * Returns the same six operations as the numeric helper, in the same order.
     */
    public static Set<Operation> getDateTimeOperations(){
        return new LinkedHashSet<>(List.of(EQUAL, GREATER, LESS, GREATER_OR_EQUAL, LESS_OR_EQUAL, NOT_EQUAL));
    }
}
