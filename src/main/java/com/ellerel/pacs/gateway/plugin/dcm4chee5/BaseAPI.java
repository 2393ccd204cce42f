/*
 * Shared base for the plugin's API classes. It keeps the configuration, and it builds the
 * PatientChanges tracker and query cache only when cfg.cMoveConfigured() is true at construction;
 * otherwise both stay null.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.changes.PatientChanges;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.qr.Cache;

public abstract class BaseAPI
{
    protected PatientChanges patientChanges;
    protected Cache cache;
    protected final PluginConfiguration cfg;
    protected final boolean cMoveConfigured;

    BaseAPI(PluginConfiguration cfg)
    {
        this.cfg = cfg;
        this.cMoveConfigured = cfg.cMoveConfigured();
        if(cMoveConfigured)
        {
            patientChanges = new PatientChanges(cfg);
            cache = new Cache(cfg);
        }
    }

    /**
     * Returns the SESSION_ID extra parameter only when useSessionCache is TRUE and that parameter
     * is present. In every other case, including null extraParameters or a null flag, it returns
     * an empty string.
     */
    public String getSessionId(ExtraParameters extraParameters)
    {
        String sessionId = "";
        if (Boolean.TRUE.equals(cfg.getUseSessionCache()))
        {
            if (extraParameters != null && extraParameters.hasParameter(ExtraParameters.Parameter.SESSION_ID))
            {
                sessionId = extraParameters.getParameter(ExtraParameters.Parameter.SESSION_ID, String.class);
            }
        }

        return sessionId;
    }
}
