package com.ellerel.meddream.content.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation validates if a HIS user has access to study Unique ID from the object
 * ExportStudies, arg[0]
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ExportStudiesAccessControl {
}
