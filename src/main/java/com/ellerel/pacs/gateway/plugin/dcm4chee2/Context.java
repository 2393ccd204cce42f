/*
 * Holds the per-plugin resources built from one configuration: an EntityManagerFactory, a PacsDao
 * on top of it, and a StorageMapper for the mapped storage locations. It also records whether the
 * Tags class declares PATIENT_BIRTH_DATE.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.dao.PacsDao;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.StorageMapper;

import jakarta.persistence.EntityManagerFactory;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Getter
@Setter
public class Context {
    private static final Logger LOG = LoggerFactory.getLogger(Context.class);
    private PluginConfiguration config;
    private EntityManagerFactory entityManagerFactory;
    private PacsDao pacsDao;
    private StorageMapper storageMapper;
    private boolean supportedPatientBirthdate;


    public Context(PluginConfiguration config) {
        LOG.debug("Creating plugin context. {}", config);
        this.config = config;
        this.entityManagerFactory = JPAManager.createEntityManagerFactory(config);
        this.pacsDao = new PacsDao(entityManagerFactory, config);
        this.storageMapper = new StorageMapper(config.getMappedStorageLocations());
        // Probes by reflection for a public PATIENT_BIRTH_DATE field. If it is absent, the flag is
        // set to false and a warning is logged instead of failing construction.
        try {
            Tags.class.getField("PATIENT_BIRTH_DATE");
            this.supportedPatientBirthdate = true;
        } catch (NoSuchFieldException e) {
            this.supportedPatientBirthdate = false;
            LOG.warn("PATIENT_BIRTH_DATE tag is not supported", e);
        }
    }

    /**
     * Closes only the EntityManagerFactory; the DAO and storage mapper are not closed here.
     */
    public void close() {
        entityManagerFactory.close();
    }
}
