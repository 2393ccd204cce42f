/*
 * Guards methods marked with ParamsRequestBodyAndStudyUidAccessControl for HIS users before they
 * run. The study UID comes from one argument and the storage ID from a ParamsRequestBody argument,
 * both found by indexes set on the annotation, and the pair is checked against the HisAction of
 * the current authentication.
 */
package com.ellerel.meddream.content.aspect;

import com.ellerel.meddream.Roles;
import com.ellerel.meddream.api.HisAction;
import com.ellerel.meddream.api.HisActionHolder;
import com.ellerel.meddream.aspect.BaseControlAspect;
import com.ellerel.meddream.model.archive.ParamsRequestBody;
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
public class ParamsRequestBodyAndStudyUidAccessControlAspect extends BaseControlAspect {

    /**
     * Binding the pointcut to the parameter name passes in the annotation instance, so each
     * method's own index settings can be read.
     */
    @Before("@annotation(paramsRequestBodyAndStudyUidAccessControl)")
    public void beforeParamsValidation(JoinPoint joinPoint, ParamsRequestBodyAndStudyUidAccessControl paramsRequestBodyAndStudyUidAccessControl) {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (RoleUtils.hasRole(Roles.AppRole.ROLE_HIS_USER.getSpringRole())) {
            int paramsRequestBodyParameterIndex = paramsRequestBodyAndStudyUidAccessControl.paramsRequestBodyParameterIndex();
            int studyUidParameterIndex = paramsRequestBodyAndStudyUidAccessControl.studyUidParameterIndex();
            // Both indexes default to -1, so each must be set explicitly; otherwise Spring's
            // Assert throws IllegalArgumentException with the given message.
            Assert.isTrue(paramsRequestBodyParameterIndex > -1, "Incorrect configuration: paramsRequestBodyParameterIndex == -1");
            Assert.isTrue(studyUidParameterIndex > -1, "Incorrect configuration: studyUidParameterIndex == -1");

            // For example, paramsRequestBodyParameterIndex = 0 and studyUidParameterIndex = 1 read
            // args[0] as the body and args[1] as the UID string.
            ParamsRequestBody rqBody = (ParamsRequestBody) joinPoint.getArgs()[paramsRequestBodyParameterIndex];
            String studyUid = (String) joinPoint.getArgs()[studyUidParameterIndex];

            HisAction hisAction = ((HisActionHolder) authentication).getHisAction();
            if (!hisAction.isGrantedStudy(studyUid, rqBody.getStorageId())) {
                super.throwAccessDeniedException(studyUid, rqBody.getStorageId());
            }
        }
    }
}
