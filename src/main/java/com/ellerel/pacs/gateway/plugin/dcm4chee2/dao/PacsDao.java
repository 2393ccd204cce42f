/*
 * Reads studies, instances and study counters from the archive database through JPA. Each call
 * opens its own EntityManager and closes it on exit, so no two calls share a persistence context.
 * findStudies runs JPQL that FindStudiesQueryBuilder builds from a tag filter, while the other
 * methods use fixed JPQL keyed by study UID. Failures other than a missing result are rethrown as
 * Dcm4chee2PluginException.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.dao;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.dao.query.FindStudiesQuery;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.dao.query.FindStudiesQueryBuilder;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.StudyEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.exception.Dcm4chee2PluginException;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.NoResultException;
import jakarta.persistence.Query;
import jakarta.persistence.Tuple;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PacsDao
{
    private static final Logger LOG = LoggerFactory.getLogger(PacsDao.class);

    private final EntityManagerFactory emf;
    private final PluginConfiguration config;

    public PacsDao(EntityManagerFactory emf, PluginConfiguration config)
    {
        this.emf = emf;
        this.config = config;
    }

    /**
     * Returns at most 1000 rows, and the JPQL the builder derives from the filter decides the
     * column layout of each row.
     */
    public List<Object[]> findStudies(Map<Tags, Object> filter)
    {
        try (EntityManager em = emf.createEntityManager())
        {
            FindStudiesQuery findStudiesQuery = new FindStudiesQueryBuilder(config, filter).build();

            LOG.debug("Find studies:{}", findStudiesQuery);

            Query query = em.createQuery(findStudiesQuery.getJpql())
                .setMaxResults(1000);

            // Every key must match a :name placeholder in the JPQL; otherwise setParameter fails
            // and the call throws Dcm4chee2PluginException.
            findStudiesQuery.getParameters().forEach(query::setParameter);

            List<Object[]> items = query.getResultList();

            LOG.debug("Found studies result:{}", items.size());

            return items;
        }
        catch (Exception e)
        {
            throw new Dcm4chee2PluginException("DAO exception", e);
        }
    }

    /**
     * Fetches the series, instances and files in the same query, so the object graph can be used
     * after the EntityManager closes. Returns null, with a warning, when no study has the UID.
     */
    public StudyEntity findStudy(String studyUID)
    {
        try (var em = emf.createEntityManager())
        {
            StringBuilder jpql = new StringBuilder();
            jpql.append("from StudyEntity s");
            jpql.append(" left join fetch s.series sr");
            jpql.append(" left join fetch sr.instances i");
            jpql.append(" left join fetch i.files f");
            jpql.append(" where s.uid = :uid");
            // Series and instance numbers are strings, so they are cast to int for ordering, with
            // '*' read as -1 and null as -2. Series numbers null, '*', '10', '2' therefore sort as
            // null, '*', 2, 10, rather than in string order, which puts '10' before '2'. Any other
            // non-numeric value fails the cast and surfaces as Dcm4chee2PluginException.
            jpql.append(
                " order by cast((case when trim(sr.seriesNumber) = '*' then '-1' when sr.seriesNumber is null then '-2' else sr.seriesNumber end) as int) asc,");
            jpql.append(
                " cast((case when trim(i.instanceNumber) = '*' then '-1' when i.instanceNumber is null then '-2' else i.instanceNumber end) as int) asc");

            return (StudyEntity) em.createQuery(jpql.toString()).setParameter("uid", studyUID).getSingleResult();
        }
        catch (NoResultException e)
        {
            if (LOG.isWarnEnabled())
            {
                LOG.warn("Study not found. storageId: {}, studyUid: {}.", config.getId(), studyUID);
            }
            return null;
        }
        catch (Exception e)
        {
            throw new Dcm4chee2PluginException("DAO exception", e);
        }
    }

    public List<Tuple> findInstances(String studyUID)
    {
        try (var em = emf.createEntityManager())
        {
            // Returns one row per instance and file pair. Grouping on every selected column drops
            // duplicate rows, and the highest instance and file keys come first. The left joins
            // keep instances that have no files, with null path, hash and file key.
            var jpql =
                "SELECT sr.uid, i.sopInstanceUID, fs.dirPath, f.filePath, f.fileMd5, i.pk, f.pk "
                    + "FROM InstanceEntity i "
                    + "LEFT JOIN i.series sr "
                    + "LEFT JOIN sr.study s "
                    + "LEFT JOIN i.files f "
                    + "LEFT JOIN f.fileSystem fs "
                    + "WHERE s.uid = :studyUid "
                    + "GROUP BY sr.uid, i.sopInstanceUID, fs.dirPath, f.filePath, f.fileMd5, i.pk, f.pk "
                    + "ORDER BY i.pk DESC, f.pk DESC";

            return em.createQuery(jpql, Tuple.class)
                .setParameter("studyUid", studyUID)
                .getResultList();
        }
        catch (NoResultException e)
        {
            LOG.error("Images not found. storageId: {}, studyUid: {}", config.getId(), studyUID);
            throw new Dcm4chee2PluginException("Objects not found", e);
        }
        catch (Exception e)
        {
            throw new Dcm4chee2PluginException("DAO exception", e);
        }
    }

    public Tuple studyCountersSearch(String studyUID)
    {
        try (var em = emf.createEntityManager())
        {
            var jpql = "SELECT s.numInstances, s.numSeries FROM StudyEntity s WHERE s.uid = :studyUid";

            // The Tuple holds numInstances at index 0 and numSeries at index 1. setMaxResults(1)
            // keeps getSingleResult from failing when several studies share the UID. A missing
            // study is logged and the method returns null.
            return em.createQuery(jpql, Tuple.class)
                .setMaxResults(1)
                .setParameter("studyUid", studyUID)
                .getSingleResult();
        }
        catch (NoResultException e)
        {
            LOG.error("Study not found. storageId: {}, studyUid: {}", config.getId(), studyUID);
        }
        catch (Exception e)
        {
            throw new Dcm4chee2PluginException("DAO exception", e);
        }

        return null;
    }
}
