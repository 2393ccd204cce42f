/*
 * Publishes a plain RestTemplate under the bean name liveShareTokenRequests, so it can be injected
 * by that name.
 */
package com.ellerel.meddream.liveshare;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.web.client.RestTemplate;

@Profile("liveshare")
@Configuration
public class StatefulBeansConfiguration {

    @Bean("liveShareTokenRequests")
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }
}
