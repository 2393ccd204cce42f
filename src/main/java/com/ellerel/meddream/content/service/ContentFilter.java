/*
 * Filters study search results against the current user's restriction authorities, which carry the
 * TAG_VALUE_ prefix. getFilterByTagValues turns those authorities into a map from numeric tag to
 * allowed value strings. filterFindStudiesResultByRoles then keeps a study only if, for every
 * restricted tag the study carries, one of the granted values for that tag contains the study's
 * value. The one-argument overload reads the authorities from the Spring security context.
 */
package com.ellerel.meddream.content.service;

import com.ellerel.gateway.model.StudyResponse;
import com.ellerel.meddream.content.utils.RestrictionsUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
public class ContentFilter  {
    private static final Logger log = LoggerFactory.getLogger(ContentFilter.class);

    /**
     * Drop studies whose tag value does not match any of the restriction values
     * granted to the current user for that tag.
     */
    public Collection<StudyResponse> filterFindStudiesResultByRoles(Collection<StudyResponse> studyResults) {
        // With no authentication the authority list is empty, so the filter map is empty and every
        // study is kept.
        return filterFindStudiesResultByRoles(studyResults, this.getGrantedAuthorities());
    }

    public Collection<StudyResponse> filterFindStudiesResultByRoles(
            Collection<StudyResponse> studyResults,
            Collection<? extends GrantedAuthority> grantedAuthorities) {
        Map<Integer, List<String>> filter = getFilterByTagValues(grantedAuthorities);

        Collection<StudyResponse> ret = studyResults
                .stream()
                .filter(findStudiesResult -> {
                    // A study that lacks a restricted tag is not excluded by that tag; the loop
                    // stops at the first tag whose value is not granted.
                    boolean matches = true;

                    for (Map.Entry<Integer, List<String>> entry : filter.entrySet()) {
                        Integer tag = entry.getKey();

                        if (findStudiesResult.getStudy().hasAttribute(tag)) {
                            String tagValue = (String) findStudiesResult
                                    .getStudy()
                                    .getAttribute(tag);

                            // Each granted value may hold several entries, which RestrictionsUtils
                            // splits apart. Matching is exact containment in the split result, and
                            // one matching granted value is enough.
                            if (entry.getValue().stream()
                                    .filter(s -> RestrictionsUtils.splitRestrictions(s)
                                            .contains(tagValue))
                                    .toList().isEmpty()) {
                                matches = false;
                                break;
                            }
                        }
                    }
                    return matches;
                })
                .toList();

        // Logs only the two counts when studies were removed, not which studies.
        if (studyResults.size() != ret.size()) {
            log.warn("Different number of studies: {} returned from plugin; {} delivered to user.", studyResults.size(), ret.size());

        }

        return ret;
    }

    /**
     * Receive a map of tag value and possible values for comparison
     */
    Map<Integer, List<String>> getFilterByTagValues(Collection<? extends GrantedAuthority> grantedAuthorities) {

        Map<Integer, List<String>> ret = new HashMap<>();

        for (GrantedAuthority authority : grantedAuthorities) {
            // Authorities without the prefix are ignored, and several authorities for the same tag
            // accumulate in one list.
            if (authority.getAuthority().startsWith("TAG_VALUE_")) {
                String tagCode = RestrictionsUtils.getRestrictionTag(authority.getAuthority());
                String tagValue = RestrictionsUtils.getRestrictionValue(authority.getAuthority());

                // The tag code is read as hex, with the first four digits as group and the rest as
                // element. Example: "00100020" gives group 16 and element 32, so tagId is 16 ×
                // 65536 + 32 = 1048608. Non-hex text throws NumberFormatException.
                int group = Integer.parseInt(tagCode.substring(0, 4), 16);
                int element = Integer.parseInt(tagCode.substring(4), 16);

                Integer tagId = (group << 16) + element;

                ret
                        .computeIfAbsent(tagId, k -> new ArrayList<>())
                        .add(tagValue);
            }
        }

        return ret;
    }

    Collection<? extends GrantedAuthority> getGrantedAuthorities() {
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        if (auth == null) {
            return Collections.emptyList();
        }
        return auth.getAuthorities();
    }

}
