/*
 * Enables the annotated component only when the uploadDicomToPacs feature flag is true, and
 * reports that flag's value as its condition message.
 */
package com.ellerel.meddream.uploader;

import com.ellerel.meddream.condition.BaseFeatureCondition;

public class UploaderCondition extends BaseFeatureCondition {

    @Override
    protected boolean isFeaturePresent() {
        return features.uploadDicomToPacs;
    }

    @Override
    protected String getConditionMessage() {
        return "features.uploadDicomToPacs=" + features.uploadDicomToPacs;
    }
}
