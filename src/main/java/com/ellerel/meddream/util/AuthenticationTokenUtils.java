package com.ellerel.meddream.util;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.meddream.api.ExtraParametersHolder;
import com.ellerel.meddream.api.StorageConfigurationsHolder;
import com.ellerel.meddream.model.SessionDetails;
import com.ellerel.meddream.model.User;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.client.authentication.OAuth2AuthenticationToken;
import org.springframework.security.oauth2.core.oidc.user.OidcUser;
import org.springframework.security.saml2.provider.service.authentication.Saml2AuthenticatedPrincipal;
import org.springframework.security.saml2.provider.service.authentication.Saml2Authentication;
import org.springframework.security.web.authentication.WebAuthenticationDetails;

public final class AuthenticationTokenUtils {
    public static final String NO_SESSION_ID = "NO-SESSION-ID";

    private AuthenticationTokenUtils() {
    }

    public static SessionDetails getSessionDetails() {
        return getSessionDetails(SecurityContextHolder.getContext().getAuthentication());
    }

    /**
     * Returns null unless the details are SessionDetails. As a side effect it writes the "user"
     * entry into those details. SAML and OAuth2 logins overwrite that entry on every call; other
     * logins fill it only when it is absent.
     */
    public static SessionDetails getSessionDetails(Authentication authentication) {
        SessionDetails ret = null;
        if (authentication != null && authentication.getDetails() instanceof SessionDetails details) {
            ret = details;
            if (authentication instanceof Saml2Authentication saml2Authentication) {
                Saml2AuthenticatedPrincipal saml2AuthenticatedPrincipal = (Saml2AuthenticatedPrincipal) saml2Authentication.getPrincipal();
                User user = new User(saml2AuthenticatedPrincipal.getName(), null);
                ret.getAdditionalInfo().put("user", user);
            } else if (authentication instanceof OAuth2AuthenticationToken oAuth2AuthenticationToken) {
                // The OAuth2 principal must be an OidcUser; the cast throws otherwise.
                OidcUser oidcUser = (OidcUser) oAuth2AuthenticationToken.getPrincipal();
                User user = new User(oidcUser.getName(), oidcUser.getFullName());
                ret.getAdditionalInfo().put("user", user);
            } else if (!details.getAdditionalInfo().containsKey("user")) {
                String username = getUsername(authentication);
                User user = new User(username, null);
                ret.getAdditionalInfo().put("user", user);
            }
        }
        return ret;
    }

    public static String getSessionId() {
        return getSessionId(SecurityContextHolder.getContext().getAuthentication());
    }

    /**
     * Falls back to NO_SESSION_ID when there is no authentication or its details are of another
     * type.
     */
    public static String getSessionId(Authentication authentication) {
        if (authentication != null && authentication.getDetails() != null) {
            if (authentication.getDetails() instanceof SessionDetails details) {
                return details.getHttpSessionId();
            } else if (authentication.getDetails() instanceof WebAuthenticationDetails webDetails) {
                return webDetails.getSessionId();
            }
        }
        return NO_SESSION_ID;
    }

    /**
     * Returns null when the details are absent or of an unhandled type.
     */
    public static String getRemoteAddress(Authentication authentication) {
        if (authentication != null && authentication.getDetails() != null) {
            if (authentication.getDetails() instanceof SessionDetails details) {
                return details.getRemoteAddress();
            } else if (authentication.getDetails() instanceof WebAuthenticationDetails webDetails) {
                return webDetails.getRemoteAddress();
            }
        }
        return null;
    }

    /**
     * X-Forwarded-For is used only when three things hold: a proxy address is configured, the
     * header is present, and the direct peer shares a resolved host name with the configured
     * proxy. Otherwise the socket address is returned.
     */
    public static String getRemoteAddr(HttpServletRequest request, String meddreamProxyIp) {
        String remoteAddr = request.getRemoteAddr();
        String xForwardFor = request.getHeader("X-Forwarded-For");
        if (!StringUtils.isEmpty(meddreamProxyIp) && !StringUtils.isEmpty(xForwardFor)) {
            List<String> remoteHostNames = NetUtils.resolveHostName(remoteAddr);
            List<String> proxyHostNames = NetUtils.resolveHostName(meddreamProxyIp);
            Optional<String> proxyHostName = remoteHostNames.stream()
                    .filter(proxyHostNames::contains)
                    .findFirst();

            if (proxyHostName.isPresent()) {
                // The leftmost entry is taken as the originating client, so "a, b" gives "a".
                remoteAddr = xForwardFor.split(",")[0].trim();
            }
        }

        return remoteAddr;
    }

    /**
     * A holder's parameters are returned, with storage configuration for storageId added when the
     * token also holds storage configurations. Any other token gets a new set carrying only the
     * session id, which may be NO_SESSION_ID.
     */
    public static ExtraParameters getExtraParameters(String storageId) {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        ExtraParameters extraParameters;
        if (authentication != null && authentication instanceof ExtraParametersHolder extraParametersHolder) {
            extraParameters = extraParametersHolder.getExtraParameters();
            if (authentication instanceof StorageConfigurationsHolder storageConfigurationsHolder) {
                storageConfigurationsHolder.addStorageConfigurationByStorageId(extraParameters, storageId);
            }
        } else {
            extraParameters = new ExtraParameters();
            extraParameters.addParameter(ExtraParameters.Parameter.SESSION_ID, getSessionId(authentication));
        }

        return extraParameters;
    }

    /**
     * Spring UserDetails principals are checked first. Returns null for a null authentication or
     * for other token types.
     */
    public static String getUsername(Authentication authentication) {
        String ret = null;
        if (authentication != null) {
            if (authentication.getPrincipal() instanceof org.springframework.security.core.userdetails.User user) {
                ret = user.getUsername();
            } else if (authentication instanceof OAuth2AuthenticationToken oAuth2AuthenticationToken) {
                ret = oAuth2AuthenticationToken.getPrincipal().getName();
            } else if (authentication instanceof Saml2Authentication saml2Authentication) {
                ret = ((Saml2AuthenticatedPrincipal) saml2Authentication.getPrincipal()).getName();
            }
        }
        return ret;
    }

    /**
     * authentication must not be null. Token authorities starting with "ROLE_" in any case are
     * dropped and the rest are lowercased. A UserDetails principal's authorities are then appended
     * unfiltered and in their original case, so duplicates can occur.
     */
    public static List<String> getUserGroups(Authentication authentication) {
        List<String> groups = authentication.getAuthorities()
                .stream()
                .filter(a -> !a.getAuthority().toUpperCase(Locale.ROOT).startsWith("ROLE_"))
                .map(g -> g.getAuthority().toLowerCase(Locale.ROOT))
                .collect(Collectors.toCollection(ArrayList::new));

        if (authentication.getPrincipal() instanceof org.springframework.security.core.userdetails.User user) {
            Collection<GrantedAuthority> userAuthorities = user.getAuthorities();
            if (userAuthorities != null) {
                userAuthorities.forEach(a -> groups.add(a.getAuthority()));
            }
        }

        return groups;
    }

    /**
     * Goes through getSessionDetails, so it may also write the "user" entry. Empty when there are
     * no session details, no User entry or no institution.
     */
    public static Optional<User.Institution> getInstitution() {
        SessionDetails sessionDetails = getSessionDetails();
        if (sessionDetails != null && sessionDetails.getAdditionalInfo().containsKey("user") &&
                sessionDetails.getAdditionalInfo().get("user") instanceof User user && user.getInstitution() != null) {
            return Optional.of(user.getInstitution());
        }
        return Optional.empty();
    }

}
