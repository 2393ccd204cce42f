/*
 * Builds one gateway over plugin implementations of the image, event, search, forward, storage and
 * document APIs found through SpringFactoriesLoader. When the bean is initialised, configure
 * groups plugin configuration properties by index, hands them to every loaded plugin and keeps its
 * own copy in DataHolder. afterPropertiesSet then wraps each non-empty plugin list and runs
 * validate, which checks that every configured storage id has the APIs it needs. An
 * IllegalArgumentException from Spring's Assert during this ends the application. After that, the
 * request methods pass straight to the matching wrapper.
 */
package com.ellerel.meddream.cache.configuration.spi;

import com.ellerel.gateway.Gateway;
import com.ellerel.gateway.pacs.PacsMetadata;
import com.ellerel.gateway.sdk.common.BaseAPI;
import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.dicom.ForwardAPI;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.gateway.sdk.dicom.StorageAPI;
import com.ellerel.gateway.sdk.dicom.model.ForwardDestination;
import com.ellerel.gateway.sdk.dicom.model.ForwardStatus;
import com.ellerel.gateway.sdk.non.dicom.DocumentAPI;
import com.ellerel.meddream.util.ApplicationUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.context.properties.source.PropertySourceUtils;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.core.io.support.SpringFactoriesLoader;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

/**
 * Refresh scope means a context refresh discards this bean, and the next use builds a new instance
 * whose afterPropertiesSet loads and validates the plugins again.
 */
