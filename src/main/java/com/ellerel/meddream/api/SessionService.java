/*
 * Keeps data in the session tied to a servlet request. Values added must be Serializable, while
 * reads return a plain Object for the caller to cast. There are two getters, one of them matching
 * by strict key, and mergeToSession adds a whole map at once.
 */
package com.ellerel.meddream.api;

import jakarta.servlet.http.HttpServletRequest;

import java.io.Serializable;
import java.util.Map;

public interface SessionService {
	void addDataToSession(HttpServletRequest request, String key, Serializable value);

	Object getDataFromSession(HttpServletRequest request, String key);

	Object getDataFromSessionByStrictKey(HttpServletRequest request, String key);

	void removeDataFromSession(HttpServletRequest request, String key);

	void invalidateSession(HttpServletRequest request);

	void refresh(HttpServletRequest request);

	void mergeToSession(HttpServletRequest request, Map<String, Object> dataMap);

	Map<String, Object> getSessionDataHolder(HttpServletRequest request);
}
