/*
 * Gives aspects two helpers that stop the intercepted call by throwing AccessDeniedException, with
 * either a study and storage message or the caller's text.
 */
package com.ellerel.meddream.aspect;

import org.springframework.security.access.AccessDeniedException;

public abstract class BaseControlAspect
{
	protected void throwAccessDeniedException(String studyUid, String studyStorage)
	{
		throw new AccessDeniedException(String.format("Access denied for study:%s, storage:%s", studyUid, studyStorage));
	}

	protected void throwAccessDeniedException(String errorMessage)
	{
		throw new AccessDeniedException(errorMessage);
	}
}
