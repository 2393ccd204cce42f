/*
 * Lists five link-scroll modes, with NONE and OFF as distinct constants.
 */
package com.ellerel.meddream.model.resource.hp.v2.category;

public enum LinkScrollSeries {
    NONE,
    OFF,
    MANUAL,
    AUTO,
    POSITION
}
