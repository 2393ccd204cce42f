/*
 * Runs one cleaning pass for the SQL select it was given. Step one reopens ignored headers that
 * now have deletable details. Step two reads the deletable details under the selected headers and
 * marks those headers as under delete. Step three deletes the directories on a thread pool. Step
 * four records each outcome, purges deleted details and emptied headers, and returns to ignore
 * status any header whose remaining details are all kept. When a Redisson client is present, the
 * first two steps run under one shared lock key, and any exception ends the pass and is logged.
 */
package com.ellerel.meddream.preparation.db.service;

import com.ellerel.meddream.preparation.db.model.UncheckedException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.transaction.support.TransactionTemplate;

public class CleanService implements Runnable {

    /**
     * Status meaning "never deleted", the same value 3 that CacheDbEventService writes for names
     * listed in neverDeleteSuffixes.
     */
    private static final int RECORD_UNDER_IGNORE = 3;
    /**
     * Header status while its details are being deleted. It has the same value 0 as FILE_DELETED,
     * which is used for detail rows.
     */
    private static final int RECORD_UNDER_DELETE = 0;
    private static final int FILE_DELETED = 0;
    private static final Logger LOGGER = LoggerFactory.getLogger(CleanService.class);
    /**
     * The string "class " followed by the class's full name, so every instance locks on the same
     * key.
     */
    private static final String LOCK_KEY = CleanService.class.toString();
    /**
     * Detail status for a directory that still exists after a failed delete. Such rows keep an
     * error message and are not purged.
     */
    private static final int FILE_DELETE_ERROR = 2;
    /**
     * Inserted into queries as a derived table named s, so it must yield a column hid holding
     * header ids.
     */
    private final String sql;
    private final TransactionTemplate transactionTemplate;
    private final JdbcTemplate jdbcTemplate;
    private final DbSpecificLogicService dbSpecificLogicService;
    private final ThreadPoolTaskExecutor taskExecutor;
    private final FileDeletionService fileDeletionService;
    private final RedissonClient redissonClient;

    public CleanService(String sql,
                        TransactionTemplate transactionTemplate,
                        JdbcTemplate jdbcTemplate,
                        DbSpecificLogicService dbSpecificLogicService,
                        ThreadPoolTaskExecutor taskExecutor,
                        FileDeletionService fileDeletionService,
                        RedissonClient redissonClient) {
        this.sql = sql;
        this.transactionTemplate = transactionTemplate;
        this.jdbcTemplate = jdbcTemplate;
        this.dbSpecificLogicService = dbSpecificLogicService;
        this.taskExecutor = taskExecutor;
        this.fileDeletionService = fileDeletionService;
        this.redissonClient = redissonClient;
    }

