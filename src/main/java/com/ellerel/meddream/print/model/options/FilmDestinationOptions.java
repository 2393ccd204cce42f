/*
 * Enumerates two film destinations, magazine or processor, as constant names.
 */
package com.ellerel.meddream.print.model.options;

public enum FilmDestinationOptions {
    MAGAZINE, PROCESSOR
}
