/*
 * Facade over the gateway SDK, in which most calls address a storage by an ID string, named pacsId
 * in the search methods. It covers study search and lookup, storing and pushing events, forwarding
 * with status checks, document and image retrieval, and boolean capability checks per storage.
 * Single-result lookups wrap their result in Optional. Methods that return an InputStream hand the
 * stream to the caller to close.
 */
package com.ellerel.meddream.api;

import com.ellerel.gateway.model.StudyResponse;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.gateway.sdk.dicom.model.ForwardStatus;
import com.ellerel.gateway.sdk.non.dicom.DocumentAPI;
import com.ellerel.meddream.aspect.DebugLog;
import com.ellerel.meddream.model.SearchResult;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import org.springframework.security.core.GrantedAuthority;

public interface GatewayWrapper {
    Collection<String> getAvailablePacsIds();

    /**
     * The findStudies overloads add, in turn, ExtraParameters and then the caller's granted
     * authorities. The query-only overload takes no storage ID at all.
     */
    @DebugLog
    Collection<StudyResponse> findStudies(String pacsId, SearchAPI.Query query);

    @DebugLog
    Collection<StudyResponse> findStudies(String pacsId, SearchAPI.Query query, ExtraParameters parameters);

    @DebugLog
    Collection<StudyResponse> findStudies(String pacsId, SearchAPI.Query query, ExtraParameters parameters, Collection<? extends GrantedAuthority> authorities);

    @DebugLog
    Collection<StudyResponse> findStudies(SearchAPI.Query query);

    /**
     * Unlike findStudies, searchStudies returns one SearchResult rather than a collection of
     * StudyResponse. This overload, unlike its pacsId variant, carries no DebugLog annotation.
     */
    SearchResult searchStudies(SearchAPI.Query query);

    @DebugLog
    SearchResult searchStudies(String pacsId, SearchAPI.Query query);

    @DebugLog
    Optional<StudyResponse> findStudy(SearchAPI.Query query);

    /**
     * additionalTags takes integer tag codes, whereas addConfiguredTags works with the SDK's Tags
     * type and tag names given as strings.
     */
    @DebugLog
    Optional<StudyResponse> findStudy(String pacsId, String studyUid, Collection<Integer> additionalTags);

    @DebugLog
    Optional<StudyResponse> findStudy(String pacsId, String studyUid, Collection<Integer> additionalTags, ExtraParameters parameters);

    @DebugLog
    Optional<StudyResponse> findStudyAttributes(String pacsId, String studyUid);

    boolean isStorageApiEnabled(String storageId);

    void store(String storageId, InputStream inputStream);

    void pushEvent(String storageId, Event event);

    /**
     * The three forward overloads target a whole study, one series or one instance, and each
     * returns a String. Progress is read through getForwardStatus, which takes a storage ID and a
     * task ID.
     */
    String forward(String storageId, String destinationName, String studyUid);

    String forward(String storageId, String destinationName, String studyUid, String seriesUid);

    String forward(String storageId, String destinationName, String studyUid, String seriesUid, String instanceUid);

    ForwardStatus getForwardStatus(String storageId, String taskId);

    boolean isSupportsPacsForward(String storageId);

    boolean isEventApiEnabled(String storageId);

    boolean isCacheStudyResponse(SearchAPI.Query query);

    @DebugLog
    Optional<StudyResponse> findDocument(String storageId, String documentUid);

    /**
     * The returned stream belongs to the caller, who must close it; the same holds for both
     * getImageInputStream overloads.
     */
    InputStream getDocumentContent(String storageId, String documentUid);

    DocumentAPI.Thumbnail getDocumentThumbnail(String storageId, String documentUid);

    Path getDocumentPath(String storageId, String documentUid);

    BasicFileAttributes getDocumentAttributes(String storageId, String documentUid);

    String getContentType(String storageId, String documentUid);

    InputStream getImageInputStream(String storageId, String studyUid, String seriesUid, String objectUid) throws IOException;

    InputStream getImageInputStream(String storageId, String studyUid, String seriesUid, String objectUid, ExtraParameters parameters) throws IOException;

    /**
     * Of the four image methods, getImagePath is the only one that declares no IOException.
     */
    Path getImagePath(String storageId, String studyUid, String seriesUid, String objectUid);

    BasicFileAttributes getImageAttributes(String storageId, String studyUid, String seriesUid, String objectUid) throws IOException;

    boolean isDirectIntegrationUsed(String storageId);

    void addConfiguredTags(Set<Tags> requestedTags, Set<String> configuredTags);

    boolean isNonDicomStorage(String storageId);

    boolean isStoragePeakStorage(String storageId);

	boolean isClearPrepareReceivedFile(String storageId);
}
