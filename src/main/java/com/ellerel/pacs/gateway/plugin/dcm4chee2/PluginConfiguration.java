/*
 * Holds the plugin's settings. init reads each value from a Properties object, falling back to a
 * default when the key is absent, and works out the defaults that depend on other values. It then
 * rejects the configuration if a required connection value is blank. The feature flags exposed
 * through Configuration come from these fields, and the event API is on by default only when
 * cMoveConfigured finds every DICOM move setting present. The forward, storage and document APIs
 * are always off. toString renders the state for logs and shows only whether a password is set.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2;

import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.exception.Dcm4chee2PluginException;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.PathUtils;

import java.nio.file.Path;
import java.util.Properties;

import lombok.Getter;
import lombok.Setter;

/**
 * Lombok generates accessors for the fields; cMoveConfigured reads its values through those
 * generated getters.
 */
@Getter
@Setter
public class PluginConfiguration implements Configuration
{
    public static final String PLUGIN_TYPE = "Dcm4chee2";

    private String id;
    private String url;
    private String username;
    /**
     * Starts empty rather than null so toString can call isEmpty on it even before init runs.
     */
    private String password = "";
    private String defaultStoragePath;
    private String charset = "";
    private String connectionInitSql = "";
    private boolean enableStatistics = false;
    private String mappedStorageLocations = "";
    private boolean addPatientBirthDateToDescription = false;
    /**
     * Boxed, like the session-cache and fetch flags, so a setter can store null here, unlike the
     * primitive flags.
     */
    private Boolean dicomPersonName = true;

    private String localAET;
    private String remoteAET;
    private String remoteHost;
    private int remotePort;
    private Path cacheDir;
    private Path patientUpdateCacheDir;
    private int retryDelay = 1000;
    private int timeout = 10000;
    private Boolean useSessionCache;
    private Boolean useSessionPatientUpdateCache;
    private Boolean fetchStudyAfterStructure;
    private boolean studyStructureCountersEnabled;
    private boolean searchApiEnabled;
    private boolean imageApiEnabled;
    private boolean eventApiEnabled;

