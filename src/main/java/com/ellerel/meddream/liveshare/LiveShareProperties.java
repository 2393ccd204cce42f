/*
 * Holds settings bound from "liveshare." configuration keys through the setters, and exists only
 * under the liveshare profile. LinksGenerator reads the strategy, the two service URLs, the guest
 * roles and the one-link-per-visitor flag from it. The defaults are the SIMPLE_HIS strategy, the
 * one-link flag off and a token validity of one hour.
 */
package com.ellerel.meddream.liveshare;

import com.ellerel.meddream.liveshare.model.LiveShareLinkStrategy;

import java.util.concurrent.TimeUnit;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

@Profile("liveshare")
@ConfigurationProperties(prefix = "liveshare")
@Validated
@Component
public class LiveShareProperties {
    private boolean oneLinkPerVisitor = false;
    private LiveShareLinkStrategy linkStrategy = LiveShareLinkStrategy.SIMPLE_HIS;

    /**
     * Has no default. It must be set for any strategy other than SIMPLE_HIS, because
     * LinksGenerator passes it to URI.create, which throws on null.
     */
    private String tokensGeneratorService;
    /**
     * Used as a base URL with "?token=..." appended, so it must not already contain a query
     * string.
     */
    private String tokensInvalidationService;
    /**
     * TimeUnit turns one hour into 3600 seconds.
     */
    private long liveShareTokenValiditySeconds = TimeUnit.HOURS.toSeconds(1);

    /**
     * A comma-separated list. Null means only the built-in LIVESHARE_GUEST role, which
     * LinksGenerator always adds in any case.
     */
    private String guestRoles;

    public boolean isOneLinkPerVisitor() {
        return oneLinkPerVisitor;
    }

    public void setOneLinkPerVisitor(boolean oneLinkPerVisitor) {
        this.oneLinkPerVisitor = oneLinkPerVisitor;
    }

    public LiveShareLinkStrategy getLinkStrategy() {
        return linkStrategy;
    }

    public void setLinkStrategy(LiveShareLinkStrategy linkStrategy) {
        this.linkStrategy = linkStrategy;
    }

    public String getTokensGeneratorService() {
        return tokensGeneratorService;
    }

    public void setTokensGeneratorService(String tokensGeneratorService) {
        this.tokensGeneratorService = tokensGeneratorService;
    }

    public String getTokensInvalidationService() {
        return tokensInvalidationService;
    }

    public void setTokensInvalidationService(String tokensInvalidationService) {
        this.tokensInvalidationService = tokensInvalidationService;
    }

    public long getLiveShareTokenValiditySeconds() {
        return liveShareTokenValiditySeconds;
    }

    public void setLiveShareTokenValiditySeconds(long liveShareTokenValiditySeconds) {
        this.liveShareTokenValiditySeconds = liveShareTokenValiditySeconds;
    }

    public String getGuestRoles() {
        return guestRoles;
    }

    public void setGuestRoles(String guestRoles) {
        this.guestRoles = guestRoles;
    }
}
