package com.ellerel.pacs.gateway.plugin.amazon.s3.study.collectors;

import com.ellerel.gateway.sdk.common.model.Study;

import java.util.List;

/**
 * Implementations turn the raw text returned by a study service into gateway model objects. Each
 * method parses the response it is given, so the same response may be parsed once per call.
 */
public interface Collector {
    /**
     * Collects the study structure from the response.
     *
     * @param response The response containing the study details.
     * @return The collected Study object.
     */
    Study collectStructure(String response);

    /**
     * Collects a list of studies from the response.
     *
     * @param response The response containing the studies.
     * @return The list of collected Study objects.
     */
    List<Study> collectList(String response);

    /**
     * Retrieves a list of image URLs from the provided response containing study data.
     *
     * @param response The response containing study data.
     * @return A list of {@link ImageUrl} objects containing image URLs.
     */
    List<ImageUrl> getImagesUrls(String response);

    /**
     * Represents a record of an image URL with associated metadata for accessing the image.
     *
     * @param studyUid        Identifies the study associated with the image.
     * @param seriesUid       Identifies the series within the study.
     * @param imageUid        The unique identifier of the image.
     * @param url             The URL where the image can be accessed.
     * @param needBearerToken Indicates whether a bearer token is required to access the image.
     */
    record ImageUrl(String studyUid, String seriesUid, String imageUid, String url, boolean needBearerToken) {
    }

}
