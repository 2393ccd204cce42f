/*
 * Guards each method marked with UploadDicomLibraryAccessControl. Before such a method runs, the
 * static check computes an upload status from the user's role and the license. Any result other
 * than YES ends the call with the base class's access-denied exception. The static method is
 * public, so other code can ask for the same status without going through the aspect.
 */
package com.ellerel.meddream.share;

import com.ellerel.meddream.Roles;
import com.ellerel.meddream.api.LicensingService;
import com.ellerel.meddream.aspect.BaseControlAspect;
import com.ellerel.meddream.model.resource.FeatureResource;
import com.ellerel.meddream.util.RoleUtils;
import com.ellerel.trustedmessages.MessageCodes;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class UploadDicomLibraryAccessControlAspect extends BaseControlAspect {
    private static final Logger LOGGER = LoggerFactory.getLogger(UploadDicomLibraryAccessControlAspect.class);

    private final LicensingService licensingService;

    public UploadDicomLibraryAccessControlAspect(LicensingService licensingService) {
        this.licensingService = licensingService;
    }

    @Before("@annotation(uploadDicomLibraryAccessControl)")
    public void uploadDicomLibrary(UploadDicomLibraryAccessControl uploadDicomLibraryAccessControl) {
        if (FeatureResource.UploadDicomLibrary.YES != isUploadDicomLibraryAllowed(licensingService)) {
            throwAccessDeniedException(MessageCodes.ACCESS_DENIED.getMessage());
        }
    }

    /**
     * Checks in order: lacking the upload role gives NOT_ALLOWED, and a demo or non-diagnostic
     * license gives NO_UPDATES. Otherwise the license update-to date must be non-empty and,
     * compared by day, not before today, so a date equal to today still yields YES while
     * yesterday's gives NO_UPDATES.
     */
    public static FeatureResource.UploadDicomLibrary isUploadDicomLibraryAllowed(LicensingService licensingService) {
        FeatureResource.UploadDicomLibrary ret = FeatureResource.UploadDicomLibrary.YES;
        try {
            if (!RoleUtils.hasRole(Roles.AppRole.ROLE_UPLOAD_DICOM_LIBRARY)) {
                ret = FeatureResource.UploadDicomLibrary.NOT_ALLOWED;
            } else if (licensingService.isDemo() || licensingService.isNonDiagnostic()) {
                ret = FeatureResource.UploadDicomLibrary.NO_UPDATES;
            } else {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String date = licensingService.getLicense().getUpdateTo();
                if (date.isEmpty()) {
                    ret = FeatureResource.UploadDicomLibrary.NO_UPDATES;
                } else {
                    Date updateTo = format.parse(date);
                    if (DateUtils.truncatedCompareTo(updateTo, new Date(), Calendar.DATE) < 0) {
                        ret = FeatureResource.UploadDicomLibrary.NO_UPDATES;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as an unparsable date or a missing license, is logged and turns
            // into NO_UPDATES, so a failed check denies access instead of allowing it.
            LOGGER.error(e.getMessage(), e);

            ret = FeatureResource.UploadDicomLibrary.NO_UPDATES;
        }
        return ret;
    }
}
