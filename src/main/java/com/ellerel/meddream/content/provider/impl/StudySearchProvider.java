/*
 * Serves study search results for one session and filter, reading them from a JSON cache file
 * while it is fresh and otherwise querying the gateway. getContent checks the cache without a
 * lock, then takes a lock named by storage id and three filter tags and checks again before
 * querying. refreshSearchFromPacs skips the cache check but takes the same lock. Cached JSON is
 * rebuilt into Study, Series and Image objects whose attributes are keyed by numeric tag strings.
 * Gateway results are stored only when the query has no path-to-study filter and the configured
 * response lifetime is positive.
 */
package com.ellerel.meddream.content.provider.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.gateway.model.StudyResponse;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Element;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.cache.configuration.CacheProperties;
import com.ellerel.meddream.cache.service.CacheKeyGenerator;
import com.ellerel.meddream.cache.storage.filesystem.StudySearchStorage;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.util.AuthenticationTokenUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.stereotype.Service;

@Service
public class StudySearchProvider extends BaseContentProvider<Collection<StudyResponse>, StudySearchProvider.Parameter> {

    /**
     * Key of the attribute map at every level (study, series, image) of the cached JSON.
     */
    public final static String ATTRIBUTES = "attributes";

    private ObjectMapper objectMapper = new ObjectMapper();

    private final CacheProperties cacheProperties;
    private final StudySearchStorage studySearchStorage;
    private final GatewayWrapper gatewayWrapper;

    public StudySearchProvider(CachePreparationProperties cachePreparationProperties, CacheProperties cacheProperties,
                               StudySearchStorage studySearchStorage, GatewayWrapper gatewayWrapper, CacheStorage cacheStorage, DicomDataCacheWrapper dicomDataCache, CacheKeyGenerator cacheKeyGenerator) {
        super(cachePreparationProperties, cacheStorage, dicomDataCache, cacheKeyGenerator);
        this.cacheProperties = cacheProperties;
        this.studySearchStorage = studySearchStorage;
        this.gatewayWrapper = gatewayWrapper;
    }

    @Override
    public Collection<StudyResponse> getContent(Parameter parameter) throws Exception {
        Collection<StudyResponse> result;
        // The cache file is identified by the current session id plus the search filter, so each
        // session keeps its own cached results.
        CacheFile cacheFile = new CacheFile(AuthenticationTokenUtils.getSessionId(), parameter.studySearchFilter);
        // Check cache with no locks
        if (this.studySearchStorage.isFetchFromCache(cacheFile, this.cacheProperties.getPgwStudyResponseSec())) {
            result = this.fetchFromFile(this.studySearchStorage.getCacheFile(cacheFile));
        } else {
            // Cache miss. Lock and get data.
            Lock lock = this.cacheStorage.lock(parameter.getLockKey());
            try {
                // double check with locks
                if (this.studySearchStorage.isFetchFromCache(cacheFile, this.cacheProperties.getPgwStudyResponseSec())) {
                    // another thread has already stored this data; read it from the cache file
                    result = this.fetchFromFile(this.studySearchStorage.getCacheFile(cacheFile));
                } else {
                    // Any result stored by refreshFromPacs is what a later caller holding the same
                    // lock finds in the second check.
                    result = this.refreshFromPacs(parameter);
                }
            } finally {
                // Released in finally so a failing gateway query does not leave the key locked.
                lock.unlock();
            }
        }
        return result;
    }

    /**
     * Forces a gateway query even when a fresh cache file exists. It holds the same lock as a
     * getContent miss, so the two do not query together for one key, and the new result is stored
     * whenever isAllowedToCache allows it.
     */
    public Collection<StudyResponse> refreshSearchFromPacs(Parameter parameter) throws Exception {
        Collection<StudyResponse> result;
        // Lock and query the PACS regardless of the cache
        Lock lock = this.cacheStorage.lock(parameter.getLockKey());
        try {
            result = this.refreshFromPacs(parameter);
        } finally {
            lock.unlock();
        }
        return result;
    }

