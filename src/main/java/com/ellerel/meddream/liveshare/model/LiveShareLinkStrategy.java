/*
 * Lists the two link strategies, SIMPLE_HIS and TOKENIZED_HIS.
 */
package com.ellerel.meddream.liveshare.model;

public enum LiveShareLinkStrategy {
    SIMPLE_HIS,
    TOKENIZED_HIS
}
