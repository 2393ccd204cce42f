/*
 * Enables the remote report controller only when the inherited features object has remoteReports
 * set, and reports that flag in the condition message.
 */
package com.ellerel.meddream.controller;

import com.ellerel.meddream.condition.BaseFeatureCondition;

public class RemoteReportControllerCondition extends BaseFeatureCondition {

    @Override
    protected boolean isFeaturePresent() {
        return features.remoteReports;
    }

    @Override
    protected String getConditionMessage() {
        return "features.remoteReports=" + features.remoteReports;
    }
}
