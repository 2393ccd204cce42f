/*
 * Holds one annotation's text and its position, with Lombok-generated accessors and constructors;
 * isEmpty treats null or whitespace-only text as empty and is kept out of JSON.
 */
package com.ellerel.meddream.print.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class AnnotationData {
    private int position;
    private String annotationText;


    @JsonIgnore
    public boolean isEmpty() {
        return StringUtils.isBlank(this.annotationText);
    }
}
