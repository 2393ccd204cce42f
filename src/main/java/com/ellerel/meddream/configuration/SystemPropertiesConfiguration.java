/*
 * After its properties are set, applies JVM-wide defaults: the temp directory from
 * MedDreamProperties, a US default locale and a startup timestamp property, then warns when the
 * Java version is not 17.
 */
package com.ellerel.meddream.configuration;

import com.ellerel.meddream.Constants;
import com.ellerel.meddream.model.property.MedDreamProperties;

import java.time.LocalDateTime;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SystemPropertiesConfiguration implements InitializingBean
{
	private static final Logger log = LoggerFactory.getLogger(SystemPropertiesConfiguration.class);

	private final MedDreamProperties medDreamProperties;

	public SystemPropertiesConfiguration(MedDreamProperties medDreamProperties)
	{
		this.medDreamProperties = medDreamProperties;
	}

	@Override
	public void afterPropertiesSet()
	{
		// Changes java.io.tmpdir for the whole JVM; only code that reads the property after this
		// point sees the new value.
		System.setProperty("java.io.tmpdir", medDreamProperties.getTempDir().toString());

		Locale.setDefault(Locale.US);
		
		System.setProperty(Constants.APPLICATION_STARTUP_TIME, LocalDateTime.now().toString());
		
		String version = System.getProperty("java.version");
		// Matches versions such as 17.0.2, while a version reported as plain 17, with no dot,
		// still triggers the warning.
		if (!version.startsWith("17."))
			log.warn(
					"MedDream is validated with Java 17 version. We cannot guarantee that all functionality will work as specified with the Java {} version. "
							+ "We can not guarantee that Java {} has the latest security updates.",
					version, version);
	}
}
