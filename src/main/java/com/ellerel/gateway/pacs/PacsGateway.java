package com.ellerel.gateway.pacs;

import com.ellerel.gateway.model.StudyResponse;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.PacsGatewayMethodNotImplementedException;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.gateway.sdk.dicom.model.ForwardDestination;
import com.ellerel.gateway.sdk.dicom.model.ForwardStatus;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Interface that must be implemented when making PACS gateway. Provides methods to support instance retrieval from PACS storage.
 * Methods return Study and metadata issued by PACS according to the arguments.
 * <p>
 * Default implementations throw PacsGatewayMethodNotImplementedException -
 * implement only required methods, PacsGatewayMethodNotImplementedException indicates that called method is not implemented in gateway.
 * </p>
 */
public interface PacsGateway {

    /**
     * Returns all PACS IDs supported by PACS gateway.
     *
     * @return all PACS IDs supported by PACS gateway.
     */

    Collection<String> getAvailablePacsIds();

    /**
     * Returns PACS metadata (manufacturer, version, ...)
     *
     * @param pacsId PACS ID.
     * @return PACS metadata.
     */

    PacsMetadata getPacsMetadata(String pacsId);

    /**
     * Returns Studies with PACS ID issued by PACS from all PACS storages according to the query.
     *
     * @param query           query.
     * @param extraParameters extra parameters object that may contain external system specific extra parameters (e.g. special headers)
     * @return Studies with PACS ID issued by PACS according to the query
     */

    default Collection<StudyResponse> findStudies(SearchAPI.Query query, ExtraParameters extraParameters) {
        // Queries every PACS ID from getAvailablePacsIds one after another and tags each study
        // with the PACS it came from. The result is a flat, unmodifiable list in the iteration
        // order of getAvailablePacsIds. With no PACS IDs the list is empty. The same study held by
        // two PACS appears twice, once per PACS ID. An exception from any one PACS ends the whole
        // call, so no partial results are returned.
        return getAvailablePacsIds().stream()
                .map(pacsId -> findStudies(pacsId, query, extraParameters).stream()
                        .map(study -> new StudyResponse(pacsId, study))
                        .toList()).flatMap(Collection::stream)
                .toList();
    }

    /**
     * Returns Study issued by PACS with pacsId according to the query.
     *
     * @param pacsId          PACS ID.
     * @param query           query (filter object).
     * @param extraParameters extra parameters object that may contain external system specific extra parameters (e.g. special headers)
     * @return Study issued by PACS with pacsId according to the query.
     */

    Collection<Study> findStudies(String pacsId, SearchAPI.Query query, ExtraParameters extraParameters);

    /**
     * Returns Study with PACS ID issued by PACS from all PACS storages according to the query.
     *
     * @param query           query.
     * @param extraParameters extra parameters object that may contain external system specific extra parameters (e.g. special headers)
     * @return Study with PACS ID issued by PACS according to the query
     */

    default Optional<StudyResponse> findStudy(SearchAPI.Query query, ExtraParameters extraParameters) {
        // Every PACS is queried in full before the first entry is taken, so this costs as much as
        // findStudies. Which study is returned depends only on the order of getAvailablePacsIds
        // and of each PACS result. An empty Optional means no PACS matched.
        return findStudies(query, extraParameters).stream().findFirst();
    }

    /**
     * Returns Study issued by PACS with pacsId according to the query.
     *
     * @param pacsId             PACS ID.
     * @param studyInstanceUid   study instance UID.
     * @param extraParameters    extra parameters object that may contain external system specific extra parameters (e.g. special headers)
     * @return Study issued by PACS with pacsId according to the query.
     */

    default Optional<Study> findStudy(String pacsId, String studyInstanceUid, ExtraParameters extraParameters) {
        // Passes an empty field list, so the query carries only the study UID filter and requests
        // no specific fields.
        return findStudy(pacsId, studyInstanceUid,
                Collections.emptyList(), extraParameters);
    }

