package com.ellerel.meddream.configuration;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.meddream.api.ExtraParametersHolder;
import com.ellerel.meddream.model.SessionDetails;
import com.ellerel.meddream.util.AuthenticationTokenUtils;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.boot.autoconfigure.security.SecurityProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.security.authentication.AuthenticationDetailsSource;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.session.SessionFixationProtectionEvent;

/**
 * Stand-in for the outside sign-in: every request not matched by a feature's own filter chain (such as
 * /preparation) needs a signed-in user, by form login or HTTP Basic, checked against the configured local user
 * (spring.security.user.*). The signed-in authentication is a {@link SignedIn} whose details are the
 * {@link SessionDetails} of the request's HTTP session (made when the request has none); the controllers' @Secured
 * role checks are in force.
 */
@Configuration
@EnableMethodSecurity(securedEnabled = true)
public class SignInSecurityConfiguration {

    @Bean
    @Order(SecurityProperties.BASIC_AUTH_ORDER)
    public SecurityFilterChain signInFilterChain(HttpSecurity http, UserDetailsService users,
            RemotingSecurityProperties properties) throws Exception {
        AuthenticationDetailsSource<HttpServletRequest, SessionDetails> details = request -> new SessionDetails(
                request.getSession(), AuthenticationTokenUtils.getRemoteAddr(request, properties.getMeddreamProxyIp()));
        http.authorizeHttpRequests(requests -> requests.anyRequest().authenticated())
                .authenticationProvider(new DaoAuthenticationProvider(users) {
                    @Override
                    protected Authentication createSuccessAuthentication(Object principal, Authentication authentication,
                            UserDetails user) {
                        return new SignedIn(super.createSuccessAuthentication(principal, authentication, user));
                    }
                })
                .formLogin(form -> form.authenticationDetailsSource(details))
                .httpBasic(basic -> basic.authenticationDetailsSource(details));
        return http.build();
    }

    /** Form login changes the session id once signed in: the details then name the changed session. */
    @EventListener
    public void sessionChanged(SessionFixationProtectionEvent event) {
        if (event.getAuthentication() instanceof SignedIn signedIn && signedIn.getDetails() instanceof SessionDetails details) {
            signedIn.setDetails(new SessionDetails(event.getNewSessionId(), details.getRemoteAddress(), details.getAdditionalInfo()));
        }
    }

    /** The signed-in user, holding the session id of its details as the gateway's SESSION_ID. */
    static class SignedIn extends UsernamePasswordAuthenticationToken implements ExtraParametersHolder {

        SignedIn(Authentication authentication) {
            super(authentication.getPrincipal(), authentication.getCredentials(), authentication.getAuthorities());
            setDetails(authentication.getDetails());
        }

        @Override
        public ExtraParameters getExtraParameters() {
            ExtraParameters extraParameters = new ExtraParameters();
            extraParameters.addParameter(ExtraParameters.Parameter.SESSION_ID, AuthenticationTokenUtils.getSessionId(this));
            return extraParameters;
        }
    }
}
