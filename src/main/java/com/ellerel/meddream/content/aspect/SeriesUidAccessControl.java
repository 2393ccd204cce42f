package com.ellerel.meddream.content.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotate the methods that should be validated for HIS access. The method should return
 * the object StudyStructureResource and should check if user has access to the series Unique
 * ID
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SeriesUidAccessControl {
}
