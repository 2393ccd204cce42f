/*
 * Catalogs every license-related error and status as a constant that carries a default English
 * text and a short translation code. getTM turns a constant into a fresh TranslationMessage whose
 * code is the shared static prefix plus that short code. Callers fill any {{key}} placeholders on
 * the result with addParameter, using the key constants declared below. Texts received from the
 * license server are mapped back to a constant by exact comparison with the default texts. So
 * changing a default text also changes which incoming response strings are recognised.
 */
package com.ellerel.license.util;

import lombok.Getter;

@Getter
public enum LicenseMessages
{
	/**
	 * Each constant gives the default English text first and the translation code suffix second;
	 * {{key}} tokens in the text stay literal until filled by addParameter with the matching key.
	 */
	MISSING_DECODER_CONFIG("Missing decode config",									"missingDecoderConfig"),
	MISSING_CONFIG_PRIVATE_EXP("Missing config private exponent",					"missingConfigPrivateExp"),
	MISSING_CONFIG_PRIME_P("Missing config prime p",								"missingConfigPrimeP"),
	MISSING_CONFIG_PRIME_Q("Missing config prime q",								"missingConfigPrimeQ"),
	MISSING_CONFIG_PRIME_EXPONENT_P("Missing config prime exponent p",				"missingConfigPrimeExponentP"),
	MISSING_CONFIG_PRIME_EXPONENT_Q("Missing config prime exponent q",				"missingConfigPrimeExponentQ"),
	MISSING_CONFIG_CRT("Missing config crt coefficient",							"missingConfigCrtCoefficient"),

	FAILED_TO_DECRYPT("Failed to decrypt chunk",									"failedToDecrypt"),

	MISSING_LICENE_DATA_DECODE("Missing license data to decode",					"missingLicenseDataToDecode"),
	FAILED_TO_DECODE("Failed to decode license",									"failedToDecode"),

	/**
	 * The placeholder names used in these texts (software, count, name, serial, host, pid) match
	 * the key constants below, e.g. FAILED_TO_LOCK_INSTANCE expects SOFTWARE_NAME.
	 */
	FAILED_TO_LOCK_INSTANCE("License failed to lock {{software}} instance",			"failedToLockInstance"),
	LICENSE_INSTANCE_COUNT_EXCEEDED("License instance count {{count}} exceeded",	"licenseInstanceCountExceeded"),
	LICENSE_INSTANCE_NOT_VALID("License instance not valid - please see last error","licenseInstanceNotValid"),
	LICENSE_MODULE_DATA_NOT_THE_SAME("License module data is not the same",			"licenseModuleDataNotTheSame"),
	LICENSE_MODULE_NOT_ACTIVE("License {{name}} module not active",					"licenseModuleNotActive"),
	INVALID_SERIAL("Invalid license serial: {{serial}}",							"invalidSerial"),
	EMPTY_LIC_SERVER_RESPONSE("Empty license server response, please check license server settings and availability", "emptyLicenseServerResponse"),
	BAD_LIC_SERVER_RESPONSE("Bad license server response, please check license server settings and availability", "badLicenseServerResponse"),
	BAD_LIC_SERVER_RESPONSE_STATUS("Bad license server response status, please check license server settings and availability", "badLicenseServerResponseStatus"),

	SEND_STATISTIC_NOT_ENABLED("Send statistic is not enabled",						"sendStatisticNotEnabled"),
	ONLINE_CHECK_NOT_ENABLED("Online check is not enabled",							"onlineCheckNotEnabled"),
	MISSING_REQUEST_URL("Missing request URL",										"missingRequestUrl"),
	MISSING_REQUEST_DATA("Missing request data",									"missingRequestData"),
	FAILED_TO_GET_RESPONSE("Failed to get response",								"failedToGetResponse"),

	FAILED_TO_COMPRESS_LICENSE_DATA("Failed to compress license data",				"failedToCompressLicenseData"),
	FAILED_TO_IDENTIFY_PC("Failed to identify PC",									"failedToIdentifyPC"),
	FAILED_TO_LOAD_LICENSE("Failed to load license",								"failedToLoadLicense"),
	FAILED_TO_PARSE_LICENSE("Failed to parse license",								"failedToParseLicense"),
	EMPTY_LICENSE_DATA("Empty license data",										"emptyLicenseData"),
	INVALID_LICENSE_DATA("Invalid license public data - please ensure, that license xml was not changed", "invalidLicenseData"),
	INVALID_LICENSE_SOFTWARE("Invalid license software",							"invalidLicenseSoftware"),
	LICENSE_DO_NOT_ALLOW_DOCKER("License do not allow docker virtual environment",	"licenseDoNotAllowDocker"),
	INVALID_LICENSE_CONNECTION_COUNT("Invalid license connection count",			"invalidLicenseConnectionCount"),
	INVALID_LICENSE_ONLINE_UPDATE("Invalid license online update data",				"invalidLicenseOnlineUpdate"),
	UPDATE_LICENSE_USE_NEW_VERSION("Please update your license to use newest version of software", "updateLicenseToUseNewVersion"),
	LICENSE_EXPIRED("License expired",												"licenseExpired"),
	OLD_LICENSE_VERSION_UPDATE("Detected old license version, please update your license", "oldLicenseVersionUpdate"),
	INVALID_HOST_PID("Invalid license PC data host:{{host}}, pid:{{pid}}",			"invalidHostPid"),
	FAILED_TO_GENERATE_DEMO("Failed to generate DEMO license",						"failedGenerateDemoLicense"),

