package com.garberex.dicom.data;

/**
 * One overlay plane of an image (repeating group 60xx): its size, origin, frames and the packed
 * overlay bits of Overlay Data (60xx,3000).
 */
public class Overlay {

    /**
     * Overlay Type (60xx,0040).
     */
    public enum OverlayType {

        GRAPHICS("G"),

        ROI("R");

        private final String code;

        OverlayType(String code) {
            this.code = code;
        }

        /**
         * Returns the type for a code ("G" or "R", blanks ignored), or null when absent or unknown.
         */
        public static OverlayType forCode(String code) {
            if (code == null) {
                return null;
            }
            for (OverlayType type : values()) {
                if (type.code.equals(code.trim())) {
                    return type;
                }
            }
            return null;
        }
    }

    private final int group;
    private final int rows;
    private final int columns;
    private final OverlayType type;
    private final int originRow;
    private final int originColumn;
    private final byte[] data;
    private final String description;
    private final String subtype;
    private final String label;
    private final int numberOfFrames;
    private final int imageFrameOrigin;

    public Overlay(int group, int rows, int columns, OverlayType type, int originRow, int originColumn,
            byte[] data, String description, String subtype, String label, int numberOfFrames,
            int imageFrameOrigin) {
        this.group = group;
        this.rows = rows;
        this.columns = columns;
        this.type = type;
        this.originRow = originRow;
        this.originColumn = originColumn;
        this.data = data;
        this.description = description;
        this.subtype = subtype;
        this.label = label;
        this.numberOfFrames = numberOfFrames;
        this.imageFrameOrigin = imageFrameOrigin;
    }

    /** The repeating group, 0x6000 to 0x601E. */
    public int getGroup() {
        return group;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    /** Overlay Origin (60xx,0050), row, 1-based. */
    public int getOriginRow() {
        return originRow;
    }

    /** Overlay Origin (60xx,0050), column, 1-based. */
    public int getOriginColumn() {
        return originColumn;
    }

    /** The packed overlay bits, or null when the group carries no Overlay Data. */
    public byte[] getData() {
        return data;
    }

    /** Number of Frames in Overlay (60xx,0015). */
    public int getNumberOfFrames() {
        return numberOfFrames;
    }

    /** Image Frame Origin (60xx,0051), 1-based. */
    public int getImageFrameOrigin() {
        return imageFrameOrigin;
    }

    /**
     * Whether the overlay bit at (row, column) of the given overlay frame is set. Bits are packed
     * row by row, least significant bit first, frames one after another.
     */
    public boolean isSet(int overlayFrame, int row, int column) {
        long bit = ((long) overlayFrame * rows + row) * columns + column;
        int index = (int) (bit >> 3);
        if (data == null || index >= data.length) {
            return false;
        }
        return (data[index] & (1 << (bit & 7))) != 0;
    }
}
