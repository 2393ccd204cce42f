/*
 * Maps each product constant to a fixed integer id, which UIDGenerator writes as the UID component
 * right after the root arc.
 */
package com.ellerel.uid;

/** Products and their identifiers used in UIDs */
public enum  Product {

    MEDDREAM_PACS(1),
    MEDDREAM_WEB_DICOM_VIEWER(2),
    MEDDREAM_SENDTOPACS(3),
    MEDDREAM_SURGERY_WORKSTATION(4),
    MEDREAMX(5),
    DICOMLIBRARY(6),
    VIDEOROUTER(7),
    OPTOMED_WORKSTATION(8),
    NKSPS(9),
    SANTA_TELEMEDICINA(10),
    LSMU_TELEMEDICINA(11),
    MEDVAIS(12),
    MIDAS(13),
    PACSCONNECTOR(14),
    MEDOS(15),
    OPTHO_CONNECTOR(16),
    VIDEO_STATION_FF(17);

    /**
     * The id is written in decimal. The ids listed here are distinct and run from 1 to 17.
     */
    public final int id;

    Product(int id){
        this.id = id;
    }
}
