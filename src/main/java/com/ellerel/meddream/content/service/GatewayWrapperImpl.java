/*
 * Fronts the PACS gateway for searching studies, fetching documents and images, forwarding, and
 * pushing events. Each method that is not given ExtraParameters resolves them from the current
 * authentication token before calling the gateway. Studies from the gateway are wrapped in
 * StudyResponse together with their storage id. The findStudies results are also passed through
 * ContentFilter to drop what the user's roles do not allow. Image access goes through
 * ImageGatewayWrapper, and storage-type questions are answered from the configured PACS
 * properties. As a session listener and context-close listener, the class also broadcasts
 * session-end and shutdown events to storages with the event API enabled.
 */
package com.ellerel.meddream.content.service;

import com.ellerel.gateway.model.StudyResponse;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.gateway.sdk.dicom.model.ForwardStatus;
import com.ellerel.gateway.sdk.non.dicom.DocumentAPI;
import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.aspect.DebugLog;
import com.ellerel.meddream.aspect.ExecutionTimeLog;
import com.ellerel.meddream.cache.configuration.CacheProperties;
import com.ellerel.meddream.cache.configuration.PacsGatewayProperties;
import com.ellerel.meddream.cache.configuration.spi.EventApiWrapper;
import com.ellerel.meddream.cache.configuration.spi.GatewayImpl;
import com.ellerel.meddream.cache.service.ImageGatewayWrapper;
import com.ellerel.meddream.model.SearchResult;
import com.ellerel.meddream.model.property.PacsProperties;
import com.ellerel.meddream.model.resource.MessageResource;
import com.ellerel.meddream.util.AuthenticationTokenUtils;
import com.ellerel.meddream.util.RoleUtils;
import com.ellerel.trustedmessages.UserFriendlyException;

import jakarta.servlet.http.HttpSessionEvent;
import jakarta.servlet.http.HttpSessionListener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.lang.Nullable;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

/**
 * Delegates to the PACS gateway, first resolving the per-storage ExtraParameters from
 * AuthenticationTokenUtils. Only isEventApiEnabled, isStorageApiEnabled and the session end and
 * stop events check gatewayImpl for null; every other gateway call requires it to be present.
 */
