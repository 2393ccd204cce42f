package com.ellerel.pacs.gateway.plugin.aws.healthimaging.helpers;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.exceptions.StudyListFilterException;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import software.amazon.awssdk.auth.credentials.DefaultCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.medicalimaging.MedicalImagingClient;
import software.amazon.awssdk.services.medicalimaging.model.GetImageSetMetadataRequest;
import software.amazon.awssdk.services.medicalimaging.model.Operator;
import software.amazon.awssdk.services.medicalimaging.model.SearchByAttributeValue;
import software.amazon.awssdk.services.medicalimaging.model.SearchCriteria;
import software.amazon.awssdk.services.medicalimaging.model.SearchFilter;
import software.amazon.awssdk.services.medicalimaging.model.SearchImageSetsRequest;

public class AwsHelper {
    private AwsHelper() {
    }

    /**
     * Creates a new instance of the MedicalImagingClient.
     * <p>
     * This method is responsible for creating a new MedicalImagingClient instance with the specified region
     * and the default credentials provider. It returns the created MedicalImagingClient instance.
     *
     * @param region the AWS region to be used
     * @return a new instance of the MedicalImagingClient
     */
    public static MedicalImagingClient createMedicalImagingClient(Region region) {
        return MedicalImagingClient.builder()
                .region(region)
                .credentialsProvider(DefaultCredentialsProvider.builder().build())
                .build();
    }

    /**
     * Prepares the search criteria for AWS HealthImaging based on the given filter parameters.
     * AWS doesn't support multiple search filters, so a {@link StudyListFilterException} is thrown
     * when more than one filter is given.
     *
     * @param filters the filter parameters
     * @return search criteria
     */
    public static SearchCriteria prepareSearchCriteria(Map<Tags, Object> filters) {
        SearchCriteria.Builder builder = SearchCriteria.builder();

        List<SearchFilter> searchFilters = prepareSearchFilters(filters);
        if (!searchFilters.isEmpty()) {
            if (searchFilters.size() > 1) {
                throw new StudyListFilterException("Multiple search filters are not supported.", searchFilters);
            }
            builder.filters(searchFilters);
        }
        return builder.build();
    }

    /**
     * Prepares the search filters for AWS HealthImaging based on the given filter parameters.
     *
     * @param filters the filter parameters
     * @return a list of search filters
     */
    private static List<SearchFilter> prepareSearchFilters(Map<Tags, Object> filters) {
        List<SearchFilter> searchFilters = new ArrayList<>();
        addDateFilter(searchFilters, filters);
        addPatientIdFilter(searchFilters, filters);
        addAccessionNumberFilter(searchFilters, filters);
        addStudyIdFilter(searchFilters, filters);
        addStudyInstanceUidFilter(searchFilters, filters);
        return searchFilters;
    }

    private static void addDateFilter(List<SearchFilter> searchFilters, Map<Tags, Object> filters) {
        if (filters.containsKey(Tags.STUDY_DATE)) {
            String dateFilter = ((String) filters.get(Tags.STUDY_DATE)).trim();
            if (dateFilter.contains("-")) {
                String fromPart = dateFilter.substring(0, dateFilter.indexOf("-"));
                String toPart = dateFilter.substring(dateFilter.indexOf("-") + 1);
                String dateFrom = fromPart.isBlank() ? LocalDate.EPOCH.format(DateTimeFormatter.ofPattern("")) : fromPart;
                String dateTo = toPart.isBlank() ? LocalDate.now().format(DateTimeFormatter.ofPattern("")) : toPart;

                searchFilters.add(SearchFilter.builder()
                        .operator(Operator.BETWEEN)
                        .values(
                                SearchByAttributeValue.builder().dicomStudyDateAndTime(d -> d.dicomStudyDate(dateFrom).dicomStudyTime("")).build(),
                                SearchByAttributeValue.builder().dicomStudyDateAndTime(d -> d.dicomStudyDate(dateTo).dicomStudyTime("")).build()
                        ).build());
            }
            else if (!dateFilter.isBlank()) {
                searchFilters.add(SearchFilter.builder()
                        .operator(Operator.BETWEEN)
                        .values(
                                SearchByAttributeValue.builder().dicomStudyDateAndTime(d -> d.dicomStudyDate(dateFilter).dicomStudyTime("")).build(),
                                SearchByAttributeValue.builder().dicomStudyDateAndTime(d -> d.dicomStudyDate(dateFilter).dicomStudyTime("")).build()
                        ).build());
            }
        }
    }

    private static void addPatientIdFilter(List<SearchFilter> searchFilters, Map<Tags, Object> filters) {
        if (filters.containsKey(Tags.PATIENT_ID)) {
            String filterValue = ((String) filters.get(Tags.PATIENT_ID)).trim();
            if (!filterValue.isBlank()) {
                searchFilters.add(SearchFilter.builder()
                        .operator(Operator.EQUAL)
                        .values(
                                SearchByAttributeValue.builder().dicomPatientId(filterValue).build()
                        ).build());
            }
        }
    }

    private static void addAccessionNumberFilter(List<SearchFilter> searchFilters, Map<Tags, Object> filters) {
        if (filters.containsKey(Tags.ACCESSION_NUMBER)) {
            String filterValue = ((String) filters.get(Tags.ACCESSION_NUMBER)).trim();
            if (!filterValue.isBlank()) {
                searchFilters.add(SearchFilter.builder()
                        .operator(Operator.EQUAL)
                        .values(
                                SearchByAttributeValue.builder().dicomAccessionNumber(filterValue).build()
                        ).build());
            }
        }
    }

    private static void addStudyIdFilter(List<SearchFilter> searchFilters, Map<Tags, Object> filters) {
        if (filters.containsKey(Tags.STUDY_ID)) {
            String filterValue = ((String) filters.get(Tags.STUDY_ID)).trim();
            if (!filterValue.isBlank()) {
                searchFilters.add(SearchFilter.builder()
                        .operator(Operator.EQUAL)
                        .values(
                                SearchByAttributeValue.builder().dicomStudyId(filterValue).build()
                        ).build());
            }
        }
    }

    private static void addStudyInstanceUidFilter(List<SearchFilter> searchFilters, Map<Tags, Object> filters) {
        if (filters.containsKey(Tags.STUDY_INSTANCE_UID)) {
            String filterValue = ((String) filters.get(Tags.STUDY_INSTANCE_UID)).trim();
            if (!filterValue.isBlank()) {
                searchFilters.add(SearchFilter.builder()
                        .operator(Operator.EQUAL)
                        .values(
                                SearchByAttributeValue.builder().dicomStudyInstanceUID(filterValue).build()
                        ).build());
            }
        }
    }

    /**
     * Creates a search request for AWS HealthImaging with the specified search criteria and datastore ID.
     *
     * @param searchCriteria the search criteria for the search request
     * @param datastoreId    the datastore ID for the search request
     * @return a new search request
     */
    public static SearchImageSetsRequest createSearchRequest(SearchCriteria searchCriteria, String datastoreId) {
        return SearchImageSetsRequest.builder()
                .datastoreId(datastoreId)
                .searchCriteria(searchCriteria)
                .maxResults(50)
                .build();
    }

    /**
     * Create a GetImageSetMetadataRequest Object
     *
     * @param datastoreId datastore id
     * @param imageSetId  image set id
     * @return GetImageSetMetadataRequest object
     */
    public static GetImageSetMetadataRequest createGetImageSetMetadataRequest(String datastoreId, String imageSetId) {
        return GetImageSetMetadataRequest.builder()
                .datastoreId(datastoreId)
                .imageSetId(imageSetId)
                .build();
    }
}
