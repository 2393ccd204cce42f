/*
 * Mutable holder of network and threading settings: a bind address, forward proxy host and port,
 * parse and send thread counts, a local-save flag and a forwarding method name. The counts and the
 * port are boxed Integers, so they can be null.
 */
package com.ellerel.meddream.api;

public interface DcmSndPropertiesHolder {
	String getBind();

	void setBind(String bind);

	String getForwardProxyHost();

	void setForwardProxyHost(String forwardProxyHost);

	Integer getForwardProxyPort();

	void setForwardProxyPort(Integer forwardProxyPort);

	Integer getDicomParseThreadCount();

	void setDicomParseThreadCount(Integer dicomParseThreadCount);

	Integer getDicomSendThreadCount();

	void setDicomSendThreadCount(Integer dicomSendThreadCount);
	
	boolean isForceLocalSave();
	
	void setForceLocalSave(boolean isForceLocalSave);

	String getForwardingMethod();

	void setForwardingMethod(String forwardingMethod);

	@Override
	String toString();
}
