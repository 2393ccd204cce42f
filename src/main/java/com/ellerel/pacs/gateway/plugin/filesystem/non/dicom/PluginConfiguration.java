/*
 * Holds one storage's settings read from Properties: a required rootDirectory, an optional id, a
 * cache directory, an optional MIME list path, and three feature flags that default to true. The
 * no-arg constructor leaves every field at its default until init is called. The image, forward
 * and storage APIs are always reported as disabled.
 */
package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom;

import com.ellerel.gateway.sdk.common.Configuration;

import java.nio.file.Path;
import java.util.Properties;

import org.springframework.util.Assert;

public class PluginConfiguration implements Configuration {
	
	private String storageId;
	private String rootDirectory;
	/**
	 * Used whenever the properties have no cacheDirectory key.
	 */
	private String cacheDirectory = "/tmp/md/cache";	
	private boolean searchApiEnabled;
	private boolean documentApiEnabled;
	private boolean eventApiEnabled;
	private Path supportedMimeTypes;
	
	
	public PluginConfiguration() {} 
	
	public PluginConfiguration(Properties properties) {
		init(properties);
	}

	public final void init(Properties properties) {
		// Assert.notNull throws IllegalArgumentException only when the key is absent; an empty
		// value passes.
		Assert.notNull(properties.getProperty("rootDirectory"), "Property 'rootDirectory' should not be empty.");
		
		this.storageId = properties.getProperty("id");
		this.rootDirectory = properties.getProperty("rootDirectory");
		
		// containsKey looks only at this table and not at Properties defaults, unlike getProperty.
		if(properties.containsKey("cacheDirectory")) {
			this.cacheDirectory = properties.getProperty("cacheDirectory");
		}
		
		if(properties.containsKey("supportedMimeTypes")) {
			this.supportedMimeTypes = Path.of(properties.getProperty("supportedMimeTypes"));
		}
		
		// Boolean.parseBoolean gives true only for "true" in any case, so a value such as "yes"
		// disables the flag.
		this.searchApiEnabled = Boolean.parseBoolean(properties.getProperty("searchApiEnabled", Boolean.TRUE.toString()));
		this.eventApiEnabled = Boolean.parseBoolean(properties.getProperty("eventApiEnabled", Boolean.TRUE.toString()));
		this.documentApiEnabled = Boolean.parseBoolean(properties.getProperty("documentApiEnabled", Boolean.TRUE.toString()));
		
		// Runs after all fields are assigned, so a failing init still leaves the object partly
		// filled.
		Assert.isTrue(this.eventApiEnabled, "EventApi should be enabled, otherwise memory leaks can occur");
	}
	
	public String getStorageId() {
		return storageId;
	}	
	
	public String getRootDirectory() {
		return rootDirectory;
	}
	
	public String getCacheDirectory() {
		return cacheDirectory;
	}

	@Override
	public boolean isSearchApiEnabled() {
		return this.searchApiEnabled;
	}

	@Override
	public boolean isImageApiEnabled() {
		return false;
	}

	@Override
	public boolean isEventApiEnabled() {
		return eventApiEnabled;
	}

	@Override
	public boolean isForwardApiEnabled() {
		return false;
	}

	@Override
	public boolean isStorageApiEnabled() {
		return false;
	}

	@Override
	public boolean isDocumentApiEnabled() {
		return documentApiEnabled;
	}

	public Path getSupportedMimeTypes() {
		return supportedMimeTypes;
	}
}
