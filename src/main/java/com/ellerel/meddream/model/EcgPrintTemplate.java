/*
 * Holds an HTML fragment and its CSS; when Jackson serializes it, a null part is left out of the
 * JSON.
 */
package com.ellerel.meddream.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
public class EcgPrintTemplate {

    String html;
    String css;

    public EcgPrintTemplate(String html, String css) {
        this.html = html;
        this.css = css;
    }
}
