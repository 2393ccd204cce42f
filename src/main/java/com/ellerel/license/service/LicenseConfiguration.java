/*
 * Supplies the settings the license code reads: the file path, server URLs, software id, version
 * and release date, plus optional switches with defaults. Each default setter does nothing, so an
 * implementation that overrides only a getter, or neither method, keeps returning the default
 * whatever is set.
 */
package com.ellerel.license.service;

import com.ellerel.license.decoder.DecodeConfig;
import com.ellerel.license.modules.Modules;
import com.ellerel.license.modules.config.BaseModuleConfigData;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public interface LicenseConfiguration {

    Path getLicFilePath();

    String getLicServerUrl();

    String getLicStatisticServerUrl();

    String getSoftware();

    String getVersion();

    String getReleaseDate();

    default boolean runInstanceLock() {
        return true;
    }

    /**
     * Because this default is a no-op, runInstanceLock keeps returning true unless an
     * implementation overrides both methods.
     */
    default void setRunInstanceLock(boolean value) {

    }

    default boolean runPeriodicValidation() {
        return true;
    }

    default void setRunPeriodicValidation(boolean value) {
    }

    default boolean runPeriodicOnline() {
        return true;
    }

    default void setRunPeriodicOnline(boolean value) {
    }

    default boolean runPeriodicStatistic() {
        return true;
    }

    default void setRunPeriodicStatistic(boolean value) {
    }

    default Map<Modules, BaseModuleConfigData> getModuleConfig() {
        // A new LinkedHashMap is built on each call, so modules keep insertion order, each is
        // created with the flag true, and changes a caller makes do not affect later calls.
        Map<Modules, BaseModuleConfigData> modules = new LinkedHashMap<>();

        modules.put(Modules.PREMIUM, new BaseModuleConfigData(true));
        modules.put(Modules.ENTERPRISE, new BaseModuleConfigData(true));
        modules.put(Modules.LITE, new BaseModuleConfigData(true));
        modules.put(Modules.NON_DIAGNOSTIC, new BaseModuleConfigData(true));
        modules.put(Modules.VET, new BaseModuleConfigData(true));
        modules.put(Modules.DENTAL, new BaseModuleConfigData(true));
        modules.put(Modules.MIST, new BaseModuleConfigData(true));

        return modules;
    }

    default DecodeConfig getDecoderConfig() {
        return null;
    }

    default int getLicenseFileCheckEverySeconds() {
        return 0;
    }

    default void setLicenseFileCheckEverySeconds(int value) {
    }
}
