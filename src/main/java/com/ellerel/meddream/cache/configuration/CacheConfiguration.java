/*
 * Central names for the application's caches, kept as constants so every cache user refers to the
 * same string; the private constructor prevents instances.
 */
package com.ellerel.meddream.cache.configuration;

public final class CacheConfiguration {

    public static final String CACHE_PREPARATION = "PREPARATION";
    public static final String CACHE_PREPARATION_MESSAGE = "PREPARATION_MESSAGE";
    public static final String CACHE_TOKEN = "TOKEN";
    public static final String CACHE_SESSION = "SESSION";
    public static final String CACHE_TASK_MESSAGE = "TASK_MESSAGE";
    public static final String CACHE_TRACKED_TABS = "TRACK_TABS";

    private CacheConfiguration() {}
}
