/*
 * Holds settings bound from properties under the authentication.his prefix, with defaults set by
 * field initializers: an empty parameter list, an object limit of 0, a five-second clock skew and
 * a fixed username. Each field has only a plain getter and setter, so values are stored and
 * returned as given, with no validation or copying.
 */
package com.ellerel.meddream.configuration;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "authentication.his")
public class AuthenticationHisProperties {
	/**
	 * Has no initializer, so it stays null until a matching property such as
	 * authentication.his.token-service-address is bound.
	 */
	String tokenServiceAddress;
	/**
	 * Starts as an empty mutable list, so leaving the property unset gives callers an empty list
	 * rather than null.
	 */
	List<String> validHisParams = new ArrayList<>();
	boolean allowOnePatientViewOnly = false;
	/**
	 * Stays 0 when unset; this class gives zero no special meaning.
	 */
	int maxObjects = 0;
	boolean useSameSession = false;
	String username = "his-user";
	boolean patientIntegrationOpenStudies = true;
	/**
	 * These JWT strings have no defaults and are null unless configured.
	 */
	String jwtServiceAddress;
	String jwtServerKey;
	String jwtMedDreamKey;
	/**
	 * Measured in seconds, with 5 used when the property is absent.
	 */
	long allowedClockSkewSeconds = 5L;
	/**
	 * The decrypt password and salt, like the token service credentials below, are null unless
	 * configured.
	 */
	String responseDecryptPassword;
	String responseDecryptSalt;
	String tokenServiceAuthUsername;
	String tokenServiceAuthPassword;

	public AuthenticationHisProperties()
	{
	}

	public String getTokenServiceAddress()
	{
		return tokenServiceAddress;
	}

	public void setTokenServiceAddress(String tokenServiceAddress)
	{
		this.tokenServiceAddress = tokenServiceAddress;
	}

	public List<String> getValidHisParams()
	{
		return validHisParams;
	}

	/**
	 * Replaces the whole list, dropping the empty default.
	 */
	public void setValidHisParams(List<String> validHisParams)
	{
		this.validHisParams = validHisParams;
	}

	public boolean isAllowOnePatientViewOnly()
	{
		return allowOnePatientViewOnly;
	}

	public void setAllowOnePatientViewOnly(boolean allowOnePatientViewOnly)
	{
		this.allowOnePatientViewOnly = allowOnePatientViewOnly;
	}

	public int getMaxObjects()
	{
		return maxObjects;
	}

	public void setMaxObjects(int maxObjects)
	{
		this.maxObjects = maxObjects;
	}

	public boolean isUseSameSession()
	{
		return useSameSession;
	}

	public void setUseSameSession(boolean useSameSession)
	{
		this.useSameSession = useSameSession;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public boolean isPatientIntegrationOpenStudies()
	{
		return patientIntegrationOpenStudies;
	}

	public void setPatientIntegrationOpenStudies(boolean patientIntegrationOpenStudies)
	{
		this.patientIntegrationOpenStudies = patientIntegrationOpenStudies;
	}

	public String getJwtServiceAddress()
	{
		return jwtServiceAddress;
	}

	public void setJwtServiceAddress(String jwtServiceAddress)
	{
		this.jwtServiceAddress = jwtServiceAddress;
	}

	public String getJwtServerKey()
	{
		return jwtServerKey;
	}

	public void setJwtServerKey(String jwtServerKey)
	{
		this.jwtServerKey = jwtServerKey;
	}

	public String getJwtMedDreamKey()
	{
		return jwtMedDreamKey;
	}

	public void setJwtMedDreamKey(String jwtMedDreamKey)
	{
		this.jwtMedDreamKey = jwtMedDreamKey;
	}

	public long getAllowedClockSkewSeconds()
	{
		return allowedClockSkewSeconds;
	}

	public void setAllowedClockSkewSeconds(long allowedClockSkewSeconds)
	{
		this.allowedClockSkewSeconds = allowedClockSkewSeconds;
	}

	public String getResponseDecryptPassword()
	{
		return responseDecryptPassword;
	}

	public void setResponseDecryptPassword(String responseDecryptPassword)
	{
		this.responseDecryptPassword = responseDecryptPassword;
	}

	public String getResponseDecryptSalt()
	{
		return responseDecryptSalt;
	}

	public void setResponseDecryptSalt(String responseDecryptSalt)
	{
		this.responseDecryptSalt = responseDecryptSalt;
	}

	public String getTokenServiceAuthUsername()
	{
		return tokenServiceAuthUsername;
	}

	public void setTokenServiceAuthUsername(String tokenServiceAuthUsername)
	{
		this.tokenServiceAuthUsername = tokenServiceAuthUsername;
	}

	public String getTokenServiceAuthPassword()
	{
		return tokenServiceAuthPassword;
	}

	public void setTokenServiceAuthPassword(String tokenServiceAuthPassword)
	{
		this.tokenServiceAuthPassword = tokenServiceAuthPassword;
	}
}
