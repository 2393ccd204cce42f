package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl.AwsAuthentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

/**
 * The Accept header of a request: the configured one, else the default for the kind of response.
 */
public final class AcceptHeaderSource {

    /** DICOM JSON (QIDO-RS results, WADO-RS metadata, STOW-RS response). */
    static final String META = "application/dicom+json";
    /** A DICOM instance wrapped in multipart/related, in its stored transfer syntax. */
    static final String FILE = "multipart/related; type=\"application/dicom\"; transfer-syntax=*";
    /** A single-part DICOM instance, for services that do not wrap instances. */
    static final String SINGLE_FILE = "application/dicom; transfer-syntax=*";

    private AcceptHeaderSource() {
    }

    public static String forMeta(String configured) {
        return CommonUtils.isEmpty(configured) ? META : configured;
    }

    /**
     * AWS HealthImaging returns instances as single-part application/dicom.
     */
    public static String forFile(Authentication authentication, String configured) {
        if (!CommonUtils.isEmpty(configured)) {
            return configured;
        }
        return authentication instanceof AwsAuthentication ? SINGLE_FILE : FILE;
    }
}
