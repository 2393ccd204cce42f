/*
 * Blocks the calling thread until a prepared file becomes visible on disk or a configured timeout
 * passes, polling file.exists() with a fixed sleep between checks. Both durations are read from
 * CachePreparationProperties on every call. A file that never appears causes no exception; the
 * method simply returns, so callers must check existence themselves afterwards.
 */
package com.ellerel.meddream.content.utils;

import com.ellerel.meddream.model.property.CachePreparationProperties;

import java.io.File;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class NfsSynchronization {

    protected final static Logger log = LoggerFactory.getLogger(NfsSynchronization.class);

    private final CachePreparationProperties cachePreparationProperties;

    public NfsSynchronization(CachePreparationProperties cachePreparationProperties) {
        this.cachePreparationProperties = cachePreparationProperties;
    }

    /**
     * Checks if the file was synchronized over NFS.
     * Waits with a pause defined by property 'com.ellerel.preparation.nfsSynchronizationSingleStepSleepTimeoutInSeconds'
     * until the file exists or the timeout defined in property 'com.ellerel.preparation.nfsSynchronizationTimeoutInSeconds' is reached.
     * If the timeout is set to '0' then synchronization will be skipped.
     *
     * @param file prepared file to check
     */
    public void checkIsFileSynchronized(File file) {
        log.debug("Property: com.ellerel.preparation.nfsSynchronizationTimeoutInSeconds={}", cachePreparationProperties.getNfsSynchronizationTimeoutInSeconds());
        log.debug("Property: com.ellerel.preparation.nfsSynchronizationSingleStepSleepTimeoutInSeconds={}", cachePreparationProperties.getNfsSynchronizationSingleStepSleepTimeoutInSeconds());

        // A timeout of zero or less skips waiting entirely.
        if (cachePreparationProperties.getNfsSynchronizationTimeoutInSeconds() > 0) {
            // This check sits outside the try block, so its IllegalArgumentException reaches the
            // caller; without it a zero step would make the loop spin without pausing.
            Assert.isTrue(cachePreparationProperties.getNfsSynchronizationSingleStepSleepTimeoutInSeconds() > 0, "com.ellerel.preparation.nfsSynchronizationSingleStepSleepTimeoutInSeconds should not be 0");
            try {
                Date start = new Date();
                log.debug("Prepared file [{}] exists [{}]", file.getAbsolutePath(), file.exists());

                // Elapsed time is truncated to whole seconds before comparing, and the check runs
                // before each sleep, so the total wait can exceed the timeout by up to one step:
                // with timeout 10 and step 3, checks happen near 0, 3, 6 and 9 seconds, and the
                // last sleep ends near 12.
                while (!file.exists() && TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - start.getTime()) < cachePreparationProperties.getNfsSynchronizationTimeoutInSeconds()) {
                    log.debug("Waiting for [{}s]", cachePreparationProperties.getNfsSynchronizationSingleStepSleepTimeoutInSeconds());
                    Thread.sleep(TimeUnit.SECONDS.toMillis(cachePreparationProperties.getNfsSynchronizationSingleStepSleepTimeoutInSeconds()));
                    log.debug("Prepared file [{}] exists [{}]", file.getAbsolutePath(), file.exists());
                }
                // The guard avoids an extra exists() call and time calculation when debug logging
                // is off.
                if (log.isDebugEnabled()) {
                    log.debug("Prepared file [{}] exists [{}], total time [{}ms]", file.getAbsolutePath(), file.exists(), new Date().getTime() - start.getTime());
                }
            } catch (InterruptedException e) {
                log.warn("Interrupted!", e);
                // Restores the interrupt flag so callers can still observe the interruption, since
                // the method itself returns normally.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                // Any other exception, for example a SecurityException from exists(), is logged
                // and swallowed.
                log.error(e.getMessage(), e);
            }
        }
    }
}
