/*
 * Holds the list of PACS connection settings bound from configuration and exposes it through
 * PacsPropertiesHolder.
 */
package com.ellerel.meddream.cache.configuration;

import com.ellerel.meddream.api.PacsPropertiesHolder;
import com.ellerel.meddream.model.property.PacsProperties;

import jakarta.validation.Valid;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

@Validated
@ConfigurationProperties("com.ellerel.meddream.pacs")
public class PacsGatewayProperties implements PacsPropertiesHolder {

    @Valid
    private List<PacsProperties> configurations = new ArrayList<>();

    public List<PacsProperties> getConfigurations() {
        return configurations;
    }

    public void setConfigurations(final List<PacsProperties> configurations) {
        this.configurations = configurations;
    }

}
