/*
 * Enumerates a yes-or-no choice as the constants YES and NO.
 */
package com.ellerel.meddream.print.model.options;

public enum YesNo {
    YES, NO
}
