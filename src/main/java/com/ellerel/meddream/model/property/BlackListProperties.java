package com.ellerel.meddream.model.property;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Spring binds com.ellerel.meddream.blacklist.* here; relaxed binding maps keys such as
 * series-descriptions onto the fields below.
 */
@Configuration
@EnableConfigurationProperties
@ConfigurationProperties(prefix = "com.ellerel.meddream.blacklist")
public class BlackListProperties {

    /**
     * Empty by default, so no series description is listed until configured.
     */
    private List<String> seriesDescriptions = new ArrayList<>();


    /**
     * Whether measurements and annotations are preserved when a token restricts the series.
     */
    private boolean tokenSeriesRestrictionPreservesAnnotations = true;


    public List<String> getSeriesDescriptions() {
        return seriesDescriptions;
    }
    public void setSeriesDescriptions(List<String> seriesDescriptions) {
        this.seriesDescriptions = seriesDescriptions;
    }

    public boolean isTokenSeriesRestrictionPreservesAnnotations() {
        return tokenSeriesRestrictionPreservesAnnotations;
    }

    public void setTokenSeriesRestrictionPreservesAnnotations(boolean tokenSeriesRestrictionPreservesAnnotations) {
        this.tokenSeriesRestrictionPreservesAnnotations = tokenSeriesRestrictionPreservesAnnotations;
    }
}
