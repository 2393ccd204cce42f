/*
 * Shared base for study metadata retrieval. It holds the request builder, the configuration, the
 * filesystem, a Cache, and a JSON mapper built with the configured bad-UTF-8 filter. It also
 * supplies the steps that follow each fetch: parsing a cached metadata file, renaming tag keys per
 * configuration, and adding images to series under the configured duplicate policy.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.PacsGatewayException;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.JsonResultMapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.RequestBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.LoggingInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WadoCommon {

    public static final String ACTION = "/studies/{study}/metadata";

    private static final Logger LOG = LoggerFactory.getLogger(WadoCommon.class);

    protected final RequestBuilder requestBuilder;
    protected final PluginConfiguration configuration;
    /**
     * Read once from the configuration at construction; addImageToSeries consults it for every
     * duplicate image UID.
     */
    protected PluginConfiguration.AllowDuplicatesMode allowDuplicates;
    private final JsonResultMapper jsonMapper;
    protected final FileSystemWrapper filesystem;
    protected final Cache cache;


    public WadoCommon(RequestBuilder requestBuilder, PluginConfiguration configuration, FileSystemWrapper filesystem) {
        this.requestBuilder = requestBuilder;
        this.configuration = configuration;
        this.allowDuplicates = configuration.getAllowDuplicateObject();
        this.filesystem = filesystem;
        this.jsonMapper = new JsonResultMapper(configuration.getBadUtf8Filter());
        this.cache = new Cache(configuration, filesystem);
    }

    JsonResultMapper getJsonMapper() {
        return jsonMapper;
    }

    /**
     * @return number of bytes of the response to log; the configured amount, or 524288 when none is configured.
     */
    protected int getLoggedAmountOfResponse() {
        // Zero means no amount was configured.
        if (configuration.getLogResponseAmount() != 0) return configuration.getLogResponseAmount();
        else return LoggingInputStream.DEFAULT_LIMIT_FOR_TEXT;
    }

    /**
     * Both streams are closed by try-with-resources, and any IOException becomes a
     * DicomWebPluginException, so callers only deal with parsed lists or that exception.
     */
    protected LinkedList<LinkedHashMap<String, AttributeElement>> parseCachedMetadata(Path path) {
        try (InputStream is = filesystem.newInputStream(path); LoggingInputStream lis = new LoggingInputStream(is, getLoggedAmountOfResponse())) {
            return getJsonMapper().parseResponse(lis, JsonResultMapper.DICOM_ATTRIBUTES_LIST);
        } catch (IOException e) {
            LOG.error("Failed to read a cached file {}", path, e);
            throw new DicomWebPluginException("Failed to read cached study metadata");
        }
    }

    /**
     * Each configured source key found in the map is moved to its destination key, overwriting any
     * existing value there. Mappings apply in the map's iteration order, so with a→b and b→c,
     * whether a's value ends up under c depends on that order.
     */
    void remapTagNumbers(HashMap<String, AttributeElement> attributes, String studyUid, int rspIndex) {
        for (var entry: configuration.getMetadataTagsMapping().entrySet()) {
            String src = entry.getKey();
            if (attributes.containsKey(src)) {
                String dst = entry.getValue();
                boolean wasAlreadyPresent = attributes.containsKey(dst);
                AttributeElement el = attributes.get(dst);
                // remove both fetches the source value and drops the source key, so only the
                // destination key remains.
                attributes.put(dst, attributes.remove(src));
                if (LOG.isTraceEnabled() && wasAlreadyPresent) LOG.trace("Overwriting an existing tag {} (Value={}) with {}, in response #{} for {}",
                        dst, CommonUtils.getDump(el.toString()), src, rspIndex, studyUid);
            }
        }//for
    }

    /**
     * With KEEP, the first image seen wins and the new one is dropped. With REPLACE, the existing
     * Image object stays in the series while its attributes are swapped for the new ones. Any
     * other mode falls through to addImage, whose PacsGatewayException is logged and rethrown.
     */
    void addImageToSeries(Image image, Series series, String studyUidForLogs) {
        if (series.hasImage(image.getUid())) {
            if (this.allowDuplicates == PluginConfiguration.AllowDuplicatesMode.KEEP) {
                LOG.debug("Duplicate image {} found in series {}, study {}, keeping attributes",
                        image.getUid(), series.getUid(), studyUidForLogs);
                return;
            } else if (this.allowDuplicates == PluginConfiguration.AllowDuplicatesMode.REPLACE) {
                LOG.debug("Duplicate image {} found in series {}, study {}, replacing attributes",
                        image.getUid(), series.getUid(), studyUidForLogs);
                Image existingImage = series.getImage(image.getUid());
                // Remove existing attributes
                existingImage.getAttributes().clear();
                // Add new attributes
                image.getAttributes().forEach(existingImage::setAttribute);
                return;
            }
        }

        try {
            series.addImage(image);
        } catch (PacsGatewayException e) {
            var message = e.getMessage();
            LOG.error("Can't add object {} to series {}, study {} ({})",
                    image.getUid(), series.getUid(), studyUidForLogs, message);
            throw e;
        }
    }
}
