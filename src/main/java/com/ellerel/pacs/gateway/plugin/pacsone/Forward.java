/*
 * Turns forward requests into job rows in the PACS database and reads those rows back to report
 * progress. The three interface forward overloads pick the narrowest non-empty UID (image, then
 * series, then study) and pass it with a level label to forward(clazz, uid, destAet). That method
 * persists a DbjobEntity in its own session and transaction and returns the entity id as a string.
 * getForwardStatus parses that string back to an integer, loads the row, and makeForwardStatus
 * maps the row's status text to a ForwardStatus.
 */
package com.ellerel.pacs.gateway.plugin.pacsone;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.ForwardAPI;
import com.ellerel.gateway.sdk.dicom.model.ForwardDestination;
import com.ellerel.gateway.sdk.dicom.model.ForwardStatus;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.DbjobEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.HibernateUtil;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Forward implements ForwardAPI {

    private static final Logger LOG = LoggerFactory.getLogger(Forward.class);
    private final PluginConfiguration pluginConfiguration;

    public Forward(PluginConfiguration pluginConfiguration){
        this.pluginConfiguration = pluginConfiguration;
    }

    @Override
    public String forward(String studyUid, String destAet, ExtraParameters extraParameters) {
        return forward(studyUid, null, null, destAet, extraParameters);
    }

    @Override
    public String forward(String studyUid, String seriesUid, String destAet, ExtraParameters extraParameters) {
        return forward(studyUid, seriesUid, null, destAet, extraParameters);
    }

    @Override
    public String forward(String studyUid, String seriesUid, String imageUid, String destAet, ExtraParameters extraParameters) {
        // Example: imageUid null and seriesUid "1.2.3" gives level "series" with "1.2.3". studyUid
        // is used only when both narrower UIDs are empty, and it is not checked here.
        if(!CommonUtil.isEmpty(imageUid)){
            return forward("image", imageUid, destAet);
        } else if (!CommonUtil.isEmpty(seriesUid)){
            return forward("series", seriesUid, destAet);
        } else {
            return forward("study", studyUid, destAet);
        }
    }

    public String forward(String clazz, String uid, String destAet) {

        // A rejected UID is logged and thrown before any session opens, so no job row is written.
        if(CommonUtil.isBadUid(uid)){
            LOG.error("Invalid clazz:{} UID:{} for forward " + "storageID:{}", clazz, uid, pluginConfiguration.getId());
            throw new PacsOnePluginException("Invalid UID");
        }
        try {
            // The session is closed on both return and throw. Any exception inside, including one
            // from commit, is wrapped by the outer catch with storage id, level, UID and AET in
            // the message.
            try (Session session = getSessionFactory().openSession()) {
                session.getTransaction().begin();
                DbjobEntity dbjobEntity = new DbjobEntity();
                dbjobEntity.setUsername(pluginConfiguration.getUsername());
                dbjobEntity.setAetitle(destAet);
                dbjobEntity.setType("Forward");
                dbjobEntity.setPriority((short) 1);
                dbjobEntity.setClazz(clazz);
                dbjobEntity.setUuid(uid);
                dbjobEntity.setSubmittime(Timestamp.valueOf(LocalDateTime.now()));
                dbjobEntity.setSchedule((short) -1);
                // "submitted" is one of the two statuses makeForwardStatus reports as WORKING, so
                // a new job reads as in progress.
                dbjobEntity.setStatus("submitted");
                dbjobEntity.setRetries((byte) 0);
                dbjobEntity.setRetryinterval((byte) 0);
                session.persist(dbjobEntity);
                session.getTransaction().commit();

                // The id read after commit is the value callers later pass to getForwardStatus,
                // which parses it with Integer.parseInt.
                return Integer.toString(dbjobEntity.getId());
            }
        }
        catch(Exception e){
            throw new PacsOnePluginException(
                    MessageFormat.format("Failed to create PACS-based forward job " +
                            "for storageId:{0}, clazz:{1}, UID:{2}, AET:{3}",
                            pluginConfiguration.getId(), clazz, uid, destAet), e);
        }
    }

    @Override
    public ForwardStatus getForwardStatus(String forwardId, ExtraParameters extraParameters) {
        try {
            try (Session session = getSessionFactory().openSession()) {
                session.getTransaction().begin();
                // A non-numeric forwardId makes parseInt throw, which the catch wraps. A missing
                // row gives null, which makeForwardStatus turns into UNKNOWN rather than an error.
                DbjobEntity dbjobEntity = session.find(DbjobEntity.class, Integer.parseInt(forwardId));
                session.getTransaction().commit();
                return makeForwardStatus(forwardId, dbjobEntity);
            }
        }
        catch(Exception e){
            throw new PacsOnePluginException(
                    MessageFormat.format("Failed to get PACS-based forward job status " +
                            "for storageId:{0}, forwardId:{1}",
                            pluginConfiguration.getId(), forwardId), e);
        }
    }

    /**
     * Status comparisons ignore case, so "Warning" counts as SUCCESS after a warning log. Any
     * unlisted value, including a null status, leaves the result at UNKNOWN.
     */
    ForwardStatus makeForwardStatus(String forwardId, DbjobEntity dbjobEntity) {
        ForwardStatus ret = ForwardStatus.UNKNOWN;
        if (dbjobEntity != null) {
            if("success".equalsIgnoreCase(dbjobEntity.getStatus())) {
                ret = ForwardStatus.SUCCESS;
            } else if("warning".equalsIgnoreCase(dbjobEntity.getStatus())) {
                LOG.warn("Assuming success for PACS-based forward job {}: status {}, details {}, storageId:{}", forwardId, dbjobEntity.getStatus(), dbjobEntity.getDetails(), pluginConfiguration.getId());
                ret = ForwardStatus.SUCCESS;
            } else if("failed".equalsIgnoreCase(dbjobEntity.getStatus())) {
                ret = ForwardStatus.ERROR;
            } else if("submitted".equalsIgnoreCase(dbjobEntity.getStatus()) || "processing".equalsIgnoreCase(dbjobEntity.getStatus())) {
                ret = ForwardStatus.WORKING;
            } else {
                LOG.warn("Unrecognized status of PACS-based forward job {}: status {}, details {}, storageId:{}", forwardId, dbjobEntity.getStatus(), dbjobEntity.getDetails(), pluginConfiguration.getId());
            }
        } else {
            LOG.warn("PACS-based forward job {} not found, storageId:{}", forwardId, pluginConfiguration.getId());
        }
        return ret;
    }

    @Override
    public List<ForwardDestination> getForwardDestinations(ExtraParameters extraParameters) {
        // Every call returns an empty list, whatever the parameters.
        LOG.warn("Method not implemented yet, will return no destinations");
        return Collections.emptyList();
    }

    /**
     * Each call logs the configuration at debug level and then asks HibernateUtil for the factory
     * tied to it.
     */
    private SessionFactory getSessionFactory() {
        LOG.debug("Loaded config {}", pluginConfiguration);
        return HibernateUtil.getSessionFactory(pluginConfiguration);
    }
}
