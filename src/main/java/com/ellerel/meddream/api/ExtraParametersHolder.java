/*
 * Gives access to one gateway ExtraParameters object held by the implementer.
 */
package com.ellerel.meddream.api;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;

public interface ExtraParametersHolder {
	ExtraParameters getExtraParameters();
}
