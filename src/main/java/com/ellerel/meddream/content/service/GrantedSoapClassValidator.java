package com.ellerel.meddream.content.service;

import com.ellerel.meddream.Roles;
import com.ellerel.meddream.util.RoleUtils;
import com.ellerel.toolkit.jdt.document.SrUtils;

import org.springframework.stereotype.Service;

@Service
public class GrantedSoapClassValidator {
    /**
     * Validate if SOP class is granted to current logged-in user.
     * @param soapClassUID uid of SOP class.
     * @return true if SOP class is granted.
     */
    public boolean isGranted(String soapClassUID) {
        // SR classes and this one listed SOP class UID need ROLE_DOCUMENT_VIEW; every other class
        // is granted.
        boolean ret = true;
        if (SrUtils.SR_SOP_CLASSES.contains(soapClassUID) || "1.2.840.10008.5.1.4.1.1.104.1".equals(soapClassUID)) {
            ret = RoleUtils.hasRole(Roles.AppRole.ROLE_DOCUMENT_VIEW);
        }
        return ret;
    }
}
