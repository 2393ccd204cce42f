/*
 * Enumerates three print priority levels: high, MED and low.
 */
package com.ellerel.meddream.print.model.options;

public enum PrintPriorityOption {
    HIGH, MED, LOW
}
