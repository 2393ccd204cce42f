package com.ellerel.meddream.content.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotate methods that should be validated for Study Unique ID HIS access control.
 * It is possible to set the parameter index of studyUID and/or storageID.
 * It is possible to use the JavaBean StudyID, in this case the indexes should stay defaulted.
 * Iideally, it should be migrated to the StudyID completely
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface StudyUidAccessControl {
    int studyUidParameterIndex() default -1;

    int storageIdParameterIndex() default -1;

    // Set either this alone or both indexes above. Mixing the two, or leaving all at -1, fails for
    // HIS users.
    int studyIdParameterIndex() default -1;
}
