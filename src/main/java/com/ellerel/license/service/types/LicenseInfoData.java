/*
 * Display-ready license view. Unlike LicenseData, it holds flags as booleans and the connection
 * count as a preformatted label. Module names appear both as one string and as a list, alongside
 * typed module objects. It starts in demo state with the label "0".
 */
package com.ellerel.license.service.types;

import com.ellerel.license.modules.types.BaseModuleData;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Getter
@Setter
public class LicenseInfoData extends LicenseCommonData {
    private String maxConnectionName = "0";
    private String version = "";
    private String releaseDate = "";
    private boolean rebranded;
    private boolean usedAsModule;
    private boolean docker;
    private boolean online;
    private boolean demo = true;

    private String moduleNames = "";
    private List<String> moduleNameList = new ArrayList<>();
    private List<BaseModuleData> modules = new ArrayList<>();

    private String productID = "";
    private String host = "";
    private String licenseId = "";
}