@Service
@RefreshScope
public class GatewayImpl implements Gateway, InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(GatewayImpl.class);
    private final ApplicationContext applicationContext;
    /**
     * Each wrapper stays null when no plugin of its kind was loaded; isEventApiEnabled and
     * isStorageApiEnabled treat null as disabled.
     */
    ImageApiWrapper imageApiWrapper;
    EventApiWrapper eventApiWrapper;
    SearchApiWrapper searchApiWrapper;
    ForwardApiWrapper forwardApiWrapper;
    StorageApiWrapper storageApiWrapper;
    DocumentApiWrapper documentApiWrapper;
    /**
     * Holds the state shared by configure, validate and getAvailablePacsIds; configure fills it,
     * and the other two read it.
     */
    DataHolder dataHolder = new DataHolder();

    Environment environment;

    public GatewayImpl(final Environment environment, ApplicationContext applicationContext) {
        this.environment = environment;
        this.applicationContext = applicationContext;
    }

    /**
     * The order matters: the wrappers read the lists configure fills, and validate reads the
     * wrappers. Only IllegalArgumentException, which Spring's Assert throws, is turned into
     * termination; any other exception reaches Spring unchanged.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        try {
            configure(environment);
            this.imageApiWrapper = CollectionUtils.isEmpty(dataHolder.imageAPIS) ? null : new ImageApiWrapper(dataHolder.imageAPIS);
            this.eventApiWrapper = CollectionUtils.isEmpty(dataHolder.eventAPIS) ? null : new EventApiWrapper(dataHolder.eventAPIS);
            // The search wrapper also gets the storage ids, which come from the propertiesMap
            // filled by configure just before.
            this.searchApiWrapper = CollectionUtils.isEmpty(dataHolder.searchAPIS) ? null : new SearchApiWrapper(dataHolder.searchAPIS, getAvailablePacsIds());
            this.forwardApiWrapper = CollectionUtils.isEmpty(dataHolder.forwardAPIS) ? null : new ForwardApiWrapper(dataHolder.forwardAPIS);
            this.storageApiWrapper = CollectionUtils.isEmpty(dataHolder.storageAPIS) ? null : new StorageApiWrapper(dataHolder.storageAPIS);
            this.documentApiWrapper = CollectionUtils.isEmpty(dataHolder.documentAPIS) ? null : new DocumentApiWrapper(dataHolder.documentAPIS);
            validate();
        } catch (IllegalArgumentException e) {
            ApplicationUtils.terminate(applicationContext, e);
        }
    }

    /**
     * Property-style names come first and environment-style names are appended, so when both forms
     * set the same index and key, the environment value is put last and wins. The returned list
     * must be modifiable because addAll is called on it.
     */
    void configure(Environment environment) {
        List<String> pluginConfigurations = PropertySourceUtils.getPropertiesPluginConfigurations(environment);
        pluginConfigurations.addAll(PropertySourceUtils.getEnvironmentPluginConfigurations(environment));
        dataHolder.propertiesMap.clear();
        dataHolder.propertiesMap.putAll(makeConfigurationsMap(pluginConfigurations, environment));

        // The map is built a second time, so the plugins receive a different map object from the
        // one kept in dataHolder.propertiesMap.
        Map<String, Properties> pluginPropertiesMap = makeConfigurationsMap(pluginConfigurations, environment);
        // Each list is cleared before loading, so running configure again does not duplicate
        // plugins. loadFactories with a null class loader uses the default loader and instantiates
        // every listed implementation.
        dataHolder.imageAPIS.clear();
        dataHolder.imageAPIS.addAll(SpringFactoriesLoader.loadFactories(ImageAPI.class, null));
        // Every plugin of a kind receives the whole map for all indexes, not just its own entry.
        dataHolder.imageAPIS.forEach(imageAPI -> imageAPI.configure(pluginPropertiesMap));
        dataHolder.eventAPIS.clear();
        dataHolder.eventAPIS.addAll(SpringFactoriesLoader.loadFactories(EventAPI.class, null));
        dataHolder.eventAPIS.forEach(eventAPI -> eventAPI.configure(pluginPropertiesMap));
        dataHolder.searchAPIS.clear();
        dataHolder.searchAPIS.addAll(SpringFactoriesLoader.loadFactories(SearchAPI.class, null));
        dataHolder.searchAPIS.forEach(searchAPI -> searchAPI.configure(pluginPropertiesMap));
        dataHolder.forwardAPIS.clear();
        dataHolder.forwardAPIS.addAll(SpringFactoriesLoader.loadFactories(ForwardAPI.class, null));
        dataHolder.forwardAPIS.forEach(forwardAPI -> forwardAPI.configure(pluginPropertiesMap));
        dataHolder.storageAPIS.clear();
        dataHolder.storageAPIS.addAll(SpringFactoriesLoader.loadFactories(StorageAPI.class, null));
        dataHolder.storageAPIS.forEach(storageAPI -> storageAPI.configure(pluginPropertiesMap));
        dataHolder.documentAPIS.clear();
        dataHolder.documentAPIS.addAll(SpringFactoriesLoader.loadFactories(DocumentAPI.class, null));
        dataHolder.documentAPIS.forEach(documentAPI -> documentAPI.configure(pluginPropertiesMap));
    }

    /**
     * Turns configuration property names into one Properties per index string, holding each value
     * read from the environment. Indexes are compared as strings, so "0" and "00" form separate
     * entries.
     */
    static Map<String, Properties> makeConfigurationsMap(List<String> pluginConfigurations, Environment environment) {
        Map<String, Properties> map = new HashMap<>();
        for (String property : pluginConfigurations) {
            String[] keyParts;
            String idx;
            // Environment-variable form: parts 0-4 are the fixed prefix, part 5 is the index and
            // the remaining parts become a camel-case key. For example,
            // COM_ELLEREL_MEDDREAM_PACS_CONFIGURATIONS_0_EVENT_API_ENABLED gives index "0" and
            // key "eventApiEnabled". A name with fewer than seven parts, or with an empty part
            // after the index, throws.
            if (property.startsWith("COM_ELLEREL_MEDDREAM_PACS_CONFIGURATIONS_")) {
                keyParts = property.split("_");
                idx = keyParts[5];
                StringBuilder key = new StringBuilder(keyParts[6].toLowerCase(Locale.ROOT));
                for (int i = 7; i < keyParts.length; i++) {
                    key.append(keyParts[i].substring(0, 1).toUpperCase(Locale.ROOT)).append(keyParts[i].substring(1).toLowerCase(Locale.ROOT));
                }
                // The built key overwrites the last part so that the shared put below can read
                // keyParts[keyParts.length - 1] for both forms.
                keyParts[keyParts.length - 1] = key.toString();
            } else {
                // Bracket form: for "x.configurations[1].type", splitting at the first "[" leaves
                // "1].type", splitting at the first "]" gives "1" and ".type", and splitting at
                // the first "." gives "" and "type". A deeper key such as ".a.b" keeps "a.b" as
                // the key. A name without "[" or "]" throws ArrayIndexOutOfBoundsException.
                String[] parts = property.split("\\[", 2)[1].split("\\]", 2);
                idx = parts[0];
                keyParts = parts[1].split("\\.", 2);
            }
            map.computeIfAbsent(idx, k -> new Properties());
            // Properties rejects null values, so a name whose environment value resolves to null
            // throws NullPointerException here.
            map.get(idx).put(keyParts[keyParts.length - 1], environment.getProperty(property));
        }
        return map;
    }

    /**
     * Records the type of every plugin in the list, whether or not it serves pacsId, so a type
     * counts as loaded even if no storage uses it. Plugins that accept pacsId are added to
     * usedApi. With mustBeSingle, a second match for the same id fails the Assert. The return
     * value says whether any plugin accepted the id.
     */
    private <T extends BaseAPI> boolean setBaseApiData(Set<String> availablePluginTypes, List<T> usedApi, String pacsId, List<T> listApi, boolean mustBeSingle) {
        boolean loadedFromThisPlugin = false;
        for (T api : listApi) {
            availablePluginTypes.add(api.getType());

            if (api.isAcceptableStorageId(pacsId)) {
                if (mustBeSingle) {
                    Assert.isTrue(!loadedFromThisPlugin, api.getName() + " already configured for storage '" + pacsId + "'");
                }
                usedApi.add(api);
                loadedFromThisPlugin = true;
            }
        }
        return loadedFromThisPlugin;
    }

    /**
     * Checks the loaded plugins against the configurations; any failed check throws
     * IllegalArgumentException. With no storage ids only an error is logged: the per-id loop then
     * does nothing, and the delayed check gets an empty map.
     */
    void validate() {
        Set<String> loadedPluginTypes = new HashSet<>();
        Set<String> referencedPluginTypes = new HashSet<>();
        Map<String, DelayedCheckDetails> allDetails = new HashMap<>();

        List<ImageAPI> usedImageApi = new ArrayList<>();
        List<EventAPI> usedEventApi = new ArrayList<>();
        List<SearchAPI> usedSearchApi = new ArrayList<>();
        List<ForwardAPI> usedForwardApi = new ArrayList<>();
        List<StorageAPI> usedStorageApi = new ArrayList<>();
        List<DocumentAPI> usedDocumentApi = new ArrayList<>();

        if (getAvailablePacsIds().isEmpty()) {
            log.error("No plugins configured");
        }

        // collect all plugin types that are used by configurations
        dataHolder.propertiesMap.values().forEach(p -> referencedPluginTypes.add(p.getProperty("type")));

        // the above should match what is available as "the loadedPluginTypes" from the plugin *APIs
        getAvailablePacsIds().forEach(pacsId -> {
            // When several indexes share the same id, the first one met in HashMap iteration order
            // supplies the enabled flags for that id.
            Properties pluginConfig = dataHolder.propertiesMap.values().stream()
                .filter(properties -> pacsId.equals(properties.getProperty("id")))
                .findFirst().get();

            // Starts with every loaded flag false and every enabled string "false". A kind whose
            // wrapper is null keeps its flag false.
            DelayedCheckDetails details = new DelayedCheckDetails();

            if (imageApiWrapper != null) {
                details.setImageApiLoaded(setBaseApiData(loadedPluginTypes, usedImageApi, pacsId, imageApiWrapper.imageAPIS, true));
            }

            // A missing key replaces the "false" default with null, which
            // ensureLoadedIfExplicitlyEnabled also treats as not enabled.
            details.setEventApiEnabled((String) pluginConfig.get("eventApiEnabled"));

            if (eventApiWrapper != null) {
                // Event plugins pass mustBeSingle false, so several event plugins may serve the
                // same storage, unlike every other kind.
                details.setEventApiLoaded(setBaseApiData(loadedPluginTypes, usedEventApi, pacsId, eventApiWrapper.eventAPIS, false));
            }

            if (searchApiWrapper != null) {
                details.setSearchApiLoaded(setBaseApiData(loadedPluginTypes, usedSearchApi, pacsId, searchApiWrapper.searchAPIS, true));
            }

            details.setForwardApiEnabled((String) pluginConfig.get("forwardApiEnabled"));

            if (forwardApiWrapper != null) {
                details.setForwardApiLoaded(setBaseApiData(loadedPluginTypes, usedForwardApi, pacsId, forwardApiWrapper.forwardAPIS, true));
            }

            details.setStorageApiEnabled((String) pluginConfig.get("storageApiEnabled"));

            if (storageApiWrapper != null) {
                details.setStorageApiLoaded(setBaseApiData(loadedPluginTypes, usedStorageApi, pacsId, storageApiWrapper.storageAPIS, true));
            }

            if (documentApiWrapper != null) {
                details.setDocumentApiLoaded(setBaseApiData(loadedPluginTypes, usedDocumentApi, pacsId, documentApiWrapper.documentAPIS, true));
            }

            allDetails.put(pacsId, details);
        });

        // This check runs only after every id has been processed, because loadedPluginTypes
        // collects types across all of them.
        for (String config : referencedPluginTypes) {
            Assert.isTrue(loadedPluginTypes.contains(config), "Missing plugin of type '" + config + "'");
        }

        // The per-id checks come after the type check, so a missing plugin type is reported before
        // any missing API.
        doDelayedDetailCheck(allDetails);

        // Lists the plugins that matched at least one storage id. Plugins that were loaded but
        // serve no storage are left out.
        if (log.isDebugEnabled()) {
            log.debug("Available storage IDs {}", getAvailablePacsIds());

            log.debug("Enabled Image APIs [{}]", usedImageApi.stream().map(api -> api.getClass().getName()).collect(Collectors.joining(",")));
            log.debug("Enabled Event APIs [{}]", usedEventApi.stream().map(api -> api.getClass().getName()).collect(Collectors.joining(",")));
            log.debug("Enabled Search APIs [{}]", usedSearchApi.stream().map(api -> api.getClass().getName()).collect(Collectors.joining(",")));
            log.debug("Enabled Forward APIs [{}]", usedForwardApi.stream().map(api -> api.getClass().getName()).collect(Collectors.joining(",")));
            log.debug("Enabled Storage APIs [{}]", usedStorageApi.stream().map(api -> api.getClass().getName()).collect(Collectors.joining(",")));
            log.debug("Enabled Document APIs [{}]", usedDocumentApi.stream().map(api -> api.getClass().getName()).collect(Collectors.joining(",")));
        }
    }

    /**
     * Holds one storage id's results until all ids are processed; Lombok generates isX getters for
     * the booleans and setters for every field.
     */
    @Getter
    @Setter
    static class DelayedCheckDetails {
        private boolean searchApiLoaded;
        private boolean imageApiLoaded;
        private boolean eventApiLoaded;
        private boolean forwardApiLoaded;
        private boolean storageApiLoaded;
        private boolean documentApiLoaded = false;
        private String eventApiEnabled;
        private String forwardApiEnabled;
        private String storageApiEnabled;

        public DelayedCheckDetails() {
            this.storageApiLoaded = false;
            this.forwardApiLoaded = false;
            this.eventApiLoaded = false;
            this.imageApiLoaded = false;
            this.searchApiLoaded = false;
            this.storageApiEnabled = Boolean.FALSE.toString();
            this.forwardApiEnabled = Boolean.FALSE.toString();
            this.eventApiEnabled = Boolean.FALSE.toString();
        }
    }

    /**
     * Rules for every storage id: a SearchAPI is always needed, and an ImageAPI or a DocumentAPI
     * must be present. Event, forward and storage APIs are needed only when their setting is true.
     * The first failure stops the check, and HashMap order decides which id is reported first.
     */
    private void doDelayedDetailCheck(Map<String, DelayedCheckDetails> allDetails) {
        for (Map.Entry<String, DelayedCheckDetails> entry : allDetails.entrySet()) {
            String id = entry.getKey();
            DelayedCheckDetails details = entry.getValue();
            Assert.isTrue(details.isSearchApiLoaded(), "SearchAPI is unavailable for storage '" + id + "'");
            Assert.isTrue(details.isImageApiLoaded() || details.isDocumentApiLoaded(), "Neither ImageAPI nor DocumentAPI are available for storage '" + id + "'");

            ensureLoadedIfExplicitlyEnabled("EventAPI", details.isEventApiLoaded(), "eventApiEnabled", details.getEventApiEnabled(), id);
            ensureLoadedIfExplicitlyEnabled("ForwardAPI", details.isForwardApiLoaded(), "forwardApiEnabled", details.getForwardApiEnabled(), id);
            ensureLoadedIfExplicitlyEnabled("StorageAPI", details.isStorageApiLoaded(), "storageApiEnabled", details.getStorageApiEnabled(), id);
        }
    }

    /**
     * Fails only when the value equals "true" ignoring case and the API is not loaded. For
     * example, "TRUE" with no plugin throws, while "yes" or null passes whether or not the API is
     * loaded.
     */
    private void ensureLoadedIfExplicitlyEnabled(String apiName, boolean isLoaded, String setting, String value, String id) {
        Assert.isTrue(!Boolean.TRUE.toString().equalsIgnoreCase(value) || isLoaded,
                "Storage '" + id + "' " +
                        " requires " + apiName + " (" + setting + "=true), however that API is unavailable");
    }

    /**
     * Returns each distinct "id" value once, in the iteration order of propertiesMap. A
     * configuration without an id adds null once.
     */
    @Override
    public Collection<String> getAvailablePacsIds() {
        Collection<String> availablePacsIds = new ArrayList<>();
        dataHolder.propertiesMap.values().forEach(p -> {
            if (!availablePacsIds.contains(p.getProperty("id"))) {
                availablePacsIds.add(p.getProperty("id"));
            }
        });
        return availablePacsIds;
    }

    @Override
    public PacsMetadata getPacsMetadata(String pacsId) {
        return null;
    }

    @Override
    public Collection<Study> findStudies(String storageId, SearchAPI.Query query, ExtraParameters extraParameters) {
        // Once validation passes with at least one storage id, searchApiWrapper is non-null,
        // because each id needs a loaded SearchAPI.
        return searchApiWrapper.findStudies(storageId, query, extraParameters);
    }

    @Override
    public InputStream getImageInputStream(String storageId, String studyUid, String seriesUid, String instanceUid, ExtraParameters extraParameters) throws IOException {
        // imageApiWrapper can be null when every storage relies on a DocumentAPI, since validation
        // needs only one of the two.
        return imageApiWrapper.getImageInputStream(storageId, studyUid, seriesUid, instanceUid, extraParameters);
    }

    @Override
    public Optional<Study> findStudy(String pacsId, String studyUid, ExtraParameters extraParameters) {
        return searchApiWrapper.findStudy(pacsId, studyUid, extraParameters);
    }

    @Override
    public Optional<Study> findStudy(String pacsId, String studyUid, Collection<Integer> fields, ExtraParameters extraParameters) {
        return searchApiWrapper.findStudy(pacsId, studyUid, fields, extraParameters);
    }

    @Override
    public Optional<Study> findStudyAttributes(String pacsId, String studyUid, ExtraParameters extraParameters) {
        return searchApiWrapper.findStudyAttributes(pacsId, studyUid, extraParameters);
    }

    @Override
    public Path getImagePath(String pacsId, String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        return imageApiWrapper.getImagePath(pacsId, studyUid, seriesUid, imageUid, extraParameters);
    }

    @Override
    public BasicFileAttributes getImageAttributes(String pacsId, String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) throws IOException {
        return imageApiWrapper.getImageAttributes(pacsId, studyUid, seriesUid, imageUid, extraParameters);
    }

    /**
     * The null check keeps this usable when no StorageAPI plugin was loaded; store itself does not
     * check.
     */
    public boolean isStorageApiEnabled(String pacsId) {
        return this.storageApiWrapper != null && this.storageApiWrapper.isApiEnabled(pacsId);
    }

    @Override
    public void store(String pacsId, InputStream imageInputStream, ExtraParameters extraParameters) {
        // Works only when a StorageAPI plugin was loaded; isStorageApiEnabled can be checked
        // first.
        storageApiWrapper.store(pacsId, imageInputStream, extraParameters);
    }

    @Override
    public void pushEvent(String pacsId, Event event, ExtraParameters extraParameters) {
        // Needs eventApiWrapper, which exists only when at least one EventAPI plugin was loaded;
        // isEventApiEnabled reports this.
        eventApiWrapper.pushEvent(pacsId, event, extraParameters);
    }

    public boolean isEventApiEnabled(String pacsId) {
        return eventApiWrapper != null && eventApiWrapper.isApiEnabled(pacsId);
    }

    @Override
    public String forward(String pacsId, String studyUid, String destAet, ExtraParameters extraParameters) {
        // The forward methods need forwardApiWrapper, which is non-null only when a ForwardAPI
        // plugin was loaded, whatever the forwardApiEnabled setting says.
        return forwardApiWrapper.forward(pacsId, studyUid, destAet, extraParameters);
    }

    @Override
    public String forward(String pacsId, String studyUid, String seriesUid, String destAet, ExtraParameters extraParameters) {
        return forwardApiWrapper.forward(pacsId, studyUid, seriesUid, destAet, extraParameters);
    }

    @Override
    public String forward(String pacsId, String studyUid, String seriesUid, String imageUid, String destAet, ExtraParameters extraParameters) {
        return forwardApiWrapper.forward(pacsId, studyUid, seriesUid, imageUid, destAet, extraParameters);
    }

    @Override
    public ForwardStatus getForwardStatus(String pacsId, String forwardId, ExtraParameters extraParameters) {
        return forwardApiWrapper.getForwardStatus(pacsId, forwardId, extraParameters);
    }

    @Override
    public List<ForwardDestination> getForwardDestinations(String pacsId, ExtraParameters extraParameters) {
        return forwardApiWrapper.getForwardDestinations(pacsId, extraParameters);
    }

    @Override
    public InputStream getDocumentInputStream(String storageId, String uid, ExtraParameters extraParameters) {
        // The document methods need documentApiWrapper, which is non-null only when a DocumentAPI
        // plugin was loaded.
        return documentApiWrapper.getDocumentInputStream(storageId, uid, extraParameters);
    }

    @Override
    public DocumentAPI.Thumbnail getDocumentThumbnail(String storageId, String uid, ExtraParameters extraParameters) {
        return documentApiWrapper.getDocumentThumbnail(storageId, uid, extraParameters);
    }

    @Override
    public String getContentType(String storageId, String uid, ExtraParameters extraParameters) {
        return documentApiWrapper.getContentType(storageId, uid, extraParameters);
    }

    @Override
    public Path getDocumentPath(String storageId, String uid, ExtraParameters extraParameters) {
        return documentApiWrapper.getDocumentPath(storageId, uid, extraParameters);
    }

    @Override
    @SneakyThrows
    public BasicFileAttributes getDocumentAttributes(String storageId, String uid, ExtraParameters extraParameters) {
        return documentApiWrapper.getDocumentAttributes(storageId, uid, extraParameters);
    }

    /**
     * Returns null when no EventAPI plugin was loaded.
     */
    public EventApiWrapper getEventApiWrapper() {
        return eventApiWrapper;
    }

    /**
     * configure clears and refills these lists on each call; the wrappers are built from them
     * afterwards.
     */
    static class DataHolder {
        Map<String, Properties> propertiesMap = new HashMap<>();
        List<ImageAPI> imageAPIS = new ArrayList<>();
        List<EventAPI> eventAPIS = new ArrayList<>();
        List<SearchAPI> searchAPIS = new ArrayList<>();
        List<ForwardAPI> forwardAPIS = new ArrayList<>();
        List<StorageAPI> storageAPIS = new ArrayList<>();
        List<DocumentAPI> documentAPIS = new ArrayList<>();
    }
}