    @Override
    public void init(Properties properties)
    {
        // Required keys default to an empty string, so a missing key and an empty value both fail
        // the checks further down.
        this.id = getPropertyIgnoreCase(properties, "id", "");
        this.url = getPropertyIgnoreCase(properties, "url", "");
        this.username = getPropertyIgnoreCase(properties, "username", "");
        this.password = getPropertyIgnoreCase(properties, "password", "");
        this.defaultStoragePath = getPropertyIgnoreCase(properties, "defaultStoragePath", "");
        this.charset = getPropertyIgnoreCase(properties, "charset", "");
        // Boolean.parseBoolean returns true only for "true" in any letter case, so a value such as
        // "yes" or "1" quietly gives false.
        this.enableStatistics = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "enableStatistics", Boolean.FALSE.toString()));
        this.mappedStorageLocations = getPropertyIgnoreCase(properties, "mappedStorageLocations", "");
        this.addPatientBirthDateToDescription = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "addPatientBirthDateToDescription", Boolean.FALSE.toString()));
        this.dicomPersonName = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "dicomPersonName", Boolean.TRUE.toString()));

        this.localAET = getPropertyIgnoreCase(properties, "localAET", "");
        this.remoteAET = getPropertyIgnoreCase(properties, "remoteAET", "");
        this.remoteHost = getPropertyIgnoreCase(properties, "remoteHost", "");
        // Integer.parseInt throws NumberFormatException on text such as "abc" before any
        // required-key check runs; the default 0 leaves the move setup incomplete.
        this.remotePort = Integer.parseInt(getPropertyIgnoreCase(properties, "remotePort", "0"));
        this.cacheDir = PathUtils.getDirectory(getPropertyIgnoreCase(properties, "cacheDir", ""));
        this.patientUpdateCacheDir = PathUtils.getDirectory(getPropertyIgnoreCase(properties, "patientUpdateCacheDir", ""));
        this.retryDelay = Integer.parseInt(getPropertyIgnoreCase(properties, "retryDelay", "1000"));
        this.timeout = Integer.parseInt(getPropertyIgnoreCase(properties, "timeout", "10000"));
        this.useSessionCache = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "useSessionCache", Boolean.FALSE.toString()));
        // Must follow the useSessionCache line because it uses that parsed value as its default:
        // setting only useSessionCache=true turns on both caches.
        this.useSessionPatientUpdateCache = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "useSessionPatientUpdateCache", useSessionCache.toString()));
        this.fetchStudyAfterStructure = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "fetchStudyAfterStructure", Boolean.TRUE.toString()));
        this.studyStructureCountersEnabled = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "studyStructureCountersEnabled", Boolean.FALSE.toString()));
        this.searchApiEnabled = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "searchApiEnabled", Boolean.TRUE.toString()));
        this.imageApiEnabled = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "imageApiEnabled", Boolean.TRUE.toString()));
        // Must stay after the six DICOM fields are read, since cMoveConfigured uses them. If
        // remotePort is absent, it parses to 0, cMoveConfigured returns false, and the event API
        // is off unless eventApiEnabled is set explicitly.
        this.eventApiEnabled = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "eventApiEnabled", Boolean.valueOf(cMoveConfigured()).toString()));

        // The checks run only after every field above is parsed. The first blank value throws, and
        // the fields already read keep their new values.
        if (this.id.isEmpty())
            throw new Dcm4chee2PluginException("Missing 'id' parameter");
        if (this.url.isEmpty())
            throw new Dcm4chee2PluginException("Missing 'url' parameter");
        if (this.username.isEmpty())
            throw new Dcm4chee2PluginException("Missing 'username' parameter");
        if (this.password.isEmpty())
            throw new Dcm4chee2PluginException("Missing 'password' parameter");
        if (this.defaultStoragePath.isEmpty())
            throw new Dcm4chee2PluginException("Missing 'defaultStoragePath' parameter");

        // Read after the checks, so when a check throws, this field keeps its previous value.
        this.connectionInitSql = getPropertyIgnoreCase(properties, "connectionInitSql", "");
    }

    /**
     * True only if both AETs and the host are non-empty by DataUtil.isEmpty, the port is positive
     * and both cache directories are non-null; a port of 0 alone makes it false.
     */
    public boolean cMoveConfigured()
    {
        return !DataUtil.isEmpty(getLocalAET()) && !DataUtil.isEmpty(getRemoteAET()) && !DataUtil.isEmpty(getRemoteHost()) &&
                getRemotePort() > 0 && getPatientUpdateCacheDir() != null && getCacheDir() != null;
    }

    @Override
    public boolean isSearchApiEnabled()
    {
        return searchApiEnabled;
    }

    @Override
    public boolean isImageApiEnabled()
    {
        return imageApiEnabled;
    }

    @Override
    public boolean isEventApiEnabled()
    {
        return eventApiEnabled;
    }

    /**
     * Fixed to false with no property behind it, unlike the search, image and event flags.
     */
    @Override
    public boolean isForwardApiEnabled()
    {
        return false;
    }

    @Override
    public boolean isStorageApiEnabled()
    {
        return false;
    }

    @Override
    public boolean isDocumentApiEnabled()
    {
        return false;
    }

    @Override
    public String toString()
    {
        // The password is shown as a boolean rather than its text, so a configured password prints
        // as "password=true".
        return "{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", username='" + username + '\'' +
                ", password=" + !password.isEmpty() +
                ", defaultStoragePath='" + defaultStoragePath + '\'' +
                ", charset='" + charset + '\'' +
                ", enableStatistics=" + enableStatistics +
                ", mappedStorageLocations='" + mappedStorageLocations + '\'' +
                ", addPatientBirthDateToDescription=" + addPatientBirthDateToDescription +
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
                ", searchApiEnabled=" + searchApiEnabled +
                ", imageApiEnabled=" + imageApiEnabled +
                ", eventApiEnabled=" + eventApiEnabled +
                ", connectionInitSql='" + connectionInitSql + '\'' +
                ", studyStructureCountersEnabled=" + studyStructureCountersEnabled +
                '}';
    }
}
