/*
 * Loads, parses, validates and saves the license file and keeps the resulting LicenseData, falling
 * back to demo data when loading or validation fails. loadLicense reads the file, or writes
 * generated demo XML when none exists, and records a whitespace-insensitive hash of the text. It
 * then parses that text through the factory's decoder and hands the result to loadLicenseData,
 * which parses modules and validates. updateLicenseData parses, saves and loads new text. The
 * stored hash lets fileChanged detect edits, and allowExpiredInfo, cleared at the start of each
 * load and set midway through validation, decides how much data setDemo wipes.
 */
package com.ellerel.license.service;

import com.ellerel.license.exception.LicenseException;
import com.ellerel.license.pc.MyPCData;
import com.ellerel.license.pc.types.Virtual;
import com.ellerel.license.server.LicenseRequest;
import com.ellerel.license.service.types.DistributorData;
import com.ellerel.license.service.types.EndUserData;
import com.ellerel.license.service.types.LicenseData;
import com.ellerel.license.util.CommonUtils;
import com.ellerel.license.util.DateTimeUtils;
import com.ellerel.license.util.FileUtils;
import com.ellerel.license.util.LicenseMessages;
import com.ellerel.license.util.SerialUtils;

import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Getter
public class License extends CommonDataImpl {
    public static final String API_VERSION = "3.0";
    /**
     * Built once per JVM: a yyyyMMddHHmmss timestamp followed by a random int from 0 to 999998
     * with no padding, so a draw of 42 just appends "42".
     */
    public static final String LIC_INSTANCE_ID = DateTimeUtils.currentDateTime("yyyyMMddHHmmss") + (new SecureRandom().nextInt(999999));

    public static final String LIC_URL = "https://lic.example";
    public static final String LIC_STAT_URL = "https://statistic.example";

    private static final Logger LOG = LoggerFactory.getLogger(License.class);
    /**
     * getHash strips every whitespace run, so reindenting the file or changing line endings leaves
     * the hash unchanged.
     */
    private static final Pattern CLEAN_XML = Pattern.compile("\\s+");

    /**
     * Set once validation passes the docker, machine, serial, connection and online checks; while
     * true, setDemo keeps the loaded fields instead of clearing them.
     */
    private boolean allowExpiredInfo;
    /**
     * Hash of the text last read, written or found on disk, which fileChanged compares against the
     * current file.
     */
    private String xmlHash = "";
    /**
     * False after the last write failed; fileChanged then returns false whatever the file holds.
     */
    private boolean fileSaveSuccess = true;
    private LicenseData licenseData;

    public License(LicenseFactory factory) {
        super(factory);
    }

    private static String getHost() {
        String host = MyPCData.getHost();

        // Both identity getters turn a blank value from MyPCData into a LicenseException, so no
        // check or demo file proceeds without host and pid.
        if (host.isEmpty()) {
            LOG.error("Fails to get host name");
            throw new LicenseException(LicenseMessages.FAILED_TO_IDENTIFY_PC.getTM());
        }
        return host;
    }

    private static String getPid() {
        String pid = MyPCData.getPid();

        if (pid.isEmpty()) {
            LOG.error("Fails to generate product ID");
            throw new LicenseException(LicenseMessages.FAILED_TO_IDENTIFY_PC.getTM());
        }
        return pid;
    }

    public static void validateDetectOldVersion(LicenseData licData, String software) {
        // Used on the demo path: a non-empty serial that passes validSerial, for software matching
        // this program ignoring case, is reported as an old license needing an update.
        if (!CommonUtils.isEmpty(licData.getSerial()) && validSerial(licData.getSoftware(), licData.getSerial()) && software.equalsIgnoreCase(licData.getSoftware())) {
            LOG.error("Old license version - requires update");
            throw new LicenseException(LicenseMessages.OLD_LICENSE_VERSION_UPDATE.getTM());
        }
    }

