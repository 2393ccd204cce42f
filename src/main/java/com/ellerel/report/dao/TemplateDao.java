package com.ellerel.report.dao;

import com.ellerel.report.entity.TemplateEntity;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;

import java.util.List;
import java.util.function.Consumer;

/**
 * Templates belong to a user; each method opens its own EntityManager and closes it before returning.
 */
public class TemplateDao {
    private static final String FIND_TEMPLATE_BY_ID_AND_USER_JPQL = "from TemplateEntity t where t.id = :id and t.user = :user";

    private final EntityManagerFactory emf;

    public TemplateDao(EntityManagerFactory emf) {
        this.emf = emf;
    }

    /**
     * Stores a new template, or changes the user's template with the entity's id (NoResultException when the
     * user has none with that id). Returns the template's id.
     */
    public Long save(TemplateEntity template) {
        inTransaction(em -> {
            if (template.getId() == null) {
                em.persist(template);
            } else {
                TemplateEntity stored = em.createQuery(FIND_TEMPLATE_BY_ID_AND_USER_JPQL, TemplateEntity.class)
                        .setParameter("id", template.getId())
                        .setParameter("user", template.getUser())
                        .getSingleResult();
                stored.setName(template.getName());
                stored.setNode(template.getNode());
                stored.setContent(template.getContent());
            }
        });
        return template.getId();
    }

    /**
     * Returns null when the user has no template with this id.
     */
    public TemplateEntity find(Long id, String user) {
        try (EntityManager em = emf.createEntityManager()) {
            return em.createQuery(FIND_TEMPLATE_BY_ID_AND_USER_JPQL, TemplateEntity.class)
                    .setParameter("id", id)
                    .setParameter("user", user)
                    .getResultStream()
                    .findFirst()
                    .orElse(null);
        }
    }

    /**
     * getSingleResult throws NoResultException when the user has no template with this id.
     */
    public void delete(Long id, String user) {
        inTransaction(em -> em.remove(em.createQuery(FIND_TEMPLATE_BY_ID_AND_USER_JPQL, TemplateEntity.class)
                .setParameter("id", id)
                .setParameter("user", user)
                .getSingleResult()));
    }

    /**
     * The user's templates, by group and then by name.
     */
    public List<TemplateEntity> list(String user) {
        try (EntityManager em = emf.createEntityManager()) {
            return em.createQuery("from TemplateEntity t where t.user = :user order by t.node, t.name, t.id", TemplateEntity.class)
                    .setParameter("user", user)
                    .getResultList();
        }
    }

    /**
     * Templates marked as default, oldest first.
     */
    public List<TemplateEntity> getDefaultTemplate() {
        try (EntityManager em = emf.createEntityManager()) {
            return em.createQuery("from TemplateEntity t where t.defaultTemplate = true order by t.id", TemplateEntity.class)
                    .getResultList();
        }
    }

    public void renameTemplateGroupName(String oldGroupName, String newGroupName, String user) {
        inTransaction(em -> em.createQuery("update TemplateEntity t set t.node = :newName where t.node = :oldName and t.user = :user")
                .setParameter("newName", newGroupName)
                .setParameter("oldName", oldGroupName)
                .setParameter("user", user)
                .executeUpdate());
    }

    public void removeTemplateGroup(String groupName, String user) {
        inTransaction(em -> em.createQuery("delete from TemplateEntity t where t.node = :node and t.user = :user")
                .setParameter("node", groupName)
                .setParameter("user", user)
                .executeUpdate());
    }

    private void inTransaction(Consumer<EntityManager> work) {
        EntityManager em = emf.createEntityManager();

        try {
            em.getTransaction().begin();
            work.accept(em);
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
}
