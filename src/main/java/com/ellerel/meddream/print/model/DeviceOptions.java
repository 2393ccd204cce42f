/*
 * Describes one print device: its SCP address, port and AE title, an optional proxy, timeouts, PDU
 * lengths, and nested session and film options. Most settings are boxed so that null can mean "not
 * set". merge combines them with an earlier copy, updateWithDefault replaces the remaining nulls
 * with defaults, and validate passes values through Utils and creates missing nested options. The
 * boolean flags read as false unless they are explicitly true. Equality and hashing use only id,
 * address, port and AE title, so two devices with the same endpoint but different settings compare
 * equal.
 */
package com.ellerel.meddream.print.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.ellerel.meddream.print.util.Utils;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DeviceOptions {
    /**
     * Default only for the connect, request and accept timeouts; the other timeouts and both PDU
     * lengths default to 0 in updateWithDefault.
     */
    public static final int DEFAULT_TIMEOUT = 10000;
    /**
     * Used by updateWithDefault when maxPrintSessions is null; validate passes null rather than
     * this as its third argument.
     */
    public static final int DEFAULT_MAX_PRINT_SESSION = 6;
    public static final boolean DEFAULT_SUPPORTED_SESSION_PRINTING = true;

    protected String id;

    protected String printScpIp;
    /**
     * Primitive, so an unset port reads as 0, never null. isValid accepts only 1 to 65535.
     */
    protected int printScpPort;
    protected String printScpAet;

    protected String description;

    protected String proxyHost;
    protected Integer proxyPort;
    protected Integer connectTimeout;
    protected Integer requestTimeout;
    protected Integer acceptTimeout;
    protected Integer releaseTimeout;
    protected Integer responseTimeout;
    protected Integer retrieveTimeout;
    protected Integer idleTimeout;
    protected Integer sendPDULength;
    protected Integer receivePDULength;
    protected String connectionTransferSyntax;

    protected PrintSessionOptions sessionOptions;
    protected PrintFilmOptions filmOptions;

    protected Boolean allowColorPrint;
    protected Boolean allowAnnotationPrint;
    protected Boolean supportedSessionPrinting;
    protected Integer maxPrintSessions;

    public void validate() {
        // Raises anything below 1, including an unset 0, to 1; for example -5 becomes 1 and 104
        // stays 104. There is no upper clamp, so 70000 survives here and still fails isValid.
        printScpPort = Math.max(printScpPort, 1);

        // Only connect, request and accept pass DEFAULT_TIMEOUT as the third argument; the others
        // pass null. The proxy port and maxPrintSessions use 1 as the second argument, where the
        // timeouts and lengths use 0.
        proxyPort = Utils.validateIntValue(proxyPort, 1, null);
        connectTimeout = Utils.validateIntValue(connectTimeout, 0, DEFAULT_TIMEOUT);
        requestTimeout = Utils.validateIntValue(requestTimeout, 0, DEFAULT_TIMEOUT);
        acceptTimeout = Utils.validateIntValue(acceptTimeout, 0, DEFAULT_TIMEOUT);
        releaseTimeout = Utils.validateIntValue(releaseTimeout, 0, null);
        responseTimeout = Utils.validateIntValue(responseTimeout, 0, null);
        retrieveTimeout = Utils.validateIntValue(retrieveTimeout, 0, null);
        idleTimeout = Utils.validateIntValue(idleTimeout, 0, null);
        sendPDULength = Utils.validateIntValue(sendPDULength, 0, null);
        receivePDULength = Utils.validateIntValue(receivePDULength, 0, null);

        maxPrintSessions = Utils.validateIntValue(maxPrintSessions, 1, null);
        // Missing nested options are created before their own validate runs, so both are non-null
        // once this method returns.
        if (sessionOptions == null) {
            sessionOptions = new PrintSessionOptions();
        }
        sessionOptions.validate();
        if (filmOptions == null) {
            filmOptions = new PrintFilmOptions();
        }
        filmOptions.validate();
    }

    /**
     * Replaces only null settings and leaves set ones alone; for example a null connectTimeout
     * becomes 10000, while 5000 stays 5000. Unlike validate, it also defaults the boolean flags.
     * The proxy fields and connectionTransferSyntax stay null.
     */
    public void updateWithDefault() {
        connectTimeout = Objects.requireNonNullElse(connectTimeout, DEFAULT_TIMEOUT);
        requestTimeout = Objects.requireNonNullElse(requestTimeout, DEFAULT_TIMEOUT);
        acceptTimeout = Objects.requireNonNullElse(acceptTimeout, DEFAULT_TIMEOUT);
        releaseTimeout = Objects.requireNonNullElse(releaseTimeout, 0);
        responseTimeout = Objects.requireNonNullElse(responseTimeout, 0);
        retrieveTimeout = Objects.requireNonNullElse(retrieveTimeout, 0);
        idleTimeout = Objects.requireNonNullElse(idleTimeout, 0);
        sendPDULength = Objects.requireNonNullElse(sendPDULength, 0);
        receivePDULength = Objects.requireNonNullElse(receivePDULength, 0);
        maxPrintSessions = Objects.requireNonNullElse(maxPrintSessions, DEFAULT_MAX_PRINT_SESSION);
        // Color and annotation printing default to off, while session printing defaults to
        // DEFAULT_SUPPORTED_SESSION_PRINTING.
        allowColorPrint = Objects.requireNonNullElse(allowColorPrint, false);
        allowAnnotationPrint = Objects.requireNonNullElse(allowAnnotationPrint, false);
        supportedSessionPrinting = Objects.requireNonNullElse(supportedSessionPrinting, DEFAULT_SUPPORTED_SESSION_PRINTING);
        if (sessionOptions == null) {
            sessionOptions = new PrintSessionOptions();
        }
        sessionOptions.updateWithDefault();
        if (filmOptions == null) {
            filmOptions = new PrintFilmOptions();
        }
        filmOptions.updateWithDefault();
    }

    /**
     * Combines each setting through Utils.requireNonNullElse, passing this object's value first
     * and oldData's second. id, address, port, AE title and description are never taken from
     * oldData.
     */
    public void merge(DeviceOptions oldData) {
        // A null oldData leaves this object unchanged.
        if (oldData == null) {
            return;
        }

        proxyHost = Utils.requireNonNullElse(proxyHost, oldData.proxyHost);
        proxyPort = Utils.requireNonNullElse(proxyPort, oldData.proxyPort);
        connectTimeout = Utils.requireNonNullElse(connectTimeout, oldData.connectTimeout);
        requestTimeout = Utils.requireNonNullElse(requestTimeout, oldData.requestTimeout);
        acceptTimeout = Utils.requireNonNullElse(acceptTimeout, oldData.acceptTimeout);
        releaseTimeout = Utils.requireNonNullElse(releaseTimeout, oldData.releaseTimeout);
        responseTimeout = Utils.requireNonNullElse(responseTimeout, oldData.responseTimeout);
        retrieveTimeout = Utils.requireNonNullElse(retrieveTimeout, oldData.retrieveTimeout);
        idleTimeout = Utils.requireNonNullElse(idleTimeout, oldData.idleTimeout);
        sendPDULength = Utils.requireNonNullElse(sendPDULength, oldData.sendPDULength);
        receivePDULength = Utils.requireNonNullElse(receivePDULength, oldData.receivePDULength);

        maxPrintSessions = Utils.requireNonNullElse(maxPrintSessions, oldData.maxPrintSessions);
        connectionTransferSyntax = Utils.requireNonNullElse(connectionTransferSyntax, oldData.connectionTransferSyntax);

        allowColorPrint = Utils.requireNonNullElse(allowColorPrint, oldData.allowColorPrint);
        allowAnnotationPrint = Utils.requireNonNullElse(allowAnnotationPrint, oldData.allowAnnotationPrint);
        supportedSessionPrinting = Utils.requireNonNullElse(supportedSessionPrinting, oldData.supportedSessionPrinting);

        // Nested options are merged field by field only when both sides have them; the next line
        // covers the case where either side is null.
        if (sessionOptions != null && oldData.sessionOptions != null) {
            sessionOptions.merge(oldData.sessionOptions);
        }
        sessionOptions = Utils.requireNonNullElse(sessionOptions, oldData.sessionOptions);

        if (filmOptions != null && oldData.filmOptions != null) {
            filmOptions.merge(oldData.filmOptions);
        }
        filmOptions = Utils.requireNonNullElse(filmOptions, oldData.filmOptions);
    }

    /**
     * Null reads as false, so callers need no null check on these flags.
     */
    public boolean isAllowAnnotationPrint() {
        return Boolean.TRUE.equals(allowAnnotationPrint);
    }

    public boolean isAllowColorPrint() {
        return Boolean.TRUE.equals(allowColorPrint);
    }

    public boolean isSupportedSessionPrinting() {
        return Boolean.TRUE.equals(supportedSessionPrinting);
    }

    /**
     * Requires non-empty id, address and AE title and a port of 1 to 65535. An empty string fails,
     * but a whitespace-only one passes. JsonIgnore keeps this out of serialized output.
     */
    @JsonIgnore
    public boolean isValid() {
        return StringUtils.isNotEmpty(id) &&
                StringUtils.isNotEmpty(printScpIp) &&
                StringUtils.isNotEmpty(printScpAet) &&
                printScpPort > 0 &&
                printScpPort < 65536;
    }

    /**
     * The getClass check makes a subclass instance unequal to a DeviceOptions. Only the endpoint
     * identity is compared, matching hashCode, so changing timeouts or nested options never
     * affects equality or hash-based lookups.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        DeviceOptions that = (DeviceOptions) o;
        return printScpPort == that.printScpPort && Objects.equals(id, that.id)
                && Objects.equals(printScpIp, that.printScpIp) && Objects.equals(printScpAet, that.printScpAet);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, printScpIp, printScpPort, printScpAet);
    }
}
