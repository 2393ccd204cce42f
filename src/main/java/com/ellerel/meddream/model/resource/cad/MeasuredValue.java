/*
 * A numeric measurement paired with its unit codes, made through create, which stores an empty
 * string for a blank number and an immutable empty list for null or empty units.
 */
package com.ellerel.meddream.model.resource.cad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Getter;
import lombok.ToString;

import org.springframework.util.StringUtils;

@Getter
@ToString
public class MeasuredValue {

    private List<Concept> measurementUnitCode = Collections.emptyList();
    private String numericValue = "";

    private MeasuredValue() { }

    public static MeasuredValue create(List<Concept> measurementUnitCode, String numericValue) {
        MeasuredValue measuredValue = new MeasuredValue();
        // A spelled-out null and isEmpty check with the same effect as the CollectionUtils.isEmpty
        // test the other classes use.
        measuredValue.measurementUnitCode = measurementUnitCode != null && !measurementUnitCode.isEmpty() ? new ArrayList<>(measurementUnitCode) : Collections.emptyList();
        measuredValue.numericValue = StringUtils.hasText(numericValue) ? numericValue : "";
        return measuredValue;
    }

}
