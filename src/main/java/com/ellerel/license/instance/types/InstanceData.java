/*
 * Lombok-generated bean describing a licensed instance, which is passed to InstanceLock
 * implementations; updateInstanceData copies another instance's values into this one.
 */
package com.ellerel.license.instance.types;

import lombok.Data;

@Data
public class InstanceData {

	private String software = "";

	private String licenseId = "";

	private String instanceId = "";

	private String instance = "";

	private int instanceMaxConnection = 1;

	public void updateInstanceData(final InstanceData infoData) {
		if (infoData != null) {
			this.instance = infoData.getInstance();
			this.instanceId = infoData.getInstanceId();
			this.licenseId = infoData.getLicenseId();
			// Clamps the value to at least 1, so 0 or a negative value becomes 1; null input
			// resets only this field.
			this.instanceMaxConnection = Math.max(1, infoData.getInstanceMaxConnection());
			this.software = infoData.getSoftware();
		} else {
			this.instanceMaxConnection = 1;
		}
	}

}
