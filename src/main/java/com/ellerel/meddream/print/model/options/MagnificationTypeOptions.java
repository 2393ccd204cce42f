/*
 * Enumerates four magnification methods: replicate, bilinear, cubic or none.
 */
package com.ellerel.meddream.print.model.options;

public enum MagnificationTypeOptions {
    REPLICATE, BILINEAR, CUBIC, NONE
}
