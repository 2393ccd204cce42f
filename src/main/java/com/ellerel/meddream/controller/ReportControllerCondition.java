/*
 * Registers ReportController only when features.reports is set, and reports that flag's value as
 * the condition message.
 */
package com.ellerel.meddream.controller;

import com.ellerel.meddream.condition.BaseFeatureCondition;

public class ReportControllerCondition extends BaseFeatureCondition
{
    @Override
    protected boolean isFeaturePresent()
    {
        return features.reports;
    }
    @Override
    protected String getConditionMessage()
    {
        return "features.reports=" + features.reports;
    }
}
