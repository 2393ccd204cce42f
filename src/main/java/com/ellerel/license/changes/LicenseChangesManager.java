/*
 * Contract for a registry of change listeners: callbacks for license info and module updates are
 * added with an optional id, fired with the passed value by the run methods, removed by id or all
 * at once, and shut down by close().
 */
package com.ellerel.license.changes;

import com.ellerel.license.modules.Modules;
import com.ellerel.license.service.types.LicenseInfoData;

import java.util.function.Consumer;

public interface LicenseChangesManager {

    void addOnChangeUpdate(final Consumer<LicenseInfoData> changeCallback);
    void addOnChangeUpdate(final String id, final Consumer<LicenseInfoData> changeCallback);

    void addOnChangeModuleUpdate(final Consumer<Modules> changeCallback);
    void addOnChangeModuleUpdate(final String id, final Consumer<Modules> changeCallback);

    void runOnChangesUpdate(final LicenseInfoData oldData);
    void runOnChangesModuleUpdate(final Modules module);

    void removeOnChange();
    void removeOnChange(final String id);

    void close();

    boolean active();
}
