/*
 * Resolves where the bundled ffmpeg executable and its companion script live for the current
 * operating system and CPU. Platform flags are read once per instance, getSubdir picks the folder
 * name, and the path methods join ./sys/ffmpeg, that folder and the file name against the working
 * directory.
 */
package com.ellerel.meddream.util;

import com.sun.jna.Platform;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import org.apache.commons.lang3.SystemUtils;

/**
 * Obtain the path to a platform-specific ffmpeg.
 */
public class FfmpegUtils {
    private static final String SUBDIR_WINDOWS_X86_64 = "windows_x86-64";
    private static final String SUBDIR_LINUX_X86_64 = "linux_x86-64";
    private static final String SUBDIR_LINUX_ARM64 = "linux_arm64";
    private static final String SUBDIR_MACOSX_X86_64 = "macosx_x86-64";
    private static final String SUBDIR_MACOSX_ARM64 = "macosx_arm64";
    private final boolean isOsWindows = SystemUtils.IS_OS_WINDOWS;
    private final boolean isOsLinux = SystemUtils.IS_OS_LINUX;
    private final boolean isOsMac = SystemUtils.IS_OS_MAC;
    private final boolean is64bit = Platform.is64Bit();
    private final boolean isArm = Platform.isARM();

    public Path getFfmpegBinaryPath() {
        // On 64-bit ARM Linux this gives <working dir>/sys/ffmpeg/linux_arm64/ffmpeg.
        return Paths.get("./sys/ffmpeg").resolve(this.getSubdir()).resolve(this.getBinaryName()).toAbsolutePath().normalize();
    }

    public Path getFfmpegScriptPath() {
        return Paths.get("./sys/ffmpeg").resolve(this.getSubdir()).resolve(this.getScriptName()).toAbsolutePath().normalize();
    }

    public String getScriptName() {
        return isOsWindows ? "flv.bat" : "flv.sh";
    }

    public String getSubdir() {
        String ret = null;

        // Windows maps only to the x86-64 folder whatever isArm says, while macOS is chosen
        // without a 64-bit check.
        if (isOsWindows && is64bit) {
            ret = SUBDIR_WINDOWS_X86_64;

        } else if (isOsLinux && is64bit) {
            ret = SUBDIR_LINUX_X86_64;
            if (isArm) {
                ret = SUBDIR_LINUX_ARM64;
            }

        } else if (isOsMac) {
            ret =  SUBDIR_MACOSX_X86_64;
            if (isArm) {
                ret =  SUBDIR_MACOSX_ARM64;
            }
        }

        // Any other combination, such as 32-bit Linux, leaves ret null and throws a
        // NullPointerException listing the flags.
        Objects.requireNonNull(ret, "Can not determine platform [isOsWindows=" + isOsWindows + ", isOsLinux=" + isOsLinux + ", isOsMac=" + isOsMac + ", is64bit=" + is64bit + ", isArm=" + isArm + "]");

        return ret;
    }

    String getBinaryName() {
        return isOsWindows ? "ffmpeg.exe" : "ffmpeg";
    }
}
