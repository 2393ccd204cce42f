/*
 * Serves as the entry point for searches. Each call requires ExtraParameters and uses the base
 * class's getConfiguration to pick the PluginConfiguration for that request. It then forwards to a
 * Search cached per configuration id. The nested factory builds that Search once per id, wiring a
 * StudyClient, a collector chosen by study structure type and, when counters are enabled, a
 * StudyCountersClient into a StudyService.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.impl.BaseSearchApi;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.pacs.gateway.plugin.amazon.s3.study.StudyClient;
import com.ellerel.pacs.gateway.plugin.amazon.s3.study.StudyCountersClient;
import com.ellerel.pacs.gateway.plugin.amazon.s3.study.StudyService;
import com.ellerel.pacs.gateway.plugin.amazon.s3.study.collectors.Collector;
import com.ellerel.pacs.gateway.plugin.amazon.s3.study.collectors.DefaultCollector;
import com.ellerel.pacs.gateway.plugin.amazon.s3.study.collectors.TelepaxxCollector;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;

public class SearchApi extends BaseSearchApi {
    /**
     * StorageApi shares this text as its null-check message.
     */
    public static final String EMPTY_EXTRA_PARAMS = "Empty extraParameters";

    @Override
    public String getType() {
        return PluginConfiguration.PLUGIN_TYPE;
    }

    @Override
    public void configure(Map<String, Properties> propertiesMap) {
        super.configure(propertiesMap, new PluginConfiguration());
    }

    @Override
    public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
        // A null extraParameters fails here with EMPTY_EXTRA_PARAMS before any configuration
        // lookup.
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);
        final PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getInstance(configuration).findStudies(query, extraParameters);
    }

    @Override
    public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);
        final PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getInstance(configuration).findStudy(query, extraParameters);
    }

    @Override
    public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);
        final PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getInstance(configuration).findStudy(uid, fields, extraParameters);
    }

    static class SearchApiFactory {

        /**
         * Keyed by configuration id and updated through the synchronized getInstance.
         */
        static Map<String, SearchAPI> searchAPIs = new HashMap<>();

        private SearchApiFactory() {
        }

        /**
         * The first call for an id builds its Search, and later calls reuse it, so a configuration
         * that arrives later with the same id does not replace the cached services.
         */
        static synchronized SearchAPI getInstance(PluginConfiguration configuration) {
            searchAPIs.computeIfAbsent(configuration.getId(),
                    k -> new Search(getStudyStructureService(configuration)));
            return searchAPIs.get(configuration.getId());
        }

        private static StudyService getStudyStructureService(PluginConfiguration configuration) {
            final var studyStructureClient = new StudyClient(configuration);

            // The Telepaxx collector takes the configuration, while any other type, including
            // DEFAULT, uses DefaultCollector.
            final Collector collector =
                    PluginConfiguration.StudyStructureType.TELEPAXX.equals(configuration.getStudyStructureType()) ?
                            new TelepaxxCollector(configuration) :
                            new DefaultCollector();

            // The counters client is added only when counters are enabled, and init has already
            // required a counters URL in that case.
            if (configuration.isStudyStructureCountersEnabled()) {
                return new StudyService(studyStructureClient, collector, new StudyCountersClient(configuration), true);
            } else {
                return new StudyService(studyStructureClient, collector);
            }
        }

    }
}
