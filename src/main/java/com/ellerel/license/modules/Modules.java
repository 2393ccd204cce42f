/*
 * Lists the license modules, each with the numeric id a license entry is matched by, a display
 * name, and a sortIndex used to order enabled modules. The four editions share index 0.
 */
package com.ellerel.license.modules;

import java.util.Arrays;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public enum Modules {

    PREMIUM(262, "Premium", 0),
    ENTERPRISE(263, "Enterprise", 0),
    LITE(257, "Lite", 0),
    NON_DIAGNOSTIC(264, "Non-Diagnostic", 0),
    VET(14, "VET", 1),
    DENTAL(261, "Dental", 2),
    MIST(258, "MIST", 3),
    REPORT(1, "Report", 4),
    MED_CAD(259, "MedCAD", 5),
    MED_OS(260, "MedOS", 6),
    M3D(256, "3D", 7);

    private final int id;
    private final String name;
    private final int sortIndex;

    Modules(int id, String name, int sortIndex) {
        this.id = id;
        this.name = name;
        this.sortIndex = sortIndex;
    }

    /**
     * Linear scan that returns null when no constant has the id.
     */
    public static Modules getModuleById(int id) {
        return Arrays.stream(Modules.values())
                .filter(item -> item.getId() == id)
                .findFirst().orElse(null);
    }
}
