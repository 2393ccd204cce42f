package com.ellerel.meddream.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ExitCodeGenerator;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ApplicationContext;

public final class ApplicationUtils {
    private static final Logger log = LoggerFactory.getLogger(ApplicationUtils.class);

    private ApplicationUtils() {
    }

    /**
     * Logs the cause and closes the Spring context; the supplied generator makes the reported exit
     * code 0.
     */
    public static void terminate(ApplicationContext applicationContext, IllegalArgumentException exception) {
        log.error(exception.getMessage(), exception);
        SpringApplication.exit(applicationContext, new ExitCodeGenerator[]{() -> 0});
    }
}
