/*
 * Holds the four identifiers that locate one image: a storage id and the study, series and
 * instance UIDs. Lombok generates accessors and toString. The no-argument constructor leaves all
 * four null so they can be filled through setters, as SubmitInformationBuilder does.
 */
package com.ellerel.medcad.definitions;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * This object stores image storage id, study uid, series uid, instance uid
 */
@ToString
public class Image
{
    @Setter @Getter private String storageId;
    @Setter @Getter private String studyUid;
    @Setter @Getter private String seriesUid;
    @Setter @Getter private String instanceUid;

    public Image()
    {

    }

    public Image(String storageId, String studyUid, String seriesUid, String instanceUid)
    {
        this.storageId = storageId;
        this.studyUid = studyUid;
        this.seriesUid = seriesUid;
        this.instanceUid = instanceUid;
    }
}
