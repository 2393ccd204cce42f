/*
 * Reads previously cached pixel traits (min, max and a CRC) for one frame from MinMaxStorage. It
 * returns null when nothing is cached, and it never starts preparation even though it extends the
 * preparable base. The cached text is comma-separated and parsed field by field.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.cache.model.ImageId;
import com.ellerel.meddream.cache.service.CacheKeyGenerator;
import com.ellerel.meddream.cache.storage.filesystem.MinMaxStorage;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.util.AuthenticationTokenUtils;
import com.ellerel.meddream.util.CommonUtil;

import java.nio.file.Files;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class MinMaxValueProvider extends PreparableContentProvider<MinMaxValueProvider.PixelTraits, ImageId> {

    private final MinMaxStorage storage;

    public MinMaxValueProvider(CachePreparationProperties cachePreparationProperties, MinMaxStorage storage,
                               CacheStorage cacheStorage, DicomDataCacheWrapper dicomDataCache, CacheKeyGenerator cacheKeyGenerator) {
        super(cachePreparationProperties, cacheStorage, dicomDataCache, cacheKeyGenerator);
        this.storage = storage;
    }

    @Override
    public MinMaxStorage getStorage() {
        return storage;
    }

    @Override
    public PixelTraits getContent(ImageId param) throws Exception {
        PixelTraits ret = null;

        String studyUid = param.getStudyUid();
        String seriesUid = param.getSeriesUid();
        String instanceUid = param.getInstanceUid();
        String storageId = param.getStorageId();
        int frameId = param.getFrameId();

        // The frame id is used as given, with no -1 mapping as in ImagePixelsProvider, so frame -1
        // looks up its own key.
        CacheFile cacheFile = new CacheFile(AuthenticationTokenUtils.getSessionId(), studyUid, seriesUid, instanceUid, frameId, storageId);

        if (storage.isCached(cacheFile)) {
            // String.split drops trailing empty fields, so "10,200," yields two parts and crc
            // stays null, while "10,,5" yields min 10, max null and crc 5.
            String[] strings = Files.readString(getStorage().getCacheFile(cacheFile).toPath()).split(",");

            // The first part always exists after split; an empty file gives [""], so min becomes
            // null. Non-numeric text throws NumberFormatException out of getContent.
            Integer min = safelyParseAsInt(strings[0]);
            Integer max = null;
            if (strings.length > 1)
                max = safelyParseAsInt(strings[1]);
            Long crc = null;
            if (strings.length > 2)
                crc = safelyParseAsLong(strings[2]);

            if (LOGGER.isDebugEnabled()) {
                // UIDs and storage id are sanitized before logging; numeric values are logged as
                // parsed.
                LOGGER.debug("Min/max/crc values for study[{}], series[{}], instance[{}], frame[{}], storage[{}] are [{},{},{}]",
                        CommonUtil.sanitize(studyUid), CommonUtil.sanitize(seriesUid), CommonUtil.sanitize(instanceUid), frameId, CommonUtil.sanitize(storageId), min, max, crc);
            }

            ret = new PixelTraits(min, max, crc);
        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Min/max/crc values do not exist for study[{}], series[{}], instance[{}], frame[{}], storage[{}]",
                        CommonUtil.sanitize(studyUid), CommonUtil.sanitize(seriesUid), CommonUtil.sanitize(instanceUid), frameId, CommonUtil.sanitize(storageId));
            }
        }

        // Null means not cached; callers must handle it rather than expect a record with null
        // fields.
        return ret;
    }

    /**
     * Any of the three components may be null when its field is missing or empty.
     */
    public record PixelTraits(Integer min, Integer max, Long crc) {}

    private static Integer safelyParseAsInt(String str) {
        return StringUtils.isNotEmpty(str) ? Integer.valueOf(str) : null;
    }

    /**
     * Package-private rather than private, unlike the int parser, so other classes in this package
     * can call it.
     */
    static Long safelyParseAsLong(String str) {
        return StringUtils.isNotEmpty(str) ? Long.valueOf(str) : null;
    }
}
