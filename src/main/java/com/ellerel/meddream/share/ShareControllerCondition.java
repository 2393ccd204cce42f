/*
 * Decides whether the share controller and the share scheduler are created. The feature counts as
 * configured when the settings hold a Dicom Library configuration with at least one of sender,
 * subject, languages or language set. The flag is stored as a side effect of loadSettingsIfNeeded,
 * and isFeaturePresent returns that stored value, so it stays false until loading has run.
 */
package com.ellerel.meddream.share;

import com.ellerel.meddream.condition.BaseFeatureCondition;
import com.ellerel.meddream.model.resource.SystemFileSettingsResource;

import org.springframework.context.annotation.ConditionContext;

public class ShareControllerCondition extends BaseFeatureCondition {
    private boolean configured;

    protected boolean isFeaturePresent() {
        return configured;
    }

    protected String getConditionMessage() {
        return "Send to dicom library is " + (configured ? "configured" : "not configured");
    }

    @Override
    protected SystemFileSettingsResource loadSettingsIfNeeded(ConditionContext context) {
        SystemFileSettingsResource settings = super.loadSettingsIfNeeded(context);

        SystemFileSettingsResource.DlConfiguration dicomLibraryConfiguration = settings.getDicomLibraryConfiguration();
        // A configuration object whose four fields are all null still counts as not configured.
        configured = dicomLibraryConfiguration != null && (
                dicomLibraryConfiguration.dicomLibrarySender != null
                        || dicomLibraryConfiguration.dicomLibrarySubject != null
                        || dicomLibraryConfiguration.languages != null
                        || dicomLibraryConfiguration.language != null
        );

        return settings;
    }
}
