/*
 * Holds HTTP security settings bound from properties under the security prefix, with defaults set
 * by field initializers: SAMEORIGIN frame options, the cookie secure flag off, remote IP change
 * detection OFF and an empty UID pattern. The accessors only read and write fields, with no checks
 * or copying.
 */
package com.ellerel.meddream.configuration;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "security")
public class RemotingSecurityProperties
{
	/**
	 * Bound from property text naming a constant; Spring Boot's relaxed binding also accepts
	 * lowercase forms such as warn.
	 */
	public enum DetectRemoteIpChange
	{
		OFF, WARN, LOGOUT
	};

	String frameOptionsPolicy = "SAMEORIGIN";
	String contentSecurityPolicy; // value of the Content-Security-Policy header
	boolean xssProtectionDisabled = false;
	boolean contentTypeOptionsDisable = false;
	/**
	 * Starts as an empty list, like authAllowedOrigins, so an unset property yields an empty
	 * collection rather than null.
	 */
	List<String> postMessageWhitelist = new ArrayList<String>();
	/**
	 * Null by default, unlike most strings here.
	 */
	String meddreamProxyIp = null;
	List<String> authAllowedOrigins = new ArrayList<String>();
	boolean cookieSecureFlag = false;
	/**
	 * LinkedHashSet keeps the configured order while dropping duplicate entries.
	 */
	Set<String> meddreamLoginAllowHostIp = new LinkedHashSet<String>();
	DetectRemoteIpChange detectRemoteIpChange = DetectRemoteIpChange.OFF;
	/**
	 * Defaults to an empty string, not null.
	 */
	String uidValidationPattern = "";
	/**
	 * Unlike the other collections this has no initializer, so it stays null when the property is
	 * unset.
	 */
	List<String> allowedAuthErrors;

	public RemotingSecurityProperties()
	{
	}

	public String getFrameOptionsPolicy()
	{
		return frameOptionsPolicy;
	}

	public void setFrameOptionsPolicy(String frameOptionsPolicy)
	{
		this.frameOptionsPolicy = frameOptionsPolicy;
	}

	public String getContentSecurityPolicy()
	{
		return contentSecurityPolicy;
	}

	public void setContentSecurityPolicy(String contentSecurityPolicy)
	{
		this.contentSecurityPolicy = contentSecurityPolicy;
	}

	public boolean isXssProtectionDisabled()
	{
		return xssProtectionDisabled;
	}

	public void setXssProtectionDisabled(boolean xssProtectionDisabled)
	{
		this.xssProtectionDisabled = xssProtectionDisabled;
	}

	public boolean isContentTypeOptionsDisable()
	{
		return contentTypeOptionsDisable;
	}

	public void setContentTypeOptionsDisable(boolean contentTypeOptionsDisable)
	{
		this.contentTypeOptionsDisable = contentTypeOptionsDisable;
	}

	public List<String> getPostMessageWhitelist()
	{
		return postMessageWhitelist;
	}

	public void setPostMessageWhitelist(List<String> postMessageWhitelist)
	{
		this.postMessageWhitelist = postMessageWhitelist;
	}

	public String getMeddreamProxyIp()
	{
		return meddreamProxyIp;
	}

	public void setMeddreamProxyIp(String meddreamProxyIp)
	{
		this.meddreamProxyIp = meddreamProxyIp;
	}

	public List<String> getAuthAllowedOrigins()
	{
		return authAllowedOrigins;
	}

	public void setAuthAllowedOrigins(List<String> newValues)
	{
		authAllowedOrigins = newValues;
	}

	public boolean isCookieSecureFlag()
	{
		return cookieSecureFlag;
	}

	public void setCookieSecureFlag(boolean cookieSecureFlag)
	{
		this.cookieSecureFlag = cookieSecureFlag;
	}

	public Set<String> getMeddreamLoginAllowHostIp()
	{
		return meddreamLoginAllowHostIp;
	}

	public void setMeddreamLoginAllowHostIp(Set<String> meddreamLoginAllowHostIp)
	{
		this.meddreamLoginAllowHostIp = meddreamLoginAllowHostIp;
	}

	public DetectRemoteIpChange getDetectRemoteIpChange()
	{
		return detectRemoteIpChange;
	}

	public void setDetectRemoteIpChange(DetectRemoteIpChange detectRemoteIpChange)
	{
		this.detectRemoteIpChange = detectRemoteIpChange;
	}

	public String getUidValidationPattern()
	{
		return uidValidationPattern;
	}

	public void setUidValidationPattern(String uidValidationPattern)
	{
		this.uidValidationPattern = uidValidationPattern;
	}

	public List<String> getAllowedAuthErrors()
	{
		return allowedAuthErrors;
	}

	public void setAllowedAuthErrors(List<String> allowedAuthErrors)
	{
		this.allowedAuthErrors = allowedAuthErrors;
	}
}
