/*
 * Collects connection-count samples and uploads them to the license server at intervals.
 * setStatistic adds a timestamped sample, but only while the runner is enabled. The Monitor task
 * sleeps for the statistic repeat times the hours factor and then calls update. update takes a
 * snapshot of the buffer and clears it, then sends the items together with an MD5 of their
 * timestamps and counts joined together.
 */
package com.ellerel.license.runners;

import com.ellerel.license.runners.types.StatisticData;
import com.ellerel.license.runners.types.StatisticItemData;
import com.ellerel.license.server.LicenseRequest;
import com.ellerel.license.service.LicenseFactory;
import com.ellerel.license.util.CommonUtils;
import com.ellerel.license.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Getter
public class StatisticRunner extends BasicRunner {
    private static final Logger LOG = LoggerFactory.getLogger(StatisticRunner.class);
    /**
     * Buffer of samples waiting for upload; update and close empty it.
     */
    private final List<StatisticItemData> statisticData = new CopyOnWriteArrayList<>();
    /**
     * Milliseconds per repeat unit, one hour by default; setHours replaces it.
     */
    private final AtomicLong hours = new AtomicLong(1000 * 60 * 60);

    public StatisticRunner(LicenseFactory factory) {
        super(factory);
        monitor = new Monitor(getClass().getName(), new ActionRunner() {
            @Override
            public void run() {
                LOG.info("License statistic update monitor start");
                // Unlike the other runners, this loop does not recheck enabled; it runs until it
                // is interrupted or sleep fails.
                while (!Thread.interrupted()) {
                    long repeat = getRepeat();
                    LOG.debug("License statistic update every {} hour", repeat);
                    if (!CommonUtils.sleep(repeat * hours.get())) {
                        break;
                    }
                    update();
                }
                LOG.info("License statistic update monitor end");
            }

            @Override
            public long getRepeat() {
                return getStatisticRepeat();
            }

            @Override
            public boolean allowStart() {
                return enabled();
            }
        });
    }

    @Override
    public boolean enabled() {
        return getConfig().runPeriodicStatistic() && getStatisticRepeat() > 0;
    }

    private int getStatisticRepeat() {
        return getLicense().getStatisticRepeat();
    }

    public void setHours(long hours) {
        this.hours.set(hours);
    }

    public void setStatistic(long connected) {
        if (enabled()) {
            statisticData.add(new StatisticItemData(DateTimeUtils.currentDateTime("yyyy-MM-dd HH:mm:ss"), connected));
        }
    }

    public boolean update() {
        if (!statisticData.isEmpty()) {
            try {
                // Copy, then clear, so the upload uses a fixed list while new samples go into the
                // emptied buffer; a failed upload does not put the items back.
                List<StatisticItemData> items = new ArrayList<>(statisticData);
                statisticData.clear();
                StringBuilder hashStrBuilder = new StringBuilder();
                // Each item adds its timestamp and then its count, with no separator, so a sample
                // with 5 connections adds its timestamp followed by "5".
                items.forEach(item -> hashStrBuilder.append(item.dateTime()).append(item.connections()));
                LicenseRequest.statisticUpdate(getLicense(), new StatisticData(CommonUtils.getMD5(hashStrBuilder.toString()), items));
                // true only when a non-empty buffer was sent without an exception; an empty buffer
                // or a failure returns false.
                return true;
            } catch (Exception e) {
                LOG.trace("Ignore statistic update error", e);
            }
        }
        return false;
    }

    @Override
    public void close() {
        // Pending samples are discarded before the monitor thread is stopped.
        statisticData.clear();
        super.close();
    }
}
