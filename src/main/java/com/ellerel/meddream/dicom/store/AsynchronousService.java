/*
 * Starts a DICOM store listener in the background when the bean is initialized, and stops it when
 * the bean is destroyed. afterPropertiesSet first checks that a save directory and at least one
 * accepted AE title are configured. If they are, it builds a fixed pool sized by multiThreadCount,
 * hands the pool to a DicomStoreServer, and runs that server on a one-thread executor. destroy
 * stops the server through the dicomStoreServer field, which is the only state the two lifecycle
 * callbacks share.
 */
package com.ellerel.meddream.dicom.store;

import com.ellerel.meddream.dicom.store.configuration.DicomServiceProperties;

import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.info.BuildProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

@Service
@RefreshScope
public class AsynchronousService implements DisposableBean, InitializingBean
{
	private final DicomServiceProperties dicomServiceProperties;
	private final ApplicationEventPublisher applicationEventPublisher;
	private final BuildProperties buildProperties;

	/**
	 * Stays null when isAvailable() was false, and is reset to null by destroy.
	 */
	DicomStoreServer dicomStoreServer = null;

	public AsynchronousService(DicomServiceProperties dicomServiceProperties,
			ApplicationEventPublisher applicationEventPublisher, BuildProperties buildProperties)
	{
		this.dicomServiceProperties = dicomServiceProperties;
		this.applicationEventPublisher = applicationEventPublisher;
		this.buildProperties = buildProperties;
	}

	@Override
	public void afterPropertiesSet()
	{
		if(isAvailable())
		{
			ExecutorService executorService = Executors.newFixedThreadPool(dicomServiceProperties.getMultiThreadCount());
			dicomStoreServer = new DicomStoreServer(dicomServiceProperties, executorService,
					applicationEventPublisher, buildProperties);

			ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			// shutdown right after execute still lets the submitted server task run, but accepts
			// no further tasks, so the executor's thread ends when the server's run() returns.
			scheduledExecutorService.execute(dicomStoreServer);
			scheduledExecutorService.shutdown();
		}
	}

	public void refresh()
	{
	}

	@Override
	public void destroy() throws Exception
	{
		// The null check covers the case where the service never started because the configuration
		// was incomplete.
		if(dicomStoreServer != null)
			{
			dicomStoreServer.stop();
			dicomStoreServer = null;
			}
	}

	private boolean isAvailable()
	{
		Path dir = dicomServiceProperties.getSaveDirectory();
		// With the defaults, acceptAETitles is an empty array, so the service stays off; likewise
		// a saveDirectory whose text is empty gives false even though it is not null.
		return dir != null && !dir.toString().isEmpty() && dicomServiceProperties.getAcceptAETitles().length > 0;
	}
}
