package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.impl.BaseSearchApi;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.impl.SearchApiImplV1;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

/**
 * Plugin entry for searches: picks the SearchApiImplV1 of the request's storage.
 */
public class SearchApi extends BaseSearchApi {

	/**
	 * Keeps one SearchApiImplV1 per storage id, as DocumentApi does for documents.
	 */
	public static final class SearchApiImplFactory {
	    static Map<String, SearchAPI> searchAPIs = new HashMap<>();

	    private SearchApiImplFactory() {
	    }

	    static synchronized SearchAPI getInstance(final PluginConfiguration configuration) {
	    	return searchAPIs.computeIfAbsent(configuration.getStorageId(), k -> new SearchApiImplV1(configuration));
	    }
	}

	@Override
	public String getType() {
		return "Filesystem-Non-Dicom";
	}

	@Override
	public void configure(Map<String, Properties> propertiesMap) {
		super.configure(propertiesMap, new PluginConfiguration());
	}

	@Override
	public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
		final var configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
		return SearchApiImplFactory.getInstance(configuration).findStudies(query, extraParameters);
	}

	@Override
	public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
		final var configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
		return SearchApiImplFactory.getInstance(configuration).findStudy(query, extraParameters);
	}

	@Override
	public Optional<Study> findStudy(String studyUid, Collection<Integer> fields, ExtraParameters extraParameters) {
		final var configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
		return SearchApiImplFactory.getInstance(configuration).findStudy(studyUid, fields, extraParameters);
	}
}
