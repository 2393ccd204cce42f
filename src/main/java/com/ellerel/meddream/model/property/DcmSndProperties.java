package com.ellerel.meddream.model.property;

import com.ellerel.meddream.api.DcmSndPropertiesHolder;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Settings of the DICOM sender used to forward studies (com.ellerel.meddream.dcmsnd.*): the local address to bind,
 * an optional proxy, the parse and send thread counts, and the forwarding method ("native", "cmove", ...).
 */
@Getter
@Setter
@ToString
@ConfigurationProperties(prefix = "com.ellerel.meddream.dcmsnd")
public class DcmSndProperties implements DcmSndPropertiesHolder {
    private String bind;
    private String forwardProxyHost;
    private Integer forwardProxyPort;
    private Integer dicomParseThreadCount;
    private Integer dicomSendThreadCount;
    private boolean forceLocalSave;
    private String forwardingMethod;
}
