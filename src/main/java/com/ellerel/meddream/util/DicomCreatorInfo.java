package com.ellerel.meddream.util;

import com.ellerel.uid.Product;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.info.BuildProperties;

public class DicomCreatorInfo {
    public static final String DICOM_IMPLEMENTATION_CLASS_UID = "1.3.6.1.4.1.44316.0.1." + Product.MEDDREAM_WEB_DICOM_VIEWER.id;
    public static final String DICOM_IMPLEMENTATION_NAME = "MEDDREAM";

    private DicomCreatorInfo() {
    }

    /**
     * Keeps the version's digits, drops dots and stops at the first other character, so
     * "1.2.3-SNAPSHOT" gives "MEDDREAM123". A null or empty version gives "MEDDREAM".
     */
    public static String getNameAndVersion(BuildProperties bp) {
        StringBuilder filtered = new StringBuilder();
        String raw = bp.getVersion();
        if (!StringUtils.isEmpty(raw)) {
            for (char c : raw.toCharArray()) {
                if (c >= '0' && c <= '9') {
                    filtered.append(c);
                } else if (c != '.') {
                    break;
                }
            }
        }
        return DICOM_IMPLEMENTATION_NAME + filtered;
    }

}
