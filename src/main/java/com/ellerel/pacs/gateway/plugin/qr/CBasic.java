/*
 * Shared plumbing for C-FIND queries against the remote archive described by PluginConfiguration.
 * makeDcm4CheQR gets a local calling AE title, builds a dcm4che DcmQR with the remote host, port,
 * AET, level, timeouts and keys, and runs the query. The AE title is either the configured one or
 * one leased from Cache under a per-call id. A finally block always returns that title and closes
 * the connection. Subclasses use the same static helpers for the same lease and release pairing,
 * and setReportResult rewrites a study's report attribute from the configured URL template.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.garberex.log.DefaultJdtLogger;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.qr.cache.Cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.tool.dcmqr.DcmQR;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Getter
public class CBasic {
    private static final Logger LOG = LoggerFactory.getLogger(CBasic.class);
    protected final PluginConfiguration cfg;

    public CBasic(PluginConfiguration cfg) {
        this.cfg = cfg;
    }

    /**
     * Levels are checked from least to most verbose, so each enabled level overwrites the one
     * before it. The result is the most verbose level that is enabled, e.g. INFO on and DEBUG off
     * ends at 3. With none enabled the level is left as it was.
     */
    public static void setLogger() {
        if (LOG.isErrorEnabled()) {
            DefaultJdtLogger.setLevel(5);
        }
        if (LOG.isWarnEnabled()) {
            DefaultJdtLogger.setLevel(4);
        }
        if (LOG.isInfoEnabled()) {
            DefaultJdtLogger.setLevel(3);
        }
        if (LOG.isDebugEnabled()) {
            DefaultJdtLogger.setLevel(2);
        }
    }

    /**
     * The configured local AET wins. Only when it is empty is a title taken from Cache under id,
     * and that title must later be returned through removeCFindAeTitle with the same id and cfg.
     */
    public static String getCFindAeTitle(String id, PluginConfiguration cfg) {
        String aeTitle = cfg.getCFindLocalAET();
        if (CommonUtil.isEmpty(aeTitle)) {
            aeTitle = Cache.getFreeAeTitle(id, cfg);
        }
        return aeTitle;
    }

    /**
     * Uses the same emptiness test as getCFindAeTitle, so a cache entry is removed only when one
     * was leased.
     */
    public static void removeCFindAeTitle(String id, PluginConfiguration cfg) {
        if (CommonUtil.isEmpty(cfg.getCFindLocalAET())) {
            Cache.removeFreeAeTitle(id);
        }
    }

    /**
     * Accepts null and never throws. An interrupt re-sets the thread's interrupt flag, and other
     * failures are only logged, so a finally block calling this cannot replace the exception being
     * propagated.
     */
    public static void closeQr(DcmQR qr) {
        if (qr != null) {
            try {
                qr.close();
                LOG.debug("DcmQR close");
            } catch (InterruptedException e) {
                LOG.error("DcmQR close interrupted", e);
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                LOG.error("DcmQR close failed with error", e);
            }
        }
    }

    /**
     * Wraps a single tag as a one-element path, the form that DcmQR's key methods take.
     */
    public static int[] toPath(int tag) {
        return new int[]{ tag };
    }

    /**
     * A UID counts as bad when CommonUtil.isEmpty reports it empty or when it is the literal "-1".
     */
    public static boolean isBadUid(String value) {
        return CommonUtil.isEmpty(value) || "-1".equals(value);
    }

    /**
     * An empty restriction list means no restriction, so every patient passes. Otherwise only
     * listed ids pass, e.g. ["A"] rejects "B".
     */
    public boolean allowStudy(Collection<String> patientIds, String patientId) {
        if (patientIds.isEmpty()) {
            return true;
        } else {
            return patientIds.contains(patientId);
        }
    }

    /**
     * Runs a dcm4che C-FIND query at the given level and returns the found dicom objects.
     */
    public List<DicomObject> makeDcm4CheQR(DcmQR.QueryRetrieveLevel level, Map<Integer, Object> matchingKeys, Set<Integer> returnKeys) {
        // A null level gives an empty mutable list, and no AE title is leased and no connection
        // opened.
        if (level == null) {
            return new ArrayList<>();
        }
        // The nanoTime suffix gives each call its own cache key for the leased AE title.
        String id = "C-FIND" + System.nanoTime();
        String localAet = getCFindAeTitle(id, cfg);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Find {} level in storageID:{}, local AET:{}, matchingKeys:{}, returnKeys:{}",
                    level, cfg.getId(), localAet, CommonUtil.filtersToHex(matchingKeys), CommonUtil.fieldsToHex(returnKeys));
        }
        DcmQR qr = new DcmQR("DCMQR");


        qr.setRemoteHost(cfg.getRemoteHost());
        qr.setRemotePort(cfg.getRemotePort());

        qr.configureTransferCapability(false);
        qr.setCalling(localAet);
        qr.setCalledAET(cfg.getRemoteAET(), false);

        qr.setQueryLevel(level);


        // A non-positive timeout leaves the dcm4che defaults alone. Otherwise the one value is
        // used for the connect, reaper, response and accept timeouts.
        int timeoutMs = cfg.getNetworkTimeout();
        if (timeoutMs > 0) {
            qr.setConnectTimeout(timeoutMs);
            qr.setAssociationReaperPeriod(timeoutMs);
            qr.setDimseRspTimeout(timeoutMs);
            qr.setRetrieveRspTimeout(timeoutMs);
            qr.setAcceptTimeout(timeoutMs);
        }

        qr.setReleaseTimeout(0);
        qr.setTcpNoDelay(true);
        qr.setSocketCloseDelay(0);
        returnKeys.forEach(key -> qr.addReturnKey(toPath(key)));
        // Matching values are sent as the text from their toString().
        matchingKeys.forEach((key, value) -> qr.addMatchingKey(toPath(key), value.toString()));
        List<DicomObject> results;
        try {
            qr.open();
            // The results are copied into a new ArrayList before the connection is closed in
            // finally.
            results = new ArrayList<>(qr.query());
        } catch (InterruptedException e) {
            LOG.error("Interrupted find {} level in storageID:{}, local AET:{}, matchingKeys:{}, returnKeys:{}",
                    level, cfg.getId(), localAet, CommonUtil.filtersToHex(matchingKeys), CommonUtil.fieldsToHex(returnKeys));
            Thread.currentThread().interrupt();
            throw new QRPluginException("Interrupted to find " + level, e);
        } catch (Exception e) {
            LOG.error("Failed to find {} level in storageID:{}, local AET:{}, matchingKeys:{}, returnKeys:{}",
                    level, cfg.getId(), localAet, CommonUtil.filtersToHex(matchingKeys), CommonUtil.fieldsToHex(returnKeys));
            throw new QRPluginException("Failed to find " + level, e);
        } finally {
            removeCFindAeTitle(id, cfg);
            closeQr(qr);
        }

        LOG.debug("QR query results: {} ", results.size());
        return results;
    }


    /**
     * Only studies that already carry a REPORT attribute are changed. An empty path or an empty
     * report URL blanks the attribute. Otherwise the {studyUid} and {storageId} placeholders in
     * the template are filled, e.g. ".../{storageId}/{studyUid}" with storage s1 and uid 1.2 gives
     * ".../s1/1.2". The stored path itself is not used.
     */
    public void setReportResult(Study study) {
        if (study.hasAttribute(Tags.REPORT)) {
            String path = study.getAttribute(Tags.REPORT, String.class);
            if (CommonUtil.isEmpty(path) || cfg.getReportURL().isEmpty()) {
                study.setAttribute(Tags.REPORT, "");
            } else {
                String value = this.cfg.getReportURL().replace("{studyUid}", study.getUid());
                study.setAttribute(Tags.REPORT, value.replace("{storageId}", this.cfg.getId()));
            }
        }
    }

}
