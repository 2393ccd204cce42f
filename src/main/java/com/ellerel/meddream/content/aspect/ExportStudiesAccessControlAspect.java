/*
 * Before any method marked with ExportStudiesAccessControl runs, checks that a caller with the HIS
 * user role may reach every study in the ExportStudies object passed as that method's first
 * argument. Callers without that role skip the check.
 */
package com.ellerel.meddream.content.aspect;

import com.ellerel.meddream.Roles;
import com.ellerel.meddream.api.HisAction;
import com.ellerel.meddream.api.HisActionHolder;
import com.ellerel.meddream.aspect.BaseControlAspect;
import com.ellerel.meddream.model.export.ExportStudies;
import com.ellerel.meddream.model.export.ExportStudy;
import com.ellerel.meddream.util.RoleUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class ExportStudiesAccessControlAspect extends BaseControlAspect {

    @Before("@annotation(ExportStudiesAccessControl)")
    public void beforeExportStudiesValidation(JoinPoint joinPoint) {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (RoleUtils.hasRole(Roles.AppRole.ROLE_HIS_USER.getSpringRole())) {
            // The annotated method's first parameter must be an ExportStudies, or this cast fails
            // with ClassCastException.
            ExportStudies exportStudies = (ExportStudies) joinPoint.getArgs()[0];

            // Each study is checked by its UID and storage ID, so an empty study list never
            // reaches the denial handler.
            for (ExportStudy study : exportStudies.getStudies()) {
                HisAction hisAction = ((HisActionHolder) authentication).getHisAction();
                if (!hisAction.isGrantedStudy(study.getUid(), study.getStorageId())) {
                    super.throwAccessDeniedException(study.getUid(), study.getStorageId());
                }
            }
        }
    }
}
