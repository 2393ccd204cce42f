/*
 * Holds the plugin's settings, read from a Properties object by init, with Lombok generating the
 * getters. init fills every field, then rejects a configuration lacking url, username, password or
 * storage. cMoveConfigured derives from the network and cache-directory settings whether C-MOVE
 * retrieval is usable. BaseAPI and Image use it to decide whether patient-change tracking is
 * active, and it also supplies the default of eventApiEnabled. The forward, storage and document
 * API switches are fixed to false.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5;

import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.PathUtils;

import java.nio.file.Path;
import java.util.Properties;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Getter
public class PluginConfiguration implements Configuration
{
    public static final String PLUGIN_TYPE = "Dcm4chee5";
    private static final Logger LOG = LoggerFactory.getLogger(PluginConfiguration.class);

    private String id;
    private String url;
    private String username;
    /**
     * Initialised to empty so that toString, which reports only whether a password is set, can run
     * before init.
     */
    private String password = "";
    /**
     * A list of storage id to root directory pairs, which Image parses as id=path entries
     * separated by semicolons; init requires it to be non-empty.
     */
    private String storage;
    private String encoding = "";
    private String encodingTo = "";
    private String connectionInitSql = "";
    private Boolean aggregateDataByDatabase = true;
    private String pacsVersion = "5.7";
    private Boolean dicomPersonName = true;
    private String localAET;
    private String remoteAET;
    private String remoteHost;
    /**
     * Stays 0 unless configured, and cMoveConfigured requires a positive value.
     */
    private int remotePort;
    private Path cacheDir;
    private Path patientUpdateCacheDir;
    private int retryDelay = 1000;
    private int timeout = 10000;
    /**
     * A boxed flag that BaseAPI.getSessionId compares with Boolean.TRUE, so a null value before
     * init counts as off.
     */
    private Boolean useSessionCache;
    private Boolean useSessionPatientUpdateCache;
    private Boolean fetchStudyAfterStructure;
    private boolean studyStructureCountersEnabled;
    private boolean searchApiEnabled;
    private boolean imageApiEnabled;
    private boolean eventApiEnabled;

    /**
     * Each property is read with the default passed beside it. The boolean flags go through
     * Boolean.parseBoolean, so any value other than true (ignoring case) reads as false. The
     * numeric ones go through Integer.parseInt, which throws NumberFormatException on non-numeric
     * text.
     */
    public void init(Properties properties)
    {
        id = getPropertyIgnoreCase(properties, "id", "");
        url = getPropertyIgnoreCase(properties, "url", "");
        username = getPropertyIgnoreCase(properties, "username", "");
        password = getPropertyIgnoreCase(properties, "password", "");
        storage = getPropertyIgnoreCase(properties, "storage", "");
        encoding = getPropertyIgnoreCase(properties, "encoding", "");
        encodingTo = getPropertyIgnoreCase(properties, "encodingTo", "");
        aggregateDataByDatabase = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "aggregateDataByDatabase", Boolean.TRUE.toString()));
        pacsVersion = getPropertyIgnoreCase(properties, "pacsVersion", "5.7");
        dicomPersonName = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "dicomPersonName", Boolean.TRUE.toString()));
        localAET = getPropertyIgnoreCase(properties, "localAET", "");
        remoteAET = getPropertyIgnoreCase(properties, "remoteAET", "");
        remoteHost = getPropertyIgnoreCase(properties, "remoteHost", "");
        remotePort = Integer.parseInt(getPropertyIgnoreCase(properties, "remotePort", "0"));
        cacheDir = PathUtils.getDirectory(getPropertyIgnoreCase(properties, "cacheDir", ""));
        patientUpdateCacheDir = PathUtils.getDirectory(getPropertyIgnoreCase(properties, "patientUpdateCacheDir", ""));
        retryDelay = Integer.parseInt(getPropertyIgnoreCase(properties, "retryDelay", "1000"));
        timeout = Integer.parseInt(getPropertyIgnoreCase(properties, "timeout", "10000"));
        useSessionCache = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "useSessionCache", Boolean.FALSE.toString()));
        // Defaults to whatever useSessionCache resolved to on the line above, so that assignment
        // must stay first.
        useSessionPatientUpdateCache = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "useSessionPatientUpdateCache", useSessionCache.toString()));
        fetchStudyAfterStructure = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "fetchStudyAfterStructure", Boolean.TRUE.toString()));
        studyStructureCountersEnabled = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "studyStructureCountersEnabled", Boolean.FALSE.toString()));
        searchApiEnabled = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "searchApiEnabled", Boolean.TRUE.toString()));
        imageApiEnabled = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "imageApiEnabled", Boolean.TRUE.toString()));
        // The default comes from cMoveConfigured(), which reads localAET, remoteAET, remoteHost,
        // remotePort, cacheDir and patientUpdateCacheDir. This line must stay after those
        // assignments, or the default would reflect the fields' earlier values.
        eventApiEnabled = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "eventApiEnabled", Boolean.valueOf(cMoveConfigured()).toString()));

        // These checks run after every field above is assigned, so a failing check leaves those
        // fields set on this object. They run in the order url, username, password, storage, and
        // only the first missing one is reported.
        if (CommonUtil.isEmpty(url))
        {
            LOG.error("Missing database connection address parameter 'url'");
            throw new Dcm4chee5PluginException("Missing database connection address parameter 'url'");
        }

        if (CommonUtil.isEmpty(username))
        {
            LOG.error("Missing database connection user name parameter 'username'");
            throw new Dcm4chee5PluginException("Missing database connection user name parameter 'username'");
        }

        if (CommonUtil.isEmpty(password))
        {
            LOG.error("Missing database connection user password parameter 'password'");
            throw new Dcm4chee5PluginException("Missing database connection user password parameter 'password'");
        }

        if (CommonUtil.isEmpty(storage))
        {
            LOG.error("Missing archive path list parameter 'storage'");
            throw new Dcm4chee5PluginException("Missing archive path list parameter 'storage'");
        }

        // Read after validation, so a rejected configuration never assigns it.
        connectionInitSql = getPropertyIgnoreCase(properties, "connectionInitSql", "");
    }

    /**
     * True only when all six conditions hold, so with the default remotePort of 0 it is false. It
     * is computed on every call from the current field values, while BaseAPI copies the result
     * once at construction.
     */
    public boolean cMoveConfigured()
    {
        //localAET, remoteAET and remoteHost can not be empty and remotePort must be positive
        //patientUpdateCacheDir and cacheDir must not be null
        return !CommonUtil.isEmpty(getLocalAET()) &&
               !CommonUtil.isEmpty(getRemoteAET()) &&
               !CommonUtil.isEmpty(getRemoteHost()) &&
               getRemotePort() > 0 &&
               getPatientUpdateCacheDir() != null &&
               getCacheDir() != null;
    }

    public boolean isSearchApiEnabled()
    {
        return searchApiEnabled;
    }

    public boolean isImageApiEnabled()
    {
        return imageApiEnabled;
    }

    public boolean isEventApiEnabled()
    {
        return eventApiEnabled;
    }

    /**
     * The forward, storage and document APIs are reported as disabled whatever the properties say.
     */
    public boolean isForwardApiEnabled()
    {
        return false;
    }

    public boolean isStorageApiEnabled()
    {
        return false;
    }

    public boolean isDocumentApiEnabled()
    {
        return false;
    }

    @Override
    public String toString()
    {
        // The password appears only as whether it is non-empty. cMoveConfigured is evaluated at
        // call time and appended outside the braces.
        return "{id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", username='" + username + '\'' +
                ", password=" + !password.isEmpty() +
                ", storage='" + storage + '\'' +
                ", encoding='" + encoding + '\'' +
                ", encodingTo='" + encodingTo + '\'' +
                ", aggregateDataByDatabase=" + aggregateDataByDatabase +
                ", pacsVersion='" + pacsVersion + '\'' +
                ", dicomPersonName=" + dicomPersonName +
                ", localAET='" + localAET + '\'' +
                ", remoteAET='" + remoteAET + '\'' +
                ", remoteHost='" + remoteHost + '\'' +
                ", remotePort=" + remotePort +
                ", cacheDir='" + cacheDir + '\'' +
                ", patientUpdateCacheDir='" + patientUpdateCacheDir + '\'' +
                ", retryDelay=" + retryDelay +
                ", timeout=" + timeout +
                ", useSessionCache=" + useSessionCache +
                ", useSessionPatientUpdateCache=" + useSessionPatientUpdateCache +
                ", fetchStudyAfterStructure=" + fetchStudyAfterStructure +
                ", studyStructureCountersEnabled=" + studyStructureCountersEnabled +
                ", searchApiEnabled=" + searchApiEnabled +
                ", imageApiEnabled=" + imageApiEnabled +
                ", eventApiEnabled=" + eventApiEnabled +
                "} (cMoveConfigured=" + cMoveConfigured() + ")";
    }
}
