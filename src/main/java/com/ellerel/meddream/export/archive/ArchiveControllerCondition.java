/*
 * Registers ArchiveController only when the features.archive flag, read through the shared
 * feature-condition base, is true.
 */
package com.ellerel.meddream.export.archive;

import com.ellerel.meddream.condition.BaseFeatureCondition;

public class ArchiveControllerCondition extends BaseFeatureCondition {

    @Override
    protected boolean isFeaturePresent() {
        return features.archive;
    }

    @Override
    protected String getConditionMessage() {
        return "features.archive=" + features.archive;
    }
}
