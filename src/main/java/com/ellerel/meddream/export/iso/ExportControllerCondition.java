/*
 * Enables the export controller only when features.export is set, and reports that flag in the
 * condition message.
 */
package com.ellerel.meddream.export.iso;

import com.ellerel.meddream.condition.BaseFeatureCondition;

public class ExportControllerCondition extends BaseFeatureCondition {
    @Override
    protected boolean isFeaturePresent() {
        return features.export;
    }

    @Override
    protected String getConditionMessage() {
        return "features.export=" + features.export;
    }

}
