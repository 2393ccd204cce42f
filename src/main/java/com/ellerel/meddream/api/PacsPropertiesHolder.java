/*
 * Supplies the list of configured PacsProperties entries.
 */
package com.ellerel.meddream.api;

import com.ellerel.meddream.model.property.PacsProperties;

import java.util.List;

public interface PacsPropertiesHolder {
	List<PacsProperties> getConfigurations();
}
