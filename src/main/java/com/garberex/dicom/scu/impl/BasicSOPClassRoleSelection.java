/*
 * Holds a SOP class UID with the SCU and SCP role values given at construction, and exposes them
 * only through getters with no setters.
 */
package com.garberex.dicom.scu.impl;

import com.garberex.dicom.SOPClassUID;
import com.garberex.dicom.scu.SOPClassRoleSelection;

public class BasicSOPClassRoleSelection implements SOPClassRoleSelection {

    private SOPClassUID sopClassUID;
    private int scuRole;
    private int scpRole;

    /**
     * Stores each argument as given, with no null or range check.
     */
    public BasicSOPClassRoleSelection(SOPClassUID sopClassUID, int scuRole, int scpRole) {
        this.sopClassUID = sopClassUID;
        this.scuRole = scuRole;
        this.scpRole = scpRole;
    }

    public SOPClassUID getSOPClassUID() {
        return sopClassUID;
    }

    public int getScuRole() {
        return scuRole;
    }

    public int getScpRole() {
        return scpRole;
    }
}
