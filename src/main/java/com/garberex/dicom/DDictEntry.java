package com.garberex.dicom;

/**
 * One entry of the data dictionary: a tag with its value representation type code, its name and
 * its keyword.
 */
public class DDictEntry {

    private final int group;

    private final int element;

    private final int type;

    private final String description;

    private final String keyword;

    /**
     * @param group       group number of the tag
     * @param element     element number of the tag
     * @param type        VR type code (see {@link DDictBase#getTypeName(int)})
     * @param description the attribute name
     * @param keyword     the attribute keyword, may be empty
     */
    public DDictEntry(int group, int element, int type, String description, String keyword) {
        this.group = group;
        this.element = element;
        this.type = type;
        this.description = description;
        this.keyword = keyword;
    }

    public int getGroup() {
        return group;
    }

    public int getElement() {
        return element;
    }

    /**
     * @return the tag as (group &lt;&lt; 16) | element
     */
    public int getTag() {
        return (group << 16) | element;
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public String toString() {
        return DumpUtils.tagString(group, element) + " " + DDictBase.getTypeName(type) + " " + description;
    }
}
