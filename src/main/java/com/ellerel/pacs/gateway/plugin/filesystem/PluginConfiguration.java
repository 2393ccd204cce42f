/*
 * Parses a Properties object into typed plugin settings and checks that the requested API switches
 * match the fixed capabilities this class reports. Fields start at their initializer values and
 * change only in init, so the Lombok getters return those defaults until init runs. init reads the
 * id first so every error message can name the storage. It then reads the numeric and boolean
 * tuning values, then the root directory, and last the six API flags. The first check that fails
 * throws IllegalStateException through requireTrue.
 */
package com.ellerel.pacs.gateway.plugin.filesystem;

import com.ellerel.gateway.sdk.common.Configuration;

import java.util.Properties;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.ObjectUtils;

@Getter
@Setter
@ToString
public class PluginConfiguration implements Configuration {

	static final String SETTING_ID = "id";
	static final String SETTING_MAX_DEPTH = "maxDepth";
	static final String SETTING_CACHE_MAX_SIZE = "cacheMaxSize";
	static final String SETTING_CACHE_MAX_AGE_SEC = "cacheMaxAgeSec";
	static final String SETTING_ROOT_DIRECTORY = "rootDirectory";
	static final String SETTING_ROOT_DIRECTORY_OPTIONAL = "rootDirectoryOptional";
	static final String SETTING_IGNORE_UNPARSEABLE = "ignoreUnparseable";
	static final String SETTING_USE_DICOMDIR_FOR_STRUCT = "useDicomdirForStruct";
	static final String SETTING_RETRY_DELAY = "retryDelay";
	static final String SETTING_TIMEOUT = "timeout";

	static final String SETTING_SEARCH_API_ENABLED = "searchApiEnabled";
	static final String SETTING_IMAGE_API_ENABLED = "imageApiEnabled";
	static final String SETTING_STORAGE_API_ENABLED = "storageApiEnabled";
	static final String SETTING_FORWARD_API_ENABLED = "forwardApiEnabled";
	static final String SETTING_EVENT_API_ENABLED = "eventApiEnabled";
	static final String SETTING_DOCUMENT_API_ENABLED = "documentApiEnabled";

	/**
	 * Shared tail of the message for the four APIs that must stay off. It is joined as key + this
	 * + storageId + "'", giving for example storageApiEnabled=true not supported by storage 'x'.
	 */
	private static final String TRUE_UNSUPPORTED = "=true not supported by storage '";

	private String storageId;
	private String rootDirectory;
	private boolean rootDirectoryOptional = false;
	private boolean ignoreUnparseable = false;
	private boolean useDicomdirForStruct = false;

	private int maxDepth = 0;

	private int cacheMaxSize = 1000;
	/**
	 * 60 × 60 × 2 = 7200 seconds, i.e. two hours.
	 */
	private int cacheMaxAgeSec = 60 /*mins*/ * 60 /*secs*/ * 2 /*hours*/;

	private int retryDelay = 1000;
	private int timeout = 10000;


