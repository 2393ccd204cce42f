/*
 * Holds the link reply: the bucket and object key to archive and the presigned URL that receives
 * the PUT.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.store.type;

import jakarta.validation.constraints.NotBlank;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class LinkResponse {

  @NotBlank
  private String bucketName;

  @NotBlank
  private String objectKey;

  @NotBlank
  private String presignedUrl;
}
