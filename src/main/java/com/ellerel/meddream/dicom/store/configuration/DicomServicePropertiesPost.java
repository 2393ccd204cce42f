/*
 * Checks cross-field rules after the properties are bound, which single-field validation cannot
 * express. Every prepareForTheseLocalTitles entry must be one of the localAETitle values. Every
 * aetToFolderMapping entry must map an accepted AE title to a non-empty folder. A failing
 * Assert.isTrue throws IllegalArgumentException, which stops the remaining checks and is handed
 * with the context to ApplicationUtils.terminate. An overly long saveDirectory on Windows only
 * logs a warning.
 */
package com.ellerel.meddream.dicom.store.configuration;

import com.ellerel.meddream.util.ApplicationUtils;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
@RefreshScope
public class DicomServicePropertiesPost implements InitializingBean
{
	private static final Logger LOG = LoggerFactory.getLogger(DicomServicePropertiesPost.class);
	private final DicomServiceProperties dicomServiceProperties;
	private final ApplicationContext applicationContext;

	public DicomServicePropertiesPost(DicomServiceProperties dicomServiceProperties,
									  ApplicationContext applicationContext)
	{
		this.dicomServiceProperties = dicomServiceProperties;
		this.applicationContext = applicationContext;
	}

	@Override
	public void afterPropertiesSet() throws Exception
	{
		try
			{
			List<String> localTitles = Arrays.asList(dicomServiceProperties.getLocalAETitle());

			List<String> preparationForTitles = dicomServiceProperties.getPrepareForTheseLocalTitles();
			// For example, localAETitle {MEDDREAM} with prepareForTheseLocalTitles [OTHER] fails
			// with a message listing [MEDDREAM].
			if(!localTitles.isEmpty() && !preparationForTitles.isEmpty())   //either empty -> no checks needed
				for(String preparableTitle : preparationForTitles)
					{
					Assert.isTrue(localTitles.contains(preparableTitle),
						"Value '" + preparableTitle + "' in prepareForTheseLocalTitles is not present in " +
						"localAETitle=" + localTitles);
					}

			// An exception thrown inside the lambda leaves forEach and reaches the catch below;
			// for example {CT1=ct} with acceptAETitles [CT1] passes, while {CT2=} fails on the
			// empty-value check first.
			dicomServiceProperties.getAetToFolderMapping().forEach((k, v) ->
			{
				Assert.isTrue(StringUtils.isNotEmpty(v), "aetToFolderMapping attempts to map the AET '" + k +
						"' to an empty folder name");
				Assert.isTrue(Arrays.asList(dicomServiceProperties.getAcceptAETitles()).contains(k),
						"aetToFolderMapping attempts to map the AET '" + k + "' which is not present in " +
								"acceptAeTitles=" + Arrays.toString(dicomServiceProperties.getAcceptAETitles()));
			});

			Path saveDirectory = dicomServiceProperties.getSaveDirectory();
			if(saveDirectory != null)
			{
				int len = saveDirectory.toString().length();
				// Only a warning: a 50-character path on Windows logs the limit 43, the length 50,
				// and the path, and startup continues.
				if(SystemUtils.IS_OS_WINDOWS && len > DicomServiceProperties.MAX_SAVE_DIR_LEN)
					LOG.warn("Value of the saveDirectory setting is longer than {} characters ({}), paths to some " +
							"received files won't be supported by Windows: {}", DicomServiceProperties.MAX_SAVE_DIR_LEN,
							len, saveDirectory);
			}
			}
		catch(IllegalArgumentException e)
			{
			// Only IllegalArgumentException from the Assert checks is caught here; any other
			// exception propagates out of afterPropertiesSet.
			ApplicationUtils.terminate(applicationContext, e);
			}
	}
}
