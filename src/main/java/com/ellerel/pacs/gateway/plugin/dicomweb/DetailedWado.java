/*
 * Builds a Study model for one study UID from the per-instance DICOM JSON attributes returned by a
 * DICOMweb endpoint. findStudyAttributes validates the UID, then fetchInstances gets the list of
 * instance attribute maps, and formatStudyAttributesFromImages groups those instances into series
 * and images. fetchInstances either reads a study-metadata cache file, downloading it first when
 * it is missing, or maps the JSON response directly. Each instance map becomes an Image, and
 * sequences are converted recursively into lists of tag-keyed maps. When any alternate-ID setting
 * is present, the transfer syntax is blanked for instances whose VOI LUT data is incomplete.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.JsonResultMapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.QueryParamsBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.Request;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.RequestBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.AttributeConverter;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.AttributesUtils;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieves detailed attributes of instances,
 * intended to provide detailed search capability into instance levels of attributes.
 */
class DetailedWado extends WadoCommon {

    private static final Logger LOG = LoggerFactory.getLogger(DetailedWado.class);

    /**
     * True when at least one of the three alternate-ID settings is non-empty. It switches on the
     * VOI LUT check that can blank an instance's transfer syntax.
     */
    private final boolean isAlternateIdConfigured;

    public DetailedWado(RequestBuilder requestBuilder, PluginConfiguration configuration, FileSystemWrapper filesystem) {
        super(requestBuilder, configuration, filesystem);
        // Computed once from the configuration given to the constructor. A single non-empty
        // setting among the three is enough.
        this.isAlternateIdConfigured = !CommonUtils.isEmpty(configuration.getAlternateIdPrefixToRemove())
                || !CommonUtils.isEmpty(configuration.getAlternateIdSuffixToAppend())
                || !CommonUtils.isEmpty(configuration.getAlternateIdURITemplate());
    }