@Service
public class GatewayWrapperImpl implements GatewayWrapper, HttpSessionListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(GatewayWrapperImpl.class);

    final PacsGatewayProperties pacsGatewayProperties;
    final ContentFilter contentFilter;
    final CacheProperties cacheProperties;
    /**
     * May be null when no gateway bean exists; see the null checks in pushEventToEventApis,
     * isEventApiEnabled and isStorageApiEnabled.
     */
    final GatewayImpl gatewayImpl;
    final ImageGatewayWrapper imageGatewayWrapper;

    public GatewayWrapperImpl(PacsGatewayProperties pacsGatewayProperties,
            ContentFilter contentFilter,
            CacheProperties cacheProperties,
            @Nullable GatewayImpl gatewayImpl,
            ImageGatewayWrapper imageGatewayWrapper) {
        this.pacsGatewayProperties = pacsGatewayProperties;
        this.contentFilter = contentFilter;
        this.cacheProperties = cacheProperties;
        this.gatewayImpl = gatewayImpl;
        this.imageGatewayWrapper = imageGatewayWrapper;
    }

    public Collection<String> getAvailablePacsIds() {
        // Dereferences gatewayImpl directly, so the event broadcast must test it for null before
        // reaching here.
        return gatewayImpl.getAvailablePacsIds();
    }

    @DebugLog
    public Collection<StudyResponse> findStudies(String storageId, SearchAPI.Query query) {
        ExtraParameters extraParameters = AuthenticationTokenUtils.getExtraParameters(storageId);

        // Each gateway Study is wrapped with the storage id it came from, so responses merged from
        // several PACS still know their origin.
        Collection<StudyResponse> studies = gatewayImpl.findStudies(storageId, query, extraParameters).stream()
                .map(study -> new StudyResponse(storageId, study))
                .toList();
        // Role filtering happens after wrapping, on the whole list for this storage.
        return contentFilter.filterFindStudiesResultByRoles(studies);
    }

    @DebugLog
    public Collection<StudyResponse> findStudies(String storageId, SearchAPI.Query query, ExtraParameters extraParameters) {
        // Same as the two-argument overload, but the caller's ExtraParameters replace the ones
        // resolved from the token.
        return contentFilter.filterFindStudiesResultByRoles(gatewayImpl
                .findStudies(storageId, query, extraParameters)
                .stream()
                .map(study -> new StudyResponse(storageId, study))
                .toList());
    }

    @Override
    @DebugLog
    public Collection<StudyResponse> findStudies(String storageId, SearchAPI.Query query, ExtraParameters extraParameters, Collection<? extends GrantedAuthority> authorities) {
        // Filters with the authorities passed in, through ContentFilter's two-argument overload,
        // rather than the one-argument filter the other overloads use.
        return contentFilter.filterFindStudiesResultByRoles(gatewayImpl
            .findStudies(storageId, query, extraParameters)
            .stream()
            .map(study -> new StudyResponse(storageId, study))
            .toList(), authorities);
    }

    @DebugLog
    public Collection<StudyResponse> findStudies(SearchAPI.Query query) {
        // Queries every available PACS in turn, each with its own token parameters, and flattens
        // the lists into one. There is no try/catch here, so an exception from any PACS ends the
        // whole call; searchStudies instead records the error and keeps going.
        Collection<StudyResponse> studyResponses = getAvailablePacsIds().stream()
                .map(pacsId -> {
                    ExtraParameters extraParameters = AuthenticationTokenUtils.getExtraParameters(pacsId);

                    return gatewayImpl.findStudies(pacsId, query, extraParameters).stream()
                            .map(study -> new StudyResponse(pacsId, study))
                            .toList();
                })
                .flatMap(Collection::stream)
                .toList();
        // Role filtering runs once over the merged list from all PACS.
        return contentFilter.filterFindStudiesResultByRoles(studyResponses);
    }

    @DebugLog
    public SearchResult searchStudies(SearchAPI.Query query) {
        // A null storage id makes the loop below skip no PACS on the storage-id test, so every
        // accessible PACS is searched.
        return searchStudies(null, query);
    }

    @DebugLog
    public SearchResult searchStudies(String storageId, SearchAPI.Query query) {
        List<String> accessibleStorageIds = RoleUtils.getAccessibleStorages();
        SearchResult searchResult = new SearchResult();
        // Two skip rules apply before querying. A non-empty storageId limits the search to that
        // PACS, and a non-empty accessible list limits it to those storages; an empty accessible
        // list means no access restriction. For example, with PACS A, B and C, storageId "B" and
        // accessible [A], B is skipped by the access check and the result has no studies and no
        // messages.
        for (String pacsId : getAvailablePacsIds()) {
            if (!StringUtils.isEmpty(storageId)
                    && !storageId.equals(pacsId)) {
                continue;
            }
            if (!accessibleStorageIds.isEmpty()
                    && !accessibleStorageIds.contains(pacsId)) {
                continue;
            }
            try {
                // The token parameters are resolved for each PACS the loop visits.
                ExtraParameters extraParameters = AuthenticationTokenUtils.getExtraParameters(pacsId);
                // Goes through the three-argument findStudies, so each PACS's results are
                // role-filtered before being appended.
                searchResult.getStudyResponses().addAll(findStudies(pacsId, query, extraParameters));
            } catch (UserFriendlyException e) {
                LOGGER.error(e.getMessage(), e);
                searchResult.getMessages().add(new MessageResource(pacsId, e.getCode(), MessageResource.MessageType.error, e.getRawMessage(), e.getMessageParameters()));
            } catch (Exception e) {
                // Any other failure gets a generic message without a code, and the exception
                // itself is only logged.
                String message = "PACS with id='" + pacsId + "' failed to load studies. Please contact system administrator.";
                LOGGER.error(message, e);
                searchResult.getMessages().add(new MessageResource(pacsId, null, MessageResource.MessageType.error, message));
            }
        }
        return searchResult;
    }

    @Override
    @DebugLog
    public Optional<StudyResponse> findStudy(SearchAPI.Query query) {
        // Searches all PACS and takes the first role-filtered match, in PACS iteration order.
        return this.findStudies(query).stream().findFirst();
    }

    @DebugLog
    public Optional<StudyResponse> findStudy(String storageId, String studyUid, Collection<Integer> fields) {
        ExtraParameters extraParameters = AuthenticationTokenUtils.getExtraParameters(storageId);

        Optional<Study> optionalStudy = gatewayImpl.findStudy(storageId, studyUid, fields, extraParameters);
        // Unlike findStudies, this lookup is not passed through ContentFilter.
        return optionalStudy.isPresent() ? Optional.of(new StudyResponse(storageId, optionalStudy.get())) : Optional.empty();
    }

    @Override
    @DebugLog
    @ExecutionTimeLog
    public Optional<StudyResponse> findStudy(String storageId, String studyUid, Collection<Integer> fields, ExtraParameters extraParams) {
        ExtraParameters extraParameters = AuthenticationTokenUtils.getExtraParameters(storageId);
        // Caller parameters are merged into a clone of the token parameters rather than into the
        // object returned for the token. A null extraParams leaves the token parameters as they
        // are.
        if (extraParams != null) {
            extraParameters = extraParameters.clone();
            extraParameters.addParameters(extraParams);
        }

        Optional<Study> optionalStudy = gatewayImpl.findStudy(storageId, studyUid, fields, extraParameters);
        return optionalStudy.isPresent() ? Optional.of(new StudyResponse(storageId, optionalStudy.get())) : Optional.empty();
    }

    @DebugLog
    public Optional<StudyResponse> findStudyAttributes(String storageId, String studyUid) {
        ExtraParameters extraParameters = AuthenticationTokenUtils.getExtraParameters(storageId);

        Optional<Study> optionalStudy = gatewayImpl.findStudyAttributes(storageId, studyUid, extraParameters);
        return optionalStudy.isPresent() ? Optional.of(new StudyResponse(storageId, optionalStudy.get())) : Optional.empty();
    }

    public void store(String id, InputStream imageInputStream) {
        ExtraParameters extraParameters = AuthenticationTokenUtils.getExtraParameters(id);

        gatewayImpl.store(id, imageInputStream, extraParameters);
    }

    @Override
    public void pushEvent(String storageId, Event event) {
        ExtraParameters extraParameters = AuthenticationTokenUtils.getExtraParameters(storageId);

        gatewayImpl.pushEvent(storageId, event, extraParameters);
    }

    /**
     * An ended HTTP session (timeout or logout) reaches every storage whose event API is enabled,
     * with the session's id, so the plugins drop what they keep for it.
     */
    @Override
    public void sessionDestroyed(HttpSessionEvent se) {
        // The session id is carried as the event payload.
        pushEventToEventApis(new Event(Event.EventType.HTTP_SESSION_DESTROY, se.getSession().getId()));
    }

    @EventListener(ContextClosedEvent.class)
    public void shutdown() {
        // Runs when the Spring context closes, with no payload, for each storage that has the
        // event API enabled.
        pushEventToEventApis(new Event(Event.EventType.SHUTDOWN, null));
    }

    private void pushEventToEventApis(Event event) {
        // This check must come first, because getAvailablePacsIds dereferences gatewayImpl.
        if (gatewayImpl != null) {
            // Each pushEvent resolves token parameters for that storage on its own.
            getAvailablePacsIds().stream().filter(this::isEventApiEnabled).forEach(storageId -> pushEvent(storageId, event));
        }
    }

    public String forward(String storageId, String studyUid, String destAet) {
        ExtraParameters extraParameters = AuthenticationTokenUtils.getExtraParameters(storageId);

        return gatewayImpl.forward(storageId, studyUid, destAet, extraParameters);
    }

    public String forward(String storageId, String studyUid, String seriesUid, String destAet) {
        ExtraParameters extraParameters = AuthenticationTokenUtils.getExtraParameters(storageId);

        return gatewayImpl.forward(storageId, studyUid, seriesUid, destAet, extraParameters);
    }

    public String forward(String storageId, String studyUid, String seriesUid, String imageUid, String destAet) {
        ExtraParameters extraParameters = AuthenticationTokenUtils.getExtraParameters(storageId);

        return gatewayImpl.forward(storageId, studyUid, seriesUid, imageUid, destAet, extraParameters);
    }

    public ForwardStatus getForwardStatus(String storageId, String forwardId) {
        ExtraParameters extraParameters = AuthenticationTokenUtils.getExtraParameters(storageId);

        return gatewayImpl.getForwardStatus(storageId, forwardId, extraParameters);
    }

    public boolean isSupportsPacsForward(String storageId) {
        // Uses the first configuration whose id matches. A null forwardApiEnabled counts as false
        // through Boolean.TRUE.equals, as does a missing configuration.
        Optional<PacsProperties> pacsProperties = pacsGatewayProperties.getConfigurations().stream().filter(p -> storageId.equals(p.getId())).findFirst();
        return pacsProperties.isPresent() && Boolean.TRUE.equals(pacsProperties.get().getForwardApiEnabled());
    }

    @Override
    public boolean isEventApiEnabled(String storageId) {
        return gatewayImpl != null && gatewayImpl.isEventApiEnabled(storageId);
    }

    public boolean isStorageApiEnabled(String storageId) {
        return gatewayImpl != null && gatewayImpl.isStorageApiEnabled(storageId);
    }

    public boolean isCacheStudyResponse(SearchAPI.Query query) {
        // A query filtering on the study path is never cached, whatever the cache setting is. A
        // null query skips this test.
        if (query != null
                && query.getFilters().containsKey(Tags.PATH_TO_STUDY.getTag())) {
            return false;
        }

        // Caching is on only for a positive lifetime. For example, 0 gives false, and 60 with no
        // path filter gives true.
        return cacheProperties.getPgwStudyResponseSec() > 0;
    }

    @DebugLog
    public Optional<StudyResponse> findDocument(String storageId, String folderUid) {
        ExtraParameters extraParameters = AuthenticationTokenUtils.getExtraParameters(storageId);

        // Looks up the document folder through the gateway's three-argument findStudy, which takes
        // no field list, and wraps it like a study.
        Optional<Study> optionalStudy = gatewayImpl.findStudy(storageId, folderUid, extraParameters);
        return optionalStudy.isPresent() ? Optional.of(new StudyResponse(storageId, optionalStudy.get())) : Optional.empty();
    }

    public InputStream getDocumentContent(String storageId, String uid) {
        ExtraParameters extraParameters = AuthenticationTokenUtils.getExtraParameters(storageId);

        return gatewayImpl.getDocumentInputStream(storageId, uid, extraParameters);
    }

    public DocumentAPI.Thumbnail getDocumentThumbnail(String storageId, String uid) {
        ExtraParameters extraParameters = AuthenticationTokenUtils.getExtraParameters(storageId);

        return gatewayImpl.getDocumentThumbnail(storageId, uid, extraParameters);
    }

    public String getContentType(String storageId, String uid) {
        ExtraParameters extraParameters = AuthenticationTokenUtils.getExtraParameters(storageId);
        return gatewayImpl.getContentType(storageId, uid, extraParameters);
    }

    public Path getDocumentPath(String storageId, String uid) {
        ExtraParameters extraParameters = AuthenticationTokenUtils.getExtraParameters(storageId);

        return gatewayImpl.getDocumentPath(storageId, uid, extraParameters);
    }

    public BasicFileAttributes getDocumentAttributes(String storageId, String uid) {
        ExtraParameters extraParameters = AuthenticationTokenUtils.getExtraParameters(storageId);

        return gatewayImpl.getDocumentAttributes(storageId, uid, extraParameters);
    }

    @Override
    public InputStream getImageInputStream(String storageId, String studyUid, String seriesUid, String instanceUid) throws IOException {
        // This overload resolves token parameters, while the five-argument one below uses the
        // caller's parameters as given.
        return imageGatewayWrapper.getImageInputStream(storageId, studyUid, seriesUid, instanceUid, AuthenticationTokenUtils.getExtraParameters(storageId));
    }

    public InputStream getImageInputStream(String storageId, String studyUid, String seriesUid, String instanceUid, ExtraParameters extraParameters) throws IOException {
        return imageGatewayWrapper.getImageInputStream(storageId, studyUid, seriesUid, instanceUid, extraParameters);
    }

    public Path getImagePath(String id, String studyUid, String seriesUid, String imageUid) {
        return imageGatewayWrapper.getImagePath(id, studyUid, seriesUid, imageUid, AuthenticationTokenUtils.getExtraParameters(id));
    }

    public BasicFileAttributes getImageAttributes(String id, String studyUid, String seriesUid, String imageUid) throws IOException {
        return imageGatewayWrapper.getImageAttributes(id, studyUid, seriesUid, imageUid, AuthenticationTokenUtils.getExtraParameters(id));
    }

    @Override
    public boolean isDirectIntegrationUsed(String storageId) {
        return imageGatewayWrapper.isDirectIntegrationUsed(storageId);
    }

    @Override
    public boolean isClearPrepareReceivedFile(String storageId) {
        return imageGatewayWrapper.isClearPrepareReceivedFile(storageId);
    }

    public void addConfiguredTags(Set<Tags> fields, Set<String> guiFieldsToReturn) {
        // Adds to the caller's set in place, so fields must be mutable. Names that
        // getTagsByApiName maps to null are skipped silently.
        guiFieldsToReturn.forEach(fieldName -> {
            Tags tag = Tags.getTagsByApiName(fieldName);
            if (tag != null) {
                fields.add(tag);
            }
        });
    }

    public boolean isNonDicomStorage(String storageId) {
        // Assert.notNull throws IllegalArgumentException with this message for a null id.
        Assert.notNull(storageId, "Storage id can't be null");

        // Takes the first configuration with this id, and is false when none matches.
        Optional<PacsProperties> pacsProperties = pacsGatewayProperties.getConfigurations().stream().filter(p -> storageId.equals(p.getId())).findFirst();
        return pacsProperties.isPresent() && isNonDicomStorageType(pacsProperties.get().getType());
    }

    public static boolean isNonDicomStorageType(String storageType) {
        // Case-insensitive match against the two non-DICOM type names; a null type gives false.
        return "Synapse-Non-Dicom".equalsIgnoreCase(storageType) || "Filesystem-Non-Dicom".equalsIgnoreCase(storageType);
    }

    public boolean isStoragePeakStorage(String storageId) {
        // Uses anyMatch over all configurations, so any entry with this id and that type, compared
        // ignoring case, makes it true.
        return pacsGatewayProperties.getConfigurations().stream()
                .anyMatch(p -> storageId.equals(p.getId()) && "storagepeak".equalsIgnoreCase(p.getType()));
    }

    public EventApiWrapper getEventApiWrapper() {
        return gatewayImpl.getEventApiWrapper();
    }
}
