/*
 * Enumerates the two choices, black or white, as constant names.
 */
package com.ellerel.meddream.print.model.options;

public enum BlackWhiteOptions {

    BLACK, WHITE
}
