/*
 * Provides the shared base for the plugin API classes. The C-MOVE flag is read once from the
 * configuration, and a PatientChanges and Cache pair is created only when that flag is set. A
 * Context is built lazily through the subclass's createContext on first use. Config and DAO access
 * both go through that Context, and close releases it only if it was ever built.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.changes.PatientChanges;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.dao.PacsDao;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.FileEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.qr.Cache;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseAPI implements AutoCloseable {
    private static final Logger LOG = LoggerFactory.getLogger(BaseAPI.class);

    protected Context context;
    /**
     * Stays null unless C-MOVE is configured, so use it only behind a cMoveConfigured check; the
     * same holds for cache.
     */
    protected PatientChanges patientChanges;
    protected Cache cache;
    protected final PluginConfiguration pluginConfiguration;
    protected final boolean cMoveConfigured;

    BaseAPI(PluginConfiguration pluginConfiguration) {
        this.pluginConfiguration = pluginConfiguration;
        this.cMoveConfigured = pluginConfiguration.cMoveConfigured();
        if(cMoveConfigured) {
            this.patientChanges = new PatientChanges(pluginConfiguration);
            this.cache = new Cache(pluginConfiguration);
        }
    }

    /**
     * Builds the context on the first call and returns the same instance on every later call.
     */
    protected Context getContext() {
        if (context == null) {
            this.context = createContext();
        }
        return context;
    }

    protected PluginConfiguration getConfig() {
        return getContext().getConfig();
    }

    protected PacsDao getPacsDao() {
        return getContext().getPacsDao();
    }

    protected abstract Context createContext();

    /**
     * Warns when two or more file rows for one instance carry different MD5 values. For example,
     * MD5s a, a, b give a distinct count of 2 and log a warning, while a, a give 1 and stay
     * silent. Fewer than two files return at once.
     */
    protected void checkMultipleFilesMd5(List<FileEntity> files, String studyUid, String seriesUid, String imageUid) {
        if (files.size() < 2) {
            return;
        }

        long distinctCount = files.stream()
                .map(FileEntity::getFileMd5)
                .distinct()
                .count();

        if (distinctCount > 1) {
            LOG.warn("Duplicate files have different MD5: storage: {}, studyUID: {}, seriesUID: {}, instanceUID: {}",
                    getConfig().getId(), studyUid, seriesUid, imageUid);
        }
    }

    /**
     * Returns the request's session id only when session caching is switched on (a null setting
     * counts as off) and the parameters carry a session id. Otherwise it returns an empty string.
     */
    public static String getSessionId(PluginConfiguration cfg,ExtraParameters extraParameters){
        if(cfg.getUseSessionCache()!=null && cfg.getUseSessionCache()
                && extraParameters != null && extraParameters.hasParameter(ExtraParameters.Parameter.SESSION_ID)){
            return extraParameters.getParameter(ExtraParameters.Parameter.SESSION_ID,String.class);
        }
        return "";
    }

    @Override
    public void close() {
        if (context != null) {
            context.close();
        }
    }
}
