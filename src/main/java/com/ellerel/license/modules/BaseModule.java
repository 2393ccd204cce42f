/*
 * Pairs one Modules constant with its data and a live enabled flag, and asks the factory's
 * configuration whether the module may be enabled at all. LicenseModules creates these objects and
 * flips the flag. The class itself only checks that attached data belongs to the same module.
 */
package com.ellerel.license.modules;

import com.ellerel.license.exception.LicenseException;
import com.ellerel.license.modules.config.BaseModuleConfigData;
import com.ellerel.license.modules.types.BaseModuleData;
import com.ellerel.license.service.LicenseFactory;
import com.ellerel.license.util.LicenseMessages;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Getter
public class BaseModule {

    private static final Logger LOG = LoggerFactory.getLogger(BaseModule.class);

    protected final Modules module;
    protected final LicenseFactory factory;
    private BaseModuleData data;
    @Setter
    private boolean enabled = false;

    public BaseModule(LicenseFactory factory, Modules module, BaseModuleData data) {
        this.factory = factory;
        this.module = module;
        this.data = data;
    }

    public void setData(BaseModuleData data) {
        // Null data is accepted and clears the field. Non-null data must report this module's id,
        // for example 262 for PREMIUM, or a LicenseException is thrown and the old data is kept.
        if ((data != null) && (data.getId() != this.module.getId())) {
            LOG.error("License module data is not the same - expected:{}, found:{}, {}",
                    this.module, this.module.getId(), this.module.getName());
            throw new LicenseException(LicenseMessages.LICENSE_MODULE_DATA_NOT_THE_SAME.getTM());
        }
        this.data = data;
    }

    public boolean enabledByConfig() {
        // A module with no entry in the configuration map counts as disabled.
        BaseModuleConfigData config = this.factory.getConfig().getModuleConfig().get(this.module);
        return (config != null) && config.isEnabled();
    }

    @Override
    public String toString() {
        return "{" +
                ", module=" + module +
                ", data=" + data +
                ", enabled=" + enabled +
                '}';
    }
}
