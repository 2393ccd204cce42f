/*
 * Loads a classpath resource through the current thread's context class loader into a set of its
 * distinct lines.
 */
package com.ellerel.toolkit.jdt.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * File utility class
 */

public final class FileUtils {

    private FileUtils() {
    }

    public static Set<String> fileContentToSet(String fileName) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName)))) {
            return in.lines().collect(Collectors.toSet());
        } catch (Exception e) {
            // A missing resource gives a null stream, so that failure also ends here, wrapped as
            // an unchecked exception.
            throw new RuntimeException(e);
        }
    }

}
