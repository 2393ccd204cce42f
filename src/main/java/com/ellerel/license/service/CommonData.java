/*
 * Defines one access point to the shared parts of the license code: its factory, license,
 * configuration, modules, change manager, instance and background runners. Implementers hand these
 * out so that any component holding a CommonData can reach the others through one object.
 */
package com.ellerel.license.service;

import com.ellerel.license.changes.LicenseChangesManager;
import com.ellerel.license.instance.LicenseInstance;
import com.ellerel.license.modules.LicenseModules;
import com.ellerel.license.runners.LicenseFileChangeRunner;
import com.ellerel.license.runners.OnlineRunner;
import com.ellerel.license.runners.StatisticRunner;
import com.ellerel.license.runners.ValidationRunner;

public interface CommonData {

    LicenseFactory getFactory();

    License getLicense();

    LicenseConfiguration getConfig();

    LicenseModules getLicenseModules();

    LicenseChangesManager getChanges();

    LicenseInstance getInstance();

    StatisticRunner getStatisticRunner();

    ValidationRunner getValidationRunner();

    OnlineRunner getOnlineRunner();

    LicenseFileChangeRunner getFileChangeRunner();
}