    /**
     * Calls the callable and logs its duration at debug level. Exceptions pass through to run()
     * without a timing line.
     */
    private static Object executeAndLogTime(String message, Callable<Object> callable) throws Exception {
        Instant start = Instant.now();
        Object ret = callable.call();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("{} {} ms", message, Duration.between(start, Instant.now()).toMillis());
        }
        return ret;
    }

    @Override
    public void run() {
        try {
            LOGGER.info("Start cleaning");
            executeAndLogTime("Method 'cleanupData' execution time: ", this::cleanupData);
            @SuppressWarnings("unchecked")
            List<DeleteItem> detailItemsForDelete = (List<DeleteItem>) executeAndLogTime("Method 'getDetailItemsForDelete' execution time: ", this::getDetailItemsForDelete);
            // With nothing to delete, both the file step and the database step that purges and
            // resets headers are skipped.
            if (!detailItemsForDelete.isEmpty()) {
                LOGGER.info("Items count [{}] for delete", detailItemsForDelete.size());
                @SuppressWarnings("unchecked")
                List<Future<DeleteItem>> futures = (List<Future<DeleteItem>>) executeAndLogTime("Method 'deleteFiles' execution time: ", () -> deleteFiles(detailItemsForDelete));
                executeAndLogTime("Method 'removeItemsFromDatabase' execution time: ", () -> removeItemsFromDatabase(futures));
            }
            LOGGER.info("End cleaning");
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }


    /**
     * Submits every item, then waits on each future in order. An interrupt restores the thread's
     * flag and moves on, while an ExecutionException aborts the pass with UncheckedException.
     * Because DeleteItem.call catches its own exceptions, a failed delete comes back inside the
     * item instead.
     */
    private List<Future<DeleteItem>> deleteFiles(List<DeleteItem> deleteItems) {
        LOGGER.info("Start file deletion");
        List<Future<DeleteItem>> futures = new ArrayList<>();
        deleteItems.forEach(d -> futures.add(taskExecutor.submit(d)));
        futures.forEach(f -> {
            try {
                f.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                throw new UncheckedException(e.getMessage(), e);
            }
        });
        LOGGER.info("End file deletion");
        return futures;
    }

    /**
     * Sets status 1 on headers in status 3 that have at least one detail in status 1, and returns
     * the number of headers updated.
     */
    int cleanupData() {
        RLock lock = null;
        try {
            // Without a Redisson client, this step runs without any lock.
            if (redissonClient != null) {
                lock = redissonClient.getLock(LOCK_KEY);
                lock.lock();
            }

            return jdbcTemplate.update("UPDATE t_cacheh h " +
                    "SET f_status = 1 WHERE h.f_status = " + RECORD_UNDER_IGNORE + " AND " +
                    "EXISTS (SELECT 1 FROM t_cached d WHERE d.f_hid = h.f_id AND d.f_status = 1)");
        } finally {
            if (lock != null) {
                // Unlocked in finally, so an SQL error does not leave the lock held.
                lock.unlock();
            }
        }
    }

    /**
     * Within one transaction, reads the id and path of every status-1 detail under a header that
     * sql selects, then sets those headers to status 0 with a fresh status time.
     */
    List<DeleteItem> getDetailItemsForDelete() {
        RLock lock = null;
        try {
            if (redissonClient != null) {
                lock = redissonClient.getLock(LOCK_KEY);
                lock.lock();
            }
            return transactionTemplate.execute(status -> {
                // The GROUP BY collapses repeats when sql returns the same hid more than once, so
                // each detail is queued only once.
                List<DeleteItem> detailItemsFromDatabase = jdbcTemplate.query(
                        "SELECT d.f_id, d.f_path FROM t_cached d JOIN (" + sql + ") s ON s.hid = d.f_hid WHERE d.f_status = 1 GROUP BY d.f_id, d.f_hid, d.f_path",
                        (rs, rowNum) -> new DeleteItem(rs.getLong("f_id"),
                                rs.getString("f_path"),
                                fileDeletionService));
                // Marks every header the select returns, including those with no status-1 details.
                jdbcTemplate.execute(dbSpecificLogicService.makeHeaderUpdateSql(sql, CleanService.RECORD_UNDER_DELETE));
                return detailItemsFromDatabase;
            });
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }
    }

    /**
     * Returns Void so that it fits the Callable taken by executeAndLogTime.
     */
    private Void removeItemsFromDatabase(List<Future<DeleteItem>> futures) {
        transactionTemplate.executeWithoutResult(status -> {
            LOGGER.info("Start items deletion from database");
            LOGGER.debug("Start cached items deletion from database");
            futures.forEach(f -> {
                try {
                    DeleteItem deleteItem = f.get();
                    // A null exception means the delete succeeded or the path was already gone.
                    if (deleteItem.getException() == null) {
                        jdbcTemplate.update("UPDATE t_cached SET f_status = ? WHERE f_id = ?", FILE_DELETED, deleteItem.detailId);
                    } else {
                        jdbcTemplate.update("UPDATE t_cached SET f_status = ?, f_status_message = ? WHERE f_id = ?",
                                FILE_DELETE_ERROR,
                                deleteItem.getException().getClass().getName() + " [" + deleteItem.getException().getMessage() + "]",
                                deleteItem.detailId);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    // A failure for one item is logged and the loop continues, and the rest of the
                    // transaction still runs.
                    LOGGER.error(e.getMessage(), e);
                }
            });
            LOGGER.debug("End cached items deletion from database");

            LOGGER.debug("Start cacheh items deletion from database");
            // Removes only the details whose directory was deleted; rows in status 1, 2 or 3
            // remain.
            jdbcTemplate.update("DELETE FROM t_cached WHERE f_status = " + FILE_DELETED);
            // Then removes headers in status 0 that have no details left.
            jdbcTemplate.update(dbSpecificLogicService.getHeaderDeleteSql());
            LOGGER.debug("End cacheh items deletion from database");

            LOGGER.debug("Start update ignored records");
            // Returns to status 3 any header under delete whose remaining details average 3. No
            // status used here exceeds 3 and status-0 details were just removed, so this means
            // every remaining detail is in status 3.
            jdbcTemplate.update(
                    dbSpecificLogicService.makeHeaderUpdateSql(
                            "SELECT d.f_hid as hid FROM t_cached d JOIN t_cacheh h " +
                                    "ON h.f_id = d.f_hid AND h.f_status = " + RECORD_UNDER_DELETE + " GROUP BY f_hid " +
                                    "HAVING AVG(d.f_status) = " + RECORD_UNDER_IGNORE,
                            RECORD_UNDER_IGNORE));
            LOGGER.debug("End update ignored records");
            LOGGER.info("End item deletion from database");
        });
        return null;
    }

    /**
     * One deletion task. It returns itself, so its future carries both the detail id and any
     * error.
     */
    public static class DeleteItem implements Callable<DeleteItem> {

        private final Long detailId;
        private final String path;
        private final FileDeletionService fileDeletionService;
        private Exception exception;

        public DeleteItem(Long detailId, String path, FileDeletionService fileDeletionService) {
            this.detailId = detailId;
            this.path = path;
            this.fileDeletionService = fileDeletionService;
        }

        @Override
        public DeleteItem call() throws Exception {
            try {
                LOGGER.trace("Delete file [{}]", path);
                // The stored path is the directory that held the cached file, which is the kind of
                // path FileDeletionService requires.
                fileDeletionService.delete(new File(path));
            } catch (Exception e) {
                // A failure is recorded only if the path still exists; a path that is already gone
                // counts as deleted.
                if (Files.exists(Paths.get(path))) {
                    exception = e;
                } else {
                    LOGGER.trace("File [{}] does not exists.", path);
                }
            }
            return this;
        }

        public Exception getException() {
            return exception;
        }
    }
}
