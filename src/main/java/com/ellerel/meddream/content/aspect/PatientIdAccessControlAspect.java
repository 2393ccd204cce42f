/*
 * After a method marked with PatientIdAccessControl returns a StudyStructureResource, checks that
 * an HIS user may see the patient ID it carries, judged by the HisAction in the current
 * authentication. A denial is reported with the resource's study UID and storage ID rather than
 * the patient ID.
 */
package com.ellerel.meddream.content.aspect;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.Roles;
import com.ellerel.meddream.api.HisAction;
import com.ellerel.meddream.api.HisActionHolder;
import com.ellerel.meddream.aspect.BaseControlAspect;
import com.ellerel.meddream.model.resource.StudyStructureResource;
import com.ellerel.meddream.util.RoleUtils;

import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class PatientIdAccessControlAspect extends BaseControlAspect {

    private static final Logger log = LoggerFactory.getLogger(PatientIdAccessControlAspect.class);

    /**
     * The returning binding limits matching to methods whose result is assignable to
     * StudyStructureResource, and the check runs only after a normal return.
     */
    @AfterReturning(value = "@annotation(PatientIdAccessControl)", returning = "retValue")
    public void patientIdValidation(StudyStructureResource retValue) {
        if (RoleUtils.hasRole(Roles.AppRole.ROLE_HIS_USER.getSpringRole())) {

            HisAction hisAction = ((HisActionHolder) SecurityContextHolder.getContext().getAuthentication()).getHisAction();

            if (!hisAction.isGrantedPatientId(retValue.getPatientID())) {
                // The HisAction is serialized to JSON only when debug logging is on; a
                // serialization failure is logged as an error and does not skip the denial below.
                if (log.isDebugEnabled()) {
                    ObjectMapper objectMapper = new ObjectMapper();
                    try {
                        log.debug("patient id: '{}', his action: {}", retValue.getPatientID(), objectMapper.writeValueAsString(hisAction));
                    } catch (JsonProcessingException e) {
                        log.error(e.getMessage(), e);
                    }
                }
                super.throwAccessDeniedException(retValue.getStudyInstanceUID(), retValue.getStorageId());
            }
        }
    }
}
