/*
 * Loads the native OpenCV libraries once, when the class initializes, from a directory chosen by
 * operating system and CPU. The static block passes flags from commons-lang SystemUtils and JNA to
 * loadLibraries. loadLibraries asks getLibraries for the files and loads each with System.load. It
 * sets isOpencvLibraryLoaded only after all of them load. Both methods take the platform as
 * parameters, so any platform branch can be run directly.
 */
package com.ellerel.toolkit.jdt.utils;

import com.sun.jna.Platform;

import java.io.File;
import java.nio.file.Paths;
import java.util.Objects;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class responsible for native libraries loading.
 */
public final class OpenCvLibrary {
    private static final Logger LOGGER = LoggerFactory.getLogger(OpenCvLibrary.class);
    static final String VERSION = "dcm4che-5.34.2";
    static final String MACOSX_X_86_64 = "macosx-x86-64";
    static final String MACOSX_AARCH64 = "macosx-aarch64";
    static final String WINDOWS_X_86_64 = "windows-x86-64";
    static final String LINUX_X_86_64 = "linux-x86-64";
    static final String LINUX_AARCH64 = "linux-aarch64";

    public static boolean isOpencvLibraryLoaded = false;

    static {

        // The flag field is declared above this block, so it still holds false here and the first
        // load always runs.
        loadLibraries(SystemUtils.IS_OS_MAC, SystemUtils.IS_OS_WINDOWS, SystemUtils.IS_OS_LINUX, Platform.is64Bit(), Platform.isARM(), isOpencvLibraryLoaded);
    }

    private OpenCvLibrary() {
    }

    static synchronized void loadLibraries(boolean isOsMac, boolean isOsWindows, boolean isOsLinux, boolean is64bit, boolean isArm, boolean isAlreadyLoaded) {
        try {

            if (!isAlreadyLoaded) {
                for (File file : getLibraries("lib", isOsMac, isOsWindows, isOsLinux, is64bit, isArm)) {
                    System.load(file.getAbsolutePath());
                }
                isOpencvLibraryLoaded = true;
            }
        } catch (Exception | Error e) {

            // Any failure, including UnsatisfiedLinkError, is only logged. The flag stays false,
            // and libraries loaded before the failure stay loaded.
            LOGGER.error(e.getMessage(), e);
        }
    }

    static synchronized File[] getLibraries(String rootPath, boolean isOsMac, boolean isOsWindows, boolean isOsLinux, boolean is64bit, boolean isArm) {
        String subDir = null;
        // Mac is chosen whatever is64bit says. Windows and Linux need 64 bits, and every other
        // case leaves subDir null.
        if (isOsMac) {
            subDir = MACOSX_X_86_64;
            if (isArm) {
                subDir = MACOSX_AARCH64;
            }
        } else if (isOsWindows && is64bit) {
            subDir = WINDOWS_X_86_64;
        } else if (isOsLinux && is64bit) {
            subDir = LINUX_X_86_64;
            if (isArm){
                subDir = LINUX_AARCH64;
            }
        }
        // A null subDir throws NullPointerException with a message that lists the platform flags.
        Objects.requireNonNull(subDir, "OpenCV library not installed [isOsMac=" + isOsMac + ", isOsWindows=" + isOsWindows
                + ", isOsLinux=" + isOsLinux + ", is64bit=" + is64bit + ", isArm=" + isArm + "]");
        // Resolves rootPath/opencv/VERSION/subDir. A relative root such as "lib" resolves against
        // the working directory.
        File dir = Paths.get(rootPath).resolve("opencv").resolve(VERSION).resolve(subDir).toFile();
        if (!dir.exists()) {
            throw new RuntimeException("Missing directory '" + dir.getPath() + "'");
        }
        // Linux x86-64 must hold exactly two files and every other platform exactly one. Any other
        // count fails.
        if (((MACOSX_X_86_64.equals(subDir) || MACOSX_AARCH64.equals(subDir) ||
                WINDOWS_X_86_64.equals(subDir) || LINUX_AARCH64.equals(subDir)) && dir.listFiles().length != 1)
                || (LINUX_X_86_64.equals(subDir) && dir.listFiles().length != 2)) {
            throw new RuntimeException("Missing native libraries in directory '" + dir.getPath() + "'");
        }
        return dir.listFiles();
    }
}
