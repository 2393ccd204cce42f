package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.JsonResultMapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.Request;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.RequestBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.UploadableData;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.UploadableMultipartData;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs STOW requests to upload DICOM files received in a {@link #store} method.
 */
public class Stow {
    /**
     * The study placeholder takes the first argument of buildPostRequest. The multi-file upload
     * passes an empty string for it.
     */
    public static final String ACTION = "/studies/{study}";
    private static final Logger LOG = LoggerFactory.getLogger(Stow.class);

    private final RequestBuilder requestBuilder;
    private final String storageId;
    private final JsonResultMapper jsonMapper;

    public Stow(RequestBuilder requestBuilder, PluginConfiguration configuration, JsonResultMapper jsonMapper) {
        this.requestBuilder = requestBuilder;
        this.storageId = configuration.getId();
        this.jsonMapper = jsonMapper;
    }

    /**
     * Uploads DICOM file received in the POST request to a Stow repository.
     *
     * @param dicomInputStream Stream data of the DICOM file to be sent to the endpoint.
     */
    public void store(InputStream dicomInputStream) {
        Instant startTime = Instant.now();
        if (LOG.isDebugEnabled()) {
            LOG.debug("store started for storageId={}", CommonUtils.getDump(storageId));
        }

        // The study UID used in the request comes from the uploaded data, so it must be readable
        // before the request is built.
        UploadableData toBeUploaded = new UploadableData(dicomInputStream);

        // Try-with-resources closes the request even when mapping the response fails.
        try (
                Request request = requestBuilder.buildPostRequest(
                        toBeUploaded.getStudyUid(), "", "", "", toBeUploaded.buildRequestBody(), toBeUploaded.buildContentType())
        ) {
            // Warnings in a successful response are only logged and never fail the upload.
            Map<String, AttributeElement> details = jsonMapper.mapSuccessResponse(request, JsonResultMapper.DICOM_ATTRIBUTES_MAP);
            logWarningsIfPresent(details);
        } catch (IOException e) {
            // IOException is wrapped so callers see only DicomWebPluginException. Runtime
            // exceptions pass through unwrapped here.
            throw new DicomWebPluginException("Upload failed", e);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("store finished for storageId={}, studyUid={}, done in {} ms",
                    CommonUtils.getDump(storageId), toBeUploaded.getStudyUid(), Duration.between(startTime, Instant.now()).toMillis());
        }
    }

    /**
     * Uploads multiple DICOM files to a Stow repository.
     *
     * @param files A collection of paths to DICOM files. Only files from the same DICOM study should be included.
     */
    public void store(Collection<Path> files) {
        Instant startTime = Instant.now();
        if (LOG.isDebugEnabled()) {
            LOG.debug("store files={} started for storageId={}", files.size(), CommonUtils.getDump(storageId));
        }

        UploadableMultipartData toBeUploaded = new UploadableMultipartData(files);

        // The body is supplied as a writer callback, so the files are read while the request is
        // sent rather than loaded up front.
        try (
                Request request = requestBuilder.buildPostRequest(
                        "", "", "", "", toBeUploaded::writeTo, toBeUploaded.contentType())
        ) {
            Map<String, AttributeElement> details = jsonMapper.mapSuccessResponse(request, JsonResultMapper.DICOM_ATTRIBUTES_MAP);
            logWarningsIfPresent(details);
        } catch (Exception e) {
            throw new DicomWebPluginException("Upload failed", e);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("store finished for storageId={}, studies={} done in {} ms",
                    CommonUtils.getDump(storageId), files, Duration.between(startTime, Instant.now()).toMillis());
        }
    }

    /**
     * Inspects the server's response and logs its warning reason if there is one.
     * Any errors are only logged too.
     *
     * @param response The server's response as mapped by {@link JsonResultMapper}, may be null.
     */
    void logWarningsIfPresent(Map<String, AttributeElement> response) {
        if (response == null) {
            return;
        }
        // Any exception from an unexpected response shape, such as a failed cast or a missing key,
        // is caught. The upload still counts as completed.
        try {
            // Referenced SOP Sequence
            AttributeElement referencedSopSequence = response.get("00081199");
            if (referencedSopSequence == null) {
                return;
            }
            // Unchecked cast: the sequence value is expected to be a map keyed by tag, each entry
            // holding a "Value" list.
            Map<String, Map<String, Object>> container = (Map<String, Map<String, Object>>) referencedSopSequence.getValueAsObject();
            if (container == null) {
                return;
            }
            // Warning Reason
            Map<String, Object> warningReasonObj = container.get("00081196");
            if (warningReasonObj == null) {
                return;
            }
            List<Integer> values = (List<Integer>) warningReasonObj.get("Value");
            if (values.isEmpty()) {
                return;
            }
            Integer warningObj = values.get(0);

            // Formats as four uppercase hex digits, e.g. 45056 becomes "B000" and 7 becomes
            // "0007".
            String warningCode = String.format("%04X", warningObj);
            if (LOG.isWarnEnabled()) {
                LOG.warn("Storage {}: upload completed with a Warning {}H ({})", CommonUtils.getDump(storageId), warningCode, warningObj);
            }
        } catch (Exception e) {
            LOG.info("Unexpected structure of the server response, can't examine for warnings", e);
        }
    }
}