    /**
     * Returns Study issued by PACS with pacsId according to the query.
     *
     * @param pacsId             PACS ID.
     * @param studyInstanceUid   study instance UID.
     * @param fields             fields to request.
     * @param extraParameters    extra parameters object that may contain external system specific extra parameters (e.g. special headers)
     * @return first Study issued by PACS with pacsId matching the study instance UID.
     */

    default Optional<Study> findStudy(String pacsId, String studyInstanceUid,
                                      Collection<Integer> fields,
                                      ExtraParameters extraParameters) {
        // Starts a builder already filtered by study UID and adds each requested field in
        // iteration order. collect ignores the return value of withField, so withField must change
        // the builder in place. The combiner does nothing, which holds only because
        // fields.stream() is sequential and builders are never merged. A null fields collection
        // throws NullPointerException. Any matches after the first are discarded.
        return findStudies(pacsId, fields.stream()
                .collect(() -> new SearchAPI.Query.Builder()
                                .withFilter(Tags.STUDY_INSTANCE_UID, studyInstanceUid),
                        SearchAPI.Query.Builder::withField,
                        (a, b) -> {
                        }).build(), extraParameters).stream().findFirst();
    }

    /**
     * Returns Study with all attribute values except pixel data (tag group 7FE0) that is issued by PACS identified by pacsId with requested studyInstanceUid.
     *
     * @param pacsId             PACS ID.
     * @param studyInstanceUid   study instance UID.
     * @param extraParameters    extra parameters object that may contain external system specific extra parameters (e.g. special headers)
     * @return Study object with all attribute values except pixel data (tag group 7FE0) that is issued by PACS identified by pacsId with requested studyInstanceUid.
     */

    default Optional<Study> findStudyAttributes(String pacsId, String studyInstanceUid, ExtraParameters extraParameters) {
        // Unlike findStudy, this has no default built on findStudies, so a gateway that implements
        // only findStudies still throws here.
        throw new PacsGatewayMethodNotImplementedException("findStudyAttributes not implemented");
    }

    /**
     * Returns InputStream with instance issued by PACS with pacsId according to the seriesUid and instance UID.
     *
     * @param pacsId          PACS ID.
     * @param studyUid        Study UID
     * @param seriesUid       Series UID
     * @param instanceUid     Instance UID
     * @param extraParameters extra parameters object that may contain external system specific extra parameters (e.g. special headers)
     * @return InputStream with instance issued by PACS with pacsId according to the seriesUid and instance UID.
     */

    InputStream getImageInputStream(String pacsId, String studyUid, String seriesUid, String instanceUid, ExtraParameters extraParameters) throws IOException;

    /**
     * Returns Path to image.
     *
     * @param pacsId          PACS ID.
     * @param studyUid        Study UID
     * @param seriesUid       Series UID
     * @param imageUid        Instance UID
     * @param extraParameters extra parameters object that may contain external system specific extra parameters (e.g. special headers)
     * @return Path pointing to image
     */

    default Path getImagePath(String pacsId, String studyUid, String seriesUid, String imageUid,
                              ExtraParameters extraParameters) {
        // getImageInputStream is abstract and always implemented, whereas this may throw.
        throw new PacsGatewayMethodNotImplementedException("getImagePath with extra parameters not implemented");
    }

    /**
     * Returns file attributes of the instance identified by the same UIDs as getImagePath. It is
     * not implemented by default. Unlike getImagePath it declares IOException, so overrides may
     * throw it directly.
     */
    default BasicFileAttributes getImageAttributes(String pacsId, String studyUid, String seriesUid, String instanceUid,
                                                   ExtraParameters extraParameters) throws IOException {
        throw new PacsGatewayMethodNotImplementedException("getImageAttributes with extra parameters not implemented");
    }

    /**
     * Stores instance issued by PACS with pacsId.
     *
     * @param pacsId                     PACS ID.
     * @param instanceInputStream instance input stream.
     * @param extraParameters            extra parameters object that may contain external system specific extra parameters (e.g. special headers)
     */

