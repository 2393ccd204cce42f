/*
 * One no-argument void operation, so any anonymizing acts on the implementing object itself.
 */
package com.ellerel.meddream.api;

public interface Anonymizable {
	void anonymize();
}
