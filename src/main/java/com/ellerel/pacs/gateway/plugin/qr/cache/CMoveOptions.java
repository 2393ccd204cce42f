/*
 * Mutable bean of C-MOVE caching settings, with Lombok getters and setters for most fields. Two
 * setters are hand-written. The String level setter parses a name and keeps the old level when the
 * lookup yields null or IMAGE. The Boolean structure setter turns null into false. toString prints
 * every field for logging.
 */
package com.ellerel.pacs.gateway.plugin.qr.cache;

import com.ellerel.pacs.gateway.plugin.qr.attribute.Level;

import java.util.HashSet;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

public class CMoveOptions
{
    @Getter
    @Setter
    private boolean returnErrorMessages = false;
    @Getter
    @Setter
    private int requestSeriesFirstInstances = 0;
    @Getter
    @Setter
    private int requestAllSeriesIfInstanceCountLowerThen = 0;
    @Getter
    @Setter
    private boolean alwaysInstanceLevel = false;
    @Getter
    @Setter
    private boolean useFlatCachePaths = false;
    @Getter
    @Setter
    private boolean waitForFile = true;
    /**
     * Lombok makes only the getter here; the setter below takes a nullable Boolean.
     */
    @Getter
    private boolean requestAfterStructure = true;
    /**
     * Stays SERIES unless the String setter below resolves a non-IMAGE level, so this field never
     * holds IMAGE.
     */
    @Getter
    private Level requestAfterStructureLevel = Level.SERIES;
    @Getter
    @Setter
    private boolean priorityRequestAllSeriesInsteadInstances = true;
    @Getter
    @Setter
    private Set<String> filterModalities = new HashSet<>();
    @Getter
    @Setter
    private int filterModalitiesIfStudyHasMoreInstance = 0;

    /**
     * Invalid input is ignored rather than rejected. A name that resolves to IMAGE, or one that
     * gives null, leaves the previous level (SERIES by default) in place.
     */
    public void setRequestAfterStructureLevel(String levelName)
    {
        Level lv = Level.getLevelByName(levelName);
        if (lv != null && lv != Level.IMAGE)
        {
            this.requestAfterStructureLevel = lv;
        }
    }

    public void setRequestAfterStructure(Boolean requestAfterStructure)
    {
        // Boolean.TRUE.equals treats both null and FALSE as false, so a missing config value
        // disables the option instead of throwing on unboxing.
        this.requestAfterStructure = Boolean.TRUE.equals(requestAfterStructure);
    }

    @Override
    public String toString()
    {
        return "CMoveOptions{" +
            "requestAfterStructureLevel=" + this.requestAfterStructureLevel +
            ", requestAfterStructure=" + this.requestAfterStructure +
            ", requestSeriesFirstInstances=" + this.requestSeriesFirstInstances +
            ", requestAllSeriesIfInstanceCountLowerThen=" + this.requestAllSeriesIfInstanceCountLowerThen +
            ", alwaysInstanceLevel=" + this.alwaysInstanceLevel +
            ", useFlatCachePaths=" + this.useFlatCachePaths +
            ", waitForFile=" + this.waitForFile +
            ", filterModalities=" + this.filterModalities +
            ", filtersModalitiesIfStudyHasMoreInstance=" + this.filterModalitiesIfStudyHasMoreInstance +
            ", returnErrorMessages=" + this.returnErrorMessages +
            ", priorityRequestAllSeriesInsteadInstances=" + this.priorityRequestAllSeriesInsteadInstances +
        "}";
    }
}
