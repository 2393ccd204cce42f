/*
 * Builds LiveShare guest links for a comma-separated list of studies and, under the tokenized
 * strategy, revokes them later. For SIMPLE_HIS, generateLink encrypts a JSON payload that holds
 * the study UIDs and guest roles. For any other strategy, it first posts the study and storage
 * pairs to an external token service, then encrypts the token that comes back. generateLinks wraps
 * that single link in a GeneratedLinks result, or sets the error flag when one link per visitor is
 * configured or the link can't be made. invalidateLinks reverses the tokenized path: it decrypts
 * each link, reads the service token and sends a DELETE for it.
 */
package com.ellerel.meddream.liveshare;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ellerel.meddream.configuration.AuthenticationHisProperties;
import com.ellerel.meddream.liveshare.model.GeneratedLinks;
import com.ellerel.meddream.liveshare.model.LinksGeneratorParams;
import com.ellerel.meddream.liveshare.model.LiveShareLinkStrategy;
import com.ellerel.meddream.liveshare.model.LiveShareToken;
import com.ellerel.meddream.service.EncryptionService;
import com.ellerel.toolkit.jdt.utils.StringUtils;

import java.net.URI;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Profile;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.support.BasicAuthenticationInterceptor;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.client.UnknownHttpStatusCodeException;

@Slf4j
@Profile("liveshare")
@Component
public class LinksGenerator {
    /**
     * Study lists look like "1.2.3__pacs1,4.5.6__pacs2": entries are joined by commas, and each
     * entry joins a study UID and a storage id with a double underscore.
     */
    public static final String STUDY_SEPARATOR = ",";
    public static final String STORAGE_SEPARATOR = "__";

    /**
     * Added to every guest role set, whether or not extra roles are configured.
     */
    public static final String GUEST_ROLE = "LIVESHARE_GUEST";

    private final LiveShareProperties config;
    private final RestTemplate restTemplate;
    private final EncryptionService encryptionService;
    private final AuthenticationHisProperties authenticationHisProperties;

    /**
     * The interceptor is added to the list of the injected bean itself, so any other user of the
     * same qualified RestTemplate also sends these credentials.
     */
    public LinksGenerator(LiveShareProperties config,
                          @Qualifier("liveShareTokenRequests") RestTemplate restTemplate,
                          EncryptionService encryptionService,
                          AuthenticationHisProperties authenticationHisProperties) {
        this.config = config;
        this.restTemplate = restTemplate;
        this.encryptionService = encryptionService;
        this.authenticationHisProperties = authenticationHisProperties;
        // Basic authentication is added once, only when a username is configured; it also goes
        // with the token invalidation requests.
        if (!StringUtils.isEmpty(authenticationHisProperties.getTokenServiceAuthUsername())) {
            restTemplate.getInterceptors().add(new BasicAuthenticationInterceptor(
                    authenticationHisProperties.getTokenServiceAuthUsername(),
                    authenticationHisProperties.getTokenServiceAuthPassword()));
        }
    }

    /**
     * A null setting yields only GUEST_ROLE. Otherwise the setting is split on commas and merged
     * into a set with GUEST_ROLE, so duplicates collapse and order is not defined: "DOCTOR,VIEWER"
     * gives DOCTOR, VIEWER and LIVESHARE_GUEST in any order. Parts are not trimmed, so "A, B"
     * keeps " B" with its space.
     */
    private String[] buildGuestRoles() {
        if (config.getGuestRoles() == null) {
            return new String[]{GUEST_ROLE};
        }

        String[] roles = config.getGuestRoles().split(",");
        Set<String> allRoles = new HashSet<>(Arrays.asList(roles));
        allRoles.add(GUEST_ROLE);

        return allRoles.toArray(new String[0]);
    }

    /**
     * Holds at most one link, because the per-visitor mode is not built.
     */
    public GeneratedLinks generateLinks(LinksGeneratorParams params) {
        GeneratedLinks result = new GeneratedLinks();
        // In this mode the result has no links and its error flag is set.
        if (config.isOneLinkPerVisitor()) {
            log.error("Multiple links per single LiveShare session are not yet implemented!");
            result.setError(true);
        }
        else {
            GeneratedLinks.GeneratedLink link = generateLink(params);
            if (link != null) {
                result.getLinks().add(link);
            }
            else {
                result.setError(true);
            }
        }

        return result;
    }

    /**
     * Returns null only when the token service request fails. On the SIMPLE_HIS path a link is
     * always made, even when encryption fails and its token is null.
     */
    public GeneratedLinks.GeneratedLink generateLink(LinksGeneratorParams params) {
        if (config.getLinkStrategy() == LiveShareLinkStrategy.SIMPLE_HIS) {
            return new GeneratedLinks.GeneratedLink(encryptSimpleHis(params.getStudy()));
        }
        else {
            String token = requestToken(params.getStudy());
            if (token != null) {
                return new GeneratedLinks.GeneratedLink(encryptTokenizedHis(token));
            }
            else {
                return null;
            }
        }
    }

