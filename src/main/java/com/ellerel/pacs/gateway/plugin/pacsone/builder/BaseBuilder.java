/*
 * Holds the shared state of a query builder: the plugin configuration, whether the database is
 * PostgreSQL, and flags that subclasses set when a selected column comes from another table.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder;

import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BaseBuilder {
    private boolean needSeries;
    private boolean needPatient;
    private boolean needInstance;
    private boolean needAeAssignedUser;
    private boolean needAeGroupUser;
    private boolean postgreSql;
    private boolean needStudy;
    private final PluginConfiguration config;

    public BaseBuilder(PluginConfiguration config, boolean postgreSql) {
        this.config = config;
        this.postgreSql = postgreSql;
    }

    /**
     * Resets only the need flags; the configuration and the PostgreSQL switch keep the values
     * given to the constructor.
     */
    public void clear() {
        this.needSeries = false;
        this.needPatient = false;
        this.needInstance = false;
        this.needAeAssignedUser = false;
        this.needAeGroupUser = false;
        this.needStudy = false;
    }
}
