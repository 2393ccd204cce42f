/*
 * Guards every path starting with /preparation with HTTP Basic and the PREPARATION_ADMIN role. It
 * adds a filter after Spring's CSRF filter and skips CSRF checks for /preparation/new. A single
 * in-memory user with that role is added only when both a username and a password are configured.
 */
package com.ellerel.meddream.preparation.configuration;

import com.ellerel.meddream.filter.CsrfTokenResponseHeaderBindingFilter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.csrf.CsrfFilter;
import org.springframework.security.web.servlet.util.matcher.PathPatternRequestMatcher;
import org.springframework.security.web.util.matcher.RegexRequestMatcher;

@Configuration
@EnableWebSecurity
public class PreparationSecurityConfigurerAdapter {

    String preparationRole = "PREPARATION_ADMIN";
    /**
     * Both default to empty when the property is unset, which turns off the in-memory user below.
     */
    @Value("${com.ellerel.preparation.username:}")
    String preparationUser = "";
    @Value("${com.ellerel.preparation.password:}")
    String preparationPassword = "";

    @Bean
    @Order(4)
    public SecurityFilterChain userFilterChain7(HttpSecurity http) throws Exception {
        // Order 4 ranks this chain among the others, with lower orders matched first; the regex
        // with a null method matches any HTTP method and also paths like /preparationX.
        http
                .securityMatcher(new RegexRequestMatcher("^/preparation.*", null))
                .addFilterAfter(new CsrfTokenResponseHeaderBindingFilter(), CsrfFilter.class)
                .authorizeHttpRequests(authorizeRequests -> authorizeRequests.anyRequest().hasRole(preparationRole))
                .csrf((csrf) -> csrf.ignoringRequestMatchers(PathPatternRequestMatcher.withDefaults().matcher("/preparation/new")))
                .httpBasic(Customizer.withDefaults());

        // The {noop} prefix makes the password compare as plain text; if either value is empty,
        // this chain sets no user store of its own.
        if (!(preparationUser.isEmpty() || preparationPassword.isEmpty())) {
            http.userDetailsService(new InMemoryUserDetailsManager(
                    User.withUsername(preparationUser).password("{noop}" + preparationPassword).roles(preparationRole).build()));
        }
        return http.build();
    }
}