    public static void validatePidHost(LicenseData licData) {
        // Licenses with lockSerial set skip the machine check entirely.
        if (!licData.isLockSerial()) {
            String host = licData.getHost();
            String pid = licData.getProductID();
            String nowPid = getPid();
            String nowHost = getHost();

            // The pid must always match. The host is compared only when the pid matched and the
            // software is not the sendToPACSSoftware id, so a renamed machine with the same pid
            // fails for other software but passes for that one.
            boolean invalid = pid.isEmpty() || !pid.equals(nowPid);

            if (!invalid && !sendToPACSSoftware(licData.getSoftware())) {
                invalid = host.isEmpty() || !host.equals(nowHost);
            }

            if (invalid) {
                LOG.error("Invalid license PC data current host:{}, pid:{}, license host:{}, pid:{}, ", nowHost, nowPid, host, pid);
                throw new LicenseException(LicenseMessages.INVALID_HOST_PID.getTM().addParameter("host", host).addParameter("pid", pid));
            }
        }
    }

    private static boolean optomedSoftware(String software) {
        return "pictorworkstationpro".equals(software) || "optomedworkstation".equals(software) || "optomedworkstationchina".equals(software) || "optomedworkstationchinacloud".equals(software);
    }

    public static boolean sendToPACSSoftware(String software) {
        // Exact, case-sensitive match, unlike validSerial, which lower-cases the id first.
        return "SendToPACS".equals(software);
    }

    public static boolean validSerial(String software, String serial) {
        software = software.toLowerCase(Locale.getDefault());

        // Serials that SerialUtils.isCameraSerial accepts get the camera check only for the ids
        // listed in optomedSoftware, compared after lower-casing with the default locale; every
        // other case uses the general serial check.
        if (optomedSoftware(software) && SerialUtils.isCameraSerial(serial)) {
            return SerialUtils.validSerialCamera(serial);
        }

        return SerialUtils.validSerial(serial);
    }

    public String getInstanceId() {
        return LIC_INSTANCE_ID;
    }

    public String getLicenseId() {
        return getSoftware();
    }

    public LicenseData getData() {
        LicenseData data;
        // The instance lock makes sure only one empty LicenseData is created, so callers never
        // receive null, even before any load.
        synchronized (this) {
            if (licenseData == null) {
                licenseData = new LicenseData();
            }
            data = licenseData;
        }

        return data;
    }

    public boolean fileChanged() {
        if (fileSaveSuccess) {
            String hash = getFileHash();
            // A missing or unreadable file gives an empty hash and counts as unchanged.
            return !CommonUtils.isEmpty(hash) && !xmlHash.equals(hash);
        }
        return false;
    }

    public String getFileHash() {
        try {
            return getHash(getFileData());
        } catch (Exception e) {
            // Read and hash failures are logged at trace level only; the method then returns an
            // empty hash instead of throwing.
            LOG.trace("Failed to get license file crc", e);
        }

        return "";
    }

    private void resetAllow() {
        allowExpiredInfo = false;
    }

    public Path getPath() {
        return getConfig().getLicFilePath();
    }

    public String getSoftware() {
        return getConfig().getSoftware();
    }

    public String getReleaseDate() {
        return getConfig().getReleaseDate();
    }

    public String getVersion() {
        return getConfig().getVersion();
    }

    public String getUrl() {
        String url = getConfig().getLicServerUrl();

        // A URL that CommonUtils.isEmpty reports as empty falls back to the built-in server
        // constant; getStatUrl applies the same rule to the statistic server.
        if (CommonUtils.isEmpty(url)) {
            return LIC_URL;
        }

        return url;
    }

    public String getStatUrl() {
        String url = getConfig().getLicStatisticServerUrl();

        if (CommonUtils.isEmpty(url)) {
            return LIC_STAT_URL;
        }

        return url;
    }

    public synchronized void loadLicense() {
        resetAllow();

        LicenseData data;

        try {
            data = parse(loadLicenseFileData());
        } catch (Exception e) {
            // Read or parse failures switch to demo data before the exception is rethrown, so
            // callers see the error but still find usable license data.
            setDemo();
            throw e;
        }

        loadLicenseData(data);
    }

