package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;

/**
 * A row of the PacsOne table of S3 buckets that hold instance files: where the bucket is and the
 * keys to read it. Without keys the SDK's default credentials are used; the endpoint is set only
 * for an S3-compatible server other than AWS.
 */
@Getter
@Entity
@Table(name = "amazons3bucket")
public class AmazonS3BucketEntity {
    @Id
    @Column(name = "bucket")
    private String bucket;

    @Column(name = "region")
    private String region;

    @Column(name = "accesskey")
    private String accessKey;

    @Column(name = "secretkey")
    private String secretKey;

    @Column(name = "endpoint")
    private String endpoint;
}
