/*
 * Builds the settings for one MPR task from a request body plus the study and source series
 * identifiers, sanitizing the string inputs and filling defaults for spacing and blend mode.
 * Values taken from the request are final. Lombok's class-level setters skip final fields, so only
 * seriesUid and taskId get setters; both start as null and are filled in later. toString prints
 * every field for logging.
 */
package com.ellerel.meddream.imaging.mpr.model;

import com.ellerel.meddream.model.imaging.MprParamsRequestBody;
import com.ellerel.meddream.util.CommonUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import lombok.Getter;
import lombok.Setter;

import org.apache.tika.utils.StringUtils;

/**
 * Contains parameters required for an MPR task.
 */
@Getter
@Setter
public class MprTaskParameters {
    private final String storageId;
    private final String seriesDescription;
    private final Integer seriesNumber;
    private final Double thickness;
    private final Double spacingBetweenSlices;
    private final Double[] orientation;
    private final BlendMode blendMode;
    private final List<String> sourceInstances;
    private final String sourceSeriesUid;
    private final String studyUid;
    /**
     * Stays null until a caller sets it, and toString shows null until then.
     */
    private String seriesUid;
    private String taskId;

    public MprTaskParameters(MprParamsRequestBody mprParamsRequestBody, String studyUid, String sourceSeriesUid) {
        this.storageId = CommonUtil.sanitize(mprParamsRequestBody.getStorageId());
        this.seriesDescription = CommonUtil.sanitize(mprParamsRequestBody.getSeriesDescription());
        this.seriesNumber = mprParamsRequestBody.getSeriesNumber();
        this.thickness = mprParamsRequestBody.getThickness();
        // A given spacing is made positive, so -2.5 becomes 2.5. When it is absent the thickness
        // is reused, so a thickness of 3.0 gives a spacing of 3.0, and if both are absent the
        // spacing is null.
        this.spacingBetweenSlices = mprParamsRequestBody.getSpacingBetweenSlices() != null ?
                Double.valueOf(Math.abs(mprParamsRequestBody.getSpacingBetweenSlices())) : mprParamsRequestBody.getThickness();
        this.orientation = mprParamsRequestBody.getOrientation();
        // A null or empty mode falls back to MAXIMUM. Other text is upper-cased with a fixed
        // locale, so "mean" maps to MEAN, and an unknown name makes valueOf throw
        // IllegalArgumentException.
        this.blendMode = StringUtils.isEmpty(mprParamsRequestBody.getBlendMode()) ? BlendMode.MAXIMUM
                : BlendMode.valueOf(mprParamsRequestBody.getBlendMode().toUpperCase(Locale.ROOT));
        // The request's instance list must be non-null, and Stream.toList returns an unmodifiable
        // list.
        this.sourceInstances = mprParamsRequestBody.getSourceInstances().stream()
                .map(CommonUtil::sanitize).toList();
        this.studyUid = CommonUtil.sanitize(studyUid);
        this.sourceSeriesUid = CommonUtil.sanitize(sourceSeriesUid);
    }

    @Override
    public String toString() {
        return "MprTaskParameters{" +
                "taskId='" + taskId + '\'' +
                ", storageId='" + storageId + '\'' +
                ", studyUid='" + studyUid + '\'' +
                ", sourceSeriesUid='" + sourceSeriesUid + '\'' +
                ", sourceInstances=" + sourceInstances.toString() +
                ", seriesUid ='" + seriesUid + '\'' +
                ", seriesDescription='" + seriesDescription + '\'' +
                ", seriesNumber=" + seriesNumber +
                ", thickness=" + thickness +
                ", spacingBetweenSlices =" + spacingBetweenSlices +
                ", orientation=" + Arrays.toString(orientation) +
                ", blendMode=" + blendMode +
                '}';
    }

    public enum BlendMode {
        MEAN,
        MAXIMUM,
        MINIMUM
    }
}
