/*
 * Fetches instance metadata for a batch of instances in parallel on the dicom-download executor
 * and waits for all of them. downloadAndPrepareIfNeed captures the caller's Authentication and
 * wraps each InstanceId in a Worker. Each Worker installs that Authentication on its pool thread
 * before calling InstanceMetadataProvider.getContent. All workers are submitted first, then the
 * futures are joined in list order. Nothing is done when the storage uses direct integration.
 */
package com.ellerel.meddream.content.service;

import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.content.provider.impl.InstanceMetadataProvider;
import com.ellerel.meddream.exception.UncheckedException;
import com.ellerel.trustedmessages.UserFriendlyException;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
public class DicomDownloader {

    private final GatewayWrapper gatewayWrapper;

    private final InstanceMetadataProvider instanceMetadataProvider;

    private final ThreadPoolTaskExecutor dicomDownloadExecutor;

    public DicomDownloader(GatewayWrapper gatewayWrapper,
                           InstanceMetadataProvider instanceMetadataProvider,
                           @Qualifier("dicom-download-executor") ThreadPoolTaskExecutor dicomDownloadExecutor) {
        this.gatewayWrapper = gatewayWrapper;
        this.instanceMetadataProvider = instanceMetadataProvider;
        this.dicomDownloadExecutor = dicomDownloadExecutor;
    }

    public void downloadAndPrepareIfNeed(List<InstanceId> instanceIds) {
        // The list must not be empty, since the first id's storage alone decides whether the whole
        // batch is skipped.
        if (!this.gatewayWrapper.isDirectIntegrationUsed(instanceIds.get(0).getStorageId())) {
            // Captured here because the security context is held per thread, and pool threads do
            // not carry the caller's context.
            Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

            // Every worker is built and submitted before any future is awaited, so downloads run
            // concurrently up to the executor's capacity.
            List<Future<Void>> futures = instanceIds.stream()
                    .map(sopInstance -> this.getWorker(sopInstance, authentication))
                    .toList()
                    .stream()
                    .map(this.dicomDownloadExecutor::submit)
                    .toList();

            // Futures are awaited in submission order, and the first failure is rethrown at once
            // while later tasks keep running unobserved.
            futures.stream().forEach(future -> {
                try {
                    future.get();

                } catch (CancellationException e) {
                    throw new UncheckedException(e);

                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    // A UserFriendlyException from a worker is rethrown unwrapped so its message
                    // reaches the caller; other causes are wrapped.
                    if (cause instanceof UserFriendlyException) {
                        throw (UserFriendlyException) cause;
                    }
                    throw new UncheckedException(e);

                } catch (InterruptedException e) {
                    // Restores the interrupt flag before converting to an unchecked exception.
                    Thread.currentThread().interrupt();
                    throw new UncheckedException(e);

                }
            });
        }
    }

    Callable<Void> getWorker(InstanceId instanceId, Authentication authentication) {
        return new Worker(
                instanceId,
                authentication,
                this.instanceMetadataProvider);
    }

    static class Worker implements Callable<Void> {

        private final InstanceId instanceId;

        private final Authentication authentication;

        private final InstanceMetadataProvider instanceMetadataProvider;

        public Worker(
                InstanceId instanceId,
                Authentication authentication,
                InstanceMetadataProvider instanceMetadataProvider) {
            this.instanceId = instanceId;
            this.authentication = authentication;
            this.instanceMetadataProvider = instanceMetadataProvider;
        }

        @Override
        public Void call() throws Exception {
            // Installs the captured authentication on this pool thread so the provider call runs
            // as the requesting user; the fetched content is discarded.
            SecurityContextHolder.getContext().setAuthentication(this.authentication);
            this.instanceMetadataProvider.getContent(this.instanceId);
            return null;
        }
    }

}
