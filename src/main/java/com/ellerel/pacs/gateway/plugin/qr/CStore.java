/*
 * Sends one DICOM instance to the configured remote PACS by C-STORE. It first copies the incoming
 * stream into a temporary file, because CStoreSCUFactory takes a file path. It deletes that file
 * whatever the outcome, then reads the returned DIMSE status: success and the warning ranges
 * return normally, and any other status throws.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.garberex.dicom.network.Command;
import com.garberex.dicom.scu.CStoreSCUFactory;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.StorageAPI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CStore implements StorageAPI {

    private static final Logger LOG = LoggerFactory.getLogger(CStore.class);
    private final PluginConfiguration pluginConfiguration;

    public CStore(PluginConfiguration pluginConfiguration) {
        this.pluginConfiguration = pluginConfiguration;
    }

    /**
     * Null means createTempFile never succeeded; a delete failure is only logged so it cannot hide
     * the store result or exception.
     */
    private static void removeTemp(Path tmp) {
        if (tmp == null) {
            return;
        }
        try {
            Files.delete(tmp);
        } catch (IOException e) {
            LOG.error("Files delete failed in path={} with error", tmp, e);
        }
    }

    /**
     * Writes only the n bytes read on each pass and leaves both streams open; the caller's input
     * is not closed here.
     */
    private static void copy(InputStream input, OutputStream output, byte[] buffer) throws IOException {
        int n;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
    }

    /**
     * Stores the given instance at the remote PACS via C-STORE.
     *
     * @param imageInputStream image file content
     */
    @Override
    public void store(InputStream imageInputStream, ExtraParameters ignoredExtraParameters) {
        store(imageInputStream);
    }

    public void store(InputStream imageInputStream) {
        int operationStatus;
        Path tmpPath = null;
        try {
            // Any failure in creating, copying or sending is wrapped in QRPluginException with the
            // cause attached.
            tmpPath = Files.createTempFile("qr", "cstore");
            try (OutputStream out = Files.newOutputStream(tmpPath)) {
                copy(imageInputStream, out, new byte[4096]);
            }
            Command cmd = CStoreSCUFactory.executeCStore(pluginConfiguration.getRemoteHost(), pluginConfiguration.getRemotePort(),
                    pluginConfiguration.getLocalAET(), pluginConfiguration.getRemoteAET(), tmpPath.toAbsolutePath().toString());
            operationStatus = cmd.getStatus();
        } catch (Exception e) {
            LOG.error("Failed to store local AET:{}, remote:{}@{}:{}", pluginConfiguration.getLocalAET(), pluginConfiguration.getRemoteAET(),
                    pluginConfiguration.getRemoteHost(), pluginConfiguration.getRemotePort());
            throw new QRPluginException("Failed to store", e);
        } finally {
            // Runs before the status check, so the temp file is gone on both success and exception
            // paths.
            removeTemp(tmpPath);
        }
        if (operationStatus != 0) {
            String hexValue = String.format("%04X", operationStatus);
            // Statuses 0001H, 0100H to 01FEH and B000H to BFFEH only log a warning, e.g. 45063
            // formats as B007H; any other non-zero status, such as A700H, throws.
            if (operationStatus == 0x0001 || (operationStatus >= 0x0100 && operationStatus < 0x01ff) ||
                    (operationStatus >= 0xb000 && operationStatus < 0xbfff)) {
                LOG.warn("store completed with Warning {}H", hexValue);
            } else {
                LOG.error("store to {}@{}:{} completed with Status {}H", pluginConfiguration.getRemoteAET(), pluginConfiguration.getRemoteHost(), pluginConfiguration.getRemotePort(), hexValue);
                throw new QRPluginException("Failed to store");
            }
        }
    }

}