    default void store(String pacsId, InputStream instanceInputStream, ExtraParameters extraParameters) {
        // The default throws without reading or closing instanceInputStream, so the caller still
        // owns the stream.
        throw new PacsGatewayMethodNotImplementedException("store with extra parameters not implemented");
    }

    /**
     * Push event to PACS with pacsID.
     *
     * @param pacsId          PACS ID.
     * @param event           event.
     * @param extraParameters extra parameters object that may contain external system specific extra parameters (e.g. special headers)
     */
    default void pushEvent(String pacsId, Event event, ExtraParameters extraParameters) {
        throw new PacsGatewayMethodNotImplementedException("pushEvent not implemented");
    }

    /**
     * Forward operation. Forward study issued by PACS with pacsId to destination Application Entity. Requests forwarding from a PACS.
     *
     * @param pacsId                  PACS ID.
     * @param studyUid                study UID.
     * @param destinationApplicationEntity destination Application Entity.
     * @param extraParameters         extra parameters object that may contain external system specific extra parameters (e.g. special headers)
     * @return PACS forward operation ID.
     */

    default String forward(String pacsId, String studyUid,
                           String destinationApplicationEntity,
                           ExtraParameters extraParameters) {
        // The three forward overloads narrow the scope from study to series to instance. Each
        // returns an operation ID that getForwardStatus takes together with the pacsId. Every
        // overload throws until it is overridden separately.
        throw new PacsGatewayMethodNotImplementedException("forward not implemented");
    }

    /**
     * Forward operation. Forward series issued by PACS with pacsId to destination Application Entity. Requests forwarding from a PACS.
     *
     * @param pacsId                  PACS ID.
     * @param studyUid                study UID.
     * @param seriesUid               series UID.
     * @param destinationApplicationEntity destination Application Entity.
     * @param extraParameters         extra parameters object that may contain external system specific extra parameters (e.g. special headers)
     * @return PACS forward operation ID.
     */

    default String forward(String pacsId, String studyUid, String seriesUid,
                           String destinationApplicationEntity,
                           ExtraParameters extraParameters) {
        throw new PacsGatewayMethodNotImplementedException("forward not implemented");
    }

    /**
     * Forward operation. Forward instance issued by PACS with pacsId to destination Application Entity. Requests forwarding from a PACS.
     *
     * @param pacsId                  PACS ID.
     * @param studyUid                study UID.
     * @param seriesUid               series UID.
     * @param imageUid                instance UID.
     * @param destinationApplicationEntity destination Application Entity.
     * @param extraParameters         extra parameters object that may contain external system specific extra parameters (e.g. special headers)
     * @return PACS forward operation ID.
     */

    default String forward(String pacsId, String studyUid, String seriesUid,
                           String imageUid, String destinationApplicationEntity,
                           ExtraParameters extraParameters) {
        throw new PacsGatewayMethodNotImplementedException("forward not implemented");
    }

    /**
     * Get PACS forward operation status.
     *
     * @param pacsId          PACS ID.
     * @param operationId     operation ID.
     * @param extraParameters extra parameters object that may contain external system specific extra parameters (e.g. special headers)
     * @return forward operation status
     */

    default ForwardStatus getForwardStatus(String pacsId, String operationId,
                                           ExtraParameters extraParameters) {
        // Takes an operation ID returned by one of the forward overloads. By default it throws
        // even when forward is implemented.
        throw new PacsGatewayMethodNotImplementedException("getForwardStatus not implemented");
    }

    /**
     * Get PACS forward destinations.
     *
     * @param pacsId          PACS ID.
     * @param extraParameters extra parameters object that may contain external system specific extra parameters (e.g. special headers)
     * @return List of all possible forward destinations
     */

    default List<ForwardDestination> getForwardDestinations(String pacsId,
                                                                             ExtraParameters extraParameters) {
        throw new PacsGatewayMethodNotImplementedException("getForwardDestinations not implemented");
    }

}
