/*
 * Builds RoleIDCode objects from a code, a code system name and original text given to the
 * constructor, and offers six ready-made role codes built once during class initialization. Each
 * build call creates a new object through a new ObjectFactory.
 */
package com.ellerel.meddream.audit.utils;

import com.ellerel.meddream.audit.model.generated.dicom.ObjectFactory;
import com.ellerel.meddream.audit.model.generated.dicom.RoleIDCode;

public class RoleIDCodeBuilder {

    /**
     * Each of these constants is a single shared instance handed to every user, so a change made
     * through a RoleIDCode setter on one of them is seen everywhere it is used.
     */
    public static final RoleIDCode Application = new RoleIDCodeBuilder("110150", "DCM", "Application").build();
    public static final RoleIDCode ApplicationLauncher = new RoleIDCodeBuilder("110151", "DCM", "Application Launcher").build();
    public static final RoleIDCode Destination = new RoleIDCodeBuilder("110152", "DCM", "Destination Role ID").build();
    public static final RoleIDCode Source = new RoleIDCodeBuilder("110153", "DCM", "Source Role ID").build();
    public static final RoleIDCode DestinationMedia = new RoleIDCodeBuilder("110154", "DCM", "Destination Media").build();
    public static final RoleIDCode SourceMedia = new RoleIDCodeBuilder("110155", "DCM", "Source Media").build();

    private final String csdCode;
    private final String codeSystemName;
    private final String originalText;
    private String displayName;

    public RoleIDCodeBuilder(String csdCode, String codeSystemName, String originalText) {
        this.csdCode = csdCode;
        this.codeSystemName = codeSystemName;
        this.originalText = originalText;
    }

    public RoleIDCode build() {

        final ObjectFactory factory = new ObjectFactory();

        final RoleIDCode roleIDCode = factory.createRoleIDCode();

        // The three strings are set as given, with no checking, so null arguments become null
        // fields.
        roleIDCode.setCsdCode(csdCode);
        roleIDCode.setCodeSystemName(codeSystemName);
        roleIDCode.setOriginalText(originalText);
        return roleIDCode;
    }
}
