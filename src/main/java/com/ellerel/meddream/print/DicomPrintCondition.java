/*
 * Reports whether the dicomPrint feature flag is on, and gives that flag's value as the condition
 * message.
 */
package com.ellerel.meddream.print;

import com.ellerel.meddream.condition.BaseFeatureCondition;

public class DicomPrintCondition extends BaseFeatureCondition {

    protected boolean isFeaturePresent() {
        return features.dicomPrint;
    }

    protected String getConditionMessage() {
        return "features.dicomPrint=" + features.dicomPrint;
    }
}
