/*
 * Cache contract spanning several keyspaces, each with its own methods. Preparation files are
 * keyed by File with their CachedFileAttributes, and preparation messages by preparation UID.
 * Spring Authentication objects are keyed by token, generic session attributes by string key, and
 * task messages by subtask ID. getOldestPreparationFileAttributes takes a fileLimit and returns a
 * File-keyed map, whose key set fits the Set-taking removal overload. lock returns a
 * java.util.concurrent Lock for a key, which the caller must later unlock.
 */
package com.ellerel.meddream.api;

import com.ellerel.meddream.model.CachedFileAttributes;
import com.ellerel.meddream.model.PreparationMessage;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;

import org.springframework.security.core.Authentication;

public interface CacheStorage {
	void addToPreparationCache(File preparationFile);

	void removeFromPreparationCache(File preparationFile);

	boolean isPreparationFileCached(File preparationFile);

	CachedFileAttributes getPreparationFileAttributes(File preparationFile);

	Map<File, CachedFileAttributes> getOldestPreparationFileAttributes(int fileLimit);

	void removeFromPreparationCache(Set<File> oldFileSet);

	void addToPreparationMessageCache(String preparationUid, PreparationMessage preparationMessage);

	PreparationMessage getFromPreparationMessageCache(String preparationUid);

	void removeFromPreparationMessageCache(String preparationUid);

	void addToTokenCache(String token, Authentication authentication);

	Authentication getFromTokenCache(String token);

	void removeFromTokenCache(String token);

	int getCachedTokenCount();

	List<Authentication> getCachedTokens();

	void addToSessionCache(String key, Object sessionAttribute);

	Object getFromSessionCache(String key);

	void removeFromSessionCache(String key);

	void addToTaskMessageCache(String subtaskId, PreparationMessage message);

	PreparationMessage getFromTaskMessageCache(String subtaskId);

	Lock lock(String key);
}
