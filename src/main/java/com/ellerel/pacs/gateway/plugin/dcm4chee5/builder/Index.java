package com.ellerel.pacs.gateway.plugin.dcm4chee5.builder;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;

/**
 * Holds either an instance index or a person name index, but not both.
 */
public class Index {

    /**
     * Person name indices, keyed by name.
     */
    @Getter
    private final Map<String, Integer> personIndex = new LinkedHashMap<>(0);
    /**
     * -1 when this holds a person name index.
     */
    @Getter
    private final int i;

    /**
     * Create an index indicating instance index
     *
     * @param index the instance index
     */
    public Index(int index) {
        i = index;
    }

    /**
     * Create an index indicating person name index
     *
     * @param personIndex person name indices to copy
     */
    public Index(Map<String, Integer> personIndex) {
        // The -1 marks the person-name form; i is not a valid instance index here.
        i = -1;

        this.personIndex.putAll(personIndex);
    }

    public int getIndex() {
        return i;
    }
}
