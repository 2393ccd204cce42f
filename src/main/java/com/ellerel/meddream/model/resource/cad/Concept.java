/*
 * A coded concept triple whose text fields are never null, because create turns null or blank
 * input into empty strings.
 */
package com.ellerel.meddream.model.resource.cad;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.ToString;

import org.springframework.util.StringUtils;

@Getter
@ToString
public final class Concept {

    private String codeValue = "";
    private String codingSchemeDesignator = "";
    private String codeMeaning = "";

    private Concept() { }


    /**
     * Joins designator and value with a dot, so DCM and 111150 give DCM.111150; JsonIgnore keeps
     * this derived value out of serialized output.
     */
    @JsonIgnore
    public String getComposedCode() {
        return codingSchemeDesignator + "." + codeValue;
    }


    public static Concept create(String codeValue, String codingSchemeDesignator, String codeMeaning) {
        Concept concept = new Concept();
        concept.codeValue = StringUtils.hasText(codeValue) ? codeValue : "";
        concept.codingSchemeDesignator = StringUtils.hasText(codingSchemeDesignator) ? codingSchemeDesignator : "";
        concept.codeMeaning = StringUtils.hasText(codeMeaning) ? codeMeaning : "";
        return concept;
    }

}
