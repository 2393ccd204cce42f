/*
 * Holds dotted-decimal prefix constants in a class that cannot be instantiated; each later arc
 * extends the previous one by one component.
 */
package com.ellerel.uid;

/** UID fractions used in UID construction */
public class StaticUIDRegistry {

    public static final String ELLEREL_ROOT_UID = "1.3.6.1.4.1.44316";

    public static final String UNIVERSAL_ROOT_ARC = ELLEREL_ROOT_UID + ".0";

    public static final String IMPLEMENTATION_CLASSES_ARC = UNIVERSAL_ROOT_ARC + ".1";

    private StaticUIDRegistry(){}

}
