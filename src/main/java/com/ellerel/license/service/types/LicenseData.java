/*
 * Decoded license record. mount copies a key-value map onto the fields, and derived getters then
 * interpret those values. Flags are stored as ints and read as booleans only when they equal 1.
 * Demo state follows from an empty public data hash, and connection counts at or above 0xFFFF are
 * shown as unlimited. Module entries stay as raw maps.
 */
package com.ellerel.license.service.types;

import com.ellerel.license.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString(callSuper = true)
@Getter
@Setter
public class LicenseData extends LicenseCommonData {
    private String publicDataHash = "";
    private String calcPublicDataHash = "";
    private String productID = "";
    private String host = "";
    private String instance = "";

    /**
     * These stay ints as mount reads them. The is-accessors below return true only for exactly 1,
     * so a stored 2 or -1 reads as false.
     */
    private int rebranded;
    private int usedAsModule;
    private int docker;
    private int lockSerial;
    private int online;
    private int onlineUpdate = 1;
    private int statisticUpdate = 0;
    private int instanceCount = 1;

    private String onlineExpire = "";
    private List<Map<String, Object>> modules = new ArrayList<>();

    public boolean isRebranded() {
        return rebranded == 1;
    }

    public boolean isUsedAsModule() {
        return usedAsModule == 1;
    }

    public boolean isDocker() {
        return docker == 1;
    }

    public boolean isLockSerial() {
        return lockSerial == 1;
    }

    public boolean isOnline() {
        return online == 1;
    }

    /**
     * Clamps the value to at least one; for example, a stored 0 or -3 returns 1.
     */
    public int getInstanceCount() {
        return Math.max(1, instanceCount);
    }

    /**
     * Replaces the current list. A single map becomes a one-element list, a list is appended
     * whole, and null or any other type leaves the list empty.
     */
    public void setModules(Object modules) {
        this.modules.clear();
        if (modules instanceof Map<?,?> map) {
            this.modules.add((Map<String, Object>) map);
        } else if (modules instanceof List<?> list) {
            this.modules.addAll((List<Map<String, Object>>) list);
        }
    }

    public boolean isDemo() {
        return CommonUtils.isEmpty(getPublicDataHash());
    }

    public boolean isUnlimitedMaxConnections() {
        // For example, 65535 or 100000 count as unlimited, while 65534 is shown as the number
        // itself.
        return getMaxConnection() >= 0xFFFF;
    }

    public String getMaxConnectionName() {
        if (isUnlimitedMaxConnections()) {
            return "Unlimited";
        }
        return Integer.toString(getMaxConnection());
    }

    /**
     * Each lookup passes its own default value. That is why onlineUpdate gets 0 here rather than
     * its field initializer of 1, while instanceCount and maxConnection default to 1.
     */
    public void mount(Map<String, Object> data) {
        setPublicDataHash(CommonUtils.getMapString(data, "lic", ""));
        setMaxConnection(CommonUtils.getMapInt(data, "a", 1));
        setSoftware(CommonUtils.getMapString(data, "s", ""));
        setProductID(CommonUtils.getMapString(data, "p", ""));
        setHost(CommonUtils.getMapString(data, "h", ""));
        setSerial(CommonUtils.getMapString(data, "ss", ""));
        setUpdateTo(CommonUtils.getMapString(data, "u", ""));
        setValidTo(CommonUtils.getMapString(data, "v", ""));
        setInstance(CommonUtils.getMapString(data, "i", ""));
        setInstanceCount(CommonUtils.getMapInt(data, "ic", 1));

        setRebranded(CommonUtils.getMapInt(data, "re", 0));
        setUsedAsModule(CommonUtils.getMapInt(data, "rm", 0));
        setDocker(CommonUtils.getMapInt(data, "dc", 0));
        setLockSerial(CommonUtils.getMapInt(data, "lss", 0));
        setOnline(CommonUtils.getMapInt(data, "o", 0));
        setOnlineUpdate(CommonUtils.getMapInt(data, "ou", 0));
        setOnlineExpire(CommonUtils.getMapString(data, "oe", ""));
        // The default here is null, which setModules turns into an empty module list.
        setModules(CommonUtils.getMapObject(data, "mm", null));
        setStatisticUpdate(CommonUtils.getMapInt(data, "stc", 0));
    }
}
