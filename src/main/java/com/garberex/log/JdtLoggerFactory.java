package com.garberex.log;

/**
 * Creates the loggers of the toolkit's classes (see Jdt.setJdtLoggerFactory).
 */
public interface JdtLoggerFactory {

    JdtLogger getJdtLogger(Class<?> clazz);
}
