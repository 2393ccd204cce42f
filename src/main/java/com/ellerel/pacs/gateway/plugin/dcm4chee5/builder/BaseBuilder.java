/*
 * Holds per-query flags that record which related records a built query must include, plus the
 * plugin configuration and two version flags derived from it once in the constructor. Subclasses
 * raise the flags as they add fields, and clear() lowers them all so one instance can serve
 * another query.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.builder;

import com.ellerel.pacs.gateway.plugin.dcm4chee5.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BaseBuilder {

    private boolean needSeries;
    private boolean needPatient;
    private boolean needPatientName;
    private boolean needPatientID;
    private boolean needInstance;
    private boolean needLocation;
    private boolean needReferringPhysician;
    private boolean needDicomAttribute;

    protected PluginConfiguration cfg;
    protected final boolean pacsVersion23;
    protected final boolean pacsVersion31;

    public BaseBuilder(PluginConfiguration cfg) {
        this.cfg = cfg;
        // Computed only here, so replacing cfg later through its setter leaves both version flags
        // unchanged.
        this.pacsVersion23 = CommonUtil.v2HigherEqualThenV1("5.23", cfg.getPacsVersion());
        this.pacsVersion31 = CommonUtil.v2HigherEqualThenV1("5.31", cfg.getPacsVersion());
    }

    public void clear() {
        this.needSeries = false;
        this.needPatient = false;
        this.needPatientName = false;
        this.needPatientID = false;
        this.needInstance = false;
        this.needLocation= false;
        this.needReferringPhysician = false;
        this.needDicomAttribute = false;
    }
}
