/*
 * Holds the plugin's settings, read from a Properties object by init and exposed through Lombok
 * getters plus a few explicit API flags. init fills the fields in a fixed order, and some values
 * depend on earlier ones: the study update cache flag needs the session cache flag, and the event
 * API default needs configured(). setTagIdItem builds the study id tag and may register it with
 * DDictBase. Only after every field is set does init require url, username and password to be
 * non-empty, throwing StoragePeakPluginException otherwise.
 */
package com.ellerel.pacs.gateway.plugin.storagepeak;

import com.garberex.dicom.DDictBase;
import com.garberex.dicom.DDictEntry;
import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.pacs.gateway.plugin.storagepeak.qr.TagItem;
import com.ellerel.pacs.gateway.plugin.storagepeak.utils.CommonUtil;
import com.ellerel.pacs.gateway.plugin.storagepeak.utils.PathUtils;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Getter
public class PluginConfiguration implements Configuration {

    private static final Logger LOG = LoggerFactory.getLogger(PluginConfiguration.class);

    public static final String PLUGIN_TYPE = "StoragePeak";

    /**
     * Static lookup from two-letter VR codes to integer type codes, filled once by the static
     * block below and then only read by getTypeCode.
     */
    private static final Map<String, Integer> tagTypeCodes = new HashMap<>(33);

    private String id;

    private String url;

    private String username;

    private String password = "";

    private String mappedStorageLocation;

    private String encoding = "";

    private String encodingTo = "";

    private String connectionInitSql = "";

    private boolean aggregateDataByDatabase = true;

    private boolean dicomPersonName = true;

    private String localAET;

    private String remoteAET;

    private String remoteHost;

    private int remotePort;

    private Path cacheDir;

    private Path studyUpdateCacheDir;

    /**
     * This initial value holds only until init runs, which raises any configured value below 1000
     * up to 1000.
     */
    private int retryDelay = 1_000;

    private int timeout = 10_000;

    /**
     * Before init this is 30000, but when the property is absent init uses a default of 60000.
     */
    private int changesTimeout = 30_000;

    private boolean useSessionCache;

    private boolean useSessionStudyUpdateCache;

    private boolean fetchStudyAfterStructure;

    private boolean combineUidWithId;

    /**
     * Stays null unless combineUidWithId is true and setTagIdItem can settle on a type code.
     */
    private TagItem tagIdItem;

    private boolean cMoveExplicit = true;

    private boolean studyStructureCountersEnabled;

    private boolean searchApiEnabled;

    private boolean imageApiEnabled;

    private boolean eventApiEnabled;

    static {
        tagTypeCodes.put("UL", 1);
        tagTypeCodes.put("UI", 2);
        tagTypeCodes.put("LO", 6);
        tagTypeCodes.put("US", 3);
        tagTypeCodes.put("AE", 4);
        tagTypeCodes.put("AT", 5);
        tagTypeCodes.put("SH", 7);
        tagTypeCodes.put("IS", 15);
        tagTypeCodes.put("OB", 8);
        tagTypeCodes.put("DA", 11);
        tagTypeCodes.put("TM", 12);
        tagTypeCodes.put("CS", 9);
        tagTypeCodes.put("SQ", 10);
        tagTypeCodes.put("LT", 18);
        tagTypeCodes.put("ST", 13);
        tagTypeCodes.put("PN", 14);
        tagTypeCodes.put("DS", 16);
        tagTypeCodes.put("AS", 17);
        tagTypeCodes.put("SL", 19);
        tagTypeCodes.put("FD", 20);
        tagTypeCodes.put("FL", 26);
        tagTypeCodes.put("OW", 24);
        tagTypeCodes.put("SS", 23);
        tagTypeCodes.put("UN", 0);
        tagTypeCodes.put("UT", 27);
        tagTypeCodes.put("DT", 28);
        tagTypeCodes.put("OF", 29);
        tagTypeCodes.put("OL", 30);
        tagTypeCodes.put("OD", 31);
        tagTypeCodes.put("UC", 32);
        tagTypeCodes.put("UR", 33);
        tagTypeCodes.put("OV", 34);
        tagTypeCodes.put("UV", 36);
        tagTypeCodes.put("SV", 35);
    }

