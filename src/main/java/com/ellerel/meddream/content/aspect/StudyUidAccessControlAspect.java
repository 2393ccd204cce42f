/*
 * Before a method marked with StudyUidAccessControl runs, checks that an HIS user may access one
 * study, named by a study UID and storage ID taken from the method's arguments. The annotation
 * picks one of two ways to find them, and the pair is then tested against the HisAction of the
 * current authentication.
 */
package com.ellerel.meddream.content.aspect;

import com.ellerel.meddream.Roles;
import com.ellerel.meddream.api.HisAction;
import com.ellerel.meddream.api.HisActionHolder;
import com.ellerel.meddream.aspect.BaseControlAspect;
import com.ellerel.meddream.cache.model.StudyId;
import com.ellerel.meddream.util.RoleUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Aspect
@Component
public class StudyUidAccessControlAspect extends BaseControlAspect {

    @Before("@annotation(studyUidAccessControl)")
    public void beforeStudyUidValidation(JoinPoint joinPoint, StudyUidAccessControl studyUidAccessControl) {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (RoleUtils.hasRole(Roles.AppRole.ROLE_HIS_USER.getSpringRole())) {
            int studyUidParameterIndex = studyUidAccessControl.studyUidParameterIndex();
            int storageIdParameterIndex = studyUidAccessControl.storageIdParameterIndex();
            int studyIdParameterIndex = studyUidAccessControl.studyIdParameterIndex();

            String studyUid;
            String storageId;

            // With studyIdParameterIndex at -1, both string indexes must be set:
            // studyUidParameterIndex = 0 and storageIdParameterIndex = 1 read args[0] and args[1].
            // Otherwise both must stay -1 and one StudyId argument supplies both values; mixing
            // modes, such as studyIdParameterIndex = 2 with studyUidParameterIndex = 0, fails the
            // Assert with IllegalArgumentException.
            if (studyIdParameterIndex == -1) {
                Assert.isTrue(studyUidParameterIndex > -1, "Incorrect configuration: studyUidParameterIndex == -1");
                Assert.isTrue(storageIdParameterIndex > -1, "Incorrect configuration: storageIdParameterIndex == -1");

                studyUid = (String) joinPoint.getArgs()[studyUidParameterIndex];
                storageId = (String) joinPoint.getArgs()[storageIdParameterIndex];
            } else {
                Assert.isTrue(studyUidParameterIndex == -1, "Incorrect configuration: studyUidParameterIndex != -1");
                Assert.isTrue(storageIdParameterIndex == -1, "Incorrect configuration: storageIdParameterIndex != -1");

                studyUid = ((StudyId) joinPoint.getArgs()[studyIdParameterIndex]).getStudyUid();
                storageId = ((StudyId) joinPoint.getArgs()[studyIdParameterIndex]).getStorageId();
            }

            // The authentication must implement HisActionHolder, or this cast throws
            // ClassCastException.
            HisAction hisAction = ((HisActionHolder) authentication).getHisAction();
            if (!hisAction.isGrantedStudy(studyUid, storageId)) {
                super.throwAccessDeniedException(studyUid, storageId);
            }
        }
    }
}
