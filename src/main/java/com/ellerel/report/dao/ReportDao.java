/*
 * Stores and queries report versions through JPA, opening one EntityManager per call. Versions of
 * a report share a study UID and storage id and are ordered newest first by created. Every lookup
 * except find(Long) compares storage ids case-insensitively by lowercasing both sides. save
 * persists a new version in a transaction, carries over the attachments of an earlier version and
 * reloads the saved row through find(Long).
 */
package com.ellerel.report.dao;

import com.ellerel.meddream.model.report.ReportId;
import com.ellerel.meddream.util.CommonUtil;
import com.ellerel.report.dto.HistoryReportId;
import com.ellerel.report.entity.ReportEntity;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportDao {
    private static final Logger LOG = LoggerFactory.getLogger(ReportDao.class);

    private final EntityManagerFactory emf;

    public ReportDao(EntityManagerFactory emf) {
        this.emf = emf;
    }

    /**
     * Persists the new version and adds the attachments of the version named by historyReportId to
     * it, in one transaction. When that version does not exist, a warning is logged only if the id
     * was created as passed; a missing id from createLatest is silent.
     */
    public ReportEntity save(ReportEntity report, HistoryReportId historyReportId) {
        EntityManager em = emf.createEntityManager();

        try {
            em.getTransaction().begin();
            em.persist(report);
            ReportEntity historyReport = em.find(ReportEntity.class, historyReportId.getId());

            if (historyReport != null) {
                // A null or empty attachment list skips the copy; the new report then starts
                // without attachments.
                if (historyReport.getAttachments() != null && !historyReport.getAttachments().isEmpty()) {
                    historyReport.getAttachments().forEach(report::addAttachment);
                }
            } else if(historyReportId.isPassed()) {
                var sanitizedStudyUid = CommonUtil.sanitize(report.getStudyUid());
                var sanitizedStorageId = CommonUtil.sanitize(report.getStorageId());

                LOG.warn("Passed history report id: {} does not exist. uid: {}; storage: {}",
                        historyReportId.getId(),
                        sanitizedStudyUid,
                        sanitizedStorageId
                );
            }

            em.getTransaction().commit();
            // Reloads through find(Long), which opens its own EntityManager, so the caller gets a
            // detached copy read after commit; this runs before the finally closes em.
            return this.find(report.getId());
        } catch (Exception e) {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            throw e;
        } finally {
            em.close();
        }
    }

    /**
     * Returns the latest version with its attachments fetched, or null if none exists. The storage
     * id is lowercased and compared with lower(storageId), so "PACS" and "pacs" match; a null
     * storageId throws NullPointerException from toLowerCase.
     */
    public ReportEntity find(String studyUid, String storageId) {
        try (EntityManager em = emf.createEntityManager()) {
            var jpql = "from ReportEntity r " +
                    "left join fetch r.attachments a " +
                    "where r.studyUid = :uid and lower(r.storageId) = :storage " +
                    "order by r.created desc";

            List<ReportEntity> result = em.createQuery(jpql, ReportEntity.class)
                    .setParameter(Constants.STUDY_UID_JPQL_PARAM_NAME, studyUid)
                    .setParameter(Constants.STORAGE_JPQL_PARAM_NAME, storageId.toLowerCase())
                    .getResultList();

            return (result != null && !result.isEmpty()) ? result.get(0) : null;
        }
    }

    /**
     * Returns the version with this id only if it also matches the study UID and storage id;
     * getSingleResult throws NoResultException when nothing matches.
     */
    public ReportEntity find(String studyUid, String storageId, Long id) {
        try (EntityManager em = emf.createEntityManager()) {
            var jpql = "from ReportEntity where studyUid = :uid and lower(storageId) = :storage and id = :id";

            return (ReportEntity) em.createQuery(jpql)
                    .setParameter(Constants.STUDY_UID_JPQL_PARAM_NAME, studyUid)
                    .setParameter(Constants.STORAGE_JPQL_PARAM_NAME, storageId.toLowerCase())
                    .setParameter("id", id)
                    .getSingleResult();
        }
    }

    /**
     * Uses a query rather than em.find, so a missing id throws NoResultException instead of
     * returning null.
     */
    public ReportEntity find(Long id) {
        try (EntityManager em = emf.createEntityManager()) {
            return (ReportEntity) em.createQuery(Constants.FIND_REPORT_BY_ID_JPQL)
                    .setParameter("id", id)
                    .getSingleResult();
        }
    }

    /**
     * Returns one [studyUid, storageId] row for each distinct stored pair matching any given id,
     * with storageId in its stored case.
     */
    public List<Object[]> getDistinctReportList(List<ReportId> reportIds) {
        // With no ids the where clause below would be empty and the JPQL invalid, so an empty list
        // is returned first.
        if (reportIds.isEmpty()) {
            return new ArrayList<>();
        }
        try (EntityManager em = emf.createEntityManager()) {
            Map<String, String> parameters = new HashMap<>();
            List<String> conditionParts = new ArrayList<>();

            // Each id gets numbered parameters. For two ids the clause reads "studyUid =
            // :studyUid0 and lower(storageId) = :storageId0 or studyUid = :studyUid1 and
            // lower(storageId) = :storageId1", and because and binds tighter than or, each pair
            // stays together.
            for (int i = 0; i < reportIds.size(); i++) {
                String uidParamName = "studyUid" + i;
                String storageParamName = "storageId" + i;

                parameters.put(uidParamName, reportIds.get(i).getUid());
                parameters.put(storageParamName, reportIds.get(i).getStorageId().toLowerCase());
                conditionParts.add("studyUid = :" + uidParamName + " and lower(storageId) = :" + storageParamName);
            }

            var jpql = "select distinct studyUid, storageId from ReportEntity where " + String.join(" or ", conditionParts);
            Query query = em.createQuery(jpql, Object[].class);
            parameters.forEach(query::setParameter);

            return query.getResultList();
        }
    }

    /**
     * Returns every version for the study and storage id, newest first, or an empty list;
     * attachments are not join-fetched here.
     */
    public List<ReportEntity> getVersions(String studyUid, String storageId) {
        try (EntityManager em = emf.createEntityManager()) {
            var jpql = "from ReportEntity where studyUid = :uid and lower(storageId) = :storage order by created desc";

            return em.createQuery(jpql, ReportEntity.class)
                    .setParameter(Constants.STUDY_UID_JPQL_PARAM_NAME, studyUid)
                    .setParameter(Constants.STORAGE_JPQL_PARAM_NAME, storageId.toLowerCase())
                    .getResultList();
        }
    }

}
