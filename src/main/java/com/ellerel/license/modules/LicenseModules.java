/*
 * Keeps one BaseModule per Modules constant and decides which of them are enabled from a license's
 * module list. The constructor builds every module disabled. parse or parseBaseModuleData then
 * collects the modules the license names and keeps those whose configuration allows them. Next
 * they run the edition rules over that wish map, and finally they bring each module's enabled flag
 * in line with it, firing the factory's change hook for each module whose flag flips. An empty
 * license list falls back to setDefault. The getters report enabled modules ordered by sortIndex,
 * and getModule refuses disabled ones.
 */
package com.ellerel.license.modules;

import com.ellerel.license.exception.LicenseException;
import com.ellerel.license.modules.types.BaseModuleData;
import com.ellerel.license.service.CommonDataImpl;
import com.ellerel.license.service.LicenseFactory;
import com.ellerel.license.util.CommonUtils;
import com.ellerel.license.util.LicenseMessages;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseModules extends CommonDataImpl {

    private static final Logger LOG = LoggerFactory.getLogger(LicenseModules.class);

    /**
     * The modules setDefault turns on when the license lists nothing: only PREMIUM, and only if
     * its configuration enables it.
     */
    private static final Set<Modules> DEFAULT_MODULES =
            new HashSet<>(Collections.singletonList(Modules.PREMIUM));
    /**
     * Filled for every constant in the constructor, and nothing in this class removes entries, so
     * get on any constant finds a module.
     */
    private final ConcurrentMap<Modules, BaseModule> modulesItems = new ConcurrentHashMap<>();
    // Edition modules exclude each other; Premium is the fallback when no edition is licensed
    private final List<Consumer<Map<Modules, Boolean>>> modulesRules = Arrays.asList(
            shouldEnableModules -> {
                // Rules run in list order on the shared map, so an earlier edition wins. With
                // PREMIUM and LITE both licensed, this rule puts LITE false and the LITE rule
                // later finds nothing to do, leaving PREMIUM. The helper also switches the live
                // module off at once, before the final pass.
                if (hasEnabledModule(shouldEnableModules, Modules.PREMIUM)) {
                    enableModule(shouldEnableModules, Modules.ENTERPRISE, false);
                    enableModule(shouldEnableModules, Modules.LITE, false);
                    enableModule(shouldEnableModules, Modules.NON_DIAGNOSTIC, false);
                }
            },
            shouldEnableModules -> {
                if (hasEnabledModule(shouldEnableModules, Modules.ENTERPRISE)) {
                    enableModule(shouldEnableModules, Modules.PREMIUM, false);
                    enableModule(shouldEnableModules, Modules.LITE, false);
                    enableModule(shouldEnableModules, Modules.DENTAL, false);
                    enableModule(shouldEnableModules, Modules.NON_DIAGNOSTIC, false);
                }
            },
            shouldEnableModules -> {
                if (hasEnabledModule(shouldEnableModules, Modules.LITE)) {
                    enableModule(shouldEnableModules, Modules.PREMIUM, false);
                    enableModule(shouldEnableModules, Modules.ENTERPRISE, false);
                    enableModule(shouldEnableModules, Modules.DENTAL, false);
                    enableModule(shouldEnableModules, Modules.NON_DIAGNOSTIC, false);
                }
            },
            shouldEnableModules -> {
                // Unlike the other editions, this one also clears VET. ENTERPRISE and LITE clear
                // DENTAL but leave VET alone.
                if (hasEnabledModule(shouldEnableModules, Modules.NON_DIAGNOSTIC)) {
                    enableModule(shouldEnableModules, Modules.PREMIUM, false);
                    enableModule(shouldEnableModules, Modules.ENTERPRISE, false);
                    enableModule(shouldEnableModules, Modules.LITE, false);
                    enableModule(shouldEnableModules, Modules.VET, false);
                    enableModule(shouldEnableModules, Modules.DENTAL, false);
                }
            },
            shouldEnableModules -> {
                // Runs last, after the exclusions, so it sees only the surviving edition. When
                // none survives, for example a license listing only VET (id 14), PREMIUM is added
                // as the fallback edition.
                if (!hasEnabledModule(shouldEnableModules, Modules.PREMIUM)
                        && !hasEnabledModule(shouldEnableModules, Modules.ENTERPRISE)
                        && !hasEnabledModule(shouldEnableModules, Modules.LITE)
                        && !hasEnabledModule(shouldEnableModules, Modules.NON_DIAGNOSTIC)) {
                    // PREMIUM is only added when its configuration enables it, so the result may
                    // carry no edition at all.
                    if (modulesItems.get(Modules.PREMIUM).enabledByConfig()) {
                        shouldEnableModules.put(Modules.PREMIUM, true);
                    }
                }
            }
    );


    public LicenseModules(LicenseFactory factory) {
        super(factory);
        // Every constant gets a module with freshly mapped data, explicitly disabled, so later
        // lookups never miss and nothing is on until a parse or setDefault.
        for (Modules module : Modules.values()) {
            BaseModule baseModule = getNewModule(module);
            baseModule.setEnabled(false);
            this.modulesItems.put(module, baseModule);
        }
    }

    public BaseModule getNewModule(Modules module) {
        return getNewModule(module, mapModuleData(module));
    }

    public BaseModule getNewModule(Modules module, BaseModuleData data) {
        return new BaseModule(this.getFactory(), module, data);
    }

    public BaseModuleData mapModuleData(Modules module) {
        return new BaseModuleData(module);
    }

    private void onModuleUpdated(Modules module) {
        getFactory().getChanges().runOnChangesModuleUpdate(module);
    }

    /**
     * Rule helper: it flips the live module through the public enableModule, which fires the
     * change hook. It records the choice in the map only when the flag actually changed or the map
     * held true for it; otherwise the map is left as is, which reads as false anyway.
     */
    private void enableModule(Map<Modules, Boolean> shouldEnableModules, Modules module, boolean enable) {
        if (enableModule(this.modulesItems.get(module), enable)
                || hasEnabledModule(shouldEnableModules, module)) {
            shouldEnableModules.put(module, enable);
        }
    }

    /**
     * A missing key counts as not enabled.
     */
    private boolean hasEnabledModule(Map<Modules, Boolean> shouldEnableModules, Modules module) {
        return shouldEnableModules.getOrDefault(module, Boolean.FALSE).equals(Boolean.TRUE);
    }

    public boolean enableModule(BaseModule baseModule, boolean enable) {
        // Does nothing and returns false when the flag already matches, so the change hook fires
        // only on a real flip.
        if (baseModule.isEnabled() != enable) {
            baseModule.setEnabled(enable);
            LOG.info("License {} module enabled:{}", baseModule.module, enable);
            onModuleUpdated(baseModule.module);
            return true;
        } else {
            return false;
        }
    }

    public boolean enableModule(Modules module, boolean enable) {
        return enableModule(this.modulesItems.get(module), enable);
    }

    public void setDefault() {
        this.modulesItems.forEach((module, baseModule) -> {
            // Modules outside DEFAULT_MODULES, or not enabled by configuration, are switched off
            // through enableModule, so each real switch-off also fires the hook.
            if (baseModule.enabledByConfig() && DEFAULT_MODULES.contains(module)) {
                if (!baseModule.isEnabled()) {
                    baseModule.setEnabled(true);
                    LOG.info("Default module enabled {}", module);
                    onModuleUpdated(module);
                }
            } else {
                enableModule(baseModule, false);
            }
        });
    }

    public void parse(List<Map<String, Object>> licenseModules) {
        // An empty license list resets to the defaults instead of disabling everything.
        if (CommonUtils.isEmpty(licenseModules)) {
            setDefault();
        } else {
            Map<Modules, Boolean> shouldEnableModules = new EnumMap<>(Modules.class);
            // Seeds the map with modules that configuration allows and that some entry names by
            // its "id". An entry without an id reads as 0, which matches no constant, and
            // duplicate ids just set the same key twice.
            this.modulesItems.entrySet().stream()
                    .filter(baseModuleEntry -> (baseModuleEntry.getValue().enabledByConfig())
                            && licenseModules.stream()
                            .anyMatch(item -> baseModuleEntry.getKey().getId() == CommonUtils.getMapInt(item, "id", 0))
                    )
                    .forEach(item -> shouldEnableModules.put(item.getKey(), true));

            // The rules edit the map in place and may already switch live modules, since the
            // map-based enableModule helper does so.
            this.modulesRules.forEach(item -> item.accept(shouldEnableModules));
            // Final pass: any module not left true in the map is turned off, and each real change
            // fires the hook once.
            this.modulesItems.forEach((module, baseModule)
                    -> enableModule(baseModule, shouldEnableModules.getOrDefault(module, Boolean.FALSE))
            );
        }
    }

    /**
     * Same steps as parse, but the ids come from BaseModuleData.getId instead of a map entry.
     */
    public void parseBaseModuleData(List<BaseModuleData> licenseModules) {
        if (CommonUtils.isEmpty(licenseModules)) {
            setDefault();
        } else {
            Map<Modules, Boolean> shouldEnableModules = new EnumMap<>(Modules.class);
            this.modulesItems.entrySet().stream()
                    .filter(baseModuleEntry -> (baseModuleEntry.getValue().enabledByConfig())
                            && licenseModules.stream()
                            .anyMatch(item -> baseModuleEntry.getKey().getId() == item.getId())
                    )
                    .forEach(item -> shouldEnableModules.put(item.getKey(), true));

            this.modulesRules.forEach(item -> item.accept(shouldEnableModules));
            this.modulesItems.forEach((module, baseModule)
                    -> enableModule(baseModule, shouldEnableModules.getOrDefault(module, Boolean.FALSE))
            );
        }
    }

    public List<BaseModuleData> getModulesData() {
        // Returns the data of enabled modules ordered by sortIndex, for example PREMIUM (0), then
        // VET (1), then REPORT (4). The list built by toList cannot be modified.
        return this.modulesItems.entrySet().stream()
                .filter(item -> item.getValue().isEnabled())
                .sorted(Comparator.comparingInt((Map.Entry<Modules, BaseModule> item) -> item.getKey().getSortIndex()))
                .map(item -> item.getValue().getData())
                .toList();
    }

    public List<Modules> getEnabledModules() {
        return this.modulesItems.entrySet().stream()
                .filter(item -> item.getValue().isEnabled())
                .map(Map.Entry::getKey)
                .sorted(Comparator.comparingInt(Modules::getSortIndex))
                .toList();
    }

    public String getNames() {
        return String.join(", ", getNameList());
    }

    public List<String> getNameList() {
        return getEnabledModules().stream()
                .map(Modules::getName)
                .toList();
    }

    /**
     * For callers that need the module active: a disabled module raises a LicenseException
     * carrying the module's name instead of being returned.
     */
    public BaseModule getModule(Modules module) {
        BaseModule baseModule = this.modulesItems.get(module);
        if (baseModule.isEnabled()) {
            return baseModule;
        } else {
            LOG.error("Module not active:{}", module);
            throw new LicenseException(LicenseMessages.LICENSE_MODULE_NOT_ACTIVE
                    .getTM().addParameter("name", module.getName()));
        }
    }

    /**
     * Plain flag check that, unlike getModule, never throws for a disabled module.
     */
    public boolean enabled(Modules module) {
        return this.modulesItems.get(module).isEnabled();
    }

}
