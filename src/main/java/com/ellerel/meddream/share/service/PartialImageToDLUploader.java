/*
 * Uploads one image to the DICOM library as a series of multipart POSTs, one per chunk of the
 * input stream. uploadImageToDicomLibrary cuts the stream into parts of the configured size
 * through IOUtils and hands each part to uploadPart with a running index. Each part is sent by
 * repeatablePost, which retries failed or rejected requests after a pause, up to the configured
 * repeat count. The HTTP client factory, with an optional proxy, is built once in the constructor
 * and shared by all requests.
 */
package com.ellerel.meddream.share.service;

import com.ellerel.meddream.share.configuration.SendToDLServiceProperties;
import com.ellerel.meddream.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Service
@Slf4j
class PartialImageToDLUploader implements ImageToDLUploader {
    private final RestTemplateBuilder templateBuilder;
    /**
     * Built once and wrapped in a new buffering factory on each attempt.
     */
    private final SimpleClientHttpRequestFactory requestFactory;
    private SendToDLServiceProperties serviceConfig;

    public PartialImageToDLUploader(final RestTemplateBuilder templateBuilder,
                                    final SendToDLServiceProperties serviceConfig) {
        this.templateBuilder = templateBuilder;
        this.serviceConfig = serviceConfig;
        requestFactory = new SimpleClientHttpRequestFactory();
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        // A proxy is set only when both system properties are non-empty; a non-numeric port makes
        // parseInt throw and bean creation fail.
        if (StringUtils.isNotEmpty(proxyHost) && StringUtils.isNotEmpty(proxyPort)) {
            requestFactory.setProxy(
                    new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort"))))
            );
        }
    }

    @Override
    public void uploadImageToDicomLibrary(final InputStream inputStream, final Map<String, Object> postData) {
        // A mutable counter is needed because the lambda cannot reassign a local; parts are
        // numbered 0, 1, 2 in the order they are consumed.
        AtomicInteger partIndex = new AtomicInteger(0);
        Consumer<byte[]> toDicomLibrary = part -> uploadPart(part, postData, partIndex.getAndIncrement());
        try {
            // Reads from offset 0 for inputStream.available() bytes in chunks of getPartSize; an
            // IOException is rethrown as UncheckedIOException.
            IOUtils.consumeStreamPartially(toDicomLibrary, inputStream, 0L, inputStream.available(), serviceConfig.getPartSize());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void uploadPart(final byte[] multiPartPart, final Map<String, Object> postData, final int partIndex) {
        // Every part repeats all caller-supplied form fields, so each POST stands on its own for
        // the server.
        MultiValueMap<String, Object> postBody = new LinkedMultiValueMap<String, Object>();
        postData.forEach(postBody::add);

        HttpHeaders filePartHeaders = new HttpHeaders();
        filePartHeaders.setContentType(MediaType.parseMediaType("application/dicom"));
        filePartHeaders.set("Content-Transfer-Encoding", "binary");

        // Overriding getFilename gives the file part a filename taken from the fileIdent field,
        // which multipart encoding puts into the part's Content-Disposition header.
        ByteArrayResource partToPost = new ByteArrayResource(multiPartPart) {
            @Override
            public String getFilename() {
                return (String) postData.get("fileIdent");
            }
        };
        HttpEntity<ByteArrayResource> filePart = new HttpEntity<>(partToPost, filePartHeaders);
        // LinkedMultiValueMap keeps insertion order, so the form holds the caller fields first,
        // then filedata, then filePartIndex.
        postBody.add("filedata", filePart);
        postBody.add("filePartIndex", partIndex);

        HttpHeaders postHeaders = new HttpHeaders();
        postHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
        HttpEntity<MultiValueMap<String, Object>> multiPartPost = new HttpEntity<>(postBody, postHeaders);

        // The first try uses attempt 0; any exception that escapes means all retries are used up.
        ResponseEntity<SendToDLService.DicomLibraryResponse> response = repeatablePost(0, multiPartPost);
        log.debug("Response status code: {}, Response body: {}", response.getStatusCode(), response.getBody());
    }

    /**
     * Recursive retry: attempt counts from 0, so with repeatTimes = 2 the request is tried up to
     * three times, with two pauses, before RuntimeException is thrown.
     */
    private ResponseEntity<SendToDLService.DicomLibraryResponse> repeatablePost(final int attempt, final HttpEntity<MultiValueMap<String, Object>> multiPartPost) {
        final int repeatTimes = serviceConfig.getRepeatTimes();
        ResponseEntity<SendToDLService.DicomLibraryResponse> response;
        try {
            // A fresh RestTemplate per attempt, wrapped around the shared factory with buffering.
            RestTemplate restTemplate = templateBuilder.build();
            BufferingClientHttpRequestFactory bufferingFactory = new BufferingClientHttpRequestFactory(requestFactory);
            restTemplate.setRequestFactory(bufferingFactory);
            response = restTemplate.postForEntity(serviceConfig.getUrl(), multiPartPost, SendToDLService.DicomLibraryResponse.class);
        } catch (Exception e) {

            // Any exception, whether network or HTTP error status, is retried while attempts
            // remain; the log shows attempt + 1 of repeatTimes.
            if (attempt < repeatTimes) {
                log.warn("Failed (attempt " + (attempt + 1) + " of " + repeatTimes + ") to do a POST to dicom library , trying again...", e);
                return repeatPostAfterPause(attempt, multiPartPost);
            }
            throw new RuntimeException("Failed to upload image part.", e);
        }

        log.debug("Response status code: {}, Response body: {}", response.getStatusCode().toString(), response.getBody());

        // A reply counts as failed unless it is 2xx and its body reports success; a failed reply
        // is retried the same way as an exception.
        if (successfullResponse(response))
            return response;
        else {
            if (attempt < repeatTimes) {
                log.warn("Failed (attempt " + (attempt + 1) + " of " + repeatTimes + ") to do a POST to dicom library. "
                        + "Response status code " + response.getStatusCode() + ", Response body:" + response.getBody());
                return repeatPostAfterPause(attempt, multiPartPost);
            }
            throw new RuntimeException("Failed to upload image part. "
                    + "Response status code " + response.getStatusCode() + ", Response body:" + response.getBody());
        }
    }

    /**
     * Waits the configured number of seconds, then tries again with the attempt count one higher.
     */
    private ResponseEntity<SendToDLService.DicomLibraryResponse> repeatPostAfterPause(final int attempt, final HttpEntity<MultiValueMap<String, Object>> multiPartPost) {
        pauseForSecondsToRetry(serviceConfig.getRepeatAfterSeconds());
        return repeatablePost(attempt + 1, multiPartPost);
    }

    /**
     * True only for a 2xx status whose body is non-null and whose status field equals
     * DicomLibraryResponse.SUCCESS; an empty body counts as failure.
     */
    private boolean successfullResponse(final ResponseEntity<SendToDLService.DicomLibraryResponse> response) {
        if (response.getStatusCode().is2xxSuccessful()) {
            SendToDLService.DicomLibraryResponse dicomLibraryResponse = response.getBody();
            return dicomLibraryResponse != null && dicomLibraryResponse.status == SendToDLService.DicomLibraryResponse.SUCCESS;
        }
        return false;
    }

    /**
     * If interrupted, the flag is restored and the method returns early, so the next attempt
     * starts without waiting the full pause.
     */
    private void pauseForSecondsToRetry(final int secondsToPause) {
        try {
            TimeUnit.SECONDS.sleep(secondsToPause);
        } catch (InterruptedException e) {
            log.error("Pause to retry is interrupted", e);
            Thread.currentThread().interrupt();
        }
    }
}
