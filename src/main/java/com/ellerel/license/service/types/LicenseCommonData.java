/*
 * License fields shared by LicenseData and LicenseInfoData. Defaults are one connection, empty
 * strings, and new distributor and end-user records, so no field starts null.
 */
package com.ellerel.license.service.types;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Getter
@Setter
public class LicenseCommonData {
    private int maxConnection = 1;
    private String software = "";
    private String serial = "";
    private String updateTo = "";
    private String validTo = "";
    private DistributorData distributor = new DistributorData();
    private EndUserData endUser = new EndUserData();
}
