/*
 * Records cache events in two tables: header rows in t_cacheh, keyed by key and storage id, and
 * detail rows in t_cached that point to their header through f_hid. Header inserts and accesses
 * stamp the access time, each falling back to the other when the row exists or is missing. Before
 * a detail is inserted, its header id is resolved from a Caffeine cache, then from the database,
 * and finally by creating the header. Ids are cached under a key joined from key and storage until
 * the configured duration expires.
 */
package com.ellerel.meddream.preparation.db.service;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.ellerel.meddream.preparation.db.model.DbCleanerProperties;
import com.ellerel.meddream.preparation.db.model.DetailsData;
import com.ellerel.meddream.preparation.db.model.HeaderData;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.springframework.dao.DuplicateKeyException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

public class CacheDbEventService {

    /**
     * Maps "key_storage" strings to t_cacheh ids. An entry expires the configured time after it
     * was written, after which the id is read from the database again.
     */
    final Cache<String, Long> keyCache;
    private final JdbcTemplate jdbcTemplate;
    private final DbSpecificLogicService dbSpecificLogicService;
    private final DbCleanerProperties dbCleanerProperties;

    public CacheDbEventService(JdbcTemplate jdbcTemplate,
                               DbSpecificLogicService dbSpecificLogicService,
                               DbCleanerProperties dbCleanerProperties) {
        this.jdbcTemplate = jdbcTemplate;
        this.dbSpecificLogicService = dbSpecificLogicService;
        this.dbCleanerProperties = dbCleanerProperties;
        keyCache = Caffeine
                .newBuilder()
                .expireAfterWrite(dbCleanerProperties.getInternalCacheDuration())
                .build();
    }

    private static String makeCacheKey(String key, String storage) {
        // For key "1.2.3" and storage "s1" the cache key is "1.2.3_s1".
        return key + "_" + storage;
    }

    public void onInsertHeaderEvent(HeaderData headerData) {
        try {
            // Receives the generated id, which the database-specific service then reads under its
            // own key name.
            KeyHolder keyHolder = new GeneratedKeyHolder();
            jdbcTemplate.update(con -> {
                PreparedStatement ps = con.prepareStatement("insert into t_cacheh (f_study_uid_or_search_key, f_storage_id) values (?, ?)", Statement.RETURN_GENERATED_KEYS);
                ps.setString(1, headerData.key());
                ps.setString(2, headerData.storage());
                return ps;
            }, keyHolder);
            // Reached only after a successful insert, so the new id is cached at once and the next
            // detail for this header skips the select.
            cacheKey(headerData.key(), headerData.storage(), dbSpecificLogicService.getGeneratedId(keyHolder));
        } catch (DuplicateKeyException e) {
            jdbcTemplate.update("update t_cacheh set f_access_time = now() where f_study_uid_or_search_key = ? and f_storage_id = ?", headerData.key(), headerData.storage());
        }
    }

    private void cacheKey(String key, String storage, Long value) {
        this.keyCache.put(makeCacheKey(key, storage), value);
    }

    private Long getCachedKey(String key, String storage) {
        return keyCache.getIfPresent(makeCacheKey(key, storage));
    }

    public void onAccessHeaderEvent(HeaderData headerData) {
        // Tries the update first. Zero updated rows means there is no header yet, so it is
        // inserted; that insert falls back to an update if another writer created the row in the
        // meantime.
        if (jdbcTemplate.update("update t_cacheh set f_access_time = now() where f_study_uid_or_search_key = ? and f_storage_id = ?", headerData.key(), headerData.storage()) == 0) {
            onInsertHeaderEvent(headerData);
        }
    }

    public void onInsertDetailEvent(DetailsData detailsData) {
        // A detail that is already recorded raises DuplicateKeyException, which is swallowed, so a
        // repeated event has no effect.
        try {
            // Resolved before the insert, creating the header if needed, so f_hid refers to a
            // header that existed at lookup time.
            Long parentId = tryGetParentId(detailsData);
            Path path = Paths.get(detailsData.path());
            // Splits the path into directory and file name. For example, "/data/s1/img.dcm" stores
            // f_path "/data/s1" and suffix "img.dcm".
            String suffix = path.toFile().getName();
            // status 3: never deleted, status 1: eligible for deletion
            jdbcTemplate.update("insert into t_cached (f_hid, f_path, f_series_instance_uid, f_sop_instance_uid, f_sop_class_uid, f_modality, f_transfer_syntax_uid, f_number_of_frames," +
                            " f_image_rows, f_size, f_file_suffix, f_status) " +
                            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    parentId,
                    path.getParent().toString(),
                    detailsData.seriesInstanceUid(),
                    detailsData.sopInstanceUid(),
                    detailsData.sopClassUid(),
                    detailsData.modality(),
                    detailsData.transferSyntaxUid(),
                    detailsData.numberOfFrames(),
                    detailsData.imageRows(),
                    detailsData.size(),
                    suffix,
                    dbCleanerProperties.getNeverDeleteSuffixes().contains(suffix) ? 3 : 1);
        } catch (DuplicateKeyException ignored) {
        }
    }

    private Long getParentId(DetailsData detailsData) {
        Long parentId;
        // queryForObject throws EmptyResultDataAccessException when no header matches, and
        // tryGetParentId catches it to create the header.
        parentId = jdbcTemplate.queryForObject("select f_id from t_cacheh where f_study_uid_or_search_key = ? and f_storage_id = ?",
                Long.class,
                detailsData.key(), detailsData.storage());
        // Caches the selected id, so later details for the same header avoid this query until the
        // entry expires.
        cacheKey(detailsData.key(), detailsData.storage(), parentId);
        return parentId;
    }

    private Long tryGetParentId(DetailsData detailsData) {
        Long parentId;
        // Checks the cache first, so a hit needs no database access at all.
        parentId = getCachedKey(detailsData.key(), detailsData.storage());
        if (parentId == null) {
            try {
                parentId = getParentId(detailsData);
            } catch (EmptyResultDataAccessException e) {
                // Serializes header creation within this instance. The cache is read again because
                // a thread that held the lock earlier may already have created and cached the
                // header.
                synchronized (this) {
                    parentId = getCachedKey(detailsData.key(), detailsData.storage());
                    if (parentId == null) {
                        // If the header was inserted elsewhere in the meantime, the insert only
                        // refreshes its access time, and the select below still finds the row.
                        onInsertHeaderEvent(new HeaderData(detailsData.key(), detailsData.storage()));
                        parentId = getParentId(detailsData);
                    }
                }
            }
        }
        return parentId;
    }


}
