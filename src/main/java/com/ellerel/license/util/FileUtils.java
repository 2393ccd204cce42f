package com.ellerel.license.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File utility to work with files. <br>
 * Forced read and write retry until the given timeout passes.
 */
public class FileUtils {
    private static final Logger LOG = LoggerFactory.getLogger(FileUtils.class);

    private FileUtils() {
        // Prevent utils creation
    }

    // region ========================================== common checks ==========================================

    public static boolean isEmpty(Path value) {
        // An empty path string counts as empty.
        return value == null || value.toString().isEmpty();
    }

    public static String getFileName(Path filePath) {
        if (!isEmpty(filePath)) {
            Path name = filePath.getFileName();
            if (name != null) {
                return name.toString();
            }
        }
        return "";
    }

    public static boolean pathExist(Path filePath) {
        if (!isEmpty(filePath)) {
            return filePath.toFile().exists();
        }
        return false;
    }

    public static boolean removeFile(Path filePath) {
        try {
            return Files.deleteIfExists(filePath);
        } catch (IOException e) {
            LOG.error("failed to remove file: {}", filePath, e);
            return false;
        }
    }

    public static boolean renameFile(Path file1, Path file1New) {
        if (!isEmpty(file1) && !isEmpty(file1New)) {
            try {
                if (file1.toFile().exists()) {
                    // The target is removed first because Files.move without REPLACE_EXISTING
                    // fails on an existing file. Between these two calls the target does not
                    // exist.
                    Files.deleteIfExists(file1New);
                    Files.move(file1, file1New);
                    return true;
                } else {
                    LOG.error("Failed to rename - missing {}", file1);
                }
            } catch (IOException | SecurityException e) {
                LOG.error("Failed to rename {} -> {}", file1, file1New, e);
            }
        }
        return false;
    }

    // endregion ================================= common checks ================================

    // region ========================================== read/write force ==========================================

    /**
     * Sleeps before the next retry.
     *
     * @return true if the timeout has passed or the sleep was interrupted
     */
    public static boolean trySleepFails(long waitNow, int timeout) {
        // Sleeps 300 ms and returns false while under timeout ms since waitNow. It returns true
        // once elapsed, or if the sleep is interrupted.
        if (timeout > System.currentTimeMillis() - waitNow) {
            return !CommonUtils.sleep(300);
        }
        return true;
    }

    /**
     * Read opened RandomAccessFile with force time out option
     *
     * @param filePath path of the opened file, reading stops when it no longer exists
     * @param file     opened file
     * @param maxSize  max file read size
     * @param timeout  timeout dead line to force read
     * @return read file data
     */
    public static String forceReadFileData(Path filePath, RandomAccessFile file, int maxSize, int timeout) throws IOException {
        String value = "";
        long timeNow = System.currentTimeMillis();
        Exception ex = null;
        // The minimum window is 200 ms.
        timeout = Math.max(200, timeout);

        // An empty or whitespace-only file never produces a value, so this loops until timeout and
        // returns "". Reading stops early if the file disappears.
        while (pathExist(filePath) && value.isEmpty() && timeout > System.currentTimeMillis() - timeNow) {
            // Files longer than maxSize are cut to the first maxSize bytes, which may split a
            // UTF-8 sequence.
            int size = (int) Math.min(maxSize, file.length());
            if (size != 0) {
                byte[] bytes = new byte[size];
                try {
                    file.seek(0);
                    file.read(bytes);
                    value = new String(bytes, StandardCharsets.UTF_8).trim();
                    // A later successful read clears an earlier error.
                    ex = null;
                } catch (Exception e) {
                    ex = e;
                    CommonUtils.sleep(100);
                }
            }
        }
        // null is returned only when nothing was read and the last attempt threw.
        if (value.isEmpty() && ex != null) {
            LOG.error("Failed to read file data", ex);
            return null;
        } else {
            return value;
        }
    }

    /**
     * Read file with force time out option, retrying while the file cannot be opened.
     *
     * @param filePath File path to read
     * @param maxSize  Max file read size
     * @param timeout  Force read time out, value not less than 100 MS
     * @return (NULL is error) Failed to read, or data read
     */
    public static String forceReadFileData(Path filePath, int maxSize, int timeout) {
        // A missing file gives "", not null.
        if (pathExist(filePath)) {
            long waitNow = System.currentTimeMillis();
            // The inner read gets the same timeout and starts its own clock, so the total wait can
            // exceed timeout.
            timeout = Math.max(100, timeout);
            while (pathExist(filePath)) {
                try (RandomAccessFile file = new RandomAccessFile(filePath.toFile(), "r");) {
                    // Once the file opens, the inner result is returned as-is, even when it is
                    // null.
                    return forceReadFileData(filePath, file, maxSize, timeout);
                } catch (Exception e) {
                    if (trySleepFails(waitNow, timeout)) {
                        LOG.error("Failed to read file:{}", filePath, e);
                        return null;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Write file with force time out option, retrying while the file cannot be opened.
     *
     * @param filePath File path to write
     * @param value    data to write
     * @param timeout  Force write time out, value not less than 100 MS
     * @return fail exception, if fails. Otherwise, null
     */
    public static Exception forceWriteFileData(Path filePath, String value, int timeout) {
        long waitNow = System.currentTimeMillis();
        timeout = Math.max(100, timeout);
        Exception ex = null;
        while (timeout > System.currentTimeMillis() - waitNow) {
            try (RandomAccessFile file = new RandomAccessFile(filePath.toFile(), "rw");) {
                // Mode "rw" creates the file if it does not exist.
                return forceWriteFileData(file, value.getBytes(StandardCharsets.UTF_8), timeout);
            } catch (Exception e) {
                ex = e;
                if (trySleepFails(waitNow, timeout)) {
                    return e;
                }
            }
        }
        // The deadline passed while the file could not be opened: the last failure is returned.
        return ex;
    }

    /**
     * write opened RandomAccessFile with force time out option
     *
     * @param file    opened file
     * @param bytes   data to write
     * @param timeout timeout dead line to force write
     * @return fail exception, if fails. Otherwise, null
     */
    public static Exception forceWriteFileData(RandomAccessFile file, byte[] bytes, int timeout) {
        long timeNow = System.currentTimeMillis();
        timeout = Math.max(200, timeout);
        Exception ex = null;
        while (timeout > System.currentTimeMillis() - timeNow) {
            // tryLock does not block. It returns null while another process holds the lock, and
            // try-with-resources releases the lock.
            try (FileLock lock = file.getChannel().tryLock()) {
                if (lock == null) {
                    continue;
                }
                file.seek(0);
                file.write(bytes);
                // Truncating after the write removes leftover bytes when the previous content was
                // longer.
                file.setLength(bytes.length);
                return null;
            } catch (Exception e) {
                ex = e;
                CommonUtils.sleep(100);
            }
        }
        return ex;
    }
    // endregion ================================= read/write force ==========================================
}
