package com.ellerel.meddream.content.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotate methods that should be validated for Patient ID HIS access control.
 * The method should return the object StudyStructureResource
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PatientIdAccessControl {

    /**
     * Parameter index which holds study unique id
     */
    int studyUidParameterIndex() default -1;
}
