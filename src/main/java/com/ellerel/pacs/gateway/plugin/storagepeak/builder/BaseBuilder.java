/*
 * Holds seven flags recording which related records (SOP class, series, physician, patient, path,
 * instance, location) a query needs, plus the shared configuration; subclasses set the flags while
 * adding columns, and clear() turns every flag off.
 */
package com.ellerel.pacs.gateway.plugin.storagepeak.builder;

import com.ellerel.pacs.gateway.plugin.storagepeak.PluginConfiguration;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BaseBuilder {
    private boolean needSopClass;
    private boolean needSeries;
    private boolean needPhysician;
    private boolean needPatient;
    private boolean needPath;
    private boolean needInstance;
    private boolean needLocation;

    protected PluginConfiguration cfg;

    public BaseBuilder(PluginConfiguration cfg) {
        this.cfg = cfg;
    }

    public void clear() {
        needSopClass = false;
        needSeries = false;
        needPhysician = false;
        needPatient = false;
        needPath = false;
        needInstance = false;
        needLocation = false;
    }

}
