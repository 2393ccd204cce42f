/*
 * Prunes a StudyStructureResource in place. Instances are dropped when their SOP class is not
 * acceptable to the service or not granted to the user. Series are dropped when the HIS user's
 * token does not grant them, or when their description contains a blacklisted text. The three
 * public methods are independent, and each mutates the lists it is given.
 */
package com.ellerel.meddream.content.service;

import com.ellerel.meddream.Roles;
import com.ellerel.meddream.api.HisAction;
import com.ellerel.meddream.api.HisActionHolder;
import com.ellerel.meddream.api.StudyStructureFilter;
import com.ellerel.meddream.cache.service.SoapAcceptanceValidator;
import com.ellerel.meddream.model.property.BlackListProperties;
import com.ellerel.meddream.model.resource.StudyStructureResource;
import com.ellerel.meddream.util.RoleUtils;

import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
public class StudyStructureFilterImpl implements StudyStructureFilter {

    private final SoapAcceptanceValidator soapAcceptanceValidator;
    private final GrantedSoapClassValidator grantedSoapClassValidator;
    private final BlackListProperties blackListProperties;

    public StudyStructureFilterImpl(SoapAcceptanceValidator soapAcceptanceValidator,
                                    GrantedSoapClassValidator grantedSoapClassValidator,
                                    BlackListProperties blackListProperties) {
        this.soapAcceptanceValidator = soapAcceptanceValidator;
        this.grantedSoapClassValidator = grantedSoapClassValidator;
        this.blackListProperties = blackListProperties;
    }

    @Override
    public void removeUnsupportedSoapClass(StudyStructureResource ret) {
        // Removes instances from each series but never the series itself, so a series can be left
        // with no instances.
        ret.getSeries().stream()
                .forEach(series -> series.getInstances().removeIf(instance -> !soapAcceptanceValidator.isAcceptable(instance.getSopClassUID())));
    }

    @Override
    public void removeNotGrantedSoapClasses(StudyStructureResource ret) {
        ret.getSeries().stream().forEach(series -> series.getInstances().removeIf(instance -> !grantedSoapClassValidator.isGranted(instance.getSopClassUID())));
    }

    @Override
    public void removeNotGrantedSeries(StudyStructureResource ret, Boolean preserveAnnotations) {
        // Only HIS users are restricted by series. The cast assumes their authentication object
        // implements HisActionHolder.
        if (RoleUtils.hasRole(Roles.AppRole.ROLE_HIS_USER.getSpringRole())) {
            HisAction hisAction = ((HisActionHolder) SecurityContextHolder.getContext().getAuthentication()).getHisAction();

            ret.getSeries().removeIf(series -> !isValidSeries(hisAction, ret, series, preserveAnnotations));
        }

        if (!blackListProperties.getSeriesDescriptions().isEmpty()) {
            // Case-sensitive substring match, and series with a null description are kept. For
            // example, blacklist ["SCOUT"] removes "SCOUT AX" but keeps "Scout".
            ret.getSeries().removeIf(series -> series.getSeriesDescription() != null
                    && blackListProperties.getSeriesDescriptions().stream().anyMatch(s -> series.getSeriesDescription().contains(s)));
        }
    }

    static boolean isValidSeries(HisAction hisAction, StudyStructureResource ret, StudyStructureResource.Series series, boolean tokenSeriesRestrictionPreservesAnnotations) {
        if (!tokenSeriesRestrictionPreservesAnnotations) {
            return hisAction.isGrantedSeries(ret.getStudyInstanceUID(), series.getSeriesInstanceUID());
        } else {
            // With preservation on, a series of modality OT described exactly "Secondary captures"
            // survives even if the token does not grant it.
            return hisAction.isGrantedSeries(ret.getStudyInstanceUID(), series.getSeriesInstanceUID())
                    || ("OT".equals(series.getModality()) && "Secondary captures".equals(series.getSeriesDescription()));
        }
    }
}
