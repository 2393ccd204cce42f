/*
 * Holds a composed code in the designator.value form that Concept.getComposedCode returns.
 */
package com.ellerel.meddream.model.resource.cad;

public class Constants {

    public static final String REQUIRED_RENDERING_INTENT_CODE = "DCM.111150";


    private Constants() { }

}
