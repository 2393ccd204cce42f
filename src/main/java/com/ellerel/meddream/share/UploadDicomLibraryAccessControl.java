/*
 * Marks methods whose calls need the Dicom Library upload check; runtime retention lets the
 * aspect's pointcut find it.
 */
package com.ellerel.meddream.share;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface UploadDicomLibraryAccessControl {
}