    /**
     * Storage suffixes are stripped, so "1.2.3__pacs1,4.5.6__pacs2" becomes the studies
     * ["1.2.3","4.5.6"], stored next to the guest roles.
     */
    private String encryptSimpleHis(String studyList) {
        LiveShareToken token = new LiveShareToken();
        token.setStudies(removeStorageIds(studyList).split(STUDY_SEPARATOR));
        token.setRoles(buildGuestRoles());
        return getEncrypted(token);
    }

    /**
     * Only the service token is carried; the studies and roles were already sent to the service by
     * requestToken.
     */
    private String encryptTokenizedHis(String hisToken) {
        LiveShareToken token = new LiveShareToken();
        token.setToken(hisToken);
        return getEncrypted(token);
    }

    /**
     * The inverse of getEncrypted. It returns null when decryption or JSON parsing fails.
     */
    private LiveShareToken decrypt(String token) {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            String decrypted = encryptionService.decrypt(token);

            return objectMapper.readValue(decrypted, LiveShareToken.class);
        } catch (JsonProcessingException | GeneralSecurityException e) {
            log.error("Failed to decrypt liveshare token", e);
            return null;
        }
    }

    /**
     * Serializes the token to JSON and encrypts that string. It returns null on failure, so a
     * caller can end up with a link whose token is null.
     */
    private String getEncrypted(LiveShareToken token) {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            return encryptionService.encrypt(objectMapper.writeValueAsString(token));
        } catch (JsonProcessingException | GeneralSecurityException e) {
            log.error("Failed to generate liveshare token", e);
            return null;
        }
    }

    /**
     * POSTs the JSON body to tokensGeneratorService and uses the raw response body as the token. A
     * 4xx, 5xx or unknown status is logged and gives null. Other errors, such as a failed
     * connection, are not caught here and propagate.
     */
    private String requestToken(String studyList) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        RequestEntity<String> requestEntity = new RequestEntity<>(
                prepareTokensRequestBody(studyList), headers, HttpMethod.POST,
                URI.create(config.getTokensGeneratorService()));

        try {
            ResponseEntity<String> token = restTemplate.exchange(requestEntity, String.class);
            return token.getBody();
        } catch (HttpClientErrorException | HttpServerErrorException | UnknownHttpStatusCodeException e) {
            log.error("Failed to obtain his token", e);
            return null;
        }
    }

    /**
     * Keeps the part before the first "__" in each entry. An entry without a separator is kept
     * whole.
     */
    private String removeStorageIds(String studyList) {
        List<String> result = new ArrayList<>();
        String[] studies = studyList.split(STUDY_SEPARATOR);
        for (String studyWithStorage : studies) {
            String[] details = studyWithStorage.split(STORAGE_SEPARATOR);
            // details[1] is storage identifier
            result.add(details[0]);
        }

        return String.join(STUDY_SEPARATOR, result);
    }

    /**
     * Builds
     * {"items":[{"studies":{"storage":"pacs1","study":"1.2.3"}},...],"permissions":[roles]}. Every
     * entry must carry a storage id, or reading details[1] throws ArrayIndexOutOfBoundsException.
     */
    private String prepareTokensRequestBody(String studyList) {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode requestObj = mapper.createObjectNode();
        ArrayNode itemsArray = mapper.createArrayNode();
        requestObj.set("items", itemsArray);

        String[] allStudies = studyList.split(STUDY_SEPARATOR);

        for (String studyWithStorage : allStudies) {
            String[] details = studyWithStorage.split(STORAGE_SEPARATOR);

            ObjectNode item = mapper.createObjectNode();
            itemsArray.add(item);

            ObjectNode studies = mapper.createObjectNode();
            item.set("studies", studies);
            // details[0] is study UID
            // details[1] is storage identifier
            studies.put("storage", details[1]);
            studies.put("study", details[0]);
        }

        ArrayNode permissionsArray = mapper.createArrayNode();
        requestObj.set("permissions", permissionsArray);

        // Uses the same merged role set that simple links embed.
        for (String role : buildGuestRoles()) {
            permissionsArray.add(role);
        }

        return requestObj.toString();
    }

    public boolean isOneLinkPerVisitor() {
        return config.isOneLinkPerVisitor();
    }

    /**
     * Does nothing unless the strategy is TOKENIZED_HIS, because only those links have a token
     * held by the service. Each link token must be a payload made by encryptTokenizedHis.
     */
    public void invalidateLinks(GeneratedLinks links) {
        if (config.getLinkStrategy() != LiveShareLinkStrategy.TOKENIZED_HIS) {
            return;
        }

        for (GeneratedLinks.GeneratedLink link : links.getLinks()) {
            invalidateToken(link.getToken());
        }
    }

    /**
     * Decrypts the link to recover the service token, then DELETEs the invalidation URL with it as
     * the "token" query parameter. A link that can't be decrypted is skipped. HTTP status errors
     * are only logged, so the loop in invalidateLinks goes on with the remaining links.
     */
    private void invalidateToken(String token) {
        try {
            LiveShareToken decoded = decrypt(token);
            if (decoded != null) {
                restTemplate.delete(config.getTokensInvalidationService() + "?token=" +
                        decoded.getToken());
            }
        } catch (HttpClientErrorException | HttpServerErrorException | UnknownHttpStatusCodeException e) {
            log.error("Failed to invalidate his token", e);
        }
    }
}
