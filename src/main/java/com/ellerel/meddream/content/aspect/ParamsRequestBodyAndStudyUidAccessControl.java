package com.ellerel.meddream.content.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for annotate method that should be validated for accessing to study Unique ID
 * for HIS users. This is used in case both: param ( ParamsRequestBody.storageId) and
 * String studyUID is required.
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ParamsRequestBodyAndStudyUidAccessControl {
    /**
     * Index of the parameter of the type {@link ParamsRequestBody} in the method
     * which contains the storageID
     */
    int paramsRequestBodyParameterIndex() default -1;

    /**
     * Index of the parameter holds study Unique ID
     */
    int studyUidParameterIndex() default -1;
}
