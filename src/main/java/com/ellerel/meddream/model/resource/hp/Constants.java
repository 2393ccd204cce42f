/*
 * Shared constants: minimum grid sizes of one, DICOM tags written as eight hex digits (group then
 * element), and a default 2x2 layout name and description.
 */
package com.ellerel.meddream.model.resource.hp;

public class Constants {

    public static final int COLUMN_MIN_SIZE = 1;
    public static final int ROW_MIN_SIZE = 1;

    public static final String MODALITY_TAG = "00080060";
    public static final String VIEW_POSITION_TAG = "00185101";
    public static final String IMAGE_LATERALITY_TAG = "00200062";
    public static final String SERIES_NUMBER_TAG = "00200011";
    public static final String INSTANCE_NUMBER_TAG = "00200013";

    public static final String LAYOUT_2X2_NAME = "Layout 2x2";
    public static final String LAYOUT_2X2_DESC = "Layout 2x2 description";

    private Constants() {}
}
