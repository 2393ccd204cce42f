/*
 * Derives an alternate-ID URI for each DICOM object of one study and stores it, along with a list
 * of frame numbers, on the destination image. For each dataset, addCustomTags first rejects
 * objects whose VOI LUT is incomplete. It then tries the pixel data BulkDataURI, trimmed of a
 * prefix and extended by a suffix, and falls back to filling a URI template with URL-encoded UIDs.
 * Counters shared across calls record the outcome for each object, and logStatistics summarises
 * them.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.AttributeConverter;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.AttributesUtils;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlternateIdSource {

    private static final Logger LOG = LoggerFactory.getLogger(AlternateIdSource.class);

    /**
     * Leading text stripped from the BulkDataURI; an empty value disables stripping, and suffix is
     * appended the same way.
     */
    private final String prefix;
    private final String suffix;
    /**
     * Pattern whose {study}, {series} and {image} placeholders are replaced with URL-encoded UIDs.
     */
    private final String template;
    private final String studyUid;
    private final String defaultEncoding;
    private final AttributeConverter converter;

    /**
     * Outcome counters accumulate across every addCustomTags call on this instance and are read
     * only by logStatistics. numTotal counts each object that passes the configuration check,
     * including those rejected for their VOI LUT.
     */
    private int numTotal = 0;
    private int numAdded = 0;
    private int numMissingAttribute = 0;
    private int numMissingValue = 0;
    private int numPrefixMismatch = 0;
    private int numEncodingErrors = 0;
    private int numVoiLutErrors = 0;

    public AlternateIdSource(String prefixToRemove, String suffixToAppend, String template, String studyUid,
                             String defaultEncoding) {
        this.prefix = prefixToRemove;
        this.suffix = suffixToAppend;
        this.template = template;
        this.studyUid = studyUid;
        this.defaultEncoding = defaultEncoding;
        this.converter = new AttributeConverter(studyUid, -1);
    }

    public boolean addCustomTags(Map<String, AttributeElement> dataset, Image dstImage) {
        // With no prefix, suffix or template configured, the feature is off: nothing is counted or
        // set, and false is returned.
        if (CommonUtils.isEmpty(prefix) && CommonUtils.isEmpty(suffix) && CommonUtils.isEmpty(template)) {
            return false;
        }

        numTotal++;
        // An incomplete VOI LUT blocks the URI and frame list entirely, and this is the only path
        // that returns true.
        if (hasBadVoiLut(dataset)) {
            return true;
        }

        // Bulk data takes precedence; the template is tried only when no BulkDataURI-based URI was
        // set, such as when pixel data is absent or neither prefix nor suffix is configured.
        boolean success = addUriFromBulkData(dataset, dstImage);
        if (!success) {
            success = addUriFromTemplate(dataset, dstImage);
        }
        // Frame IDs are written only alongside a URI.
        if (success) {
            addFrames(dataset, dstImage);
        }
        return false;
    }

    public void logStatistics() {
        // Logs only when at least one counted object did not receive a URI.
        if (LOG.isInfoEnabled() && numTotal > 0 && numAdded < numTotal) {
            LOG.info("Added alternateID URIs to {} object(s) out of {} in study {} " +
                    "(details: attribute {}, value {}, prefix {}, encoding {}, voilut {})",
                    numAdded, numTotal, studyUid, numMissingAttribute, numMissingValue,
                    numPrefixMismatch, numEncodingErrors, numVoiLutErrors);
        }
    }

    private boolean hasBadVoiLut(Map<String, AttributeElement> dataset) {
        AttributeConverter.VoiLutStatus status = converter.checkVoiLutPresence(dataset);
        // A missing VOI LUT container is acceptable; only a container lacking its descriptor,
        // explanation or data counts as bad.
        if (status.containerPresent() &&
                (!status.descriptorPresent() || !status.explanationPresent() || !status.dataPresent())) {
            numVoiLutErrors++;
            if (LOG.isDebugEnabled()) {
                LOG.debug("Not adding alternateID URI due to incomplete VOI LUT (descriptor: {}, explanation: {}, data: {}), in {}",
                        status.descriptorPresent(), status.explanationPresent(), status.dataPresent(), getUidsForLog(dataset));
            }
            return true;
        }
        return false;
    }

    private boolean addUriFromBulkData(Map<String, AttributeElement> dataset, Image dstImage) {
        if (CommonUtils.isEmpty(prefix) && CommonUtils.isEmpty(suffix)) {
            return false;
        }
        String url = getBulkDataUri(dataset);
        if (url == null) {
            return false;
        }
        // Example: prefix "base/" and URI "base/x/y" leave "x/y", and suffix ".dcm" then gives
        // "x/y.dcm". A URI not starting with the prefix is counted and warned about but kept
        // whole, and the object still counts as added.
        if (!CommonUtils.isEmpty(prefix)) {
            if (url.length() >= prefix.length() && url.startsWith(prefix)) {
                url = url.substring(prefix.length());
            } else {
                numPrefixMismatch++;
                if (LOG.isWarnEnabled()) {
                    LOG.warn("7fe00010 has BulkDataURI '{}' that does not start with configured prefix '{}', in {}",
                            url, prefix, getUidsForLog(dataset));
                }
            }
        }
        if (!CommonUtils.isEmpty(suffix)) {
            url += suffix;
        }

        dstImage.setAttribute(Tags.HI_ALTERNATE_ID_URI, url);
        numAdded++;
        return true;
    }

    private boolean addUriFromTemplate(Map<String, AttributeElement> dataset, Image dstImage) {
        if (CommonUtils.isEmpty(template)) {
            return false;
        }
        String seriesUid = getSeriesUid(dataset);
        String imageUid = getImageUid(dataset);

        String studyUidUrlSafe;
        String seriesUidUrlSafe;
        String imageUidUrlSafe;
        try {
            studyUidUrlSafe = URLEncoder.encode(studyUid, defaultEncoding);
            seriesUidUrlSafe = URLEncoder.encode(seriesUid, defaultEncoding);
            imageUidUrlSafe = URLEncoder.encode(imageUid, defaultEncoding);
        } catch (Exception e) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("URL encoding failed for study={}, series={}, image={}",
                        CommonUtils.getDump(studyUid), CommonUtils.getDump(seriesUid), CommonUtils.getDump(imageUid), e);
            }
            numEncodingErrors++;
            return false;
        }

        // {study} is always substituted, while {series} and {image} stay literal when their
        // encoded UID is empty. Example: "studies/{study}/series/{series}" with study 1.2 and
        // series 1.2.3 yields "studies/1.2/series/1.2.3", since URLEncoder leaves digits and dots
        // unchanged.
        String url = template.replace("{study}", studyUidUrlSafe);
        if (!seriesUidUrlSafe.isEmpty()) {
            url = url.replace("{series}", seriesUidUrlSafe);
        }
        if(!imageUidUrlSafe.isEmpty()) {
            url = url.replace("{image}", imageUidUrlSafe);
        }

        dstImage.setAttribute(Tags.HI_ALTERNATE_ID_URI, url);
        numAdded++;
        return true;
    }

    private void addFrames(Map<String, AttributeElement> dataset, Image dstImage) {
        int numFrames = AttributesUtils.getElementValueAsInteger(dataset, Tags.NUMBER_OF_FRAMES.getTagHexString());
        // A count below 1 is treated as a single frame, so the list always has at least one entry;
        // 3 frames give "1", "2", "3".
        if (numFrames < 1) {
            numFrames = 1;
        }
        List<String> allFrames = new ArrayList<>(numFrames);
        for (int i = 1; i <= numFrames; i++) {
            allFrames.add(String.valueOf(i));
        }
        dstImage.setAttribute(Tags.HI_IMAGE_FRAME_ID, allFrames);
    }

    private static String getSeriesUid(Map<String, AttributeElement> dataset) {
        // DICOM Series Instance UID (0020,000E).
        return AttributesUtils.getElementValueAsString(dataset, "0020000E");
    }

    private static String getImageUid(Map<String, AttributeElement> dataset) {
        // DICOM SOP Instance UID (0008,0018).
        return AttributesUtils.getElementValueAsString(dataset, "00080018");
    }

    private String getBulkDataUri(Map<String, AttributeElement> dataset) {
        // Pixel Data (7FE0,0010). An absent attribute is counted without logging, and a
        // BulkDataURI that is null, not a String or empty is counted as a missing value and
        // debug-logged. Null is returned in every case except a non-empty String.
        AttributeElement pixelDataRef = dataset.get("7FE00010");
        if (pixelDataRef == null) {
            numMissingAttribute++;
        } else {
            Object bulkDataUri = pixelDataRef.getBulkDataURI();
            if (bulkDataUri == null) {
                numMissingValue++;
                logProblem(" null", dataset);
            } else if (bulkDataUri instanceof String uri) {
                if (!CommonUtils.isEmpty(uri)) {
                    return uri;
                }
                numMissingValue++;
                logProblem(" with empty value", dataset);
            } else {
                numMissingValue++;
                logProblem(" of " + bulkDataUri.getClass().getSimpleName() + " instead of String", dataset);
            }
        }
        return null;
    }

    private void logProblem(String problem, Map<String, AttributeElement> datasetWithUids) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("7fe00010 has BulkDataURI{}, in {}", problem, getUidsForLog(datasetWithUids));
        }
    }

    private String getUidsForLog(Map<String, AttributeElement> dataset) {
        // Joins the study, series and image UIDs with slashes to give log messages their context.
        return studyUid + "/" + getSeriesUid(dataset) + "/" + getImageUid(dataset);
    }

}
