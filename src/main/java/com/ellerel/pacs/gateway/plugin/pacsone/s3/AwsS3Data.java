package com.ellerel.pacs.gateway.plugin.pacsone.s3;

import com.ellerel.pacs.gateway.plugin.pacsone.PacsOnePluginException;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.AmazonS3BucketEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.HibernateUtil;

import org.hibernate.Session;

/**
 * Reads the settings of an S3 bucket from the PacsOne database of the storage.
 */
public class AwsS3Data {
    private final PluginConfiguration pluginConfiguration;

    public AwsS3Data(PluginConfiguration pluginConfiguration) {
        this.pluginConfiguration = pluginConfiguration;
    }

    /**
     * @throws PacsOnePluginException when the database knows no such bucket
     */
    public AmazonS3BucketEntity getBucket(String bucketName) {
        try (Session session = HibernateUtil.getSessionFactory(pluginConfiguration).openSession()) {
            AmazonS3BucketEntity bucket = session.find(AmazonS3BucketEntity.class, bucketName);
            if (bucket == null) {
                throw new PacsOnePluginException("Unknown S3 bucket " + bucketName);
            }
            return bucket;
        }
    }
}
