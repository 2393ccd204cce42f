/*
 * Base for the per-configuration plugin implementations: it holds the configuration, builds one
 * CMove and one StudyChanges from it for subclasses, and resolves the session id that keys
 * per-session cache folders and change records.
 */
package com.ellerel.pacs.gateway.plugin.storagepeak;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.storagepeak.changes.StudyChanges;
import com.ellerel.pacs.gateway.plugin.storagepeak.qr.CMove;

public abstract class BaseAPI {
    protected final PluginConfiguration cfg;
    protected CMove cMove;
    protected StudyChanges studyChanges;
    BaseAPI(PluginConfiguration cfg) {
        this.cfg = cfg;
        this.cMove = new CMove(cfg);
        this.studyChanges = new StudyChanges(cfg);
    }

    /**
     * Returns the session id only when session caching is on and the parameters carry one;
     * otherwise it returns the empty string.
     */
    public static String getSessionId(PluginConfiguration cfg, ExtraParameters extraParameters) {
        if(cfg.isUseSessionCache() && extraParameters != null && extraParameters.hasParameter(ExtraParameters.Parameter.SESSION_ID)) {
            return extraParameters.getParameter(ExtraParameters.Parameter.SESSION_ID, String.class);
        }
        return "";
    }
}