    @Override
    public void init(Properties configuration) {
        id = getPropertyIgnoreCase(configuration, "id", "");
        url = getPropertyIgnoreCase(configuration, "url", "");
        username = getPropertyIgnoreCase(configuration, "username", "");
        password = getPropertyIgnoreCase(configuration, "password", "");
        mappedStorageLocation = getPropertyIgnoreCase(configuration, "mappedStorageLocation", "");
        encoding = getPropertyIgnoreCase(configuration, "encoding", "");
        encodingTo = getPropertyIgnoreCase(configuration, "encodingTo", "");
        aggregateDataByDatabase = Boolean.parseBoolean(getPropertyIgnoreCase(configuration, "aggregateDataByDatabase", Boolean.TRUE.toString()));
        dicomPersonName = Boolean.parseBoolean(getPropertyIgnoreCase(configuration, "dicomPersonName", Boolean.TRUE.toString()));

        localAET = getPropertyIgnoreCase(configuration, "localAET", "");
        remoteAET = getPropertyIgnoreCase(configuration, "remoteAET", "");
        remoteHost = getPropertyIgnoreCase(configuration, "remoteHost", "");
        // Integer.parseInt throws NumberFormatException on a non-numeric value. The default of 0
        // makes configured() return false.
        remotePort = Integer.parseInt(getPropertyIgnoreCase(configuration, "remotePort", "0"));

        // configured() treats a null directory from PathUtils.getDirectory as unset.
        cacheDir = PathUtils.getDirectory(getPropertyIgnoreCase(configuration, "cacheDir", ""));
        studyUpdateCacheDir = PathUtils.getDirectory(getPropertyIgnoreCase(configuration, "studyUpdateCacheDir", ""));
        // For example, "500" gives Math.max(1000, 500) = 1000, while "5000" is kept as 5000.
        retryDelay = Math.max(1_000, Integer.parseInt(getPropertyIgnoreCase(configuration, "retryDelay", "1000")));
        timeout = Math.max(1_000, Integer.parseInt(getPropertyIgnoreCase(configuration, "timeout", "10000")));

        useSessionCache = Boolean.parseBoolean(getPropertyIgnoreCase(configuration, "useSessionCache", Boolean.FALSE.toString()));
        // The study update cache is only used together with the session cache. If useSessionCache
        // is false, this is forced to false whatever the property says, so the useSessionCache
        // line above must run first.
        useSessionStudyUpdateCache = Boolean.parseBoolean(getPropertyIgnoreCase(configuration,
                "useSessionStudyUpdateCache", Boolean.FALSE.toString())) && useSessionCache;
        fetchStudyAfterStructure = Boolean.parseBoolean(getPropertyIgnoreCase(configuration, "fetchStudyAfterStructure", Boolean.TRUE.toString()));

        combineUidWithId = Boolean.parseBoolean(getPropertyIgnoreCase(configuration, "combineUidWithId", Boolean.TRUE.toString()));
        if (combineUidWithId) {
            // With the default group and element of 0, setTagIdItem falls back to the built-in
            // private tag.
            int tagItemGroup = Integer.parseInt(getPropertyIgnoreCase(configuration, "studyId.tag.group", "0"));
            int tagItemElement = Integer.parseInt(getPropertyIgnoreCase(configuration, "studyId.tag.element", "0"));
            String tagItemVr = getPropertyIgnoreCase(configuration, "studyId.tag.vr", "");
            String tagItemDescription = getPropertyIgnoreCase(configuration, "studyId.tag.description", "");
            setTagIdItem(tagItemGroup, tagItemElement, tagItemVr, tagItemDescription);
        }

        cMoveExplicit = Boolean.parseBoolean(getPropertyIgnoreCase(configuration, "cMoveExplicit", Boolean.TRUE.toString()));

        searchApiEnabled = Boolean.parseBoolean(getPropertyIgnoreCase(configuration, "searchApiEnabled", Boolean.TRUE.toString()));
        imageApiEnabled = Boolean.parseBoolean(getPropertyIgnoreCase(configuration, "imageApiEnabled", Boolean.TRUE.toString()));
        // configured() reads the AET, host, port and cache directory fields assigned above, so
        // this line must come after them. When all of them are set, the default becomes "true".
        eventApiEnabled = Boolean.parseBoolean(getPropertyIgnoreCase(configuration, "eventApiEnabled", Boolean.valueOf(configured()).toString()));

        connectionInitSql = getPropertyIgnoreCase(configuration, "connectionInitSql", "");
        changesTimeout = Math.max(1_000, Integer.parseInt(getPropertyIgnoreCase(configuration, "changesTimeout", "60000")));

        studyStructureCountersEnabled = Boolean.parseBoolean(getPropertyIgnoreCase(configuration, "studyStructureCountersEnabled", Boolean.FALSE.toString()));

        // These checks run last, so a failing init has already overwritten every field with values
        // from the properties.
        if (CommonUtil.isEmpty(url)) {
            LOG.error("Missing database connection address parameter 'url'");
            throw new StoragePeakPluginException("Missing database connection address parameter 'url'");
        }
        if (CommonUtil.isEmpty(username)) {
            LOG.error("Missing database connection user name parameter 'username'");
            throw new StoragePeakPluginException("Missing database connection user name parameter 'username'");
        }
        if (CommonUtil.isEmpty(password)) {
            LOG.error("Missing database connection user password parameter 'password'");
            throw new StoragePeakPluginException("Missing database connection user password parameter 'password'");
        }
    }