    public synchronized void loadLicense(LicenseData data) {
        // The hash comes from the file now on disk, not from the data passed in, so after
        // updateLicenseData it reflects what the write actually produced.
        xmlHash = getFileHash();
        loadLicenseData(data);
    }

    private String loadLicenseFileData() {
        resetAllow();
        String xmlData = "";

        // A missing file is replaced by demo XML, which generateDemo writes to disk before it is
        // hashed here.
        if (!FileUtils.pathExist(getPath())) {
            LOG.info("License file not found: {} - create DEMO license", getPath());
            xmlData = generateDemo();
        } else {
            xmlData = getFileData();
        }

        xmlHash = getHash(xmlData);
        return xmlData;
    }

    public String getFileData() {
        String result = FileUtils.forceReadFileData(getPath(), 1024 * 1024, 5000);

        // A null read is turned into FAILED_TO_LOAD_LICENSE instead of being passed on.
        if (result == null) {
            LOG.error("Failed to read license file:{}", getPath());
            throw new LicenseException(LicenseMessages.FAILED_TO_LOAD_LICENSE.getTM());
        }

        return result;
    }

    public String getHash(String data) {
        try {
            return CommonUtils.getCRC(CLEAN_XML.matcher(data).replaceAll(""));
        } catch (Exception e) {
            LOG.trace("Failed to get license file crc", e);
        }

        return "";
    }

    public LicenseData parse(String xmlData) {

        xmlData = CommonUtils.getString(xmlData);

        long size = xmlData.length();

        // Text longer than 1024 * 1024 = 1,048,576 characters is rejected before decoding.
        if (size > 1024 * 1024) {
            LOG.error("Not normal license public data size:{}", size);
            throw new LicenseException(LicenseMessages.FAILED_TO_PARSE_LICENSE.getTM());
        }

        Map<String, Object> publicData;

        try {
            publicData = getFactory().getDecoder().decode(xmlData);
        } catch (Exception e) {
            throw new LicenseException(LicenseMessages.FAILED_TO_PARSE_LICENSE.getTM(), e);
        }

        // An empty decode result counts as a parse failure, like a decoder exception.
        if (CommonUtils.isEmpty(publicData)) {
            LOG.error("Failed to read license xml");
            throw new LicenseException(LicenseMessages.FAILED_TO_PARSE_LICENSE.getTM());
        }

        LicenseData licData = new LicenseData();

        // The data entry is removed before hashing, so the calculated hash covers only the
        // remaining public values; validateLicenseData later compares it with the stored
        // publicDataHash. Without an l entry, no private fields or calculated hash are set here.
        if (publicData.containsKey("data")) {
            Map<String, Object> privateXmlData = (Map<String, Object>) publicData.get("data");

            publicData.remove("data");

            if (privateXmlData.containsKey("l")) {
                licData.mount((Map<String, Object>) privateXmlData.get("l"));
                licData.setCalcPublicDataHash(CommonUtils.getValuesHashCode(publicData));
            }
        }

        if (publicData.containsKey("distributor")) {
            licData.setDistributor(CommonUtils.mapData(publicData.get("distributor"), DistributorData.class));
        }

        if (publicData.containsKey("endUser")) {
            licData.setEndUser(CommonUtils.mapData(publicData.get("endUser"), EndUserData.class));
        }

        return licData;
    }

    private void saveLicenseData(String xmlData, LicenseData data) {
        // A failed save is logged and sent through LicenseRequest.sendErrorMessage but not thrown,
        // so updateLicenseData still loads the new data.
        Exception e = saveData(xmlData);

        if (e == null) {
            LOG.info("License save:{}", getPath());
        } else {
            LOG.error("Failed to save license:{}, path:{}", xmlData, getPath());
            LicenseRequest.sendErrorMessage(e.getMessage(), this, data);
        }
    }

    public Exception saveData(String xmlData) {
        // The hash is taken from the trimmed text before writing; the write's exception is
        // returned, not thrown, and also sets fileSaveSuccess.
        xmlHash = getHash(xmlData.trim());
        Exception e = FileUtils.forceWriteFileData(getPath(), xmlData, 5000);
        fileSaveSuccess = (e == null);

        return e;
    }

