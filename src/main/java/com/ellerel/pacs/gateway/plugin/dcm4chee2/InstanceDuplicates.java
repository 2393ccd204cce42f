/*
 * Collects, for one series and instance key, how many instance records share that key and which
 * MD5 values the first record's files carry. Only the instance key of the first record is kept for
 * comparison.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2;

import java.util.LinkedHashSet;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class InstanceDuplicates {
    private String seriesUid;
    private String instanceUid;
    private Long instancePk;
    private int instanceCount;

    private Set<String> filesMd5 = new LinkedHashSet<>();

    public InstanceDuplicates(String seriesUid, String instanceUid, String md5, Long instancePk) {
        this.seriesUid = seriesUid;
        this.instanceUid = instanceUid;
        this.instanceCount = 1;
        this.instancePk = instancePk;
        this.filesMd5.add(md5);
    }

    public void addMd5(Long instancePk, String md5) {
        if (instancePk.equals(this.instancePk)) {
            filesMd5.add(md5);
        }
    }

    /**
     * Adds one for each call whose key differs from the first record's, so repeated rows of the
     * same other record are each counted.
     */
    public void increaseInstanceCount(Long instancePk) {
        if (!instancePk.equals(this.instancePk)) {
            instanceCount++;
        }
    }
}