    /**
     * True only when both AETs and the host are non-empty, the port is above zero and both cache
     * directories are non-null.
     */
    public boolean configured() {
        return !CommonUtil.isEmpty(getLocalAET()) && !CommonUtil.isEmpty(getRemoteAET()) && !CommonUtil.isEmpty(getRemoteHost())
                && getRemotePort() > 0 && getStudyUpdateCacheDir() != null && getCacheDir() != null;
    }

    /**
     * Case-insensitive. For example, "pn" becomes "PN" and returns 14. An unknown VR returns 0,
     * the same code as "UN", and a null vr throws NullPointerException.
     */
    public static int getTypeCode(String vr) {
        vr = vr.toUpperCase(Locale.ROOT);
        if (tagTypeCodes.containsKey(vr)) {
            return tagTypeCodes.get(vr);
        } else {
            return 0;
        }
    }

    public void setTagIdItem(int tagItemGroup, int tagItemElement, String tagItemVr, String tagItemDescription) {
        // The dictionary's own type code for the tag is used first. The caller's VR is used only
        // when the dictionary gives 0 or less.
        if (tagItemGroup > 0 && tagItemElement > 0) {
            int tagVrType = DDictBase.getTypeCode(tagItemGroup, tagItemElement);
            if (tagVrType > 0) {
                tagIdItem = new TagItem(tagItemGroup, tagItemElement, tagVrType, tagItemDescription);
            } else if (!tagItemVr.isBlank()) {
                tagIdItem = new TagItem(tagItemGroup, tagItemElement, getTypeCode(tagItemVr), tagItemDescription);
            }
        } else {
            // A zero or negative group or element selects this fixed tag, typed with the code for
            // "IS", which is 15.
            tagIdItem = new TagItem(0x9913, 0x1032, getTypeCode("IS"), "Private StoragePeak PACS study Id");
        }

        if (tagIdItem != null) {
            try {
                // The tag is added only when the lookup returns -1. Any exception from the lookup
                // or the add is swallowed, and tagIdItem stays set.
                if (DDictBase.lookupDDict(tagIdItem.group(), tagIdItem.element()) == -1) {
                    DDictBase.addEntry(new DDictEntry(tagIdItem.group(), tagIdItem.element(), tagIdItem.vrType(),
                            tagIdItem.description(), ""));
                }
            } catch (Exception ignore) {
            }
        }
    }

    // service availability flags

    public boolean isSearchApiEnabled() {
        return searchApiEnabled;
    }

    public boolean isImageApiEnabled() {
        return imageApiEnabled;
    }

    public boolean isEventApiEnabled() {
        return eventApiEnabled;
    }

    /**
     * Always false, and no property is read for it, unlike the three flags above.
     */
    public boolean isForwardApiEnabled() {
        return false;
    }

    public boolean isStorageApiEnabled() {
        return false;
    }

    public boolean isDocumentApiEnabled() {
        return false;
    }

    // the password itself is not printed, only whether it is set
    @Override
    public String toString() {
        // The password is printed only as a boolean telling whether it is non-empty.
        return "{id='" + id + "', url='" + url + "', username='" + username + "', password=" + !password.isEmpty()
                + ", mappedStorageLocation='" + mappedStorageLocation + "', encoding='" + encoding + "', encodingTo='"
                + encodingTo + "', aggregateDataByDatabase=" + aggregateDataByDatabase + ", dicomPersonName="
                + dicomPersonName + ", localAET='" + localAET + "', remoteAET='" + remoteAET + "', remoteHost='"
                + remoteHost + "', remotePort=" + remotePort + ", cacheDir='" + cacheDir + "', patientUpdateCacheDir='"
                + studyUpdateCacheDir + "', retryDelay=" + retryDelay + ", timeout=" + timeout + ", useSessionCache="
                + useSessionCache + ", useSessionPatientUpdateCache=" + useSessionStudyUpdateCache
                + ", fetchStudyAfterStructure=" + fetchStudyAfterStructure + ", searchApiEnabled=" + searchApiEnabled
                + ", imageApiEnabled=" + imageApiEnabled + ", eventApiEnabled=" + eventApiEnabled
                + ", combineUidWithId=" + combineUidWithId + ", tagIdItem=" + tagIdItem + ", cMoveExplicit="
                + cMoveExplicit + ", connectionInitSql='" + connectionInitSql + "', changesTimeout=" + changesTimeout
                + ", studyStructureCountersEnabled=" + studyStructureCountersEnabled + "}";
    }
}
