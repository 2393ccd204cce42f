/*
 * Defaults apply when a property is absent: local AE title MEDDREAM, port 11116, five worker
 * threads, and empty arrays, lists and maps elsewhere. Getters return the held arrays, lists and
 * map themselves, not copies, so callers read and can change the live values. AsynchronousService
 * starts the listener only when saveDirectory is set and acceptAETitles is not empty.
 * DicomStoreServer reads port, address and allowedIps, and passes the whole object to each Store
 * task.
 */
package com.ellerel.meddream.dicom.store.configuration;

import jakarta.validation.constraints.NotNull;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Component;

/**
 * Bound from properties under the com.ellerel.dicom-store-service prefix.
 * DicomServicePropertiesPost checks the values at startup.
 */
@Component
@RefreshScope
@ConfigurationProperties(prefix = "com.ellerel.dicom-store-service")
public class DicomServiceProperties
{
	/**
	 * DicomServicePropertiesPost uses it only to log a warning on Windows; longer values are still
	 * accepted.
	 */
	public static final int MAX_SAVE_DIR_LEN = 43;  //used by DicomServicePropertiesPost.java too

	@NotNull
	private String[] localAETitle = {"MEDDREAM"};

	@NotNull
	private Integer port = 11116;

	/**
	 * No default; while it is null or empty the listener does not start.
	 */
	private Path saveDirectory;

	@NotNull
	private String[] acceptAETitles = new String[0];

	/**
	 * Sizes the fixed thread pool for Store tasks; Executors.newFixedThreadPool throws
	 * IllegalArgumentException for values below 1.
	 */
	@NotNull
	private Integer multiThreadCount = 5;

	/**
	 * Empty means connections from any address are accepted; entries are compared as exact strings
	 * with the client's host address.
	 */
	@NotNull
	private List<String> allowedIps = new ArrayList<>(0);

	/**
	 * Null or empty binds all interfaces; otherwise it is resolved with InetAddress.getByName.
	 */
	private String address;

	private boolean prepareReceivedFile = false;

	/**
	 * Every entry must also be in localAETitle, which DicomServicePropertiesPost checks.
	 */
	@NotNull
	private List<String> prepareForTheseLocalTitles = new ArrayList<>(0);

	private boolean preferSingleComprSyntaxInCtx = false;

	/**
	 * LinkedHashMap keeps entries in insertion order; each key must be in acceptAETitles and each
	 * value must be non-empty, as checked at startup.
	 */
	private Map<String, String> aetToFolderMapping = new LinkedHashMap<>(0);
	private boolean aetMappingAppliesToPrepare = false;

	public Integer getPort()
	{
		return port;
	}

	public void setPort(Integer port)
	{
		this.port = port;
	}

	public Path getSaveDirectory()
	{
		return saveDirectory;
	}

	public void setSaveDirectory(Path saveDirectory)
	{
		this.saveDirectory = saveDirectory;
	}

	public String[] getAcceptAETitles()
	{
		return acceptAETitles;
	}

	public void setAcceptAETitles(String[] acceptAETitles)
	{
		this.acceptAETitles = acceptAETitles;
	}

	public String[] getLocalAETitle()
	{
		return localAETitle;
	}

	public void setLocalAETitle(String[] localAETitle)
	{
		this.localAETitle = localAETitle;
	}

	public Integer getMultiThreadCount()
	{
		return multiThreadCount;
	}

	public void setMultiThreadCount(Integer multiThreadCount)
	{
		this.multiThreadCount = multiThreadCount;
	}

	public boolean isPrepareReceivedFile()
	{
		return prepareReceivedFile;
	}

	public void setPrepareReceivedFile(boolean prepareReceivedFile)
	{
		this.prepareReceivedFile = prepareReceivedFile;
	}

	public List<String> getAllowedIps()
	{
		return allowedIps;
	}

	public void setAllowedIps(List<String> allowedIps)
	{
		this.allowedIps = allowedIps;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public List<String> getPrepareForTheseLocalTitles()
	{
		return prepareForTheseLocalTitles;
	}

	public void setPrepareForTheseLocalTitles(List<String> aeTitles)
	{
		this.prepareForTheseLocalTitles = aeTitles;
	}

	public boolean getPreferSingleComprSyntaxInCtx()
	{
		return preferSingleComprSyntaxInCtx;
	}

	public void setPreferSingleComprSyntaxInCtx(boolean value)
	{
		this.preferSingleComprSyntaxInCtx = value;
	}

	public Map<String, String> getAetToFolderMapping()
	{
		return aetToFolderMapping;
	}

	public void setAetToFolderMapping(Map<String, String> mapping)
	{
		this.aetToFolderMapping = mapping;
	}

	public boolean isAetMappingAppliesToPrepare()
	{
		return aetMappingAppliesToPrepare;
	}

	public void setAetMappingAppliesToPrepare(boolean aetMappingAppliesToPrepare)
	{
		this.aetMappingAppliesToPrepare = aetMappingAppliesToPrepare;
	}
}
