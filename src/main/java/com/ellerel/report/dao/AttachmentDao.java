/*
 * Reads and changes the attachments of stored reports through JPA. Each call opens its own
 * EntityManager and closes it in finally. The two writers each run in one transaction. They load
 * the report by id and owning user and reject the call unless that report is the newest version
 * for its study UID and storage id. Then they change its attachment collection and commit, or roll
 * back and rethrow on any exception.
 */
package com.ellerel.report.dao;

import com.ellerel.meddream.exception.ReportException;
import com.ellerel.report.entity.AttachmentEntity;
import com.ellerel.report.entity.ReportEntity;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;

import java.util.List;
import java.util.Set;

public class AttachmentDao {
    /**
     * Shared by all methods; each call creates and closes its own EntityManager, so no persistence
     * context outlives a call.
     */
    private final EntityManagerFactory emf;

    public AttachmentDao(EntityManagerFactory emf) {
        this.emf = emf;
    }

    /**
     * Returns the report's attachment list, or null when no report has this id, since em.find
     * returns null rather than throwing for a missing row.
     */
    public List<AttachmentEntity> getAttachments(Long reportId) {
        EntityManager em = emf.createEntityManager();

        try {
            ReportEntity reportEntity = em.find(ReportEntity.class, reportId);
            return reportEntity != null ? reportEntity.getAttachments() : null;
        } finally {
            em.close();
        }
    }

    /**
     * Returns null when no attachment has this id.
     */
    public AttachmentEntity getAttachment(Long id) {
        EntityManager em = emf.createEntityManager();

        try {
            return em.find(AttachmentEntity.class, id);
        } finally {
            em.close();
        }
    }

    /**
     * Deletes one attachment from the newest version of a report the given user owns.
     * getSingleResult throws NoResultException when no report matches both id and user, and that
     * exception propagates after rollback.
     */
    public void deleteAttachment(Long reportId, Long attachmentId, String user) {
        EntityManager em = emf.createEntityManager();

        try {
            em.getTransaction().begin();

            ReportEntity reportEntity = (ReportEntity) em.createQuery(Constants.FIND_REPORT_BY_ID_AND_USER_JPQL)
                    .setParameter("id", reportId)
                    .setParameter("user", user)
                    .getSingleResult();

            // Loads every version sharing this report's study UID and storage id ordered newest
            // first by created, so element 0 is the latest version.
            List<ReportEntity> reportHistory = em
                    .createQuery(Constants.FIND_REPORTS_BY_UID_JPQL)
                    .setParameter(Constants.STUDY_UID_JPQL_PARAM_NAME, reportEntity.getStudyUid())
                    .setParameter(Constants.STORAGE_JPQL_PARAM_NAME, reportEntity.getStorageId())
                    .getResultList();

            // Only the latest version may change: with versions 7 then 5 listed, a call for report
            // 5 fails here and the transaction is rolled back.
            if (reportHistory == null || reportHistory.isEmpty() || !reportHistory.get(0).getId().equals(reportId)) {
                throw new ReportException("Not the latest version of a report");
            }

            // The attachment must be in this report's own collection; an id that belongs to
            // another report throws instead of being deleted.
            AttachmentEntity attachmentEntity = reportEntity.getAttachments().stream()
                    .filter(item -> item.getId().equals(attachmentId))
                    .findAny()
                    .orElseThrow(() -> new ReportException(String.format("Attachment with id: %d not found", attachmentId)));

            // Unlinks the attachment from the managed report before removing the entity, so the
            // report no longer holds a removed object when the commit flushes.
            reportEntity.removeAttachment(attachmentEntity);
            em.remove(attachmentEntity);
            em.getTransaction().commit();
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
     * Adds attachments to the newest version of a report the user owns, with the same owner and
     * latest-version checks as deleteAttachment, and returns the very set it was given, not a
     * reloaded copy.
     */
    public Set<AttachmentEntity> addAttachment(Long reportId, Set<AttachmentEntity> attachments, String user) {
        EntityManager em = emf.createEntityManager();

        try {
            em.getTransaction().begin();

            ReportEntity reportEntity = (ReportEntity) em.createQuery(Constants.FIND_REPORT_BY_ID_AND_USER_JPQL)
                    .setParameter("id", reportId)
                    .setParameter("user", user)
                    .getSingleResult();

            List<ReportEntity> reportHistory = em
                    .createQuery(Constants.FIND_REPORTS_BY_UID_JPQL)
                    .setParameter(Constants.STUDY_UID_JPQL_PARAM_NAME, reportEntity.getStudyUid())
                    .setParameter(Constants.STORAGE_JPQL_PARAM_NAME, reportEntity.getStorageId())
                    .getResultList();

            if (reportHistory == null || reportHistory.isEmpty() || !reportHistory.get(0).getId().equals(reportId)) {
                throw new ReportException("Not the latest version of a report");
            }

            // No em.persist is called; each entity is only handed to the managed report's
            // addAttachment before commit.
            for (AttachmentEntity attachment : attachments) {
                reportEntity.addAttachment(attachment);
            }

            em.getTransaction().commit();
            return attachments;
        } catch (Exception e) {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }

            throw e;
        } finally {
            em.close();
        }
    }


}
