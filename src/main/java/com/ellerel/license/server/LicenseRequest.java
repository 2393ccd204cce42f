/*
 * Builds JSON requests to the license server and interprets its replies for activation, license
 * checks, online checks, status messages and statistic uploads. Each public method starts a map
 * with addSoftwareInfo, adds its own keys, and sends it as JSON through Server.makePOST to the
 * license URL; statistics go to the stat URL instead. Keys put after addSoftwareInfo replace its
 * values, which is how an explicit serial overrides the stored one. Activation, checks and online
 * checks throw LicenseException on failure, while message and statistic sends log server failures
 * and swallow them.
 */
package com.ellerel.license.server;

import com.ellerel.license.exception.LicenseException;
import com.ellerel.license.pc.MyPCData;
import com.ellerel.license.runners.types.StatisticData;
import com.ellerel.license.server.types.BaseRegisterResponseData;
import com.ellerel.license.server.types.LicenseServerResponseData;
import com.ellerel.license.service.License;
import com.ellerel.license.service.types.CheckResponse;
import com.ellerel.license.service.types.LicenseData;
import com.ellerel.license.util.CommonUtils;
import com.ellerel.license.util.LicenseMessages;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LicenseRequest {
    /**
     * Status value sent as "st" by sendErrorMessage; sendMessage callers may pass any other value.
     */
    public static final int STATUS_ERROR = 2;

    private static final Logger LOG = LoggerFactory.getLogger(LicenseRequest.class);

    private LicenseRequest() {
    }

    /**
     * Rejects input unless the serial is non-empty and License.validSerial accepts it for the
     * given software. On failure the serial is logged and also attached as the "serial" parameter
     * of the thrown message. It runs before any request is built, so a rejected serial never
     * reaches the server.
     */
    private static void validateActivationData(String serial, String software) {
        if (!CommonUtils.isEmpty(serial) && License.validSerial(software, serial)) {
            return;
        }

        LOG.error("Invalid serial {}", serial);
        throw new LicenseException(LicenseMessages.INVALID_SERIAL.getTM().addParameter("serial", serial));
    }

    /**
     * Activates a license using a key (serial).
     * Checks the key (serial) via the licensing server.
     *
     * @param serial  - soft serial
     * @param license - license instance
     * @return - license string
     */
    public static synchronized String activateLicense(String serial, License license) {
        // Synchronized on the class, so it never runs at the same time as checkLicense or another
        // activation.
        LOG.debug("Register/activate");

        validateActivationData(serial, license.getSoftware());

        Map<String, Object> requestData = new HashMap<>();
        addSoftwareInfo(requestData, license);

        // Replaces the stored serial that addSoftwareInfo put under "ss", so the server sees the
        // serial being activated, trimmed of surrounding spaces.
        requestData.put("ss", serial.trim());

        LicenseServerResponseData result = Server.makePOST(license.getUrl(), CommonUtils.stringJson(requestData));

        // An empty body is an error here whatever the status, so a 204 stops here with its own
        // message rather than reaching getResponseLicense.
        if (CommonUtils.isEmpty(result.body())) {
            LOG.error("Empty response with status: {}", result.status());
            throw new LicenseException(LicenseMessages.EMPTY_LIC_SERVER_RESPONSE.getTM());
        }

        return getResponseLicense(result);
    }

    /**
     * Parses the body first, so an unparsable reply fails before the status is even looked at. For
     * statuses other than 200 and 204 it throws with the server's own message translated when one
     * was sent, otherwise with a generic bad-status message. statisticUpdate also calls it, only
     * to raise these errors.
     */
    private static String getResponseLicense(LicenseServerResponseData result) {
        BaseRegisterResponseData registerData = CommonUtils.parseJson(result.body(), BaseRegisterResponseData.class);

        if (registerData == null) {
            LOG.error("Bad response with status: {}", result.status());
            throw new LicenseException(LicenseMessages.BAD_LIC_SERVER_RESPONSE.getTM());
        }

        if (Server.isBadStatus(result.status())) {
            if (!CommonUtils.isEmpty(registerData.message())) {
                LOG.error("License server received:{}", registerData.message());
                throw new LicenseException(LicenseMessages.getServerResponseTranslationMessage(registerData.message()));
            }

            LOG.error("License server received bad status:{}", registerData);
            throw new LicenseException(LicenseMessages.BAD_LIC_SERVER_RESPONSE_STATUS.getTM());
        }

        return registerData.licenseData();
    }

    /**
     * Shortcut for sendMessage with STATUS_ERROR (2).
     */
    public static void sendErrorMessage(String message, License license, LicenseData data) {
        sendMessage(STATUS_ERROR, message, license, data);
    }

    /**
     * Adds the entry only for a non-empty value, so an empty LicenseData field leaves whatever
     * addSoftwareInfo already stored under that key.
     */
    private static void addRequestParameter(Map<String, Object> requestData, String key, String value) {
        if (!value.isEmpty()) {
            requestData.put(key, value);
        }
    }

    /**
     * Reports a status and message to the server without throwing for send or server failures;
     * both are only logged. On a bad status it logs the server's message when the body parses and
     * carries one, and otherwise just the status code.
     */
    public static void sendMessage(int status, String message, License license, LicenseData data) {
        LOG.debug("Send message");

        Map<String, Object> requestData = new HashMap<>();
        addSoftwareInfo(requestData, license);

        // These override the same keys set by addSoftwareInfo; with data null the license's own
        // values stay.
        if (data != null) {
            addRequestParameter(requestData, "ss", data.getSerial());
            addRequestParameter(requestData, "s", data.getSoftware());
            addRequestParameter(requestData, "h", data.getHost());
            addRequestParameter(requestData, "p", data.getProductID());
        }

        requestData.put("st", status);
        requestData.put("ms", message.trim());

        LicenseServerResponseData result;
        try {
            result = Server.makePOST(license.getUrl(), CommonUtils.stringJson(requestData));
        } catch (LicenseException e) {
            // Ignore Send message
            LOG.error("Send message error", e);
            return;
        }

        if (Server.isBadStatus(result.status())) {
            if (!CommonUtils.isEmpty(result.body())) {
                BaseRegisterResponseData registerData = CommonUtils.parseJson(result.body(), BaseRegisterResponseData.class);
                if (registerData != null && !CommonUtils.isEmpty(registerData.message())) {
                    LOG.error(registerData.message());
                    return;
                }
            }

            LOG.error("Bad response: {}", result.status());
        }
    }

    public static String onlineCheck(License license) {
        LOG.debug("Check online");

        // Refuses to contact the server unless the license data enables online checking.
        if (!license.getData().isOnline()) {
            LOG.error("Try run online check, but license do not have this feature enabled");
            throw new LicenseException(LicenseMessages.ONLINE_CHECK_NOT_ENABLED.getTM());
        }

        Map<String, Object> requestData = new HashMap<>();
        requestData.put("o", true);
        addSoftwareInfo(requestData, license);

        LicenseServerResponseData result = Server.makePOST(license.getUrl(), CommonUtils.stringJson(requestData));
        // A 204 means the server has no license to send, so an empty string is returned instead of
        // handing the empty body to getResponseLicense.
        if (result.status() == 204) {
            return ""; // 204 if there is no data
        }

        return getResponseLicense(result);
    }

    /**
     * Only the feature check throws: a statistic interval of zero or less aborts with
     * SEND_STATISTIC_NOT_ENABLED. Every failure from sending or from the reply is logged and
     * dropped.
     */
    public static void statisticUpdate(License license, StatisticData statisticConnections) {
        LOG.debug("Send statistic");

        if (license.getData().getStatisticUpdate() <= 0) {
            LOG.error("Try send statistic, but license do not have this feature enabled");
            throw new LicenseException(LicenseMessages.SEND_STATISTIC_NOT_ENABLED.getTM());
        }

        Map<String, Object> requestData = new HashMap<>();
        requestData.put("stc", statisticConnections);
        addSoftwareInfo(requestData, license);

        try {
            LicenseServerResponseData result = Server.makePOST(license.getStatUrl(), CommonUtils.stringJson(requestData));
            // Non-204 replies pass through getResponseLicense so that bad bodies or statuses raise
            // and are logged below; the license string it returns is discarded.
            if (result.status() != 204) {
                getResponseLicense(result);
            }
        } catch (LicenseException e) {
            // Ignore Update statistic
            LOG.error("Send statistic error", e);
        }
    }

    /**
     * Common fields for every request: the API version always, and the license, host, process and
     * OS details only when a license is given. Callers add their own keys afterwards, so their
     * values win on duplicates.
     */
    private static void addSoftwareInfo(Map<String, Object> requestData, License license) {
        requestData.put("api", "3.0");

        if (license != null) {
            requestData.put("s", license.getSoftware());
            requestData.put("vr", license.getVersion());
            requestData.put("rd", license.getReleaseDate());
            requestData.put("ss", license.getData().getSerial());
            requestData.put("fh", license.getXmlHash());
            requestData.put("ih", license.getInstanceId());
            requestData.put("h", MyPCData.getHost());
            requestData.put("p", MyPCData.getPid());
            requestData.put("ii", MyPCData.osInfo());
        }
    }

    /**
     * Checks the license (serial) via the licensing server.
     *
     * @param serial  - soft serial
     * @param license - license instance
     * @return - reply
     */
    public static synchronized CheckResponse checkLicense(String serial, License license) {
        // Synchronized on the class, like activateLicense, so the two never overlap.
        LOG.debug("Check license");

        validateActivationData(serial, license.getSoftware());

        Map<String, Object> requestData = new HashMap<>();
        addSoftwareInfo(requestData, license);

        requestData.put("ss", serial.trim());

        // This flag is the only key that sets this request apart from the one activateLicense
        // sends.
        requestData.put("c", true);

        LicenseServerResponseData result = Server.makePOST(license.getUrl(), CommonUtils.stringJson(requestData));
        // Unlike getResponseLicense, a bad status throws at once without reading any server
        // message from the body.
        if (Server.isBadStatus(result.status())) {
            LOG.error("License server received bad status:{}", result);
            throw new LicenseException(LicenseMessages.BAD_LIC_SERVER_RESPONSE_STATUS.getTM());
        }

        // An empty body with a good status, such as 204, yields a default CheckResponse rather
        // than an error.
        if (CommonUtils.isEmpty(result.body())) {
            LOG.error("Empty response with status: {}", result.status());
            return new CheckResponse();
        }

        CheckResponse response = CommonUtils.parseJson(result.body(), CheckResponse.class);
        if (response == null) {
            LOG.error("Bad response with status: {}", result.status());
            throw new LicenseException(LicenseMessages.BAD_LIC_SERVER_RESPONSE.getTM());
        }

        return response;
    }
}