	INVALID_LICENSE_CONFIG("Invalid licensing configuration",						"invalidLicenseConfiguration"),
	EMPTY_LICENSE_PATH("Empty license file path",									"emptyLicensePath"),
	EMPTY_SOFTWARE_NAME("Empty software name",										"emptySoftwareName"),
	EMPTY_SOFTWARE_VERSION("Empty software version",								"emptySoftwareVersion"),
	EMPTY_SOFTWARE_RELEASE_DATE("Empty software release date",						"emptySoftwareReleaseDate"),
	DEMO_ALREADY_CONNECTED("License is DEMO and 1 user already connected. Please wait few minutes and try again", "demoAlreadyConnected1user"),
	CONNECTION_COUNT_EXCEEDED("License connections {{count}} exceeded. Please wait few minutes and try again", "connectionCountExceeded"),

	RESPONSE_REGISTER_DATA_IS_TOO_BIG("Register data is too big",					"registerDataIsTooBig"),
	RESPONSE_STATISTIC_DATA_IS_TOO_BIG("Statistic data is too big",					"statisticDataIsTooBig"),
	RESPONSE_FAILEDTO_REGISTER("Failed to register",								"failedToRegister"),
	RESPONSE_FAILEDTO_SETSTATISTIC("Failed to set statistic",						"failedToSetStatistic"),
	RESPONSE_INVALID_REQUEST_DATA("Invalid request data",							"invalidRequestData"),
	RESPONSE_LICENSE_SOFTWARE_NOT_FOUND("License software not found",				"licenseSoftwareNotFound"),
	RESPONSE_LICENSE_STATISTIC_NOT_FOUND("License statistic failed",				"licenseStatisticNotFound"),
	RESPONSE_REGISTER_FAILED("Registration failed",									"registerFailed"),
	RESPONSE_LICENSE_REQUIRES_OLDER_VERSION("License requires older version software",		"licenseRequiresOlderVersion"),
	RESPONSE_BADLICENSE_OPTIONS("Bad license options",								"badLicenseOptions"),
	RESPONSE_INVALID_HOST("Invalid host",											"invalidHost"),
	RESPONSE_INVALID_PRODUCTID("Invalid product ID",								"invalidProductId"),
	RESPONSE_LICENSE_NOT_FOUND("License not found",									"licenseNotFound"),
	RESPONSE_MISSING_SERIAL("Missing serial",										"missingSerial"),
	RESPONSE_INVALID_SERIAL("Serial not valid",										"invalidSerial"),
	RESPONSE_FAILED_TEST_SERIAL("Failed to test serial",							"failedTestSerial"),
	RESPONSE_MISSING_SOFTWARE_TO_VALIDATE_SERIAL("Missing software to validate serial",	"missingSoftwareToValidateSerial"),
	RESPONSE_FAILED_GENERATE_SERIAL("Failed to generate serial - try again later",	"failedGenerateSerial"),
	RESPONSE_FAILED_UPDATE_LICENSE_MODULES("Failed update modules",					"failedUpdateLicenseModules"),
	RESPONSE_FAILED_TO_GENERATE_LICENSE("Fails to generate license",				"failedToGenerateLicense"),
	RESPONSE_UNKNOWN("Unknown reason",												"unknownReason"),

	;

    private String message = "";
	private String translationCode = "";

	/**
	 * Placeholder keys for addParameter; each equals the text between the braces in a template,
	 * e.g. COUNT_NAME with value 3 turns "License connections {{count}} exceeded..." into "License
	 * connections 3 exceeded...".
	 */
	public static final String SOFTWARE_NAME = "software";
	public static final String MODULE_NAME = "name";
	public static final String COUNT_NAME = "count";
	public static final String SERIAL_NAME = "serial";
	public static final String HOST_NAME = "host";
	public static final String PID_NAME = "pid";
	/**
	 * Shared by all constants and read at every getTM call, so changing it through
	 * setTranslationCodePrefix affects only messages built afterwards.
	 */
	private static String prefix = "messages.license.";

    LicenseMessages(String message, String translationCode) {
        this.message = message;
        this.translationCode = translationCode;
    }

    /**
     * Replaces the prefix for all constants at once; no separator is inserted, so a prefix meant
     * to end with a dot must include it.
     */
    public static void setTranslationCodePrefix(String prefix) {
    	LicenseMessages.prefix = prefix;
    }

    /**
     * Maps a text received from the license server back to a constant's TranslationMessage so that
     * it can be translated.
     */
    public static TranslationMessage getServerResponseTranslationMessage(String message) {
    	// An empty message is reported as a failed license generation rather than as an unknown
    	// reason.
    	if (CommonUtils.isEmpty(message)) {
    		return RESPONSE_FAILED_TO_GENERATE_LICENSE.getTM();
    	}

    	// Comparison is exact and case-sensitive, in declaration order, so the first constant
    	// whose default text matches wins; a text whose placeholders were already filled will not
    	// match its template.
    	for (LicenseMessages msg: values()) {
    		if (msg.message.equals(message)) {
    			return msg.getTM();
    		}
    	}
    	// Unrecognised text is passed through as the message with an empty translation code, so it
    	// is shown untranslated.
    	return new TranslationMessage(message);
    }

    /**
     * Builds a new TranslationMessage on every call, so addParameter on the result changes only
     * that copy and never the constant's template; for LICENSE_EXPIRED with the default prefix the
     * code is messages.license.licenseExpired.
     */
    public TranslationMessage getTM() {
    	return new TranslationMessage(message, prefix + translationCode);
    }
}
