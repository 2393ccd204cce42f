/*
 * Serves document requests for a filesystem-backed, non-DICOM plugin. Each request asks the base
 * class for the PluginConfiguration that matches its ExtraParameters, then hands the call to a
 * DocumentApiImplV1 kept per storage id in a static map. configure must run first, so that the
 * base class has a PluginConfiguration to return. The factory's methods are synchronized, so
 * creating and clearing instances cannot interleave, and an instance lives until destroyInstance
 * clears them all.
 */
package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.non.dicom.DocumentAPI;
import com.ellerel.gateway.sdk.non.dicom.impl.BaseDocumentApi;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.impl.DocumentApiImplV1;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DocumentApi extends BaseDocumentApi {

	
	public static final class DocumentApiImplFactory {
	    /**
	     * Shared by every DocumentApi object and keyed by storage id, so two configurations with
	     * the same id share whichever implementation was built first, even if their other settings
	     * differ; HashMap accepts a null key, so configurations without an id share one entry.
	     */
	    static Map<String, DocumentAPI> documentAPIs = new HashMap<>();

	    private DocumentApiImplFactory() {
	    }
	    
	    static synchronized DocumentAPI getInstance(final PluginConfiguration configuration) {
	    	// computeIfAbsent builds the implementation only on the first call for an id; later
	    	// calls return the cached one unchanged.
	    	documentAPIs.computeIfAbsent(configuration.getStorageId(), k -> new DocumentApiImplV1(configuration));
	    	return documentAPIs.get(configuration.getStorageId());
	    }
	    
	    public static synchronized void destroyInstance() {
	    	documentAPIs.clear();
	    }
	}
	
	@Override
	public String getType() {
		return "Filesystem-Non-Dicom";
	}

	@Override
	public void configure(Map<String, Properties> propertiesMap) {
		// A fresh, uninitialised PluginConfiguration is handed to the base class together with the
		// property map.
		super.configure(propertiesMap, new PluginConfiguration());
	}

	@Override
	public String getContentType(String contentId, ExtraParameters extraParameters) {
		// The cast relies on the base class returning the PluginConfiguration type supplied in
		// configure.
		final var configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
		return DocumentApiImplFactory.getInstance(configuration).getContentType(contentId, extraParameters);
	}

	@Override
	public InputStream getDocumentInputStream(String contentId, ExtraParameters extraParameters) {
		final var configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
		return DocumentApiImplFactory.getInstance(configuration).getDocumentInputStream(contentId, extraParameters);
	}

	@Override
	public DocumentAPI.Thumbnail getDocumentThumbnail(String contentId, ExtraParameters extraParameters) {
		final var configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
		return DocumentApiImplFactory.getInstance(configuration).getDocumentThumbnail(contentId, extraParameters);
	}

	@Override
	public Path getDocumentPath(String contentId, ExtraParameters extraParameters) {
		final var configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
		return DocumentApiImplFactory.getInstance(configuration).getDocumentPath(contentId, extraParameters);
	}
}