    /**
     * Expects a JSON array of objects with "pacsId" and "study". Each study holds "attributes" and
     * "series", and each series holds "attributes" and "images". These lists are iterated without
     * null checks, so an absent one throws NullPointerException.
     */
    Collection<StudyResponse> fetchFromFile(File file) throws IOException {
        Collection<StudyResponse> ret = new ArrayList<>();

        List<LinkedHashMap> list = this.objectMapper.readValue(file, new TypeReference<List<LinkedHashMap>>() {
        });
        for (LinkedHashMap map : list) {
            LinkedHashMap studyMap = (LinkedHashMap) map.get("study");
            // The Study starts empty and is filled from the attribute map and the series that
            // follow.
            StudyResponse studyResponse = new StudyResponse((String) map.get("pacsId"), new Study());
            setAttributes((Map<String, Object>) studyMap.get(ATTRIBUTES), studyResponse.getStudy());
            List<Map> seriesMaps = (List<Map>) studyMap.get("series");
            for (Map seriesMap : seriesMaps) {
                Series series = new Series();
                setAttributes((Map<String, Object>) seriesMap.get(ATTRIBUTES), series);
                studyResponse.getStudy().addSeries(series);
                List<Map> imageMaps = (List<Map>) seriesMap.get("images");
                for (Map imageMap : imageMaps) {
                    Image image = new Image();
                    setAttributes((Map<String, Object>) imageMap.get(ATTRIBUTES), image);
                    series.addImage(image);
                }
            }
            ret.add(studyResponse);
        }
        return ret;
    }

    /**
     * Caching needs both conditions. With a lifetime of 0 seconds nothing is stored, and a query
     * that filters on PATH_TO_STUDY is never stored, whatever the lifetime.
     */
    boolean isAllowedToCache(SearchAPI.Query query) {
        Map<Integer, Object> filters = query.getFilters();
        return !filters.containsKey(Tags.PATH_TO_STUDY.getTag()) &&
                this.cacheProperties.getPgwStudyResponseSec() > 0;
    }

    /**
     * JSON object keys are strings, so each key is parsed back into an Integer tag. A non-numeric
     * key throws NumberFormatException.
     */
    private static void setAttributes(Map<String, Object> source, Element target) {
        source.entrySet().stream().forEach(e ->
                target.setAttribute(Integer.valueOf(e.getKey()), e.getValue())
        );
    }

    /**
     * Callers hold the lock for the parameter's key. The gateway receives the storage id, the
     * query, the extra parameters and the caller's authorities.
     */
    private Collection<StudyResponse> refreshFromPacs(Parameter parameter) throws Exception {
        Collection<StudyResponse> result = this.gatewayWrapper.findStudies(parameter.studySearchFilter.getStorageId(), parameter.studySearchFilter.getQuery(), parameter.extraParameters, parameter.authorities);
        if (this.isAllowedToCache(parameter.studySearchFilter.getQuery())) {
            this.studySearchStorage.storeToCache(result, parameter.studySearchFilter, AuthenticationTokenUtils.getSessionId());
        }
        return result;
    }

    /**
     * Bundles the search filter with the per-request gateway options and the authorities passed to
     * the gateway.
     */
    public record Parameter(CacheFile.StudySearchFilter studySearchFilter, ExtraParameters extraParameters,
                            Collection<? extends GrantedAuthority> authorities) {
        public String getLockKey() {
            // A filter that is absent yields null from the map, which concatenates as "null". For
            // example, storage "s1" with only study UID "1.2" gives "s1_1.2_null_null".
            return studySearchFilter.getStorageId() + "_"
                    + studySearchFilter.getQuery().getFilters().get(Tags.STUDY_INSTANCE_UID.getTag()) + "_" +
                    studySearchFilter.getQuery().getFilters().get(Tags.PATIENT_ID.getTag()) + "_" +
                    studySearchFilter.getQuery().getFilters().get(Tags.ACCESSION_NUMBER.getTag());
        }
    }

}
