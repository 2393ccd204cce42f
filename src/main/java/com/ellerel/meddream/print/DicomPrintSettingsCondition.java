/*
 * Enables beans guarded by this condition only when features.dicomPrintSettings is true, and
 * reports that flag in the condition message.
 */
package com.ellerel.meddream.print;

import com.ellerel.meddream.condition.BaseFeatureCondition;

public class DicomPrintSettingsCondition extends BaseFeatureCondition {

    @Override
    protected boolean isFeaturePresent() {
        return features.dicomPrintSettings;
    }

    @Override
    protected String getConditionMessage() {
        return "features.dicomPrintSettings =" + features.dicomPrintSettings;
    }
}
