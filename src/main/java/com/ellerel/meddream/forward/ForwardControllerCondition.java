/*
 * A Spring condition that enables the forward controller only when the file settings list at least
 * one forward PACS. loadSettingsIfNeeded must run first, because it caches the list that
 * isFeaturePresent and getConditionMessage read.
 */
package com.ellerel.meddream.forward;

import com.ellerel.meddream.condition.BaseFeatureCondition;
import com.ellerel.meddream.model.resource.SystemFileSettingsResource;

import java.util.List;

import org.springframework.context.annotation.ConditionContext;

public class ForwardControllerCondition extends BaseFeatureCondition {

    List<SystemFileSettingsResource.ForwardPacs> forwardPacs;

    @Override
    protected String getConditionMessage() {
        return "forwardPacs size is " + this.forwardPacs.size();
    }

    @Override
    protected boolean isFeaturePresent() {
    	return !this.forwardPacs.isEmpty();
    }

    @Override
    protected SystemFileSettingsResource loadSettingsIfNeeded(ConditionContext context) {
    	SystemFileSettingsResource settings = super.loadSettingsIfNeeded(context);
    	this.forwardPacs = settings.getForwardPacs();
    	return settings;
    }
}