	public void init(Properties properties) {
        storageId = getPropertyIgnoreCase(properties, SETTING_ID, null);
        String v;
        // With an empty default, ObjectUtils.isEmpty treats an absent setting and a blank one
        // alike, and either keeps the initializer value. A non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        v = getPropertyIgnoreCase(properties, SETTING_MAX_DEPTH, "");
        if (!ObjectUtils.isEmpty(v)) {
        	maxDepth = Integer.parseInt(v);
        }
        v = getPropertyIgnoreCase(properties, SETTING_CACHE_MAX_SIZE, "");
        if (!ObjectUtils.isEmpty(v)) {
        	cacheMaxSize = Integer.parseInt(v);
        }
        v = getPropertyIgnoreCase(properties, SETTING_CACHE_MAX_AGE_SEC, "");
        if (!ObjectUtils.isEmpty(v)) {
        	cacheMaxAgeSec = Integer.parseInt(v);
        }
        v = getPropertyIgnoreCase(properties, SETTING_ROOT_DIRECTORY_OPTIONAL, "");
        if (!ObjectUtils.isEmpty(v)) {
        	// Boolean.parseBoolean yields true only for "true" in any letter case, so a value such
        	// as "yes" sets the flag to false instead of failing.
        	rootDirectoryOptional = Boolean.parseBoolean(v);
        }
        v = getPropertyIgnoreCase(properties, SETTING_IGNORE_UNPARSEABLE, "");
        if (!ObjectUtils.isEmpty(v)) {
        	ignoreUnparseable = Boolean.parseBoolean(v);
        }
        v = getPropertyIgnoreCase(properties, SETTING_USE_DICOMDIR_FOR_STRUCT, "");
        if (!ObjectUtils.isEmpty(v)) {
        	useDicomdirForStruct = Boolean.parseBoolean(v);
        }

		// This must come after rootDirectoryOptional is parsed, because that flag decides whether
		// a missing or empty directory is an error. When the directory is optional, rootDirectory
		// may stay empty.
		v = getPropertyIgnoreCase(properties, SETTING_ROOT_DIRECTORY, "");
		this.rootDirectory = v;
		if (!this.rootDirectoryOptional) {
			requireTrue(!ObjectUtils.isEmpty(v), "Missing or empty property 'rootDirectory'");
		}

		// Unlike the settings above, these are parsed unconditionally with a numeric default. If
		// the lookup yields an empty or non-numeric string, NumberFormatException is thrown
		// instead of the default being kept.
		retryDelay = Integer.parseInt(
				getPropertyIgnoreCase(properties, SETTING_RETRY_DELAY, "1000"));
		timeout = Integer.parseInt(
				getPropertyIgnoreCase(properties, SETTING_TIMEOUT, "10000"));

		// Search and image default to true and must stay true. Because parseBoolean maps anything
		// but "true" to false, a value like "1" is rejected with the =false message.
		requireTrue(Boolean.parseBoolean(getPropertyIgnoreCase(properties,
				SETTING_SEARCH_API_ENABLED, Boolean.TRUE.toString())),
				SETTING_SEARCH_API_ENABLED + "=false not supported by storage '" + storageId + "'");
		requireTrue(Boolean.parseBoolean(getPropertyIgnoreCase(properties,
				SETTING_IMAGE_API_ENABLED, Boolean.TRUE.toString())),
				SETTING_IMAGE_API_ENABLED + "=false not supported by storage '" + storageId + "'");
		// The remaining four flags default to false and are accepted only when they parse to
		// false.
		requireTrue(!Boolean.parseBoolean(getPropertyIgnoreCase(properties,
				SETTING_STORAGE_API_ENABLED, Boolean.FALSE.toString())),
				SETTING_STORAGE_API_ENABLED + TRUE_UNSUPPORTED + storageId + "'");
		requireTrue(!Boolean.parseBoolean(getPropertyIgnoreCase(properties,
				SETTING_FORWARD_API_ENABLED, Boolean.FALSE.toString())),
				SETTING_FORWARD_API_ENABLED + TRUE_UNSUPPORTED + storageId + "'");
		requireTrue(!Boolean.parseBoolean(getPropertyIgnoreCase(properties,
				SETTING_EVENT_API_ENABLED, Boolean.FALSE.toString())),
				SETTING_EVENT_API_ENABLED + TRUE_UNSUPPORTED + storageId + "'");
		requireTrue(!Boolean.parseBoolean(getPropertyIgnoreCase(properties,
				SETTING_DOCUMENT_API_ENABLED, Boolean.FALSE.toString())),
				SETTING_DOCUMENT_API_ENABLED + TRUE_UNSUPPORTED + storageId + "'");
	}

	/**
	 * These constant answers match the checks in init, so callers see the same capabilities
	 * whatever the properties held.
	 */
	@Override
	public boolean isSearchApiEnabled() {
		return true;
	}

	@Override
	public boolean isImageApiEnabled() {
		return true;
	}

	@Override
	public boolean isStorageApiEnabled() {
		return false;
	}

	@Override
	public boolean isForwardApiEnabled() {
		return false;
	}

	@Override
	public boolean isEventApiEnabled() {
		return false;
	}

	@Override
	public boolean isDocumentApiEnabled() {
		return false;
	}

	/**
	 * Throws IllegalStateException with the message when the condition is false. Since init calls
	 * it in sequence, a failure leaves any fields assigned earlier in init already updated.
	 */
	public static void requireTrue(boolean condition, String message) {
		if (!condition) {
			throw new IllegalStateException(message);
		}
	}

}