    /**
     * Returns empty only when the endpoint yields no instances, since the study is created on the
     * first instance. A UID that isBadUid rejects throws DicomWebPluginException before any
     * request is built.
     */
    Optional<Study> findStudyAttributes(final String uid, final ExtraParameters extraParameters) {
        Instant startTime = Instant.now();
        if (LOG.isDebugEnabled()) {
            LOG.debug("findStudyAttributes started for storageId={}, studyUid={}", CommonUtils.getDump(configuration.getId()), uid);
        }
        if (CommonUtils.isBadUid(uid)) {
            if (LOG.isErrorEnabled()) {
                LOG.error("Invalid studyUid {} for storageId={}", CommonUtils.getDump(uid), CommonUtils.getDump(configuration.getId()));
            }
            throw new DicomWebPluginException("Invalid study UID");
        }

        // Every instance of the study comes from one request with no series or instance path,
        // using page 0 query parameters.
        LinkedList<LinkedHashMap<String, AttributeElement>> instances = fetchInstances(uid, extraParameters);

        // The instance maps are changed in place here, because their tags are remapped during
        // formatting.
        Study study = formatStudyAttributesFromImages(uid, instances);

        if (LOG.isDebugEnabled()) {
            LOG.debug("findStudyAttributes finished for storageId={}, studyUid={}, {} object(s) in study, done in {} ms",
                    CommonUtils.getDump(configuration.getId()),
                    uid,
                    instances.size(),
                    Duration.between(startTime, Instant.now()).toMillis());
        }
        // A null study means the instance list was empty.
        if (study != null) {
            return Optional.of(study);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Both branches send the same study-level request. With caching, the page-0 cache writer
     * downloads into a temporary file and moves it to the target only after the download returns,
     * so a download that throws never reaches moveToTarget. The result is then always parsed from
     * the target path, even when it was already cached.
     */
    private LinkedList<LinkedHashMap<String, AttributeElement>> fetchInstances(final String uid, ExtraParameters extraParameters) {
        Instant startTime = Instant.now();
        Path cacheDir = this.cache.getCacheDirectory(this.cache.getSessionSubdir(extraParameters));
        // Caching needs both a resolved cache directory, which may depend on the session in
        // extraParameters, and isCacheStudyMeta. Without both, nothing is written to disk.
        if (cacheDir != null && this.configuration.isCacheStudyMeta()) {
            // cache is enabled
            CacheWriter cw = new StudyMetaCacheWriter(this.filesystem, this.cache, cacheDir, startTime, CommonUtils.getDump(this.configuration.getId()), uid)
                    .withPageIndex(0);

            if (!cw.isCached()) {
                Path tmpPath = cw.createTemporaryFile();

                // Try-with-resources closes the request after the download, including when it
                // fails.
                try (Request request = this.requestBuilder.buildRequest(uid, "", "", QueryParamsBuilder.getQueryParamsForRequest(this.configuration, Collections.emptyMap(), Collections.emptyMap(), 0, 0))) {
                    cw.downloadIntoTemporaryFile(request, tmpPath);
                    cw.moveToTarget();
                }
            }

            // load local file
            LinkedList<LinkedHashMap<String, AttributeElement>> result = parseCachedMetadata(cw.getTargetPath());

            if (LOG.isDebugEnabled()) {
                LOG.debug("fetchInstances for storageId={} studyUid={} page #0 finished in {} ms",
                        CommonUtils.getDump(this.configuration.getId()),
                        uid,
                        Duration.between(startTime, Instant.now()).toMillis());
            }

            return result;
        } else {
            // Without caching, the response is mapped straight into the attribute-map list.
            try (Request request = this.requestBuilder.buildRequest(uid, "", "", QueryParamsBuilder.getQueryParamsForRequest(this.configuration, Collections.emptyMap(), Collections.emptyMap(), 0, 0))) {
                return this.getJsonMapper().mapSuccessResponse(request, JsonResultMapper.DICOM_ATTRIBUTES_LIST);
            }
        }
    }

    /**
     * Walks the instances in response order, and the index feeds the converter's log context. Each
     * Image goes into an existing Series when its series UID was already seen, otherwise into a
     * new Series. For example, series UIDs A, A, B give two series holding two images and one
     * image.
     */
    private Study formatStudyAttributesFromImages(final String uid, final List<LinkedHashMap<String, AttributeElement>> dataset) {
        Study study = null;
        String seriesInstanceHex = Tags.SERIES_INSTANCE_UID.getTagHexString();
        String imageInstanceHex = Tags.SOP_INSTANCE_UID.getTagHexString();

        for (int index = 0; index < dataset.size(); index++) {
            AttributeConverter converter = new AttributeConverter(uid, index);
            LinkedHashMap<String, AttributeElement> attributes = dataset.get(index);

            // Tags are remapped before any UID or attribute is read from the same map below.
            remapTagNumbers(attributes, uid, index);

            // The study is created lazily, so an empty dataset leaves it null.
            if (study == null) {
                study = new Study(uid);

                study.setAttribute(Tags.STUDY_INSTANCE_UID, uid);
            }

            boolean canAddTransferSyntax = true;
            if (this.isAlternateIdConfigured) {
                // with alternate IDs, the transfer syntax is kept only when the VOI LUT is absent or complete
                AttributeConverter.VoiLutStatus status = converter.checkVoiLutPresence(attributes);
                // Examples: with no VOI LUT container the value is true. A container holding a
                // descriptor and data but no explanation gives false, so the transfer syntax is
                // blanked.
                canAddTransferSyntax = !status.containerPresent() || status.descriptorPresent() && status.explanationPresent() && status.dataPresent();
            }

            String imageUid = AttributesUtils.getElementValueAsString(attributes, imageInstanceHex);
            Image image = new Image(imageUid);

            setInstanceAttributes(image, attributes, converter, canAddTransferSyntax);

            String seriesUid = AttributesUtils.getElementValueAsString(attributes, seriesInstanceHex);

            // Series identity is the raw series UID string. Instances without one share whatever
            // key getElementValueAsString returns.
            if (study.hasSeries(seriesUid)) {
                addImageToSeries(image, study.getSeries(seriesUid), uid);
            } else {
                Series series = new Series(seriesUid);

                // The study attribute is overwritten on each new series, so it ends up holding the
                // UID of the last new series found.
                study.setAttribute(Tags.SERIES_INSTANCE_UID, seriesUid);

                addImageToSeries(image, series, uid);

                study.addSeries(series);
            }
        }

        return study;
    }

    /**
     * Returns the first element of a list as a String, or null for a non-list or an empty list. It
     * is only used to log the replaced transfer syntax.
     */
    private String getFirstListItem(Object o) {
        String ts = null;
        if (o instanceof List<?> tsObj) {
            if (!tsObj.isEmpty()) {
                ts = (String) tsObj.get(0);
            }
        }
        return ts;
    }

    /**
     * Copies every entry of the instance map into the Image, keyed by the integer tag parsed from
     * the hex key. SQ elements go through collectSequence, and all others go through
     * converter.convert with an empty log path.
     */
    private void setInstanceAttributes(
            Image image,
            LinkedHashMap<String, AttributeElement> attributes,
            AttributeConverter converter,
            boolean canAddTransferSyntax) {

        for (Map.Entry<String, AttributeElement> entry : attributes.entrySet()) {
            AttributeElement el = entry.getValue();
            String tagHex = entry.getKey();
            // Parsing through Long lets keys above 7FFFFFFF parse, where Integer.parseInt would
            // throw. For example, "FFFEE000" gives 4294893568 as a long and -73728 after intValue.
            int tag = Long.valueOf(tagHex, 16).intValue();
            String vr = el.getVR();

            if ("SQ".equals(vr)) {
                image.setAttribute(tag, collectSequence(el.getRawValue(), tagHex, converter));
            } else {
                Object converted = converter.convert(tagHex, vr, el, "");

                // Only the transfer syntax tag is affected, and only when the VOI LUT check
                // failed. It is checked after conversion so the original value can still be
                // logged.
                if (tag == Tags.TRANSFER_SYNTAX_UID.getTag() && !canAddTransferSyntax) {
                    if (LOG.isDebugEnabled()) {
                        String ts = getFirstListItem(converted);
                        LOG.debug("Overriding transfer syntax {} due to incomplete VOI LUT in response #{} for {}",
                                CommonUtils.getDump(ts), converter.getRspIndexForLogs(), converter.getStudyUidForLogs());
                    }

                    // The attribute is kept but set to a one-element list holding an empty string,
                    // rather than being removed.
                    converted = List.of(""); // avoid specifying potentially incomplete TS
                }

                image.setAttribute(tag, converted);
            }
        }
    }

    /**
     * Sequences come back as JSON arrays of objects, each of which is a map of attribute tag->value
     */
    private Object collectSequence(Object rawValue, String pathForLogs, AttributeConverter converter) {
        // A null raw value gives an empty list silently, and a non-list raw value gives an empty
        // list with a warning. Items that are not maps are skipped with a warning, so the result
        // can be shorter than the source.
        if (rawValue != null) {
            if (rawValue instanceof List<?> srcItems) {
                // Sized to the source item count, which is an upper bound since skipped items are
                // not added.
                List<Map<Integer, /* Object|List<Object> */ Object>> dstList = new ArrayList<>(srcItems.size());

                for (int index = 0; index < srcItems.size(); index++) {
                    Object srcListEntry = srcItems.get(index);

                    if (srcListEntry instanceof Map<?, ?> srcItemObj) {
                        @SuppressWarnings("unchecked")
                        Map<String, /* AttributeElement|Object|List<Object> */ Object> srcItem = (Map<String, /* AttributeElement|Object|List<Object> */ Object>) srcItemObj;
                        Map<Integer, Object> dstMap = new LinkedHashMap<>();

                        for (Map.Entry<String, Object /* AttributeElement|Object|List<Object> */> entry : srcItem.entrySet()) {
                            // Nested SQ entries recurse back into collectSequence through
                            // addSingleAttribute, with the log path extended by their tag.
                            addSingleAttribute(dstMap, entry, pathForLogs, converter);
                        }

                        dstList.add(dstMap);
                    } else {
                        LOG.warn("Unable to convert item #{} for sequence {}, offending type {}, in response #{} for study {}",
                                index,
                                pathForLogs,
                                srcListEntry.getClass().getSimpleName(),
                                converter.getRspIndexForLogs(),
                                converter.getStudyUidForLogs());
                    }
                }

                return dstList;
            } else {
                LOG.warn("Unable to convert contents for sequence {}, offending type {}, in response #{} for study {}",
                        pathForLogs,
                        rawValue.getClass().getSimpleName(),
                        converter.getRspIndexForLogs(),
                        converter.getStudyUidForLogs());
            }
        }

        return List.of();
    }

    /**
     * Each entry value must be a Map in DICOM JSON form, with the keys "vr", "Value",
     * "InlineBinary" and "BulkDataURI". For example, an SQ 0008114A inside sequence 00081115 is
     * logged under the path "00081115/0008114A".
     */
    private void addSingleAttribute(Map<Integer, /* Object|List<Object> */ Object> dstMap, Map.Entry<String, /* AttributeElement|Object|List<Object> */ Object> entry, String pathForLogs, AttributeConverter converter) {
        Object valueObj = entry.getValue();
        String tagHex = entry.getKey();
        int tag = Long.valueOf(tagHex, 16).intValue();
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) valueObj;

        String vr  = (String) map.get("vr");
        Object value = map.get("Value");
        Object inlineBinary = map.get("InlineBinary");
        Object bulkDataURI = map.get("BulkDataURI");

        // An element with none of the three value keys is left out of the item map entirely,
        // rather than being stored as empty.
        if (value != null || inlineBinary != null || bulkDataURI != null) {
            if ("SQ".equals(vr)) {
                dstMap.put(tag, collectSequence(value, pathForLogs + "/" + tagHex, converter));
            } else {
                // The raw parts are rewrapped in a new AttributeElement, so nested values go
                // through the same converter as top-level ones.
                dstMap.put(tag, converter.convert(tagHex, vr, new AttributeElement(vr, value, inlineBinary, bulkDataURI), pathForLogs));
            }
        }
    }

}
