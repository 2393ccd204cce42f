/*
 * Appends each statistic event as one line to a monthly file, but only while statistics are
 * enabled, and links the lines into a SHA-256 hash chain. A line is the event's JSON, then ';',
 * then the hex SHA-256 of that JSON joined with the previous line's hash, so each hash depends on
 * every earlier line in the same file. writeToFile reads the last hash before it opens the file
 * for appending. It does this while holding both the instance monitor and the cache storage lock
 * named "statistics".
 */
package com.ellerel.meddream.statistics;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.Constants;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.statistics.configuration.StatisticsProperties;
import com.ellerel.meddream.statistics.model.AbstractEvent;
import com.ellerel.meddream.statistics.model.StatisticEvent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.locks.Lock;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.input.ReversedLinesFileReader;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Service;

@Service
public class StatisticEventListener implements ApplicationListener<StatisticEvent> {

    private static final Logger log = LoggerFactory.getLogger(StatisticEventListener.class);

    private final ObjectMapper objectMapper = new ObjectMapper();

    private final StatisticsProperties statisticsProperties;
    private final CacheStorage cacheStorage;

    public StatisticEventListener(StatisticsProperties statisticsProperties, CacheStorage cacheStorage) throws IOException {
        this.statisticsProperties = statisticsProperties;
        this.cacheStorage = cacheStorage;

        // The directory is created here so that later appends never fail on a missing parent. If
        // it cannot be created, the IOException fails construction of the bean.
        Files.createDirectories(statisticsProperties.getFileLocation());
    }

    @Override
    public void onApplicationEvent(StatisticEvent event) {
        if (statisticsProperties.isEnabled()) {
            writeToFile(event.getAbstractEvent());
        }
    }

    /**
     * The lock is released in finally even when reading or writing fails. A failed write is only
     * logged and not rethrown, so that event is lost.
     */
    private synchronized void writeToFile(AbstractEvent event) {
        Lock lock = cacheStorage.lock("statistics");
        try {
            // This must run before the new line is appended, so that the hash comes from the line
            // that is currently last.
            String lastHash = getLastHash();

            try (BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getFile().toString(), true), Constants.DEFAULT_CHARSET))) {
                String content = makeContent(event);

                // For the first line of a file lastHash is empty, so the hash is the SHA-256 of
                // the JSON alone; each later line hashes its JSON followed by the previous hex
                // hash.
                lastHash = DigestUtils.sha256Hex(content + lastHash);

                bufferedWriter.write(content);
                bufferedWriter.write(";");
                bufferedWriter.write(lastHash);
                bufferedWriter.write("\n");
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        } finally {
            lock.unlock();
        }
    }

    String getLastHash() {
        String ret = "";
        File file = getFile();

        if (file.exists()) {
            // The buffer size is the block size of the file store holding the file.
            try (ReversedLinesFileReader reader = ReversedLinesFileReader.builder()
                    .setPath(file.toPath())
                    .setBufferSize((int) Files.getFileStore(file.toPath()).getBlockSize())
                    .setCharset(Constants.DEFAULT_CHARSET).get()) {
                String line = reader.readLine();

                // An empty last line, or one without ';', gives an empty previous hash, the same
                // result as a missing file.
                if (!StringUtils.isEmpty(line) && line.contains(";")) {
                    // the hash is the last field; the JSON content itself may contain ';'
                    ret = line.substring(line.lastIndexOf(';') + 1);
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }

        return ret;
    }

    File getFile() {
        // The name is the current year and month as yyyy-MM plus ".stat". A new month therefore
        // starts a new file, and getLastHash then finds no file, so the chain restarts.
        return statisticsProperties.getFileLocation().resolve(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM")) + ".stat").toFile();
    }

    private String makeContent(AbstractEvent event) throws JsonProcessingException {
        // Jackson uses the concrete subclass's @JsonTypeInfo, so SystemInfo and UserConnection are
        // each wrapped in an object keyed by their type name.
        return objectMapper.writeValueAsString(event);
    }
}
