/*
 * Gives access to a single HisAction for permission checks.
 */
package com.ellerel.meddream.api;

public interface HisActionHolder {

	HisAction getHisAction();
}