    private synchronized void loadLicenseData(LicenseData data) {
        resetAllow();

        try {
            // The data is stored before validation, so when a later check fails, setDemo works on
            // this data and keeps its fields if allowExpiredInfo was already set.
            licenseData = data;

            getLicenseModules().parse(licenseData.getModules());
            validateLicenseData(licenseData);

            if (licenseData.isDemo()) {
                // Demo data never sets allowExpiredInfo, because the demo path returns before
                // validateAllowsDemo, so setDemo resets every field and the module defaults.
                setDemo();
            }
        } catch (Exception e) {
            setDemo();
            throw e;
        }
    }

    public synchronized void updateLicenseData(String xmlData) {
        LicenseData data = null;

        try {
            // Parsing comes first, so text that fails to parse is never saved; the error report
            // carries whatever data parsed, possibly null, and the exception is rethrown.
            data = parse(xmlData);

            saveLicenseData(xmlData, data);

            loadLicense(data);
        } catch (Exception e) {
            LicenseRequest.sendErrorMessage(e.getMessage(), this, data);
            throw e;
        }
    }

    public void validateLicenseData() {
        resetAllow();

        try {
            // Revalidates the stored data without re-parsing modules, switching to demo data on
            // failure.
            validateLicenseData(licenseData);
        } catch (Exception e) {
            setDemo();
            throw e;
        }
    }

    public void validateLicenseData(LicenseData licData) {
        if (licData == null) {
            LOG.error("Empty license data");
            throw new LicenseException(LicenseMessages.EMPTY_LICENSE_DATA.getTM());
        }

        // Demo data skips the hash, software and machine checks and runs only the old-version
        // check.
        if (licData.isDemo()) {
            validateDetectOldVersion(licData, getSoftware());
            return;
        }

        // Edited public data makes the hash calculated in parse differ from the stored
        // publicDataHash.
        if (!licData.getCalcPublicDataHash().equals(licData.getPublicDataHash())) {
            LOG.error("Invalid license public data xml(modified public data)");
            throw new LicenseException(LicenseMessages.INVALID_LICENSE_DATA.getTM());
        }

        if (!getSoftware().equalsIgnoreCase(licData.getSoftware())) {
            LOG.error("Invalid license software:{}", licData.getSoftware());
            throw new LicenseException(LicenseMessages.INVALID_LICENSE_SOFTWARE.getTM());
        }

        validateAllowsDemo(licData);

        LOG.info("License valid");
    }

    public void validateAllowsDemo(LicenseData licData) {
        // Docker is refused unless the license's docker flag is set; no other virtual machine type
        // is checked here.
        if (!licData.isDocker() && MyPCData.getVirtualMachine() == Virtual.DOCKER) {
            LOG.error("License do not allow docker virtual environment");
            throw new LicenseException(LicenseMessages.LICENSE_DO_NOT_ALLOW_DOCKER.getTM());
        }

        validatePidHost(licData);

        if (!validSerial(licData.getSoftware(), licData.getSerial())) {
            LOG.error("Invalid license serial:{}", licData.getSerial());
            throw new LicenseException(LicenseMessages.INVALID_SERIAL.getTM().addParameter("serial", licData.getSerial()));
        }

        // At least one connection is required; an online license also needs an update value of at
        // least 1, while a past onlineExpire only logs a warning.
        if (licData.getMaxConnection() < 1) {
            LOG.error("Invalid license connection count: {}", licData.getMaxConnection());
            throw new LicenseException(LicenseMessages.INVALID_LICENSE_CONNECTION_COUNT.getTM());
        }

        if (licData.isOnline()) {
            if (licData.getOnlineUpdate() < 1) {
                LOG.error("Invalid license online update data: {}", licData.getOnlineUpdate());
                throw new LicenseException(LicenseMessages.INVALID_LICENSE_ONLINE_UPDATE.getTM());
            }

            if (DateTimeUtils.dateTimeIsOlderThanNow(licData.getOnlineExpire())) {
                LOG.warn("License online expired:{}", licData.getOnlineExpire());
            }
        }

        // The remaining checks cover version and expiry, so a license failing them keeps its
        // details through setDemo.
        allowExpiredInfo = true;

        // Fails when this build's release date is after the license's updateTo date.
        if (DateTimeUtils.date1IsAfterDate2(getConfig().getReleaseDate(), licData.getUpdateTo())) {
            LOG.error("License is for older software version until: {}, this version release date is {}", licData.getUpdateTo(), getConfig().getReleaseDate());
            throw new LicenseException(LicenseMessages.UPDATE_LICENSE_USE_NEW_VERSION.getTM());
        }

        if (DateTimeUtils.dateIsOlderThanNow(licData.getValidTo())) {
            LOG.error("License expired:{}", licData.getValidTo());
            throw new LicenseException(LicenseMessages.LICENSE_EXPIRED.getTM());
        }
    }

