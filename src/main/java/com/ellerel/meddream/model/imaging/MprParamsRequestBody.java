/*
 * Carries the parameters for building a new series from source instances, along with the format it
 * inherits.
 */
package com.ellerel.meddream.model.imaging;

import com.ellerel.meddream.model.archive.ParamsRequestBody;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class MprParamsRequestBody extends ParamsRequestBody {
    /**
     * Redeclares the parent's storageId, and the Lombok accessors here override the parent's, so
     * they use this field.
     */
    private String storageId;

    private String seriesDescription;
    private Integer seriesNumber;

    private Double thickness;
    private Double spacingBetweenSlices;

    private String blendMode;

    private Double[] orientation;

    private List<String> sourceInstances = new ArrayList<>();

}
