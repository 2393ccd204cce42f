/*
 * Uploads DICOM data, either a single stream or a collection of files, by building a fresh Stow
 * for every call. Each call first patches the plugin configuration with the call's extra
 * parameters. It then picks the upload URL, builds the authentication and a request builder with
 * the configured headers and logging, and hands the data to the Stow. Nothing is kept between
 * calls apart from the plugin configuration, so each upload gets its own connection wrapper,
 * authentication and Stow.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.StorageAPI;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.AcceptHeaderSource;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.ConnectionWrapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.JsonResultMapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.RequestBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.Collection;

/**
 * The plugin's part for sending DICOM files to a foreign repository.
 */
public class StorageApiImpl implements StorageAPI {
    private final PluginConfiguration pluginConfiguration;

    public StorageApiImpl(PluginConfiguration pluginConfiguration) {
        this.pluginConfiguration = pluginConfiguration;
    }

    @Override
    public void store(InputStream dicomInputStream, ExtraParameters extraParameters) {
        getStow(extraParameters).store(dicomInputStream);
    }

    @Override
    public void store(Collection<Path> files, ExtraParameters extraParameters) {
        getStow(extraParameters).store(files);
    }

    /**
     * Sends a DICOM file to '{@link StorageApiImpl#getSendUrl(PatchedConfiguration)}'.
     *
     * @param dicomInputStream Stream data of the DICOM file to be sent to the endpoint.
     */
    public void store(InputStream dicomInputStream) {
        // Delegates to the two-argument store with no extra parameters, so only the plugin
        // configuration shapes the request.
        store(dicomInputStream, null);
    }

    Authentication getAuthentication(PatchedConfiguration config) {
        // Builds its own connection wrapper, separate from the one used for the request. Invalid
        // SSL certificates are accepted only when the flag is exactly TRUE, so a null flag counts
        // as false. Only the Google Cloud config file is read from the patched configuration;
        // every other credential comes from the unpatched plugin configuration.
        return new AuthenticationBuilder(pluginConfiguration.getId(), new ConnectionWrapper(Boolean.TRUE.equals(pluginConfiguration.getAcceptInvalidSslCertificates()), pluginConfiguration.getTimeout()))
                .withCredentials(pluginConfiguration.getUsername(), pluginConfiguration.getPassword())
                .withForm(pluginConfiguration.getLoginUrl(), pluginConfiguration.getLoginCookie(), Boolean.TRUE.equals(pluginConfiguration.getLoginWithGET()))
                .withOAuth(pluginConfiguration.getClientId(), pluginConfiguration.getClientSecret())
                .withAzure(pluginConfiguration.getAzureAuthUrl())
                .withGoogleCloud(config.getValue("googleCloudConfigFile"))
                .withAwsRegion(pluginConfiguration.getAwsRegion())
                .withErrorHeaderName(pluginConfiguration.getErrorHeaderName())
                .withType(pluginConfiguration.getAuthType())
                .build();
    }

    /**
     * Decides which URL from {@link PluginConfiguration#stowRsUrl} and {@link PluginConfiguration#uploadUrl} to use
     * @return Proper {@link UrlWithAction} to upload files with.
     */
    UrlWithAction getSendUrl(PatchedConfiguration config) {
        // Emptiness is checked on the unpatched configuration, while the URL itself is later read
        // from the patched one.
        boolean specificSetting = !CommonUtils.isEmpty(this.pluginConfiguration.getStowRsUrl());
        boolean universalSetting = !CommonUtils.isEmpty(this.pluginConfiguration.getUploadUrl());
        // Exactly one of the two URLs must be configured. Setting both, or neither, fails with a
        // message that dumps both values.
        if (specificSetting == universalSetting) {
            throw new DicomWebPluginException("Storage " + CommonUtils.getDump(this.pluginConfiguration.getId())
                    + ": please configure only one of: stowRsUrl = " + CommonUtils.getDump(this.pluginConfiguration.getStowRsUrl())
                    + ", uploadUrl = " + CommonUtils.getDump(this.pluginConfiguration.getUploadUrl()));
        }
        if (universalSetting) {
            // An upload URL is used as given with an empty action; for example, with only
            // uploadUrl set, the result is the patched uploadUrl plus "".
            return new UrlWithAction(config.getValue("uploadUrl"), "");
        }

        // A STOW-RS URL gets the "/studies/{study}" action appended.
        return new UrlWithAction(config.getValue("stowRsUrl"), Stow.ACTION);
    }

    Stow getStow(ExtraParameters extra) {
        // The patched configuration supplies the send URL, the authentication and the custom
        // headers; the remaining settings are read from the plain plugin configuration.
        PatchedConfiguration patched = pluginConfiguration.patchWith(extra);
        ConnectionWrapper cw = new ConnectionWrapper(Boolean.TRUE.equals(pluginConfiguration.getAcceptInvalidSslCertificates()), pluginConfiguration.getTimeout());
        RequestBuilder rb = new RequestBuilder(getSendUrl(patched), getAuthentication(patched), cw)
                .withAcceptedContentType(AcceptHeaderSource.forMeta(pluginConfiguration.getSendAcceptHeader()))
                .withCustomHeader(patched.getCustomHeaderAsMap("sendCustomHeader"))
                .withLogResponseAmount(pluginConfiguration.getLogResponseAmount())
                .withTrackUnexpectedEofByteWise(null)
                .withStorageId(pluginConfiguration.getId())
                .withErrorHeaderName(pluginConfiguration.getErrorHeaderName());
        return new Stow(rb, pluginConfiguration, new JsonResultMapper(false));
    }
}