    public int getOnlineRepeat() {
        if (licenseData.isOnline()) {
            // A past onlineExpire yields 0, the same as a license that is not online.
            if (DateTimeUtils.dateTimeIsOlderThanNow(licenseData.getOnlineExpire())) {
                return 0;
            }
            return licenseData.getOnlineUpdate();
        }

        return 0;
    }

    public int getStatisticRepeat() {
        return licenseData.getStatisticUpdate();
    }

    public String generateDemo() {
        String xmlData = generateDemoData();

        // Saving at once makes the file match the text loadLicenseFileData hashes; a failed write
        // throws FAILED_TO_GENERATE_DEMO.
        Exception e = saveData(xmlData);

        if (e == null) {
            LOG.debug("DEMO data saved:{}", getPath());
            return xmlData;
        }

        LOG.error("Failed to save DEMO license to {}", getPath(), e);
        throw new LicenseException(LicenseMessages.FAILED_TO_GENERATE_DEMO.getTM());
    }

    public String generateDemoData() {
        String endLine = System.lineSeparator();
        StringBuilder xml = new StringBuilder();

        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.append(endLine);
        xml.append("<license>");
        xml.append(endLine);
        xml.append("  <software>").append(getSoftware()).append("</software>");

        // The host element is left out for the sendToPACSSoftware id, in line with
        // validatePidHost, which compares only the pid for that software.
        if (!sendToPACSSoftware(getSoftware())) {
            xml.append(endLine);
            xml.append("  <host>").append(getHost()).append("</host>");
        }

        xml.append(endLine);
        xml.append("  <productID>").append(getPid()).append("</productID>");
        xml.append(endLine);
        xml.append("</license>");
        xml.append(endLine);

        LOG.debug("Generated DEMO data:{}", xml);

        return xml.toString();
    }

    public void setDemo() {
        LOG.info("Set DEMO data");

        if (licenseData == null) {
            licenseData = new LicenseData();
        }

        // The public hash and a connection limit of 1 are set every time; everything below is
        // reset only while allowExpiredInfo is false.
        licenseData.setPublicDataHash("");
        licenseData.setMaxConnection(1);

        if (!allowExpiredInfo) {

            licenseData.setDocker(0);
            licenseData.setDistributor(new DistributorData());
            licenseData.setEndUser(new EndUserData());
            licenseData.setLockSerial(0);
            licenseData.setUpdateTo("");
            licenseData.setValidTo("");
            licenseData.setRebranded(0);
            licenseData.setSerial("");
            licenseData.setOnline(0);
            licenseData.setOnlineExpire("");
            licenseData.setOnlineUpdate(0);
            licenseData.setUsedAsModule(0);
            licenseData.setInstance("");
            licenseData.setInstanceCount(1);
            licenseData.setStatisticUpdate(0);
            // The software is reset to the configured id, so that validation of this demo data
            // compares against this program.
            licenseData.setSoftware(getSoftware());

            getLicenseModules().setDefault();
        }

    }
}
