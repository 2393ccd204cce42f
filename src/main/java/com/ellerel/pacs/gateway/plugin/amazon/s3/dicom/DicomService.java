/*
 * Returns the local cache path of a DICOM instance, downloading it first when it is absent from
 * the cache or when the client reports that cached files need refreshing. A download needs the
 * instance's URL from ImageInfoMapper; if none is mapped, the study service maps the whole study
 * under a lock and the lookup is repeated. Download failures and cache write failures both surface
 * as AmazonS3PluginException. Availability checks go to a separate client, and any error there is
 * reduced to null.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.dicom;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.amazon.s3.exception.AmazonS3PluginException;
import com.ellerel.pacs.gateway.plugin.amazon.s3.study.StudyService;
import com.ellerel.pacs.gateway.plugin.amazon.s3.util.ImageInfoMapper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DicomService {
    private static final Logger LOG = LoggerFactory.getLogger(DicomService.class);

    private final Lock lock = new ReentrantLock();

    @Getter
    private final DicomClient dicomClient;

    private final InstanceAvailabilityClient instanceAvailabilityClient;
    private final DicomCache dicomCache;

    @Getter
    private final StudyService studyService;

    public DicomService(DicomClient dicomClient, InstanceAvailabilityClient instanceAvailabilityClient, DicomCache dicomCache, StudyService studyService) {
        this.dicomClient = dicomClient;
        this.instanceAvailabilityClient = instanceAvailabilityClient;
        this.dicomCache = dicomCache;
        this.studyService = studyService;
    }

    public Path getDicomPath(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        // A cached file is served as is unless the client says it needs an update, in which case
        // it is fetched again and re-added to the cache.
        if (dicomCache.exists(studyUid, seriesUid, imageUid)) {
            if (dicomClient.isDicomNeedUpdate()) {
                prepareDicom(studyUid, seriesUid, imageUid, extraParameters);
            }
        } else {
            prepareDicom(studyUid, seriesUid, imageUid, extraParameters);
        }

        return dicomCache.getPath(studyUid, seriesUid, imageUid);
    }

    private void prepareDicom(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        Path dicom;

        try {
            ImageInfoMapper.ImageInfo imageInfo = ImageInfoMapper.get(studyUid, seriesUid, imageUid);

            // This first lookup runs without the lock, so instances whose URL is already mapped
            // never wait on it.
            if (imageInfo == null || imageInfo.dicomUrl() == null || imageInfo.dicomUrl().isEmpty()) {
                imageInfo = prepareUrlMappings(studyUid, seriesUid, imageUid, extraParameters);
            }

            dicom = dicomClient.getDicom(imageInfo, extraParameters);
        } catch (Exception e) {
            throw new AmazonS3PluginException("Failed to get DICOM from service", e);
        }

        try {
            dicomCache.add(dicom, studyUid, seriesUid, imageUid);
        } catch (IOException e) {
            throw new AmazonS3PluginException("Failed to store a dicom file to cache", e);
        }
    }

    private ImageInfoMapper.ImageInfo prepareUrlMappings(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        /*
        if mapped urls do not exist, prepare them by calling studyService.mapUrlsOfInstances
        , which will update ImageInfoMapper cache

        Synchronization needed to avoid multiple calls of studyService.mapUrlsOfInstances and overriding mapped urls.
        */
        try {
            lock.lock();

            // Re-reading after taking the lock makes the guard work: a thread that waited finds
            // the URL the previous holder mapped and returns it without calling the study service.
            ImageInfoMapper.ImageInfo imageInfo = ImageInfoMapper.get(studyUid, seriesUid, imageUid);

            if (imageInfo == null || imageInfo.dicomUrl() == null || imageInfo.dicomUrl().isEmpty()) {
                studyService.mapUrlsOfInstances(studyUid, extraParameters);

                imageInfo = ImageInfoMapper.get(studyUid, seriesUid, imageUid);

                // There is no retry; a URL still missing after one mapping pass is reported with
                // the mapper key built from the three UIDs.
                if (imageInfo == null || imageInfo.dicomUrl() == null || imageInfo.dicomUrl().isEmpty()) {
                    throw new AmazonS3PluginException(String.format("Missing mapped url by %s", ImageInfoMapper.getKey(studyUid, seriesUid, imageUid)));
                }
            }

            return imageInfo;
        } finally {
            lock.unlock();
        }
    }

    public InputStream checkInstanceAvailable(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        try {
            return instanceAvailabilityClient.checkInstanceAvailable(studyUid, seriesUid, imageUid, extraParameters);
        } catch (Exception e) {
            //Note: a failed request is only logged and null is returned
            LOG.error("Failed to check instance availability. Instance: {}/{}/{}. Extra parameters: {}",
                    studyUid, seriesUid, imageUid, extraParameters, e);
        }

        return null;
    }
}
